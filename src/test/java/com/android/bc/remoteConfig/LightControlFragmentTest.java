/*
 * Two tests on LightControlFragment, whose IS_INFRARED argument picks which light its single
 * toggle controls. Each test puts a LedState on the edit channel before the page opens, so the
 * toggle's selected state reflects the light as set there. With IS_INFRARED false, the indicator
 * starts open and the toggle selected, and a tap must end with the indicator closed, the infrared
 * still auto and the toggle unselected. With IS_INFRARED true and the infrared closed, the toggle
 * starts unselected.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The status light page (opened from Advanced with IS_INFRARED false). Turning the light off
 * is sent to the camera; once it confirms, the channel's light state holds it and the infrared
 * light keeps its state.
 */
@RunWith(RobolectricTestRunner.class)
public class LightControlFragmentTest {

    @Test
    public void statusLightTurnedOffKeepsTheInfraredState() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        LedState led = new LedState();
        // The infrared is set to auto so the last asserts can show it was left alone while the
        // indicator changed.
        led.setInfraredLightState(LedState.BC_INFRARED_AUTO);
        led.setIndicatorLightState(LedState.BC_INDICATOR_LIGHT_OPEN);
        channel.getChannelRemoteManager().setLedState(led);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        LightControlFragment page = new LightControlFragment();
        Bundle args = new Bundle();
        args.putBoolean(LightControlFragment.IS_INFRARED, false);
        page.setArguments(args);
        RemoteTestSupport.open(activity, page);
        // Selected means the indicator starts open, as set above.
        assertTrue(page.getView().findViewById(R.id.im_toggle).isSelected());

        page.getView().findViewById(R.id.im_toggle).performClick();
        // the toggle turns at the tap; the camera's confirmation comes after
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getLedState().getIndicatorLightState()
                == LedState.BC_INDICATOR_LIGHT_CLOSE);

        // Both states are read from the manager after the wait, not from the led object set before
        // the page opened.
        assertEquals(LedState.BC_INDICATOR_LIGHT_CLOSE, channel.getChannelRemoteManager().getLedState().getIndicatorLightState());
        assertEquals(LedState.BC_INFRARED_AUTO, channel.getChannelRemoteManager().getLedState().getInfraredLightState());
        // The toggle ends unselected, matching the closed indicator.
        assertFalse(page.getView().findViewById(R.id.im_toggle).isSelected());
    }

    @Test
    public void infraredPageShowsTheLightOffWhenItIsOff() {
        RemoteTestSupport.openCamera();
        LedState led = new LedState();
        // Only the infrared state is set here; the indicator keeps whatever a new LedState holds.
        led.setInfraredLightState(LedState.BC_INFRARED_CLOSE);
        GlobalAppManager.getInstance().getEditChannel().getChannelRemoteManager().setLedState(led);
        LightControlFragment page = new LightControlFragment();
        Bundle args = new Bundle();
        args.putBoolean(LightControlFragment.IS_INFRARED, true);
        page.setArguments(args);
        // The channel's light state is already in place when the page opens, so the toggle can be
        // checked straight away.
        RemoteTestSupport.open(RemoteTestSupport.startRemoteActivity(), page);
        assertFalse(page.getView().findViewById(R.id.im_toggle).isSelected());
    }
}

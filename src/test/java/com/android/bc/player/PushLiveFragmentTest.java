/*
 * Checks that starting PushLiveActivity with an alarm's device id and channel ids shows that
 * channel's name and opens its live view. loggedInDevice prepares a logged-in one-channel camera,
 * the activity runs through setup and becomes visible, and settle runs the work it posted before
 * the asserts.
 */
package com.android.bc.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An alarm push ("see push") opens the live popup of the alarm camera.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLiveFragmentTest {

    @After
    public void tearDown() {
        // Clears the bc.sdk.device.* system properties that loggedInDevice set, so the next test's
        // camera starts without them.
        PlayerTestSupport.closePlayer();
    }

    @Test
    public void pushOpensLiveOfAlarmChannel() {
        Device device = PlayerTestSupport.loggedInDevice("95270000ALARM001", 1);
        Channel channel = device.getChannelAtIndexUnsorted(0);
        // The extras BaseActivity.clickToSeePush starts the popup with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushLiveActivity.class);
        intent.putExtra("DEVICE_ID", device.getDeviceId());
        // An array with only this channel's id, so the popup has exactly one alarm channel to
        // open.
        intent.putExtra("ALARM_CHANNELS_IDS", new int[]{channel.getChannelId()});

        PushLiveActivity activity = Robolectric.buildActivity(PushLiveActivity.class, intent).setup().visible().get();
        // The name and the preview open on work posted to the main looper and the device's thread,
        // so both must run before checking.
        PlayerTestSupport.settle(device);

        assertEquals(channel.getChannelName(), ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
        // Preview opening may finish after settle returns, so the status is polled until it
        // reaches open success rather than read once.
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getPreviewStatus() == Channel.PREVIEW_STATUS_OPEN_SUCCESS));
    }
}

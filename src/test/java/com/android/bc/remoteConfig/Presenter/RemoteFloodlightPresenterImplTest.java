/*
 * Drives the floodlight presenter through a load, a set and a second load for the camera that the
 * test support opens. Every view callback is written as text into one shared buffer, so a single
 * string checks both the order of the callbacks and their arguments. Each call waits for its own
 * callback before the next one is made, because the answers arrive later and an early call would
 * interleave its events with the previous step's.
 */
package com.android.bc.remoteConfig.Presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteFloodlightContract;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.remoteConfig.Floodlight.FloodlightInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Floodlight. The camera's floodlight task shows on the page; switching the alarm
 * light on (preview light off) is sent and kept once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFloodlightPresenterImplTest {

    @Test
    public void loadedTaskShowsAndChangedTaskIsKept() {
        Device device = RemoteTestSupport.openCamera();
        // This is the channel whose floodlight info is read back at the end, so the set must go
        // through it.
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        final StringBuilder events = new StringBuilder();
        RemoteFloodlightPresenterImpl presenter = new RemoteFloodlightPresenterImpl(new RemoteFloodlightContract.View() {
            @Override
            public void setPresenter(RemoteFloodlightContract.Presenter presenter) {
            }

            @Override
            public void setFloodlightFinish(boolean isSuccess) {
                events.append("set ").append(isSuccess).append(';');
            }

            @Override
            public void loadFloodlightTaskFinish(boolean isSetSwitchOpen, boolean isShowSwitch, boolean isShowSchedule) {
                events.append("load ").append(isSetSwitchOpen).append(' ').append(isShowSwitch)
                        .append(' ').append(isShowSchedule).append(';');
            }
        }, device, channel);

        presenter.loadDate();
        RemoteTestSupport.waitFor(() -> events.length() > 0);
        // Asks for alarm light on and preview light off; the final checks read these back as
        // getIsAlarmAuto true and getIsAutoByPreview false.
        presenter.setFloodlightTask(true, false);
        RemoteTestSupport.waitFor(() -> events.toString().contains("set"));
        presenter.loadDate();
        // A length check would pass at once here because the buffer already holds the first load.
        // Only the second load ends in "true false;": the first ends in "false false;" and the set
        // ends in "set true;".
        RemoteTestSupport.waitFor(() -> events.toString().endsWith("true false;"));

        // Between the two loads only the second argument, isShowSwitch, turns from false to true;
        // isSetSwitchOpen stays true and isShowSchedule stays false.
        assertEquals("load true false false;set true;load true true false;", events.toString());
        FloodlightInfo info = channel.getChannelRemoteManager().getFloodlightInfo();
        assertTrue(info.getIsAlarmAuto());
        assertFalse(info.getIsAutoByPreview());
    }
}

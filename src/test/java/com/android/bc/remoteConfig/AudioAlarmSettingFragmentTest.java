/*
 * Switches on the siren from the audio alarm page of a camera with the enable and schedule
 * abilities. The page is opened on the remote activity, its enable row's toggle is clicked, and
 * the test waits until the channel's audio task info reports it enabled, i.e. the camera has
 * confirmed the change.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertTrue;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The audio alarm (siren). Switching it on sends the audio task enabled with the camera's
 * own schedule, and the channel's audio task is on once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAlarmSettingFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void switchingSirenOnEnablesTheAudioTask() {
        // Both abilities are given; with them the page shows the enable row that is clicked below.
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "audioAlarmEnable,audioAlarmSchedule");
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        AudioAlarmSettingFragment page = RemoteTestSupport.open(activity, new AudioAlarmSettingFragment());
        // The page has its data once the enable row is shown.
        RemoteTestSupport.waitFor(() -> page.getView().findViewById(R.id.enable_item).isShown());

        page.getView().findViewById(R.id.enable_item).findViewById(R.id.im_remote_toggle).performClick();

        // The wait polls until the channel's state changes; the next assert checks the final state
        // again.
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable()));
        assertTrue(channel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable());
    }
}

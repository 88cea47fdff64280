package com.android.bc.remoteConfig;

import static org.junit.Assert.assertTrue;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * R15: the audio alarm (siren). Switching it on sends the audio task enabled with the camera's
 * own schedule, and the channel's audio task is on once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioAlarmSettingFragmentTest {

    @Test
    public void switchingSirenOnEnablesTheAudioTask() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        channel.getDBChannelInfo().setIsSupportAudioAlarmEnable(true);
        channel.getDBChannelInfo().setIsSupportAudioAlarmSchedule(true);
        channel.getChannelRemoteManager().setAudioTaskInfo(new AudioTaskInfo());   // off
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        AudioAlarmSettingFragment page = RemoteTestSupport.open(activity, new AudioAlarmSettingFragment());
        RemoteTestSupport.waitFor(() -> page.getView().findViewById(R.id.enable_item).isShown());

        page.getView().findViewById(R.id.enable_item).findViewById(R.id.im_remote_toggle).performClick();
        RemoteTestSupport.answer(channel, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, 0);

        assertTrue(channel.getChannelRemoteManager().getAudioTaskInfo().getIsEnable());
    }
}

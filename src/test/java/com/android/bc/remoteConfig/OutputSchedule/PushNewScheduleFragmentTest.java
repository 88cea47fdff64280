package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertEquals;

import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * M1: the weekly push schedule. The motion hours the camera reports show in the week overview.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewScheduleFragmentTest {

    private static final int MD = 0x01;

    @Test
    public void weekShowsTheMotionHoursOfTheCamera() {
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
        channel.getDBChannelInfo().setIsSupportMotion(true);
        PushTaskInfo info = new PushTaskInfo();
        info.getTimeTable()[24 + 8] = MD;   // Monday 08:00
        channel.getChannelRemoteManager().setPushTaskInfo(info);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        PushNewScheduleFragment week = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        RemoteTestSupport.answer(channel, BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, 0);

        List<Integer> shown = week.getScheduleInfoByType();
        assertEquals(1, (int) shown.get(24 + 8));
        assertEquals(0, (int) shown.get(24 + 9));
    }
}

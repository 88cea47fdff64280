package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertEquals;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ScheduleDayLineEdit;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * M1: the weekly push schedule. The motion hours the camera reports show in the week; marking
 * one more hour on Monday in the day editor sends Monday with that hour added.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewScheduleFragmentTest {

    private static final int MD = 0x01;

    @Test
    public void weekShowsMotionHoursAndEditedDayIsSent() {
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

        // Monday opens in the day editor; the user marks 09:00 too and saves
        week.onHourZoneClick(1, 9, 9, 0);
        RemoteTestSupport.idle();
        PushEditScheduleFragment day = (PushEditScheduleFragment) RemoteTestSupport.top(activity);
        ScheduleDayLineEdit line = day.getView().findViewById(R.id.day_line);
        line.getHoursOfDayEnableList().set(9, 1);
        ((BCNavigationBar) day.getView().findViewById(R.id.base_navigation_bar)).getRightTv().performClick();
        RemoteTestSupport.answer(channel, BC_CMD_E.E_BC_CMD_SET_PUSH_TASK, 0);

        PushTaskInfo saved = channel.getChannelRemoteManager().getPushTaskInfo();
        assertEquals(MD, saved.getTimeTable()[24 + 8]);
        assertEquals(MD, saved.getTimeTable()[24 + 9]);
        assertEquals(0, saved.getTimeTable()[24 + 10]);
    }
}

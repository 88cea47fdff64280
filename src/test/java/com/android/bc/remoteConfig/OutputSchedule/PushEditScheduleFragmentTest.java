package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ScheduleDayLineEdit;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M1: the day editor of the push schedule, opened from the week page. Hours dragged on the day
 * line and marked "motion" are what the save sends for that day, and the week opened again shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class PushEditScheduleFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void draggedHoursMarkedMotionAreSaved() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "mD");
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        // the hand tip loops until tapped: mark it seen, as after a first visit
        Utility.setShareFileData(activity, "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS", true);
        PushNewScheduleFragment week = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getPushTaskInfo() != null);

        week.onHourZoneClick(1, 0, 0, 0);   // Monday
        RemoteTestSupport.idle();
        PushEditScheduleFragment day = (PushEditScheduleFragment) RemoteTestSupport.top(activity);
        ScheduleDayLineEdit line = day.getView().findViewById(R.id.day_line);
        float x = ScheduleDayLineEdit.HOUR_ZONE_MARGIN_LEFT + 5;
        float hour = line.getOneHourHeight();
        long t = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, hour * 8 + 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, hour * 9 + 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, hour * 9 + 1, 0));
        day.getView().findViewById(R.id.trigger_md_btn).performClick();
        ((BCNavigationBar) day.getView().findViewById(R.id.base_navigation_bar)).getRightTv().performClick();
        RemoteTestSupport.waitFor(() -> (channel.getChannelRemoteManager().getPushTaskInfo().getTimeTable()[24 + 9] & 1) == 1);

        int[] table = channel.getChannelRemoteManager().getPushTaskInfo().getTimeTable();
        assertEquals(1, table[24 + 8] & 1);
        assertEquals(1, table[24 + 9] & 1);
        assertEquals(0, table[24 + 10] & 1);
        assertEquals(0, table[8] & 1);

        // the week opened again asks the camera, and shows the saved hours once it has answered
        final PushNewScheduleFragment again = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        RemoteTestSupport.waitFor(() -> again.getView().findViewById(R.id.main_page_container).getVisibility() == View.VISIBLE);
        assertEquals(1, (int) again.getScheduleInfoByType().get(24 + 9));
        assertEquals(0, (int) again.getScheduleInfoByType().get(24 + 10));
        activity.finish();
    }
}

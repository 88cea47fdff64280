package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.HostSupport;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ScheduleDayLineEdit;
import com.android.bc.component.ScheduleLineMaskTipsView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The day editor of the push schedule, opened from the week page, past its first visit's tip.
 * Hours dragged on the day line and marked "motion" are what the save sends for that day, and the
 * week opened again shows them beside its hours.
 */
@RunWith(RobolectricTestRunner.class)
public class PushEditScheduleFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void draggedHoursMarkedMotionAreSaved() throws Exception {
        HostSupport.start();
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "mD");
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        PushNewScheduleFragment week = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getPushTaskInfo() != null);

        week.onHourZoneClick(1, 0, 0, 0);   // Monday
        // the first visit's tip (a hand drawing hours on the line, again and again) shows and goes on a tap
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        RemoteTestSupport.waitFor(() -> decor.getChildAt(decor.getChildCount() - 1) instanceof ScheduleLineMaskTipsView);
        View tip = decor.getChildAt(decor.getChildCount() - 1);
        long t = SystemClock.uptimeMillis();
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(tip.isAttachedToWindow());

        PushEditScheduleFragment day = (PushEditScheduleFragment) RemoteTestSupport.top(activity);
        ScheduleDayLineEdit line = day.getView().findViewById(R.id.day_line);
        float x = ScheduleDayLineEdit.HOUR_ZONE_MARGIN_LEFT + 5;
        float hour = line.getOneHourHeight();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, hour * 8 + 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, hour * 17 + 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, hour * 17 + 1, 0));
        day.getView().findViewById(R.id.trigger_md_btn).performClick();
        ((BCNavigationBar) day.getView().findViewById(R.id.base_navigation_bar)).getRightTv().performClick();
        RemoteTestSupport.waitFor(() -> (channel.getChannelRemoteManager().getPushTaskInfo().getTimeTable()[24 + 17] & 1) == 1);

        int[] table = channel.getChannelRemoteManager().getPushTaskInfo().getTimeTable();
        assertEquals(1, table[24 + 8] & 1);
        assertEquals(0, table[24 + 7] & 1);
        assertEquals(0, table[24 + 18] & 1);
        assertEquals(0, table[8] & 1);

        // the week opened again asks the camera, and shows the saved hours once it has answered
        final PushNewScheduleFragment again = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        RemoteTestSupport.waitFor(() -> again.getView().findViewById(R.id.main_page_container).getVisibility() == View.VISIBLE);
        assertEquals(1, (int) again.getScheduleInfoByType().get(24 + 17));
        assertEquals(0, (int) again.getScheduleInfoByType().get(24 + 18));
        // its hour labels read from midnight down to midnight
        int[] hours = {R.id.alarm_overview_layout_first_time_tv, R.id.alarm_overview_layout_second_time_tv,
                R.id.alarm_overview_layout_third_time_tv, R.id.alarm_overview_layout_fourth_time_tv, R.id.alarm_overview_layout_fifth_time_tv};
        ViewGroup labels = (ViewGroup) again.getView().findViewById(hours[0]).getParent();
        for (int i = 1; i < hours.length; i++) {
            assertTrue(labels.indexOfChild(again.getView().findViewById(hours[i - 1])) < labels.indexOfChild(again.getView().findViewById(hours[i])));
        }
        activity.finish();
    }
}

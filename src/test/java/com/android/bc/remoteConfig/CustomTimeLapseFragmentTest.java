/*
 * Exercises CustomTimeLapseFragment, built from a PARTY template in CUSTOM mode. The tests drive
 * it through the nav bar's right button and its list rows. They then read back the task that the
 * global cache keeps under the CUSTOM template title, which is how they see what was sent. One
 * test sets start, duration, daily period and interval on the picker wheels, and another computes
 * a day's frame count for a period crossing midnight with no UI. A third checks the start message
 * when the start falls between two daily periods, and the last checks that both guide entry points
 * open the scenes page.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;
import com.contrarywind.view.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Starting a custom time-lapse. "Start in one hour's time" becomes a real start and end
 * when the task is sent, and the started task is kept as the custom scene; the start, duration,
 * daily period and interval are chosen on their pickers' wheels.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTimeLapseFragmentTest {

    @Test
    public void startedTaskGetsRealTimesAndIsKept() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        TimeLapse timeLapse = TimeLapse.newInstance(TimeLapse.PARTY);   // starts 60 min from now
        CustomTimeLapseFragment page = (CustomTimeLapseFragment) RemoteTestSupport.open(activity,
                CustomTimeLapseFragment.newInstance(timeLapse, TimeLapse.CUSTOM));

        ((BCNavigationBar) page.getView().findViewById(R.id.nav)).getRightTv().performClick();
        // The cached task appears only after the send; matching its id ties it to this task and
        // not to any other cached under the same key.
        RemoteTestSupport.waitFor(() -> cached() != null && cached().id.equals(timeLapse.id));

        // After the send, the relative start is zero: the offset has been turned into absolute
        // from and to times.
        assertEquals(0, timeLapse.fromNowMinute);
        // One hour is 3,600,000 ms; the 1000 ms delta allows for the clock moving between the two
        // times being computed.
        assertEquals(60 * 60 * 1000L, timeLapse.to.getTimeInMillis() - timeLapse.from.getTimeInMillis(), 1000);
        TimeLapse kept = cached();
        assertEquals(timeLapse.id, kept.id);
        assertEquals(timeLapse.interval, kept.interval);
    }

    @Test
    public void startDurationPeriodAndIntervalChosenOnTheWheels() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        TimeLapse timeLapse = TimeLapse.newInstance(TimeLapse.PARTY);
        timeLapse.fromNowMinute = 0;   // tomorrow 10:00 to 13:00
        // The start is built from now plus one day, with hour and minute set; seconds and
        // milliseconds stay as they were at that moment.
        timeLapse.from = Calendar.getInstance();
        timeLapse.from.add(Calendar.DATE, 1);
        timeLapse.from.set(Calendar.HOUR_OF_DAY, 10);
        timeLapse.from.set(Calendar.MINUTE, 0);
        // to is a clone, so adding three hours to it leaves from untouched.
        timeLapse.to = (Calendar) timeLapse.from.clone();
        timeLapse.to.add(Calendar.HOUR_OF_DAY, 3);
        CustomTimeLapseFragment page = (CustomTimeLapseFragment) RemoteTestSupport.open(activity,
                CustomTimeLapseFragment.newInstance(timeLapse, TimeLapse.CUSTOM));

        // The row is found by the text of its tv_remote_sub view, and the whole row is clicked to
        // open its picker.
        tapRow(page, R.string.timelapse_start_at, R.id.tv_remote_sub);
        // Turning the hour wheel to 8 moves the start to 08:00 on the same day.
        PickerTestSupport.turnTo(wheel(activity, R.id.wh_hour), 8);
        // Back closes the picker page and returns to the list, ready for the next row.
        back(activity);
        tapRow(page, R.string.timelapse_duration, R.id.tv_remote_sub);
        // The unit is set to days first and the number to 2 after it, giving a two-day duration.
        PickerTestSupport.turnTo(wheel(activity, R.id.wh_unit), Utility.getResString(R.string.common_days));
        PickerTestSupport.turnTo(wheel(activity, R.id.wh_number), "2");
        back(activity);
        // A title of 0 makes tapRow click the ll_left view itself, in the first row that has one.
        tapRow(page, 0, R.id.ll_left);   // the daily period, now that the task spans days
        // The period starts at 22:30 here and ends at 06:00 below, so it crosses midnight.
        PickerTestSupport.pickTime(activity, 22, 30);
        tapRow(page, 0, R.id.ll_right);
        PickerTestSupport.pickTime(activity, 6, 0);
        tapRow(page, R.string.timelapse_interval, R.id.tv_remote_sub);
        // The interval wheel is matched by the formatted string for 30 seconds, the same helper
        // producing the text that the wheel shows.
        PickerTestSupport.turnTo(wheel(activity, R.id.wh_sec), Utility.getTimeStrFromSecond(30, false));
        back(activity);
        ((BCNavigationBar) page.getView().findViewById(R.id.nav)).getRightTv().performClick();
        // Waits until the cached task carries the interval picked here, which marks this send as
        // done.
        RemoteTestSupport.waitFor(() -> cached() != null && cached().interval == 30);

        TimeLapse sent = cached();
        assertEquals(8, sent.from.get(Calendar.HOUR_OF_DAY));
        // The expected end is the sent start plus exactly two days, matching the two-day duration
        // picked on the wheels.
        Calendar end = (Calendar) sent.from.clone();
        end.add(Calendar.DATE, 2);
        assertEquals(end.getTimeInMillis(), sent.to.getTimeInMillis());
        assertEquals(30, sent.interval);
        // across midnight: 22:30 to the day's end and the day's start to 06:00
        assertEquals(2, sent.durationList.size());
        assertEquals(22, sent.durationList.get(0).startHour);
        assertEquals(30, sent.durationList.get(0).startMinute);
        // The second half runs from the day's start and ends at hour 6.
        assertEquals(6, sent.durationList.get(1).endHour);
    }

    @Test
    public void aDailyPeriodAcrossMidnightCountsBothHalves() {
        TimeLapse timeLapse = TimeLapse.newInstance(TimeLapse.PARTY);
        timeLapse.isNeverEnd = true;
        timeLapse.interval = 60;
        timeLapse.durationList.clear();   // 22:00 to 06:00, as the period picker stores it
        timeLapse.durationList.add(new TimeLapse.Duration(22, 0, 0, 23, 59, 59, true));
        timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 6, 0, 0, true));

        // The expected count takes the first half as 7140 s (22:00 to 23:59, 119 minutes) and the
        // second as 21600 s (six hours); 28740 s at a 60 s interval gives 479 frames.
        assertEquals((7140 + 21600) / 60, CustomTimeLapseFragment.getFrameCountADay(timeLapse));
    }

    /** A start between the two daily periods waits for the second period, the same day. */
    @Test
    public void startBetweenThePeriodsWaitsForTheSecond() {
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        TimeLapse timeLapse = TimeLapse.newInstance(TimeLapse.PARTY);
        // From 13:00, the first period (08:00 to 12:00) has already ended, so the next capture is
        // the second period at 14:00.
        timeLapse.fromNowMinute = 0;   // tomorrow 13:00, for two days, 08:00-12:00 and 14:00-18:00
        timeLapse.from = Calendar.getInstance();
        timeLapse.from.add(Calendar.DATE, 1);
        timeLapse.from.set(Calendar.HOUR_OF_DAY, 13);
        timeLapse.from.set(Calendar.MINUTE, 0);
        timeLapse.to = (Calendar) timeLapse.from.clone();
        timeLapse.to.add(Calendar.DATE, 2);
        timeLapse.durationList.clear();
        timeLapse.durationList.add(new TimeLapse.Duration(8, 0, 0, 12, 0, 0, true));
        timeLapse.durationList.add(new TimeLapse.Duration(14, 0, 0, 18, 0, 0, true));
        CustomTimeLapseFragment page = (CustomTimeLapseFragment) RemoteTestSupport.open(activity,
                CustomTimeLapseFragment.newInstance(timeLapse, TimeLapse.CUSTOM));

        ((BCNavigationBar) page.getView().findViewById(R.id.nav)).getRightTv().performClick();
        // Sending moves the activity on to the task page, whose centre text is read below.
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) instanceof TimeLapseTaskFragment);

        // The expected start is the same day as from, with the hour set to 14; the minute and
        // seconds are copied from from.
        Calendar start = (Calendar) timeLapse.from.clone();
        start.set(Calendar.HOUR_OF_DAY, 14);
        // Both sides format the start with the default SimpleDateFormat instance inside the same
        // resource string, so the texts match exactly.
        assertEquals(String.format(Utility.getResString(R.string.timelapse_task_will_start_at),
                        SimpleDateFormat.getInstance().format(start.getTime())),
                ((TextView) RemoteTestSupport.top(activity).getView().findViewById(R.id.tv_center)).getText().toString());
    }

    /** The guide's Try now button and its text both open the scenes. */
    @Test
    public void guideOpensTheScenes() {
        // The abilities are given before the device is opened, as the camera is given its
        // abilities elsewhere.
        RemoteTestSupport.give("95270000TLGUIDE1", "abilities", "timeLapse");
        RemoteTestSupport.openDevice("95270000TLGUIDE1");   // a camera with no task yet
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        TimeLapseGuideFragment guide = RemoteTestSupport.open(activity, new TimeLapseGuideFragment());
        // Waits until the loading view is GONE, so the taps below reach the loaded guide.
        RemoteTestSupport.waitFor(() -> guide.getView().findViewById(R.id.load_data_view).getVisibility() == View.GONE);

        guide.getView().findViewById(R.id.tv_click_info).performClick();
        RemoteTestSupport.idle();
        assertTrue(RemoteTestSupport.top(activity) instanceof TimeLapseSceneFragment);
        // Back returns to the guide, so the second entry point can be tried from the same page.
        back(activity);
        guide.getView().findViewById(R.id.bottom_button).performClick();
        RemoteTestSupport.idle();
        assertTrue(RemoteTestSupport.top(activity) instanceof TimeLapseSceneFragment);
        // Forgets the guide device, so later tests do not see it.
        RemoteTestSupport.forget("95270000TLGUIDE1");
    }

    /**
     * The cache key is the SDK template title at the CUSTOM index; the result is null until a task
     * has been cached there.
     */
    private static TimeLapse cached() {
        return GlobalAppManager.getInstance().getTimeLapseCacheByKey(TimeLapse.TEMPLATE_TITLE_SDK[TimeLapse.CUSTOM]);
    }

    private static WheelView wheel(RemoteActivity activity, int id) {
        // Searches the top fragment, which is the picker page opened over the list, not the
        // time-lapse page itself.
        return RemoteTestSupport.top(activity).getView().findViewById(id);
    }

    private static void back(RemoteActivity activity) {
        // Back is delivered as a key-up event to the activity, the way a user's press arrives, and
        // the idle that follows lets the page change complete.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        RemoteTestSupport.idle();
    }

    /** Taps the view viewId of the list row titled title (any row having viewId when title is 0). */
    private static void tapRow(CustomTimeLapseFragment page, int title, int viewId) {
        RecyclerView list = page.getView().findViewById(R.id.rcy);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view first, because findViewHolderForAdapterPosition
            // returns null for rows that have not been laid out.
            list.scrollToPosition(i);
            RemoteTestSupport.idle();
            View view = list.findViewHolderForAdapterPosition(i).itemView.findViewById(viewId);
            // With a title of 0, the first row holding viewId wins; otherwise that view must be a
            // TextView whose text equals the resolved title.
            if (view != null && (title == 0 || ((TextView) view).getText().toString().equals(Utility.getResString(title)))) {
                (title == 0 ? view : list.findViewHolderForAdapterPosition(i).itemView).performClick();
                RemoteTestSupport.idle();
                return;
            }
        }
        // Fails with the title's resource id when no row matched after every position has been
        // tried.
        fail("no row " + title);
    }
}

package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.ScheduleDayLineEdit;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Leaving a schedule page: the day editor compares its edited copy of the push schedule with the
 * channel's stored one (the beans' equals), so a day left as it was goes back without a question,
 * and a day with hours marked asks whether to save.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleLeftUnchangedTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void unchangedDayGoesBackWithoutAskingAChangedOneAsks() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "mD");
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        // the first visit's hand tip is over: it was seen before
        Utility.setShareFileData(activity, "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS", true);
        PushNewScheduleFragment week = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getPushTaskInfo() != null);

        week.onHourZoneClick(1, 0, 0, 0);   // Monday, left as it was
        RemoteTestSupport.idle();
        ((PushEditScheduleFragment) RemoteTestSupport.top(activity)).getView().findViewById(R.id.left_text_btn).performClick();
        RemoteTestSupport.idle();
        assertFalse(asksToSave(activity));
        assertSame(week, RemoteTestSupport.top(activity));

        week.onHourZoneClick(1, 0, 0, 0);   // Monday again: 08:00 to 17:00 marked for motion
        RemoteTestSupport.idle();
        PushEditScheduleFragment day = (PushEditScheduleFragment) RemoteTestSupport.top(activity);
        final ScheduleDayLineEdit line = day.getView().findViewById(R.id.day_line);
        RemoteTestSupport.waitFor(() -> line.getOneHourHeight() > 0);
        float x = ScheduleDayLineEdit.HOUR_ZONE_MARGIN_LEFT + 5;
        float hour = line.getOneHourHeight();
        long t = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, hour * 8 + 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, hour * 17 + 1, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, hour * 17 + 1, 0));
        day.getView().findViewById(R.id.trigger_md_btn).performClick();
        day.getView().findViewById(R.id.left_text_btn).performClick();
        RemoteTestSupport.idle();

        assertTrue(asksToSave(activity));
        assertSame(day, RemoteTestSupport.top(activity));
        activity.finish();
    }

    /** A dialog on screen asks "Save your changes before leaving?". */
    private static boolean asksToSave(RemoteActivity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message_tv);
        return message != null && message.getText().toString()
                .equals(activity.getString(R.string.remote_config_page_back_to_save_dialog_message));
    }
}

/*
 * Opens PushNewScheduleFragment on a simulated camera with the motion ability ("mD") and checks
 * the week against the camera's push table. The first test stores a table on the camera through
 * the channel before the page opens. It waits for the page's load to reach the channel's
 * PushTaskInfo, then reads the grid hour by hour. The second test taps Monday's line and expects
 * the day editor on top with day index 1.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteEmailServerFragmentTest;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The weekly push schedule. The motion hours the camera reports show in the week overview.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewScheduleFragmentTest {

    private static final int MD = 0x01;

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void weekShowsTheMotionHoursOfTheCamera() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "mD");
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
        // One slot for each hour of the week, indexed day * 24 + hour, so 24 + 8 is Monday 08:00.
        int[] table = new int[24 * 7];
        table[24 + 8] = MD;   // Monday 08:00, set on the camera earlier
        // Written through the channel's JNI setter before the page opens, so the page's own load
        // has to read it back.
        channel.remoteSetPushTaskInfoJni(true, table);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        PushNewScheduleFragment week = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        // The wait ends once the loaded table is in the channel's PushTaskInfo, before the grid is
        // read.
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getPushTaskInfo().getTimeTable()[24 + 8] == MD);

        List<Integer> shown = week.getScheduleInfoByType();
        // The grid holds 1 for a motion hour and 0 for an empty one.
        assertEquals(1, (int) shown.get(24 + 8));
        assertEquals(0, (int) shown.get(24 + 9));
    }

    /** A finger on Monday's line of the week opens Monday's editor. */
    @Test
    public void tapOnMondayLineOpensMondayEditor() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "mD");
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        // the hand tip loops over the week until tapped: mark it seen, as after a first visit
        Utility.setShareFileData(activity, "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS", true);
        PushNewScheduleFragment week = RemoteTestSupport.open(activity, new PushNewScheduleFragment());
        final View monday = week.getView().findViewById(R.id.monday_line);
        // waitFor returns whether the condition came true, so the test fails here instead of
        // tapping a view with no height.
        assertTrue(RemoteTestSupport.waitFor(() -> monday.isShown() && monday.getHeight() > 0));

        // Reuses the tap helper of RemoteEmailServerFragmentTest; idle then runs the pending
        // fragment transaction before the top fragment is read.
        RemoteEmailServerFragmentTest.tap(monday);
        RemoteTestSupport.idle();
        // Day index 1 is Monday, matching onHourZoneClick(1, ...) in the other schedule tests.
        assertEquals(1, ((PushEditScheduleFragment) RemoteTestSupport.top(activity)).mEditDayIndex);
        activity.finish();
    }
}

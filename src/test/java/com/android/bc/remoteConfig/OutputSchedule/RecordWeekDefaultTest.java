/*
 * Gives a simulated camera the record-schedule and motion abilities, then opens
 * RecordHomeFragment. The test switches the "Record" row on, opens the "Schedule" row that then
 * appears, and reads the week of the RecordNewScheduleFragment left on top. Nothing sets a
 * schedule first, so all 168 values come from the camera's default.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.remoteConfig.RecordHomeFragment;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A camera's record schedule before anyone set it is the camera's own: it records on motion
 * every hour of the week.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordWeekDefaultTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void recordOnShowsTheDefaultWeek() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "recSchedule,mD");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RecordHomeFragment record = RemoteTestSupport.open(activity, new RecordHomeFragment());
        RecyclerView list = record.getView().findViewById(R.id.recycler_view);
        // Rows are found by their text; the Schedule row appears only after Record is switched on,
        // hence the second wait below.
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(list, "Record") != null);
        RemoteTestSupport.row(list, "Record").findViewById(R.id.im_remote_toggle).performClick();
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(list, "Schedule") != null);
        RemoteTestSupport.row(list, "Schedule").performClick();
        // idle runs the pending fragment transaction, so top() returns the week page.
        RemoteTestSupport.idle();

        RecordNewScheduleFragment week = (RecordNewScheduleFragment) RemoteTestSupport.top(activity);
        // nCopies(7 * 24, 1) requires every hour of every day to hold the motion value.
        assertEquals(Collections.nCopies(7 * 24, 1), week.getScheduleInfoByType());   // 1: motion
    }
}

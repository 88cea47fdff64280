package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recording set-up. A new pack duration is sent with the rest of the set-up; the page opened
 * again shows what the camera then answers: the new duration, pre-record still off.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingsFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    /** A camera with pre-record lists it on its Record page, and the row opens the recording set-up. */
    @Test
    public void preRecordRowOpensTheRecordingSetUp() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "recSchedule,recSettings,recPreRecordCfg");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RecordHomeFragment record = RemoteTestSupport.open(activity, new RecordHomeFragment());
        RecyclerView rows = record.getView().findViewById(R.id.recycler_view);
        String label = activity.getString(R.string.recording_page_pre_record);
        // recording turned on shows its settings
        assertTrue(RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(rows, activity.getString(R.string.remote_config_page_storage_section_record_item_label)) != null));
        rows.getChildAt(0).findViewById(R.id.im_remote_toggle).performClick();

        assertTrue(RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(rows, label) != null));
        RemoteTestSupport.row(rows, label).performClick();
        RemoteTestSupport.idle();

        assertTrue(RemoteTestSupport.top(activity) instanceof RecordSettingsFragment);
        activity.finish();
    }

    @Test
    public void newDurationShowsWhenOpenedAgain() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "recPreRecordCfg,recPackDurationCfg");
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new RecordSettingsFragment());
        RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getRecord() != null);
        RecordDurationFragment duration = RemoteTestSupport.open(activity, new RecordDurationFragment());
        duration.listItemClick(null, 2);
        RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getRecord().getRecordDur() == 60);
        activity.finish();

        // entering the settings again starts from what the camera answers
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new RecordSettingsFragment());
        RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getRecord() != null);
        assertEquals(60, device.getDeviceRemoteManager().getRecord().getRecordDur());
        assertFalse(device.getDeviceRemoteManager().getRecord().getIsPreRecord());
        activity.finish();
    }
}

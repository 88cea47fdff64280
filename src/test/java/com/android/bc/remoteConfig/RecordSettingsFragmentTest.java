package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * R12: recording set-up. A new pack duration is sent with the rest of the set-up; the page opened
 * again shows what the camera then answers: the new duration, pre-record still off.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSettingsFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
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

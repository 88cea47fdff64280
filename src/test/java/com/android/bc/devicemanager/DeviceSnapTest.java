package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceSnapTest {

    /**
     * After its login the app asks a camera for a snapshot (the list's picture of it, the detection
     * area's background): the camera writes its picture where the app asked, and the app keeps it.
     */
    @Test
    public void loggedInCameraLeavesItsSnapshot() {
        Device device = new Device();
        device.setDeviceUid("TESTUIDSNAP00001");
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        assertTrue(device.openDevice());

        File snap = new File(device.getChannelAtIndexUnsorted(0).getChannelLiveSnapPath());
        assertTrue(RemoteTestSupport.waitFor(snap::exists));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(snap.getPath(), size);
        assertEquals(2560, size.outWidth);
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
    }
}

package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.bc.database.DBManager;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.bc.greendao.DBDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private static Device newDevice(String uid, int channelCount) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setChannelCount(channelCount);
        return device;
    }

    /** Opening a device goes through the SDK stand-in, whose callbacks mark it online. */
    @Test
    public void openDeviceThroughSdkGoesOnline() {
        Device device = newDevice("TESTUID00000001", 1);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));

        assertTrue(device.openDevice());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, device.getDeviceState());
        assertTrue(device.getOnlineInfo().mIsOnline);
    }

    /** A device that the SDK does not hold cannot be opened. */
    @Test
    public void openDeviceWithoutSdkHandleFails() {
        Device device = newDevice("TESTUID00000002", 1);

        assertFalse(device.openDevice());
        assertFalse(device.getOnlineInfo().mIsOnline);
    }

    /** Changed login info resets the stored type and channel count in the database. */
    @Test
    public void loginInfoChangeIsSavedInDatabase() {
        Device device = newDevice("TESTUID00000003", 4);
        device.setDeviceType(BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getName());
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));

        device.resetDeviceOnLoginInfoChanged();

        DBDeviceInfo saved = DBManager.getInstance().getDeviceInfoById(device.getDeviceId());
        assertEquals(Device.DEFAULT_DEVICE_TYPE, saved.getDeviceType());
        assertEquals(0, (int) saved.getChannelCount());
    }
}

package com.android.bc.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.bc.greendao.DBChannelInfo;
import com.bc.greendao.DBDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** C1-C2: the application's start-up opens the database and hands the saved devices to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    private GlobalApplication mApp;

    @Before
    public void setUp() {
        mApp = (GlobalApplication) RuntimeEnvironment.getApplication();
        // The SDK stand-in and the device list outlive a test; start from none.
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    /** A device and its channels as an earlier run of the app left them in the database. */
    private long saveDevice(String uid, int channelCount) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName("Garage");
        device.setChannelCount(channelCount);
        DBDeviceInfo info = device.getDBDeviceInfo();
        assertTrue(DBManager.getInstance().addDevice(info));
        List<DBChannelInfo> channels = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            DBChannelInfo channel = device.getChannelListUnsorted().get(i).getDBChannelInfo();
            channel.setDeviceID(info.getId());
            channels.add(channel);
        }
        assertTrue(DBManager.getInstance().addChannelInfos(channels));
        return info.getId();
    }

    @Test
    public void startUpLoadsSavedDevicesIntoSdkAndOpensThem() {
        assertSame(mApp, GlobalApplication.getInstance());
        assertTrue(DBManager.mDb.isOpen());
        long id = saveDevice("95270000STARTUP1", 2);

        mApp.initApplication();

        Device device = GlobalAppManager.getInstance().getDeviceByUID("95270000STARTUP1");
        assertNotNull(device);
        assertEquals(id, device.getDeviceId());
        assertEquals("Garage", device.getDeviceName());
        assertEquals(2, device.getChannelListUnsorted().size());
        assertNotEquals(Device.INVALID_DEVICE_HANDLE, device.getDeviceHandle());

        // C2: auto-open connects every saved (non-battery) device.
        assertTrue(mApp.startDevicesAutoOpen());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, device.getDeviceState());
    }
}

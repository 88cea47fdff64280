package com.android.bc.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.bc.greendao.DBDeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A device the LAN search finds is added and opened; a device and its channels are kept in
 * the database, changed and removed with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalAppManagerTest {

    /**
     * The SDK stand-in and the device list outlive a test (and a listed device keeps writing its
     * changes to whichever database is open): start and end with none.
     */
    @Before
    @After
    public void removeDevices() {
        System.clearProperty("bc.sdk.lan.devices");
        for (Device device : DeviceManager.getInstance().getDeviceList()) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    @Test
    public void deviceIsSavedUpdatedAndRemovedWithItsChannels() {
        GlobalAppManager manager = GlobalAppManager.getInstance();
        Device device = new Device();
        device.setDeviceUid("95270000persist1");
        device.setChannelCount(4);

        // As LoginDeviceProcessor adds a new device: the SDK first, then the database and list.
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(manager.addDeviceToDbAndDeviceList(device));
        int id = device.getDeviceId();
        DBDeviceInfo saved = DBManager.getInstance().getDeviceInfoById(id);
        assertEquals("95270000PERSIST1", saved.getDeviceUid());
        assertEquals(4, DBManager.getInstance().getDeviceLinkedChannels(id).size());

        device.setDeviceName("Front door");
        assertTrue(manager.updateDeviceInDB(device));
        DBManager.getInstance().getDaoSession().clear();
        assertEquals("Front door", DBManager.getInstance().getDeviceInfoById(id).getDeviceName());

        assertTrue(manager.removeDeviceFromDBAndDeviceManagerById(id));
        assertNull(DBManager.getInstance().getDeviceInfoById(id));
        assertTrue(DBManager.getInstance().getDeviceLinkedChannels(id).isEmpty());
        assertFalse(manager.isDeviceExistByUID("95270000PERSIST1"));
    }

    @Test
    public void lanSearchHitIsAddedSavedAndOpened() throws InterruptedException {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.getIsDevicesAutoAdd());
        // A camera on the LAN, which the stand-in's search loop finds.
        System.setProperty("bc.sdk.lan.devices", "95270000lansrch1 192.0.2.20 Porch");
        app.startDevicesAutoSearch();
        RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID("95270000LANSRCH1") != null
                && GlobalAppManager.getInstance().getDeviceByUID("95270000LANSRCH1").getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED);
        Device device = GlobalAppManager.getInstance().getDeviceByUID("95270000LANSRCH1");
        assertEquals("Porch", device.getDeviceName());
        assertEquals("192.0.2.20", DBManager.getInstance().getDeviceInfoById(device.getDeviceId()).getDeviceIp());
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, device.getDeviceState());
    }
}

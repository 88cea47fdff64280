/*
 * Robolectric tests of Device, where each camera's answers are set by system properties keyed
 * "bc.sdk.device.<item>.<UID>", so each test uses its own UID. A device goes to the SDK, then to
 * the database and device list, and is then opened. Replies arrive asynchronously, so tests poll
 * with waitFor before checking. Tests that open a device remove it from the database and
 * DeviceManager at the end.
 */
package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.database.DBManager;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.bc.greendao.DBDeviceInfo;

import org.junit.Test;

import java.util.Calendar;
import java.util.function.BooleanSupplier;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * Sets only the UID and channel count. The device is not added to the SDK, database or list;
     * each caller does that as it needs.
     */
    private static Device newDevice(String uid, int channelCount) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setChannelCount(channelCount);
        return device;
    }

    /** Lets the main looper and the camera's answers run until condition holds. */
    private static boolean waitFor(BooleanSupplier condition) {
        // The method reference turns the BooleanSupplier into the type RemoteTestSupport.waitFor
        // takes. The result is returned so callers can assert that the condition became true.
        return RemoteTestSupport.waitFor(condition::getAsBoolean);
    }

    /**
     * Opening a device goes through the SDK stand-in: the camera logs in, reports its channels and
     * type, and its ability answer marks the device as having its abilities.
     */
    @Test
    public void openDeviceThroughSdkGoesOnline() throws Exception {
        // Set before openDevice so the camera's login reply carries type NVR and 4 channels, which
        // the assertions below expect.
        System.setProperty("bc.sdk.device.type.TESTUID00000001", "NVR");
        System.setProperty("bc.sdk.device.channels.TESTUID00000001", "4");
        Device device = new Device();
        device.setDeviceUid("TESTUID00000001");
        // The SDK comes first: openDevice needs the SDK's handle, as
        // openDeviceWithoutSdkHandleFails shows.
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));

        assertTrue(device.openDevice());

        // The ability reply comes after the login, so once it is in, the state, online flag,
        // channel count and type are all set.
        assertTrue(waitFor(device::isHasAbilityData));
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, device.getDeviceState());
        assertTrue(device.getOnlineInfo().mIsOnline);
        assertEquals(4, device.getChannelCount());
        assertEquals("NVR", device.getDeviceType());
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
    }

    /** The camera keeps what it is set to: a new name is what it answers when asked again. */
    @Test
    public void cameraAnswersTheNameItWasGiven() throws Exception {
        Device device = new Device();
        device.setDeviceUid("TESTUID00000004");
        device.setDeviceName("Garden");
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        assertTrue(device.openDevice());

        // A return of 0 only means the SDK took the call. The device's name changes when the
        // general config reply to remoteGetSysGeneralCfgJni arrives, so the test waits for
        // "Porch".
        assertEquals(0, device.setGeneralConfigDeviceNameJni("Porch"));
        assertEquals(0, device.remoteGetSysGeneralCfgJni());

        assertTrue(waitFor(() -> "Porch".equals(device.getDeviceName())));
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
    }

    /** A record search of a day lists the recordings the camera holds on that day. */
    @Test
    public void recordSearchListsTheCamerasRecordings() throws Exception {
        // Comma-separated start/end pairs: one recording on 2 March from 08:00 to 08:10, and one
        // on 3 March from 09:00 to 09:05.
        System.setProperty("bc.sdk.device.records.TESTUID00000005",
                "2026-03-02 08:00:00/2026-03-02 08:10:00,2026-03-03 09:00:00/2026-03-03 09:05:00");
        Device device = new Device();
        device.setDeviceUid("TESTUID00000005");
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        assertTrue(device.openDevice());
        Channel channel = device.getChannelAtIndexUnsorted(0);
        Calendar start = Calendar.getInstance();
        // The window runs from 2 March 00:00:00 to 23:00:00 on the same day, since the minute and
        // second stay 0. Only the 08:00 recording falls inside it, so the search gives one file
        // starting at hour 8.
        start.set(2026, Calendar.MARCH, 2, 0, 0, 0);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);

        assertEquals(0, channel.remoteFileSearchStart(start, end));

        assertTrue(waitFor(channel::isSearchFinished));
        channel.consumePlaybackBuffer();
        assertEquals(PlaybackSearchInfo.SEARCH_STATUS.SUCCEED, channel.getSearchInfo().getStatus());
        assertEquals(1, channel.getRemoteFiles().size());
        assertEquals(8, channel.getRemoteFiles().get(0).getFileStartTime().get(Calendar.HOUR_OF_DAY));
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());
    }

    /** A device that the SDK does not hold cannot be opened. */
    @Test
    public void openDeviceWithoutSdkHandleFails() {
        // This device is never given to the SDK, so openDevice returns false and the device stays
        // offline.
        Device device = newDevice("TESTUID00000002", 1);

        assertFalse(device.openDevice());
        assertFalse(device.getOnlineInfo().mIsOnline);
    }

    /** Changed login info resets the stored type and channel count in the database. */
    @Test
    public void loginInfoChangeIsSavedInDatabase() {
        Device device = newDevice("TESTUID00000003", 4);
        // A non-default type and 4 channels are saved first, so the reset shows as a change to
        // DEFAULT_DEVICE_TYPE and 0.
        device.setDeviceType(BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_NVR.getName());
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));

        device.resetDeviceOnLoginInfoChanged();

        // The values are read back through DBManager, which checks that the reset was written to
        // the database and not only to the object.
        DBDeviceInfo saved = DBManager.getInstance().getDeviceInfoById(device.getDeviceId());
        assertEquals(Device.DEFAULT_DEVICE_TYPE, saved.getDeviceType());
        assertEquals(0, (int) saved.getChannelCount());
    }
}

/*
 * Robolectric tests of the application's start-up path. setUp takes the running application and
 * empties DeviceManager's device list, and the same removal runs after each test. The first test
 * writes a device and its channel rows straight into the database through DBManager. It then calls
 * initApplication, checks the device GlobalAppManager builds from those rows, and starts
 * auto-open. The second test starts a LocalCloudServer and points HttpClientFactory at it through
 * a system property. It signs up an account and binds a camera over HTTP, stores the token, calls
 * onCreate, and polls until the cloud device is both listed and saved.
 */
package com.android.bc.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.AccountManager;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.bc.greendao.DBChannelInfo;
import com.bc.greendao.DBDeviceInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import localcloud.LocalCloudServer;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The application's start-up opens the database and hands the saved devices to the SDK;
 * with a signed-in account it adds the devices bound to the account in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    /**
     * The application Robolectric created for the run, cast so the tests can call its start-up
     * methods directly.
     */
    private GlobalApplication mApp;

    @Before
    public void setUp() {
        mApp = (GlobalApplication) RuntimeEnvironment.getApplication();
        // Runs the @After cleanup up front as well, so no device left in DeviceManager before this
        // test can match the UIDs it looks up.
        removeDevices();
    }

    /**
     * The SDK stand-in and the device list outlive a test (and a listed device keeps writing its
     * changes to whichever database is open): start and end with none.
     */
    @After
    public void removeDevices() {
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
        // addDevice must run before the channel loop: the channel rows take info.getId(), read
        // after the insert, as their device id.
        DBDeviceInfo info = device.getDBDeviceInfo();
        assertTrue(DBManager.getInstance().addDevice(info));
        List<DBChannelInfo> channels = new ArrayList<>();
        for (int i = 0; i < channelCount; i++) {
            // Relies on setChannelCount having filled the channel list with channelCount entries;
            // a shorter list makes get(i) throw.
            DBChannelInfo channel = device.getChannelListUnsorted().get(i).getDBChannelInfo();
            channel.setDeviceID(info.getId());
            channels.add(channel);
        }
        assertTrue(DBManager.getInstance().addChannelInfos(channels));
        // The id the test later compares with the id of the device the start-up builds from the
        // row.
        return info.getId();
    }

    @Test
    public void startUpLoadsSavedDevicesIntoSdkAndOpensThem() {
        // Precondition: the runner's application is the singleton, and its database is already
        // open before any row is written.
        assertSame(mApp, GlobalApplication.getInstance());
        assertTrue(DBManager.mDb.isOpen());
        long id = saveDevice("95270000STARTUP1", 2);

        // initApplication reads the saved rows back; the test finds the resulting device by UID,
        // not by the object it built.
        mApp.initApplication();

        Device device = GlobalAppManager.getInstance().getDeviceByUID("95270000STARTUP1");
        assertNotNull(device);
        assertEquals(id, device.getDeviceId());
        assertEquals("Garage", device.getDeviceName());
        assertEquals(2, device.getChannelListUnsorted().size());
        // A handle other than INVALID_DEVICE_HANDLE shows the loaded device was registered with
        // the SDK layer.
        assertNotEquals(Device.INVALID_DEVICE_HANDLE, device.getDeviceHandle());

        // Auto-open connects every saved (non-battery) device.
        assertTrue(mApp.startDevicesAutoOpen());
        // Runs the main-looper work queued by auto-open, so the device state is set before it is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED, device.getDeviceState());
    }

    /**
     * Executes the request synchronously, fails the test on an error status or missing body, and
     * returns the body text; the body is read inside the try because the response is closed on
     * leaving it.
     */
    private static String call(OkHttpClient http, Request request) throws IOException {
        try (okhttp3.Response response = http.newCall(request).execute()) {
            assertTrue(response.body() != null && response.isSuccessful());
            return response.body().string();
        }
    }

    @Test
    public void signedInStartAddsCloudBoundDevices() throws Exception {
        LocalCloudServer cloud = LocalCloudServer.start(0);
        // Points the app's HTTP clients at the local server for onCreate's sync; the finally block
        // clears it again.
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, cloud.getBaseUrl());
        try {
            // An account with a camera bound to it (what the sign-up screens and the camera do).
            String api = cloud.getBaseUrl() + "/v1.0";
            MediaType json = MediaType.parse("application/json");
            OkHttpClient http = new OkHttpClient();
            call(http, new Request.Builder().url(api + "/users/")
                    .post(RequestBody.create(json, "{\"email\":\"ann@example.com\",\"password\":\"secret12\"}")).build());
            // A password grant with the credentials just registered; the JSON reply is kept whole,
            // because it is parsed once for the access token and again into AccountManager's
            // TokenBean.
            String tokens = call(http, new Request.Builder().url(api + "/oauth2/token/").post(new FormBody.Builder()
                    .add("grant_type", "password").add("username", "ann@example.com").add("password", "secret12").build()).build());
            String accessToken = new Gson().fromJson(tokens, JsonObject.class).get("access_token").getAsString();
            // The bearer token authorizes a request for a code tied to the clientId; bindDevice
            // needs that code to bind the UID to this account.
            String code = new Gson().fromJson(call(http, new Request.Builder().url(api + "/oauth2/authorization/")
                    .header("Authorization", "Bearer " + accessToken)
                    .post(RequestBody.create(json, "{\"clientId\":\"95270000CLOUD00100000000\"}")).build()), JsonObject.class)
                    .get("code").getAsString();
            assertTrue(cloud.bindDevice(code, "95270000CLOUD001", "Backyard", "C1", "IPC"));

            // The token is set before onCreate, so the start-up runs as a signed-in account and
            // fetches the bound devices.
            AccountManager.getInstance().setToken(new Gson().fromJson(tokens, AccountManager.TokenBean.class));
            mApp.onCreate();

            // The sync lists the device (on the device's own thread) before it writes its row.
            RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID("95270000CLOUD001") != null
                    && DBManager.getInstance().getDeviceInfoById(GlobalAppManager.getInstance().getDeviceByUID("95270000CLOUD001").getDeviceId()) != null);
            // After the wait, both the listed device and its database row exist.
            Device device = GlobalAppManager.getInstance().getDeviceByUID("95270000CLOUD001");
            DBDeviceInfo saved = DBManager.getInstance().getDeviceInfoById(device.getDeviceId());
            assertEquals("Backyard", device.getDeviceName());
            assertNotEquals(Device.INVALID_DEVICE_HANDLE, device.getDeviceHandle());
            // The name given at binding reaches both the in-memory device and its saved row.
            assertEquals("Backyard", saved.getDeviceName());
        } finally {
            // Logs out, clears the property and stops the server even when an assertion fails, so
            // later tests see no account and no server.
            AccountManager.getInstance().logout();
            System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
            cloud.stop();
        }
    }
}

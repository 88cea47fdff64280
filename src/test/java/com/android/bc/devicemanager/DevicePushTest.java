package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.database.DBManager;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.pushmanager.MyFcmListenerService;
import com.android.bc.util.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A device registers this phone's push token after its login; closing a device's push at
 * the push server, against a local stand-in of that server (the app's HTTP client is made at
 * start-up, so the server is set up before the application starts).
 */
@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {

    private static HttpServer server;
    private static final List<String> requests = new ArrayList<>();
    private static int statusCode;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1.0/devices/TESTUID0000003", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            byte[] bytes = ("{\"status\":{\"code\":" + statusCode + "}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        server.stop(0);
    }

    @After
    public void removeDevices() {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        for (Device device : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    /** After the login the device is handed the phone's client id and the token FCM issued. */
    @Test
    public void loginHandsPhoneTokenToDevice() throws Exception {
        // the phone's push client id, as an earlier run of the app left it
        Utility.getBCSharedPreferences(GlobalApplication.getInstance()).edit()
                .putString("SHARE_PUSH_CLIENT_ID_VER2_CONTENT", "0123456789ABCDEF0123456789ABCDEF").commit();
        Robolectric.setupService(MyFcmListenerService.class).onNewToken("fcm-token-c6");
        Device device = new Device();
        device.setDeviceUid("TESTUID00000033");
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        // the camera reports its abilities after the login (push not set up yet)
        assertTrue(device.openDevice());

        String key = "bc.sdk.device.push.TESTUID00000033";
        RemoteTestSupport.waitFor(() -> System.getProperty(key) != null);
        String registration = System.clearProperty(key);
        assertEquals("0123456789ABCDEF0123456789ABCDEF fcm-token-c6 reo_fcm", registration);
    }

    private static Device newPushingDevice(String uid) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.setIsPushOn(true);
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        requests.clear();
        return device;
    }

    /** The server's OK turns the device's push off and saves it. */
    @Test
    public void closedPushIsSavedOff() {
        statusCode = 0;
        Device device = newPushingDevice("TESTUID00000031");

        assertTrue(device.HTTPRemovePushTokenFromServer(false));

        String prefix = "DELETE /v1.0/devices/TESTUID00000031/notifications/listeners/";
        assertTrue(requests.get(0).startsWith(prefix));
        assertEquals(32, requests.get(0).length() - prefix.length());
        assertFalse(DBManager.getInstance().getDeviceInfoById(device.getDeviceId()).getIsPushOn());
    }

    /** A refusal by the server leaves push on. */
    @Test
    public void refusedCloseKeepsPushOn() {
        statusCode = 1;
        Device device = newPushingDevice("TESTUID00000032");

        assertFalse(device.HTTPRemovePushTokenFromServer(false));

        assertEquals(1, requests.size());
        assertTrue(device.getIsPushOn());
    }
}

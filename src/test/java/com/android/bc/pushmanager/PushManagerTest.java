/*
 * Runs a local push server and points the app's HTTP client at it, then registers two devices for
 * the phone's push client id. A push for a device the app doesn't have must make
 * closePushIfDeviceNotExisted return true and remove that device, and only that one, from the
 * phone's listened list on the server. The server is started once for the class and stopped after
 * all tests.
 */
package com.android.bc.pushmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.util.Utility;

import localcloud.LocalCloudServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * A push for a device that is no longer in the app closes that device's push for this phone
 * on the push server (the local replacement, which the app's client reaches from its start).
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private static LocalCloudServer sCloud;

    @BeforeClass
    public static void startCloud() throws IOException {
        // Port 0 lets the system pick a free port; the property hands its base URL to
        // HttpClientFactory.
        sCloud = LocalCloudServer.start(0);
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, sCloud.getBaseUrl());
    }

    @AfterClass
    public static void stopCloud() {
        // The property is cleared before the server stops.
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        sCloud.stop();
    }

    /**
     * Reads the server's device list for a listener id as raw body text; the checks below only
     * test whether a UID occurs in it.
     */
    private static String listenedDevices(String listener) throws IOException {
        Request request = new Request.Builder().url(sCloud.getBaseUrl() + "/v1.0/listeners/" + listener + "/devices").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void pushOfRemovedDeviceIsClosedOnPushServer() throws Exception {
        // The phone's push client id, as an earlier run of the app left it.
        String phone = "0123456789ABCDEF0123456789ABCDEF";
        // commit() writes synchronously, so get32SerialNumber can read the id on the next line.
        Utility.getBCSharedPreferences(GlobalApplication.getInstance()).edit()
                .putString("SHARE_PUSH_CLIENT_ID_VER2_CONTENT", phone).commit();
        assertEquals(phone, GlobalApplication.getInstance().get32SerialNumber());
        // Both devices are registered on the server only; the app holds neither, and the push
        // names only PUSHGONE.
        sCloud.addPushDevice(phone, "95270000PUSHGONE", "secret");
        sCloud.addPushDevice(phone, "95270000PUSHKEPT", "secret");
        Intent push = new Intent();
        push.putExtra("UID", "95270000PUSHGONE");
        push.putExtra("alert", "Motion detected");

        // True because the push's UID names a device the app does not hold.
        assertTrue(PushManager.closePushIfDeviceNotExisted(push));

        // Polled because the server may get the close after the call returns; the asserts below
        // decide the outcome.
        RemoteTestSupport.waitFor(() -> !listenedDevices(phone).contains("95270000PUSHGONE"));
        String devices = listenedDevices(phone);
        assertFalse(devices.contains("95270000PUSHGONE"));
        assertTrue(devices.contains("95270000PUSHKEPT"));
    }
}

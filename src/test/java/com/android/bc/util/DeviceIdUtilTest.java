/*
 * Checks that the push client-id update request moves a listener, together with its registered
 * device, from an old client id to a new one on an in-process server started for each test. setUp
 * publishes the server's base URL under HttpClientFactory.PROPERTY_LOCAL_SERVER before any request
 * is built. tearDown clears that property before stopping the server.
 */
package com.android.bc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.info.AppClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Constructor;

import localcloud.LocalCloudServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The push client-id migration, against the local replacement of the push server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdUtilTest {

    private LocalCloudServer server;

    @Before
    public void setUp() throws IOException {
        server = LocalCloudServer.start(0);
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        server.stop();
    }

    private Response listener(String id) throws IOException {
        // Reads the server with a fresh OkHttpClient rather than the app's request classes, so the
        // check does not pass through the code under test.
        return new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/listeners/" + id).build()).execute();
    }

    /** The phone's listener on the push server, with its devices, moves to the new client id. */
    @Test
    public void listenerMovesToNewClientId() throws Exception {
        String oldId = "0123456789ABCDEF0123456789ABCDEF";
        String newId = "FEDCBA9876543210FEDCBA9876543210";
        server.addPushDevice(oldId, "95270000MOVEDUID", "secret");

        // nothing in the app makes this request: send it as written
        Constructor<?> constructor = Class.forName("com.android.bc.util.DeviceIdUtil$UpdatePushClientIdRequest")
                .getDeclaredConstructor(String.class, String.class, String.class);
        // The constructor is reached with getDeclaredConstructor and setAccessible, so its access
        // modifier does not matter.
        constructor.setAccessible(true);
        BaseRequest request = (BaseRequest) constructor.newInstance(oldId, newId, AppClient.getHTTPPushServerIp());
        // The response is closed unread; only the server's resulting state is asserted.
        request.sendRequestSync().close();

        // Try-with-resources closes both responses even when an assertion fails.
        try (Response moved = listener(newId); Response old = listener(oldId)) {
            assertTrue(moved.body().string().contains("95270000MOVEDUID"));
            // A 404 for the old id shows that the listener was moved rather than copied.
            assertEquals(404, old.code());
        }
    }
}

package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.database.DBManager;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.bc.greendao.DBChannelInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Channel settings kept in the database, and the battery statistics of a battery camera read
 * from a local stand-in of the cloud API (the app's HTTP client is made at start-up, so the server
 * is set up before the application starts; it takes the requests to every host, also the fixed
 * address the app names for test UIDs).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    private static HttpServer server;
    private static final List<String> requests = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1.0/devices/TESTUID00000041/events/statistics", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            byte[] bytes = ("{\"data\":{\"battery\":{\"percent\":55,\"pluginType\":0,\"low\":1,"
                    + "\"chargeStatus\":0,\"state\":0}}}").getBytes(StandardCharsets.UTF_8);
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
        for (Device device : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    private static Device addDevice(String uid, int channelCount, boolean isBattery) {
        Device device = new Device();
        device.setDeviceUid(uid);
        device.getDBDeviceInfo().setIsBatteryDevice(isBattery);
        device.setChannelCount(channelCount);
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    /** The full-screen stream choice of a channel is written to its database row at once. */
    @Test
    public void fullScreenStreamTypeIsSavedInDatabase() {
        Device device = addDevice("UID00000000000011", 2, false);
        Channel channel = device.getChannelAtIndexUnsorted(1);
        channel.setStreamType(2);

        channel.setFullScreenStreamType(1);

        DBChannelInfo saved = DBManager.getInstance().getChannelInfo(device.getDeviceId(), 1);
        assertEquals(1, channel.getFullScreenStreamType());
        assertEquals(1, (saved.getStreamSel() >> 8) & 0xFF);
        assertEquals(2, saved.getStreamSel() & 0xFF);
    }

    /** Playback of a hub's channel with no camera bound shows "camera untied"; its live view state is left alone. */
    @Test
    public void unboundHubChannelPlaybackIsUntied() {
        Device hub = addDevice("UID00000000000012", 2, false);
        hub.setDeviceType(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName());
        Channel channel = hub.getChannelAtIndexUnsorted(1);
        int preview = channel.getPreviewStatus();

        channel.setPlaybackStatus(2);

        assertEquals(8, channel.getPlaybackStatus());
        assertEquals(preview, channel.getPreviewStatus());
    }

    /**
     * The battery statistics of the last 28 days set a battery camera's level and low-power
     * state and save them.
     */
    @Test
    public void batteryStatisticsAreSavedForBatteryCamera() throws Exception {
        // a battery camera (as its cloud profile told when it was added), logged in: it has reported its abilities
        Device device = com.android.bc.remoteConfig.RemoteTestSupport.openDevice("TESTUID00000041");
        device.getDBDeviceInfo().setIsBatteryDevice(true);
        Channel channel = device.getChannelAtIndexUnsorted(0);

        GlobalApplication.getInstance().getBatteryDevicesBatteryInfo();
        com.android.bc.remoteConfig.RemoteTestSupport.waitFor(channel::isLowPowerNotCharging);

        assertTrue(requests.get(0).startsWith("/v1.0/devices/TESTUID00000041/events/statistics?date="));
        assertEquals(55, channel.getBatteryPercent());
        assertTrue(channel.isLowPowerNotCharging());
        assertEquals(55, (int) DBManager.getInstance().getChannelInfo(device.getDeviceId(), 0).getBatteryPercent());
    }
}

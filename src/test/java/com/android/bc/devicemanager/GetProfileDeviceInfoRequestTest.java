/*
 * Tests GetProfileDeviceInfoRequest against a local HTTP server that the app's client reaches
 * through PROPERTY_LOCAL_SERVER. The server returns a base-station profile for TESTUID00000021, a
 * camera profile with no QR setup for TESTUID00000023, and a 404 "uid_not_registered" error for
 * any other device path. Each test sends the request asynchronously, waits until the delegate
 * records an answer, then checks that answer and the device.
 */
package com.android.bc.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.bc.greendao.DBDeviceInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The profile lookup of a UID against a local stand-in of the cloud API. */
@RunWith(RobolectricTestRunner.class)
public class GetProfileDeviceInfoRequestTest {

    private HttpServer server;
    /**
     * Filled by the delegate: a ProfileDeviceInfoBean on confirm, or a boxed error code on reject,
     * so tests compare answers.get(0) against either kind.
     */
    private final List<Object> answers = new ArrayList<>();

    private final GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate delegate =
            new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                @Override
                public void onConfirm(ProfileDeviceInfoBean profileDeviceInfoBean) {
                    answers.add(profileDeviceInfoBean);
                }

                @Override
                public void onReject(int errCode, String msg) {
                    answers.add(errCode);
                }
            };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The prefix context catches every path under /v1.0/devices/, so unknown UIDs also reach
        // the handler and get the error reply.
        server.createContext("/v1.0/devices/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            // Default profile: type BASE, battery type 1, QR scan mode 1 and an Ethernet
            // interface, which profileIsAppliedToDeviceAndSaved expects to become base type,
            // battery device and wire-plus-QR support.
            String body = "{\"type\":\"BASE\",\"model\":\"Hub One\",\"batteryType\":1,"
                    + "\"qrScan\":{\"mode\":1},\"hwFeatures\":{\"ethInterface\":2}}";
            // Paths are compared exactly and case-sensitively, so only the upper-case UID gets a
            // profile.
            if (path.equals("/v1.0/devices/TESTUID00000023/profile")) {
                // a camera whose profile names no QR setup
                body = "{\"type\":\"IPC\",\"model\":\"Cam One\",\"batteryType\":0}";
            } else if (!path.equals("/v1.0/devices/TESTUID00000021/profile")) {
                // Error code 28672 with symbol uid_not_registered, which
                // unknownUidIsReportedNotRegistered expects to reach the delegate as
                // NOT_REGISTER_UID_ERROR.
                code = 404;
                body = "{\"error\":{\"code\":28672,\"symbol\":\"uid_not_registered\",\"message\":\"not registered\"}}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length header matches the body bytes, and closing the stream in
            // try-with-resources ends the exchange.
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        server.stop(0);
        // Iterates over a copy so that removeDevice can change the manager's list without
        // disturbing the loop.
        for (Device device : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    private void awaitAnswer() {
        // The result is ignored; if no answer comes, the assertions on answers that follow fail
        // instead.
        RemoteTestSupport.waitFor(() -> !answers.isEmpty());
    }

    /**
     * Only the UID is set; the device is not added to the SDK, and only the first test saves it to
     * the database.
     */
    private static Device newDevice(String uid) {
        Device device = new Device();
        device.setDeviceUid(uid);
        return device;
    }

    /** A profile answer sets the device's type, model and setup abilities and saves them. */
    @Test
    public void profileIsAppliedToDeviceAndSaved() throws Exception {
        // The UID is given in lower case, but the server serves this profile only on the
        // upper-case path.
        Device device = newDevice("testuid00000021");
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));

        new GetProfileDeviceInfoRequest(device, delegate).sendRequestAsync();
        awaitAnswer();

        // Exactly one answer means the delegate was called once.
        assertEquals(1, answers.size());
        assertEquals(BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE, device.getSongP2PType());
        assertTrue(device.isBatteryDevice());
        assertTrue(device.isSupportWireAndScanQr());
        // The model and type are read back from the database to show the profile was saved, not
        // only applied to the object.
        DBDeviceInfo saved = DBManager.getInstance().getDeviceInfoById(device.getDeviceId());
        assertEquals("Hub One", saved.getModel());
        assertEquals(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName(), saved.getDeviceType());
    }

    /** A UID the cloud does not know is reported as not registered. */
    @Test
    public void unknownUidIsReportedNotRegistered() throws Exception {
        new GetProfileDeviceInfoRequest(newDevice("TESTUID00000022"), delegate).sendRequestAsync();
        awaitAnswer();

        assertEquals(GetProfileDeviceInfoRequest.NOT_REGISTER_UID_ERROR, answers.get(0));
    }

    /** A profile the app cannot read still answers the caller (the add page stops waiting). */
    @Test
    public void unreadableProfileIsReported() throws Exception {
        new GetProfileDeviceInfoRequest(newDevice("TESTUID00000023"), delegate).sendRequestAsync();
        awaitAnswer();

        // The camera profile has no qrScan or hwFeatures, and the request reports it through
        // onReject as NETWORK_ERROR.
        assertEquals(GetProfileDeviceInfoRequest.NETWORK_ERROR, answers.get(0));
    }
}

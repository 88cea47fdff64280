/*
 * Runs the user-upload firmware upgrade page end to end against a local HTTP server that serves a
 * firmware package, with the camera supplied by RemoteTestSupport. setUp starts the server on a
 * free port before any test, because the page's download address is built from that port. The test
 * first waits for the status line to read upgrading. It then sets the device's recorded firmware
 * version to the target, as the camera reports after restarting, and waits for the complete
 * message. tearDown stops the server and removes every device left in GlobalAppManager and
 * DeviceManager.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The firmware file is downloaded, uploaded to the camera, and the camera comes back with
 * the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class UserUploadUpgradeFragmentTest {

    /**
     * Created in setUp and stopped in tearDown; its bound port goes into the page's download
     * address.
     */
    private HttpServer files;

    @Before
    public void setUp() throws Exception {
        // the host of the firmware file, on this machine
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 in the bind address lets the system pick a free port. The one path answers with a
        // 256-byte body and a content length of exactly that, so the download has a known,
        // complete size.
        files.createContext("/fw/IPC_NEW.pak", exchange -> {
            byte[] pak = new byte[256];
            exchange.sendResponseHeaders(200, pak.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pak);
            }
        });
        // Requests are served only after start, so this must come before the page opens.
        files.start();
    }

    @After
    public void tearDown() {
        // Stop with no delay, then remove the devices openCamera registered; iterating a copy
        // keeps the loop valid if a removal changes the list.
        files.stop(0);
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        // DeviceManager keeps its own list, so it is cleared separately after GlobalAppManager's.
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    @Test
    public void firmwareFileIsUploadedAndCameraComesBackUpgraded() {
        Device device = RemoteTestSupport.openCamera();
        device.getDBDeviceInfo().setFirmwareVersion("v3.0.0.1");
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        UserUploadUpgradeFragment page = new UserUploadUpgradeFragment();
        Bundle args = new Bundle();
        // The address uses the port the server was given at bind time.
        args.putString(UserUploadUpgradeFragment.DOWNLOAD_PKG_URL_KEY,
                "http://127.0.0.1:" + files.getAddress().getPort() + "/fw/IPC_NEW.pak");
        args.putString(UserUploadUpgradeFragment.TARGET_VER_KEY, "v3.0.0.2");
        page.setArguments(args);
        RemoteTestSupport.open(activity, page);

        // the camera accepts the uploaded file
        TextView state = page.getView().findViewById(R.id.current_state);
        // Each poll advances the main looper by 100 ms, so the page's posted work and timers run
        // while the test waits for the upgrading text.
        RemoteTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return state.getText().toString().startsWith(Utility.getResString(R.string.common_view_upgrading));
        });
        assertTrue(state.getText().toString().startsWith(Utility.getResString(R.string.common_view_upgrading)));

        // after its restart the camera reports the new firmware
        device.getDBDeviceInfo().setFirmwareVersion("v3.0.0.2");
        // The complete message is awaited only after the version change above; each poll advances
        // 500 ms of main-looper time.
        RemoteTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return Utility.getResString(R.string.common_view_upgrade_complete).equals(state.getText().toString());
        });
        assertEquals(Utility.getResString(R.string.common_view_upgrade_complete), state.getText().toString());
    }
}

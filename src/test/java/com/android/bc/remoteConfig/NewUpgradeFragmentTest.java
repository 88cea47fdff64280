/*
 * Starts a local cloud server and opens a camera before each test, then shows NewUpgradeFragment
 * and waits for the cloud's reply to hide the upgrade view. The test then checks that the
 * no-upgrade view is shown. tearDown stops the server and removes every device from both
 * GlobalAppManager and DeviceManager, so the next test starts with no devices.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import localcloud.LocalCloudServer;

/**
 * The firmware page asks the cloud for a newer firmware and says when there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUpgradeFragmentTest {

    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        server = CloudTestSupport.start();
        RemoteTestSupport.openCamera();
    }

    @After
    public void tearDown() {
        CloudTestSupport.stop(server);
        // A copy of the list is iterated, so removing devices by id cannot disturb the loop over
        // the manager's own list.
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        // DeviceManager is emptied as well, after the GlobalAppManager pass, with the same
        // copy-then-remove loop.
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    @Test
    public void onlineCheckWithoutNewerFirmwareSaysUpToDate() {
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        NewUpgradeFragment page = RemoteTestSupport.open(activity, new NewUpgradeFragment());
        View toUpgrade = page.getView().findViewById(R.id.fr_to_upgrade);

        // both show until the cloud's answer arrives
        CloudTestSupport.await(() -> toUpgrade.getVisibility() == View.GONE);
        // Checked only after the wait, because before the cloud answers both views are visible and
        // the check would prove nothing.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.ll_no_upgrade).getVisibility());
        assertEquals(View.GONE, toUpgrade.getVisibility());
    }
}

package com.android.bc.devicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.CloudStorage.UrgentUploadUpdateDialog;
import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.URLRequest.client.HttpClientFactory;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import localcloud.LocalCloudServer;

/**
 * After a login the app asks the cloud whether the vendor released a firmware for the device
 * (once the device says no update is under way) and downloads it for the urgent-update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpgradeBoardManagerTest {

    private static final String UID = "95270000URGENT01";
    private static final String ABILITIES = "bc.sdk.device.abilities." + UID;

    private LocalCloudServer server;

    @Before
    public void setUp() throws Exception {
        // the app's one urgent dialog outlives an earlier test's activities in this JVM
        ReflectionHelpers.setStaticField(BaseActivity.class, "mUrgentUploadUpdateDialog", null);
        server = LocalCloudServer.start(0);
        System.setProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty(ABILITIES);
        System.clearProperty(HttpClientFactory.PROPERTY_LOCAL_SERVER);
        server.stop();
        for (Device device : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(device.getDeviceId());
        }
    }

    /** The device after its login, at firmware v3.0.0.1; the manager asks the camera for its update status (none under way). */
    private Device checkAfterLogin() {
        // the camera can take an uploaded firmware
        System.setProperty(ABILITIES, "upgrade");
        Device device = new Device();
        device.setDeviceUid(UID);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        assertTrue(device.openDevice());
        CheckUpgradeBoardManager.getInstance().checkIfNeedOnlineUpgrade(UID, "v3.0.0.1");
        return device;
    }

    /** A firmware the vendor released for the device is downloaded for the urgent update. */
    @Test
    public void releasedFirmwareIsFetchedForUrgentUpdate() throws Exception {
        byte[] firmware = "firmware v3.0.0.2".getBytes(StandardCharsets.UTF_8);
        server.publishFirmware(UID, "v3.0.0.2", "Fixes", firmware);
        Device device = checkAfterLogin();

        CloudTestSupport.await(() -> device.isUrgentUpdateAvailable);
        File file = new File(device.getUrgentUploadUpdateFilePath());
        assertArrayEquals(firmware, Files.readAllBytes(file.toPath()));
        file.delete();
    }

    /** On a screen of the app, the prompt of the urgent update shows the firmware's changelog once. */
    @Test
    public void urgentUpdatePromptShowsChangelog() throws Exception {
        BaseActivity.sAgreed = true;
        server.publishFirmware(UID, "v3.0.0.2", "Fixes", new byte[]{1});
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        Device device = checkAfterLogin();

        RemoteTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UrgentUploadUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Fixes", ((TextView) prompt.findViewById(R.id.log_tv)).getText().toString());
        prompt.dismiss();
        screen.pause().stop().destroy();
        new File(device.getUrgentUploadUpdateFilePath()).delete();
    }

    /** After an upgrade the app reports it to the cloud (ReportUpdateSuccessRequest). */
    @Test
    public void finishedUpgradeIsReported() throws Exception {
        CheckUpgradeBoardManager.getInstance().reportToServerUpgradeSuccess(UID, "v3.0.0.1", "v3.0.0.2", 1000L);
        CloudTestSupport.await(() -> !server.upgradeReports().isEmpty());
        assertEquals("v3.0.0.2", server.upgradeReports().get(0).get("targetVersion").getAsString());
    }

    /** With no newer firmware any more, a firmware fetched earlier is forgotten and its file deleted. */
    @Test
    public void fetchedFirmwareIsDroppedWhenNoLongerNeeded() throws Exception {
        Device device = checkAfterLogin();
        File old = new File(GlobalApplication.getInstance().getUrgentUpdateBoardPkgCacheSbDir(), "old.pak");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), new byte[]{1});
        device.saveUrgentUploadUpdateFilePath(old.getPath(), true);

        CloudTestSupport.await(() -> !old.exists());
        assertEquals("", device.getUrgentUploadUpdateFilePath());
    }
}

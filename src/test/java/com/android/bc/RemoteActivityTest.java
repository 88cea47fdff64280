/*
 * Robolectric tests that build RemoteActivity and UrgentUploadActivity and check which fragment
 * each puts in R.id.fr_holder. A third test checks that RemoteActivity, when created from a saved
 * Bundle flagged needReLoadActivity, finishes and starts itself again. Before each test, setUp
 * registers one device in GlobalAppManager and marks it as the remote-config edit device, so every
 * activity here starts with that device in the shared state.
 */
package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteNewSettingFragment;
import com.android.bc.remoteConfig.UrgentUploadUpgradeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The device-settings host and the urgent upgrade screen, for a saved device.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

    @Before
    public void setUp() {
        // Marking the statement as agreed keeps BaseActivity's terms dialog from being shown over
        // the screens under test.
        BaseActivity.sAgreed = true;
        Device device = new Device();
        device.setDeviceUid("TESTUID00000031");
        device.setChannelCount(1);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        // The device is both added to the device list and DB and set as the edit device; the
        // activities are built after both calls.
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
    }

    /** The host shows the device's settings page. */
    @Test
    public void hostsDeviceSettings() {
        RemoteActivity activity = Robolectric.buildActivity(RemoteActivity.class).setup().get();
        // Fragment transactions posted during setup run only when the paused main looper is idled,
        // so the holder is checked after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_holder)
                instanceof RemoteNewSettingFragment);
    }

    /** The urgent upgrade screen hosts the upgrade page. */
    @Test
    public void urgentUploadHostsUpgradePage() {
        UrgentUploadActivity activity = Robolectric.buildActivity(UrgentUploadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_holder)
                instanceof UrgentUploadUpgradeFragment);
    }

    /** A settings screen restored from saved state starts afresh instead of restoring pages. */
    @Test
    public void restoredHostStartsAfresh() {
        Bundle saved = new Bundle();
        saved.putBoolean("needReLoadActivity", true);
        ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class);
        // Only create() runs with the saved Bundle, so the activity's reaction in onCreate is
        // observed before any later lifecycle step.
        RemoteActivity activity = controller.create(saved).get();
        assertTrue(activity.isFinishing());
        // Finishing together with a started intent for RemoteActivity itself means the screen
        // relaunches instead of rebuilding its pages from saved state.
        assertEquals(RemoteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

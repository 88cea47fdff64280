package com.android.bc.base.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.SupportCentreActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The Home Hub's Samba switch shows the device's setting and sends a change to it.
 */
@RunWith(RobolectricTestRunner.class)
public class SetSambaFragmentTest {

    /** Lets the device's own thread and the main looper run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        RemoteTestSupport.waitFor(condition);
    }

    /** A Home Hub saved in the app, open through the SDK, and chosen for editing. */
    static Device openHub(String uid) throws Exception {
        BaseActivity.sAgreed = true;
        System.setProperty("bc.sdk.device.type." + uid, "BASE");
        // devices of earlier tests live on in the process-wide device manager: remove them
        for (Device old : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(old.getDeviceId());
        }
        final Device device = new Device();
        device.setDeviceUid(uid);
        device.setDeviceName("Home Hub");
        device.setUserName("admin");
        device.setPassword("");
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device);
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        device.openDevice();
        waitFor(() -> device.getDeviceAbilityInfo().getIsEverHaveAbility());
        return device;
    }

    @After
    public void tearDown() {
        System.clearProperty("bc.sdk.device.type.TESTUID00000041");
    }

    @Test
    public void showsSettingAndSendsChange() throws Exception {
        final Device hub = openHub("TESTUID00000041");
        SupportCentreActivity host = Robolectric.buildActivity(SupportCentreActivity.class).setup().get();
        BCFragment.addFragmentToContainer(host.getSupportFragmentManager(), R.id.support_center_container,
                new SetSambaFragment());
        shadowOf(Looper.getMainLooper()).idle();
        final View loadView = host.findViewById(R.id.load_data_view);
        final RemoteToggleView toggle = host.findViewById(R.id.enable_item);

        // The device answers the GET: Samba is off.
        waitFor(() -> loadView.getVisibility() == View.GONE);
        assertFalse(toggle.getIsToggleOn());

        // Switching it on is sent to the device; its success is kept.
        toggle.findViewById(R.id.im_remote_toggle).performClick();
        waitFor(() -> hub.isSambaEnable);
        assertTrue(hub.isSambaEnable);
        assertEquals(View.GONE, loadView.getVisibility());
    }
}

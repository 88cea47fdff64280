/*
 * Adds a battery camera by its UID through the main screen's scanner and manual entry, with a
 * local cloud server and host support started in setUp, then taps the PIR button in the device
 * list and waits for the camera's alarm state to turn on. The second test also goes through the
 * set-up wizard, then opens the camera's settings in a separate RemoteActivity while the main
 * activity is paused. It checks that the PIR switch is still shown on in the list after resuming.
 * setUp and tearDown both call clear(), and tearDown stops the cloud server, so every test starts
 * from the same shared state.
 */
package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.clear;
import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.account.CloudTestSupport;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import localcloud.LocalCloudServer;


/**
 * The PIR button of a battery camera in the list turns its motion alarm on. The camera is
 * added by its UID; the cloud's profile of it tells the app it is a battery camera. With RF version 4,
 * the PIR switched on in the list stays on after the camera's settings were opened: they read the
 * camera's PIR configuration and keep its switch in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListPirTest {

    /**
     * The same UID is used for the cloud device, the per-UID values, the manual entry and the
     * later GlobalAppManager lookup; all of them must match.
     */
    private static final String UID = "95270000PIRLIST1";
    private LocalCloudServer cloud;
    /**
     * Created by each test; tearDown destroys it only when a test has built it.
     */
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() throws Exception {
        BaseActivity.sAgreed = true;
        clear();
        // The cloud server is started before the camera is registered on it, and both happen
        // before any activity is built.
        cloud = CloudTestSupport.start();
        // a battery camera (not set up by QR code) whose UID asks the cloud for its profile
        cloud.makeDevice(UID, "ARGUS_2", "Argus 2", 1, 0);
        // Per-UID values are given here, so both tests start with them; the second test adds its
        // RF version on top before building the activity.
        RemoteTestSupport.give(UID, "uidtype", "1");
        RemoteTestSupport.give(UID, "abilities", "rF");
        // The camera permission is granted up front because adding a device goes through the
        // scanner screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HostSupport.start();
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        clear();
        CloudTestSupport.stop(cloud);
    }

    /**
     * Looks for a visible PIR status view in the device list's rows; the result can be null, so
     * callers wait until it is not.
     */
    private View pirButton() {
        return visibleInRows(mController.get().findViewById(R.id.rcy_device_list), 4000, R.id.recycle_item_pir_status);
    }

    private View inRows(int id) {
        return visibleInRows(mController.get().findViewById(R.id.rcy_device_list), 4000, id);
    }

    /** The set-up wizard the app starts for the new camera: a password, a name, Finish. */
    private static void setUpWizard(Intent intent) {
        assertEquals(InitDeviceActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<InitDeviceActivity> wizard = Robolectric.buildActivity(InitDeviceActivity.class, intent).setup();
        InitDeviceActivity page = wizard.get();
        // Each wizard page appears asynchronously, so every step waits for its field before typing
        // or clicking.
        RemoteTestSupport.waitFor(() -> page.findViewById(R.id.confirm_pw_item) != null);
        ((CommonEditPasswordItem) page.findViewById(R.id.edit_pw_item)).getEditText().setText("Secret123");
        ((CommonEditPasswordItem) page.findViewById(R.id.confirm_pw_item)).getEditText().setText("Secret123");
        // The same password is typed into both fields to pass the confirm step, which leads to the
        // page with the name field.
        page.findViewById(R.id.next_btn).findViewById(R.id.bottom_button).performClick();
        RemoteTestSupport.waitFor(() -> page.findViewById(R.id.edt_remote_common) != null);
        ((EditText) page.findViewById(R.id.edt_remote_common)).setText("Porch");
        page.findViewById(R.id.confirm_next_btn).findViewById(R.id.bottom_button).performClick();
        RemoteTestSupport.waitFor(() -> page.findViewById(R.id.finish_btn) != null);
        page.findViewById(R.id.finish_btn).performClick();
        // The wizard is destroyed after Finish, leaving the main activity as the one running.
        wizard.pause().stop().destroy();
    }

    @Test
    public void pirButtonTurnsAlarmOn() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        // added by its UID from the scanner's "Enter Manually"
        ((BCNavigationBar) activity.findViewById(R.id.navigation_help)).getRightButton().performClick();
        idle();
        activity.findViewById(R.id.manual_input_layout).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.edt_1)).setText(UID);
        activity.findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
        // the login may retry after 2 s
        RemoteTestSupport.waitFor(() -> pirButton() != null);
        // The assertion gives a readable message if the wait above ended without a button.
        assertNotNull("no PIR button in the list", pirButton());
        pirButton().performClick();

        Device device = GlobalAppManager.getInstance().getDeviceByUID(UID);
        // Both the stored alarm flag and the detector's enable state must turn on; waitFor's
        // boolean result is asserted, so a timeout fails the test.
        assertTrue(RemoteTestSupport.waitFor(() -> device.getDBDeviceInfo().getIsRfAlarmOpen() && device.getRFDetector().getIsEnable()));
    }

    @Test
    public void pirStaysOnAfterTheSettingsOpen() throws Exception {
        // RF version 4 is given only in this test and before the activity is built, which is the
        // case the class describes.
        RemoteTestSupport.give(UID, "rfversion", "4");
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        ((BCNavigationBar) activity.findViewById(R.id.navigation_help)).getRightButton().performClick();
        idle();
        activity.findViewById(R.id.manual_input_layout).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.edt_1)).setText(UID);
        activity.findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
        // peekNextStartedActivity waits for the wizard's intent without removing it, so
        // getNextStartedActivity can then take it.
        RemoteTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        setUpWizard(shadowOf(activity).getNextStartedActivity());
        RemoteTestSupport.waitFor(() -> inRows(R.id.recycle_item_pir_status) != null);
        inRows(R.id.recycle_item_pir_status).performClick();
        Device device = GlobalAppManager.getInstance().getDeviceByUID(UID);
        RemoteTestSupport.waitFor(() -> device.getDBDeviceInfo().getIsRfAlarmOpen());

        // the camera's settings: they read its PIR configuration (RF settings)
        inRows(R.id.recycle_item_config).performClick();
        // The settings intent is read right after the click with no wait, and must target
        // RemoteActivity.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemoteActivity.class.getName(), settings.getComponent().getClassName());
        // The main activity is paused while RemoteActivity runs in front of it, and resumed only
        // after that activity is destroyed.
        mController.pause();
        ActivityController<RemoteActivity> remote = Robolectric.buildActivity(RemoteActivity.class, settings).setup();
        RecyclerView rows = remote.get().findViewById(R.id.remote_setting_ipc_recycler_view);
        // The RF settings row appears once the settings have read the camera's PIR configuration;
        // its right-hand text must read On.
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.row(rows, "RF settings") != null);
        TextView rf = RemoteTestSupport.row(rows, "RF settings").findViewById(R.id.tv_sub_right);
        assertEquals("On", rf.getText().toString());
        remote.pause().stop().destroy();
        mController.resume();

        // After resuming, the wait is for the list's PIR image to be visible again before the flag
        // and icon are checked.
        RemoteTestSupport.waitFor(() -> inRows(R.id.pir_im) != null);
        assertTrue(device.getDBDeviceInfo().getIsRfAlarmOpen());
        ImageView pir = (ImageView) inRows(R.id.pir_im);
        assertNotNull(pir.getDrawable());
        // The drawable must be created from the home_pir_on resource, so the icon shows the alarm
        // on as well as the stored flag.
        assertEquals(R.drawable.home_pir_on, shadowOf(pir.getDrawable()).getCreatedFromResId());
    }
}

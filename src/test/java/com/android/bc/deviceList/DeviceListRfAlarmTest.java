/*
 * Checks that a recorder's alarm button in the device list opens a dialog whose third toggle sets
 * the device's RF mode to 1. setUp gives the camera its facts through RemoteTestSupport.give,
 * opens it, and waits for RF version 1, all before the test builds MainActivity, so the list
 * starts with a logged-in device. tearDown destroys the activity and calls clear(), which removes
 * every device and every bc.sdk.device. property.
 */
package com.android.bc.deviceList;

import static com.android.bc.deviceList.DeviceListTestSupport.idle;
import static com.android.bc.deviceList.DeviceListTestSupport.visibleInRows;
import static com.android.bc.deviceList.DeviceListTestSupport.clear;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The alarm button of a recorder in the list sets its RF alarm to "home".
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListRfAlarmTest {

    private static final String UID = "95270000RFLIST01";
    private Device device;
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        // the camera tells its RF version at login: given before it logs in
        BaseActivity.sAgreed = true;
        clear();
        // Each row is a {fact, value} pair, and the ability "rF" is passed exactly as written.
        for (String[] fact : new String[][]{{"type", "NVR"}, {"channels", "2"}, {"abilities", "rF"}, {"rfversion", "1"}}) {
            RemoteTestSupport.give(UID, fact[0], fact[1]);
        }
        device = RemoteTestSupport.openDevice(UID);
        // If the RF version never reaches 1 within waitFor's limit, the assert fails setUp and
        // JUnit does not run the test.
        assertTrue(RemoteTestSupport.waitFor(() -> device.getRfVersion() == 1));
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // The controller is built only inside the test, so it stays null when the test fails
            // before that point.
            mController.pause().stop().destroy();
        }
        clear();
    }

    @Test
    public void alarmDialogSetsHomeMode() throws Exception {
        mController = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = mController.get();
        idle();
        // A 4000 px height lets enough rows be laid out to find the button, and null comes back
        // when no row shows it.
        View alarm = visibleInRows(activity.findViewById(R.id.rcy_device_list), 4000, R.id.recycle_item_alarm);
        assertNotNull("no alarm button in the list", alarm);
        alarm.performClick();
        idle();
        // The latest dialog shown is the one the alarm tap opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.toggle_third).performClick();

        // The mode is polled until it reads 1; if waitFor gives up, it returns false and
        // assertTrue fails.
        assertTrue(RemoteTestSupport.waitFor(() -> device.getRFMode() == 1));
    }
}

/*
 * Checks that the battery page shows the level a camera reports. The report is fed in through a
 * system property keyed by the camera's UID, and the device is opened with that same UID. Its
 * first channel becomes the edit channel before the page opens. The test then polls until the
 * header text matches and checks the charging and low-power views. tearDown clears the property
 * and removes every device from both managers, so no device carries into a later test.
 */
package com.android.bc.deviceconfig.BatteryInfo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The battery page shows the level the camera reports.
 */
@RunWith(RobolectricTestRunner.class)
public class GoBatteryInfoFragmentTest {

    /**
     * The key ends in the UID passed to openDevice below. The report is only picked up for the
     * device whose UID matches.
     */
    private static final String BATTERY = "bc.sdk.device.battery.95270000BATTERY1";

    @After
    public void tearDown() {
        System.clearProperty(BATTERY);
        // The list is copied before the loop because removing a device changes the list being
        // walked.
        for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
            GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
        }
        // DeviceManager is emptied separately, so a device held there but not in GlobalAppManager
        // is removed too.
        for (Device d : new ArrayList<>(DeviceManager.getInstance().getDeviceList())) {
            DeviceManager.getInstance().removeDevice(d.getDeviceId());
        }
    }

    @Test
    public void reportedBatteryLevelIsShown() {
        // the camera holds 76 % while charging from an adapter (voltage, current, temperature, percent, low power, charge, adapter, ...)
        System.setProperty(BATTERY, "4000,100,25,76,0,1,1,0,0");
        Device device = RemoteTestSupport.openDevice("95270000BATTERY1");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        // The page reads its channel from the edit channel, so this has to be set before the page
        // is opened.
        GlobalAppManager.getInstance().setEditChannel(channel);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        GoBatteryInfoFragment page = RemoteTestSupport.open(activity, new GoBatteryInfoFragment());
        View view = page.getView();
        // The level arrives asynchronously, so the test polls until the header reads 76%, which is
        // the fourth field of the report.
        RemoteTestSupport.waitFor(() -> "76%".equals(((TextView) view.findViewById(R.id.tv_head_go)).getText().toString()));
        assertEquals("76%", ((TextView) view.findViewById(R.id.tv_head_go)).getText().toString());
        // The charge field is 1, so the charging icon is expected to show.
        assertEquals(View.VISIBLE, view.findViewById(R.id.im_charging).getVisibility());
        // The low-power field is 0, so the low-battery panel stays hidden.
        assertEquals(View.GONE, view.findViewById(R.id.rl_low_power).getVisibility());
    }
}

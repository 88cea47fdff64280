package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import com.android.bc.R;
import com.android.bc.RemoteActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The battery charge page. It asks the camera for the channel's battery state and shows
 * what the camera reports, row by row.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryChargeInfoFragmentTest {

    @After
    public void tearDown() {
        System.clearProperty("bc.sdk.device.battery." + RemoteTestSupport.CAMERA);
    }

    @Test
    public void reportedBatteryStateIsShown() {
        // the camera's battery: 3900 mV, 120 mA, 25 degrees, 80 %, not low, charging, solar panel
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "battery", "3900,120,25,80,0,1,2,1,0");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        BatteryChargeInfoFragment page = RemoteTestSupport.open(activity, new BatteryChargeInfoFragment());
        RemoteTestSupport.waitFor(() -> "3900mV".equals(row(page, R.id.voltage_item)));

        assertEquals("3900mV", row(page, R.id.voltage_item));
        assertEquals("80", row(page, R.id.percent_item));
        assertEquals("No", row(page, R.id.low_power_item));
        assertEquals("Charging", row(page, R.id.charge_item));
        assertEquals("Solar panels", row(page, R.id.adapter_item));
    }

    private static String row(BatteryChargeInfoFragment page, int id) {
        return ((RemoteItemLayout) page.getView().findViewById(id)).getSelText().getText().toString();
    }
}

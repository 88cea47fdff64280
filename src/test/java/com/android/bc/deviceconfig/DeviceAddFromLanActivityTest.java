/*
 * Checks the LAN scan page. With automatic adding turned off, one camera is fed in through the lan
 * devices property. The test waits until the list has one row, then taps its "Add" label. The
 * activity must then finish with RESULT_OK and the camera's UID as the ADD_DEVICE_UID extra.
 * tearDown clears the property and turns automatic adding back on.
 */
package com.android.bc.deviceconfig;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone on the Wi-Fi network finds the cameras on it, and one is picked to be added (with
 * the app's automatic adding of found cameras turned off in its settings).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceAddFromLanActivityTest {

    @After
    public void tearDown() {
        // The property is cleared, so later tests see no fed LAN camera.
        System.clearProperty("bc.sdk.lan.devices");
        // This restores the setting the test switched off, because the application instance
        // outlives the test.
        GlobalApplication.getInstance().setIsDevicesAutoAdd(true);
    }

    @Test
    public void foundCameraIsPicked() throws Exception {
        HostSupport.start();
        BaseActivity.sAgreed = true;
        // Automatic adding is switched off before the activity starts. That way the row shows the
        // Add label, which the assertion below expects.
        GlobalApplication.getInstance().setIsDevicesAutoAdd(false);
        // The value is one camera, space-separated: UID, address, name.
        System.setProperty("bc.sdk.lan.devices", "95270000LANTEST1 127.0.0.1 Porch");
        DeviceAddFromLanActivity activity = Robolectric.setupActivity(DeviceAddFromLanActivity.class);
        RecyclerView list = activity.findViewById(R.id.add_lan_device_recycler_view);
        // The scan fills the list asynchronously, so the test polls until exactly one row is
        // bound.
        RemoteTestSupport.waitFor(() -> list.getChildCount() == 1);

        TextView add = list.getChildAt(0).findViewById(R.id.device_add_state_tv);
        assertEquals(activity.getString(R.string.common_add), add.getText().toString());
        add.performClick();
        // The tap finishes the activity with its result set, and the shadow exposes that result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("95270000LANTEST1", shadowOf(activity).getResultIntent().getStringExtra("ADD_DEVICE_UID"));
    }
}

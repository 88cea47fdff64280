/*
 * Gives the device an empty BCWifiInfo and opens InputWifiSSIDFragment with arguments that show
 * the SSID field and preset it to an empty string. The test types "HomeNet" and "secret123" and
 * taps the nav bar's right button. It waits until the device's Wi-Fi info reports the new SSID,
 * then checks both values, so it depends on the stored info being updated after the camera
 * replies.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Joining the camera to a Wi-Fi network entered by hand. The SSID and password typed are
 * sent, and the camera's Wi-Fi settings hold them once it confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class InputWifiSSIDFragmentTest {

    @Test
    public void typedNetworkIsSentToTheCamera() {
        Device device = RemoteTestSupport.openCamera();
        // Set first, so that getWifiInfo is not null when the waiting lambda reads it.
        device.getDeviceRemoteManager().setWifiInfo(new BCWifiInfo());
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        InputWifiSSIDFragment page = new InputWifiSSIDFragment();
        Bundle args = new Bundle();
        // The keys are plain strings, so they must match the ones the fragment reads from its
        // arguments.
        args.putBoolean("showSSID", true);
        args.putString("SSID", "");
        page.setArguments(args);
        RemoteTestSupport.open(activity, page);

        ((CommonEditText) page.getView().findViewById(R.id.tv_ssid)).setText("HomeNet");
        ((CommonEditText) page.getView().findViewById(R.id.tv_password)).setText("secret123");
        ((BCNavigationBar) page.getView().findViewById(R.id.nav)).getRightTv().performClick();
        // Waits on the SSID alone, then checks the password as well, since both arrive in the same
        // Wi-Fi info.
        RemoteTestSupport.waitFor(() -> "HomeNet".equals(device.getDeviceRemoteManager().getWifiInfo().getSSid()));

        BCWifiInfo kept = device.getDeviceRemoteManager().getWifiInfo();
        assertEquals("HomeNet", kept.getSSid());
        assertEquals("secret123", kept.getPassword());
    }
}

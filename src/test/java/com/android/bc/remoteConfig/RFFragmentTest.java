package com.android.bc.remoteConfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.RemoteToggleView;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.UIHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PIR sensor page. It shows the sensor's state as the camera reports it; turning the
 * switch on is sent to the camera and kept (and stored with the device) once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class RFFragmentTest {

    @Test
    public void switchingThePirOnIsSavedOnTheCamera() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        int others = UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_GET_RF_CFG);
        RFFragment page = RemoteTestSupport.open(activity, new RFFragment());
        RemoteToggleView toggle = page.getView().findViewById(R.id.enable_rf_item);
        // the page asks the camera on the way in twice (created, then shown): its switch shows the
        // camera's answer, off, once both have come (a tap before the last answer is undone by it)
        boolean[] asked = {false};
        device.post(() -> asked[0] = true);
        RemoteTestSupport.waitFor(() -> asked[0] && toggle.isShown()
                && UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_GET_RF_CFG) <= others);
        assertFalse(toggle.getIsToggleOn());

        toggle.findViewById(R.id.im_remote_toggle).performClick();
        RemoteTestSupport.waitFor(() -> toggle.getIsToggleOn() && device.getDBDeviceInfo().getIsRfAlarmOpen() && device.getRFDetector().getIsEnable());   // once the camera confirms

        assertTrue(device.getRFDetector().getIsEnable());
        assertTrue(device.getDBDeviceInfo().getIsRfAlarmOpen());
        assertTrue(toggle.getIsToggleOn());
    }
}

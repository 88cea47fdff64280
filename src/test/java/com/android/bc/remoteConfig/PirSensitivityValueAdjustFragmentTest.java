/*
 * Sets the device's RF detector to sensitivity 50 with false-alarm reduction off, then opens
 * PirSensitivityValueAdjustFragment. The test moves the bar to 70, toggles reduction on, and waits
 * for the detector to report it.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCSeekBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PIR sensitivity. The bar runs against the sensor's scale (value = 100 - position); turning
 * "reduce false alarms" on sends it with the bar's value, kept once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class PirSensitivityValueAdjustFragmentTest {

    @Test
    public void reduceFalseAlarmIsSavedWithTheBarValue() {
        Device device = RemoteTestSupport.openCamera();
        RFDetector detector = device.getRFDetector();
        detector.setSensitivityValue(50);
        detector.setIsReduceFalseAlarm(false);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        PirSensitivityValueAdjustFragment page = RemoteTestSupport.open(activity, new PirSensitivityValueAdjustFragment());

        ((BCSeekBar) page.getView().findViewById(R.id.seek_bar)).setProgress(70);
        // The toggle sends the setting; the bar move alone is not what the test waits on.
        page.getView().findViewById(R.id.im_remote_toggle).performClick();
        // The detector is fetched from the device again on each poll instead of reusing the one
        // captured above.
        RemoteTestSupport.waitFor(() -> device.getRFDetector().isReduceFalseAlarm());

        // Bar position 70 gives 100 - 70 = 30, so the saved value comes from the bar and not from
        // the earlier 50.
        assertEquals(30, device.getRFDetector().getSensitivityValue());
        assertTrue(device.getRFDetector().isReduceFalseAlarm());
    }
}

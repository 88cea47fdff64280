/*
 * Opens the rename page for the test camera, whose name starts as "Garden", and saves twice
 * through the nav bar's right button. Three spaces must produce the empty-name toast and leave the
 * name unchanged. "  Porch " must end up on the device as "Porch" once the camera round trip
 * completes, so the second check waits on the device name.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Renaming the device. A name of spaces only is refused with its message; a new name is
 * trimmed, sent to the camera and kept once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceNameChangeFragmentTest {

    @Test
    public void blankNameIsRefusedAndNewNameIsSavedTrimmed() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        DeviceNameChangeFragment page = RemoteTestSupport.open(activity, new DeviceNameChangeFragment());
        RemoteEditLayout name = page.getView().findViewById(R.id.edit_device_name_text);
        BCNavigationBar bar = page.getView().findViewById(R.id.base_navigation_bar);

        name.getRightEt().setText("   ");
        bar.getRightTv().performClick();
        // The refusal is checked straight after the click, with no waiting, so the toast is
        // expected at once.
        assertEquals(activity.getString(R.string.device_edit_page_device_name_is_null), RemoteTestSupport.latestToastText());
        // The name is unchanged because nothing was saved for the blank entry.
        assertEquals("Garden", device.getDeviceName());

        name.getRightEt().setText("  Porch ");
        bar.getRightTv().performClick();
        // The device name must equal the trimmed text, with the leading and trailing spaces gone.
        RemoteTestSupport.waitFor(() -> "Porch".equals(device.getDeviceName()));
        assertEquals("Porch", device.getDeviceName());
    }
}

package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * R1 and R2: the settings home of a logged-in camera, and removing the camera from it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteNewSettingFragmentTest {

    /** R1: RemoteActivity opens the settings home with the camera's name on its top card. */
    @Test
    public void settingsHomeOpensForTheLoggedInCamera() {
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();

        RemoteNewSettingFragment home = RemoteTestSupport.home(activity);
        assertNotNull(home);
        TextView name = home.getView().findViewById(R.id.device_name_tv);
        assertEquals("Garden", name.getText().toString());
        assertEquals(String.format(activity.getString(R.string.remote_config_page_delete_notipc_button),
                        "Camera"),
                ((TextView) home.getView().findViewById(R.id.remote_config_ipc_delete_device_button_tv)).getText().toString());
    }

    /** R2: delete, confirmed in the dialog, removes the camera from the app's device list. */
    @Test
    public void confirmedDeleteRemovesTheCamera() {
        final Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteNewSettingFragment home = RemoteTestSupport.home(activity);

        home.getView().findViewById(R.id.remote_config_ipc_delete_device_button).performClick();
        RemoteTestSupport.confirmLatestDialog();

        assertTrue(RemoteTestSupport.waitFor(() ->
                !GlobalAppManager.getInstance().getDeviceList().contains(device)));
        assertFalse(GlobalAppManager.getInstance().getDeviceList().contains(device));
    }
}

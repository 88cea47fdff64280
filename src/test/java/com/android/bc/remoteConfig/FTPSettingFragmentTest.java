package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * R16: FTP upload settings. The page shows the configuration the camera reports, refuses an
 * empty server address, and sends the server, port and file size the user entered.
 */
@RunWith(RobolectricTestRunner.class)
public class FTPSettingFragmentTest {

    @Test
    public void editedServerPortAndFileSizeAreSent() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        FTPSettingFragment page = RemoteTestSupport.open(activity, new FTPSettingFragment());
        // the camera's answer to the configuration request
        RemoteTestSupport.waitFor(() -> com.android.bc.global.UIHandler.getInstance().checkCallbackNumber(BC_CMD_E.E_BC_CMD_GET_FTPCFG) > 0);
        device.getFtpConfigCallback(BC_CMD_E.E_BC_CMD_GET_FTPCFG.getValue(), "", "cam", "secret", "/cam",
                21, false, true, 0, 60, 1, 0, 1, 1, 100, new int[]{60, 300}, 31);
        RemoteTestSupport.idle();
        BCNavigationBar bar = page.getView().findViewById(R.id.base_navigation_bar);

        bar.getRightTv().performClick();
        assertEquals("server address can not be blank", RemoteTestSupport.latestToastText());

        page.onItemEvent("SERVER_ADDRESS", false, text("ftp.example.test"));
        page.onItemEvent("SERVER_PORT", false, text("2121"));
        page.onItemEvent("FILE_LENGTH", false, text("512"));
        bar.getRightTv().performClick();
        RemoteTestSupport.answer(device, BC_CMD_E.E_BC_CMD_SET_FTPCFG, 0);

        FTPConifgBean sent = device.getFtpConfigBean();
        assertEquals("ftp.example.test", sent.server);
        assertEquals(2121, sent.iPort);
        assertEquals(512, sent.iwFilelen);
        assertEquals("cam", sent.username);
    }

    private static Bundle text(String value) {
        Bundle bundle = new Bundle();
        bundle.putString("TEXT", value);
        return bundle;
    }
}

package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * R7: the video standard. Choosing NTSC on a camera set to PAL asks first; once confirmed and
 * acknowledged by the camera the device's settings hold NTSC.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStandardFragmentTest {

    @Test
    public void confirmedNtscIsSetOnTheCamera() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        VideoStandardFragment page = RemoteTestSupport.open(activity, new VideoStandardFragment());
        RemoteTestSupport.waitFor(() -> page.getView().findViewById(R.id.ntsc_item).isShown());   // the camera's PAL

        page.getView().findViewById(R.id.ntsc_item).performClick();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL, device.getDeviceRemoteManager().getSysGeneral().mVideStandard);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getSysGeneral().mVideStandard == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC);

        assertEquals(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC, device.getDeviceRemoteManager().getSysGeneral().mVideStandard);
    }
}

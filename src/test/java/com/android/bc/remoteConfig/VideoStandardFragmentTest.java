package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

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
 * The video standard. Choosing NTSC on a camera set to PAL asks first; once confirmed and
 * acknowledged by the camera the device's settings hold NTSC.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStandardFragmentTest {

    /** A camera with the video-standard ability has its row in Advanced, which opens the page. */
    @Test
    public void advancedRowOpensTheVideoStandardPage() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "videoStandard");
        RemoteTestSupport.openCamera();
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        AdvancedSettingFragment advanced = RemoteTestSupport.open(activity, new AdvancedSettingFragment());

        View row = RemoteTestSupport.row(advanced.getView().findViewById(R.id.recycler), activity.getString(R.string.video_standard_page_title));
        assertNotNull(row);
        row.performClick();
        RemoteTestSupport.idle();

        assertTrue(RemoteTestSupport.top(activity) instanceof VideoStandardFragment);
    }

    @Test
    public void confirmedNtscIsSetOnTheCamera() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        VideoStandardFragment page = RemoteTestSupport.open(activity, new VideoStandardFragment());
        android.widget.ImageView mark = ((RemoteItemLayout) page.getView().findViewById(R.id.pal_item)).getSelView();
        // the camera's PAL carries the chosen mark (the rows show before the camera has answered)
        assertTrue(RemoteTestSupport.waitFor(() -> mark.isShown() && mark.getDrawable() != null));

        page.getView().findViewById(R.id.ntsc_item).performClick();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_PAL, device.getDeviceRemoteManager().getSysGeneral().mVideStandard);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getSysGeneral().mVideStandard == BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC);

        assertEquals(BCSYSGeneral.BC_TVSYSTEM_E.E_BC_TS_NTSC, device.getDeviceRemoteManager().getSysGeneral().mVideStandard);
    }
}

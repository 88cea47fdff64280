/*
 * Installs a fresh BCDSTData on the device's remote manager before opening the DST page. The test
 * then taps the start-time item, sets 21:30 on the TimePickerDialog that appears, and presses the
 * dialog's positive button. The asserts read that same BCDSTData object, so the picked hour and
 * minute must be written into the data the page was given.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Daylight saving time. Tapping the start time opens the time picker; the time the user
 * picks becomes the DST start hour and minute that the page sends.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralDSTFragmentTest {

    @Test
    public void pickedStartTimeIsStoredInTheDstSettings() {
        Device device = RemoteTestSupport.openCamera();
        BCDSTData dst = new BCDSTData();
        device.getDeviceRemoteManager().setGeneralDSTData(dst);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        GeneralDSTFragment page = RemoteTestSupport.open(activity, new GeneralDSTFragment());

        page.getView().findViewById(R.id.dst_start_time_item).performClick();
        RemoteTestSupport.idle();
        // The picker is the latest dialog recorded by Robolectric's shadows, which is the one the
        // tap opened.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 30);
        // updateTime only moves the dialog's picker; pressing the positive button is what delivers
        // the time to the page's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RemoteTestSupport.idle();

        assertEquals(21, dst.mStartHour);
        assertEquals(30, dst.mStartMinute);
    }
}

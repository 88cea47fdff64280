/*
 * Opens a camera and gives ShareFragment the arguments the settings home passes: the device's UID
 * under UID_TO_SHARE and a title under FRAGMENT_TITLE. It then checks that the page shows the UID
 * as text and a bitmap in the QR image view. The arguments are set before open.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sharing the device shows its UID and a QR code made from it, as the settings home opens
 * the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    @Test
    public void shareShowsUidAndItsQrCode() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        ShareFragment page = new ShareFragment();
        Bundle args = new Bundle();
        args.putString("UID_TO_SHARE", device.getDeviceUid());
        args.putString("FRAGMENT_TITLE", "Share camera");
        page.setArguments(args);
        RemoteTestSupport.open(activity, page);

        // This is the UID the opened device reports. The cast below fails if the QR image is not a
        // BitmapDrawable.
        assertEquals("95270000ABCDEFGH", ((TextView) page.getView().findViewById(R.id.uid_text)).getText().toString());
        ImageView code = page.getView().findViewById(R.id.uid_code);
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
    }
}

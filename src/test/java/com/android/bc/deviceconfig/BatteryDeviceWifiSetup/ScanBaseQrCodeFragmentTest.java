/*
 * Two tests for battery-camera Wi-Fi set-up pages shown inside MainActivity's MainFragment. The
 * first passes an SSID and password to ScanBaseQrCodeFragment as arguments, reads back the bitmap
 * it shows, and decodes it with ZXing to check that the text holds those values and the UID's last
 * four characters. The second marks a camera offline by a system property and opens
 * OnConnectWithSoundFragment, which adds the camera. It then checks that pressing back on the page
 * leads to the camera's removal. Both set GlobalAppManager's edit device before building the
 * activity.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.RemoteTestSupport;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The phone shows a QR code with the Wi-Fi name and password for the camera to read, checked
 * by the last four characters of the camera's UID.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanBaseQrCodeFragmentTest {

    @Test
    public void wifiSettingsAreShownAsQrCode() throws Exception {
        BaseActivity.sAgreed = true;
        Device camera = new Device();
        camera.setDeviceUid("95270000BATT1234");
        // The last four characters of this UID, 1234, are what the decoded text must end with.
        GlobalAppManager.getInstance().setEditDevice(camera);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs pending main-thread work so the activity's fragments are added before find looks
        // for MainFragment.
        shadowOf(Looper.getMainLooper()).idle();

        ScanBaseQrCodeFragment page = new ScanBaseQrCodeFragment();
        Bundle args = new Bundle();
        args.putString(ScanBaseQrCodeFragment.SSID, "HomeWifi");
        args.putString(ScanBaseQrCodeFragment.PASSWORD, "pw12345678");
        // The arguments are set before the page is handed to MainFragment.
        page.setArguments(args);
        find(activity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(page);
        // Runs the pending fragment transaction so the page's view exists.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView image = page.getView().findViewById(R.id.im_base_qr);
        assertNotNull(image.getDrawable());
        // The cast expects a BitmapDrawable, and any other drawable type throws
        // ClassCastException.
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // Copies every ARGB pixel row by row, with a stride equal to the width, into the array
        // that RGBLuminanceSource reads.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white, and decode throws when no QR
        // code is found, which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();

        // Passing the text as the message shows the decoded string on failure, and only the start
        // and end are checked.
        assertTrue(text, text.startsWith("<QR><S>HomeWifi</S><P>pw12345678</P>"));
        assertTrue(text, text.endsWith("<C>1234</C></QR>"));
    }

    /** A camera that doesn't come online: leaving the page that waits for it ends the attempts. */
    @Test
    public void leavingTheWaitEndsTheLoginAttempts() {
        String uid = "95270000BATT5678";
        // The property is set before the camera is created and is cleared in finally, even when an
        // assert fails.
        System.setProperty("bc.sdk.device.offline." + uid, "1");
        try {
            BaseActivity.sAgreed = true;
            Device camera = new Device();
            camera.setDeviceUid(uid);
            GlobalAppManager.getInstance().setEditDevice(camera);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            OnConnectWithSoundFragment page = new OnConnectWithSoundFragment();
            find(activity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(page);
            // the page adds the camera and tries to log in to it, again after each failure
            assertTrue(RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID(uid) != null));

            // onBackPressed is called on the page itself, not through the activity.
            page.onBackPressed();
            // the attempt under way fails, removes the camera, and none follows
            RemoteTestSupport.waitFor(() -> GlobalAppManager.getInstance().getDeviceByUID(uid) == null);
            // The wait's result is ignored, so this assert is what fails, with a message, when the
            // camera stays.
            assertNull("the camera is still tried", GlobalAppManager.getInstance().getDeviceByUID(uid));
        } finally {
            System.clearProperty("bc.sdk.device.offline." + uid);
            // Removes any device still listed, such as the page's camera if it was never removed.
            for (Device d : new ArrayList<>(GlobalAppManager.getInstance().getDeviceList())) {
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(d.getDeviceId());
            }
        }
    }
}

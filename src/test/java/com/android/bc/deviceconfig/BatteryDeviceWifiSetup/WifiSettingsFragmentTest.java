/*
 * Walks the QR Wi-Fi set-up starting from WifiSettingsFragment. It types an SSID and password,
 * presses next, and then presses the help page's next button. It checks that the
 * ScanBaseQrCodeFragment reached carries the typed SSID in its arguments and shows a drawable. The
 * main looper is idled after each step so fragment transactions and click handlers finish before
 * the next view lookup.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/**
 * The Wi-Fi name and password typed for a camera set up by QR code lead, past the help page,
 * to the QR code made of them.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingsFragmentTest {

    @Test
    public void typedWifiLeadsToItsQrCode() {
        BaseActivity.sAgreed = true;
        Device camera = new Device();
        camera.setDeviceUid("95270000BATQR001");
        // The edit device is set before the activity is built.
        GlobalAppManager.getInstance().setEditDevice(camera);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // goToSubFragment shows the settings page inside the MainFragment that find returns.
        find(activity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(new WifiSettingsFragment());
        shadowOf(Looper.getMainLooper()).idle();

        // Each field is a composite view whose EditText has id edt_common, so the lookup goes
        // through the field's own id first to tell the two apart.
        View ssid = activity.findViewById(R.id.edt_wifi_ssid);
        ((EditText) ssid.findViewById(R.id.edt_common)).setText("HomeWifi");
        ((EditText) activity.findViewById(R.id.edt_wifi_password).findViewById(R.id.edt_common)).setText("pw12345678");
        // In the same way, the next button is the bottom_button inside btn_next.
        activity.findViewById(R.id.btn_next).findViewById(R.id.bottom_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This button belongs to the help page and can be found only after the idle above has
        // shown that page.
        activity.findViewById(R.id.scan_qr_code_help_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ScanBaseQrCodeFragment qr = find(activity.getSupportFragmentManager(), ScanBaseQrCodeFragment.class);
        assertEquals("HomeWifi", qr.getArguments().getString(ScanBaseQrCodeFragment.SSID));
        // A drawable shows the page built an image from its arguments, though the code's content
        // is not decoded here.
        assertNotNull(((ImageView) qr.getView().findViewById(R.id.im_base_qr)).getDrawable());
        controller.pause().stop().destroy();   // its window goes: no later draw of it runs into the next test
    }
}

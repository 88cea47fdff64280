package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import static com.android.bc.remoteConfig.RemoteTestSupport.find;
import static org.junit.Assert.assertEquals;

import android.widget.VideoView;

import com.android.bc.BaseActivity;
import com.android.bc.HostSupport;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.deviceconfig.MainFragment;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The QR-scan help page of the battery camera's Wi-Fi set-up plays its help video, which it names
 * by resource number (android.resource://package/2131165193, pinned in values/public.xml): the
 * video view gets the video's length (3 s) and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeHelpVideoTest {

    @Test
    public void helpVideoPlays() throws Exception {
        BaseActivity.sAgreed = true;
        HostSupport.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        RemoteTestSupport.idle();
        ScanQrCodeHelpFragment page = new ScanQrCodeHelpFragment();
        find(activity.getSupportFragmentManager(), MainFragment.class).goToSubFragment(page);
        RemoteTestSupport.waitFor(() -> page.getView() != null);

        VideoView video = page.getView().findViewById(R.id.scan_qr_code_help_video_view);
        RemoteTestSupport.waitFor(video::isPlaying);
        assertEquals(3000, video.getDuration());
        controller.pause().stop().destroy();   // its window goes: no later draw of it runs into the next test
    }
}

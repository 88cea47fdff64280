package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Motion detection. A camera detects motion from the start; an NVR channel's switch turns it
 * off, and the page opened again shows what the camera then answers: off, no sub-rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MotionHomeFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void switchedOffShowsOffWhenOpenedAgain() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "type", "NVR");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "channels", "2");
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "mD");
        RemoteTestSupport.openCamera();
        final Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        final MotionHomeFragment page = RemoteTestSupport.open(activity, new MotionHomeFragment());
        // the switch, a blank, sensitivity, alarm zone and schedule
        RemoteTestSupport.waitFor(() -> page.getView().findViewById(R.id.im_remote_toggle) != null && rows(page) == 5);
        assertEquals(5, rows(page));

        page.getView().findViewById(R.id.im_remote_toggle).performClick();
        RemoteTestSupport.waitFor(() -> !channel.getChannelRemoteManager().getMDDetector().getIsEnable());
        activity.getSupportFragmentManager().popBackStackImmediate();
        final MotionHomeFragment again = RemoteTestSupport.open(activity, new MotionHomeFragment());
        // shown once the camera has answered
        RemoteTestSupport.waitFor(() -> again.getView().findViewById(R.id.main_page_container).getVisibility() == View.VISIBLE);
        assertEquals(2, rows(again));
        activity.finish();
    }

    private static int rows(MotionHomeFragment page) {
        return ((RecyclerView) page.getView().findViewById(R.id.rcy_md)).getAdapter().getItemCount();
    }
}

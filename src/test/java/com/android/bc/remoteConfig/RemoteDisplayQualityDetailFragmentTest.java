package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Video quality. The quality page shows the streams of the camera's encode table at its
 * current encoding; a resolution chosen for the clear stream is sent to the camera, which answers
 * it when the settings are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDisplayQualityDetailFragmentTest {

    @Test
    public void chosenResolutionIsKeptByTheCamera() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteDisplayQualityFragment quality = openQuality(activity);
        assertEquals("2560*1440", resolution(quality, R.id.quality_clean_card));
        assertEquals("640*360", resolution(quality, R.id.quality_fluent_card));

        quality.getView().findViewById(R.id.quality_clean_card).performClick();
        RemoteTestSupport.idle();
        Fragment detail = RemoteTestSupport.top(activity);
        RecyclerView resolutions = detail.getView().findViewById(R.id.quality_resolution_recyclerview);
        resolutions.findViewHolderForAdapterPosition(2).itemView.performClick();   // 1920*1080
        ((BCNavigationBar) detail.getView().findViewById(R.id.quality_detail_navigationbar)).getRightTv().performClick();
        RemoteTestSupport.confirmLatestDialog();
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.top(activity) == quality);
        activity.finish();

        // the settings opened again, as the device list opens them: what the page shows is the camera's answer
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        RemoteActivity again = RemoteTestSupport.startRemoteActivity();
        assertEquals("1920*1080", resolution(openQuality(again), R.id.quality_clean_card));
        again.finish();
    }

    /** The display page, and its quality row once the page has the camera's answers. */
    private static RemoteDisplayQualityFragment openQuality(RemoteActivity activity) {
        RemoteDisplayFragment display = RemoteTestSupport.open(activity, RemoteDisplayFragment.newInstance());
        RecyclerView rows = display.getView().findViewById(R.id.display_recycler_view);
        RemoteTestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();   // Quality: the first row of a camera without mirror
        RemoteTestSupport.idle();
        return (RemoteDisplayQualityFragment) RemoteTestSupport.top(activity);
    }

    private static String resolution(Fragment page, int card) {
        return ((TextView) page.getView().findViewById(card).findViewById(R.id.quality_resolution_tv)).getText().toString();
    }
}

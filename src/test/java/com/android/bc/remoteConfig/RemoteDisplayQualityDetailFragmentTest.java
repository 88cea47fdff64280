package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * R5: video quality of the clear (main) stream. The frame rates offered are those of the
 * camera's current resolution; the one tapped is what the camera keeps once it confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteDisplayQualityDetailFragmentTest {

    @Test
    public void tappedFrameRateIsSentForTheMainStream() {
        Device device = RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        EncodeProfile.ResolutionProfile main = new EncodeProfile.ResolutionProfile(1, "2560*1440", 15, 2048,
                new ArrayList<>(Arrays.asList(10L, 15L, 25L)), new ArrayList<>(Arrays.asList(1024L, 2048L)), 2560, 1440);
        EncodeProfile.ResolutionProfile sub = new EncodeProfile.ResolutionProfile(2, "640*360", 10, 256,
                new ArrayList<>(Arrays.asList(5L, 10L)), new ArrayList<>(Arrays.asList(256L, 512L)), 640, 360);
        channel.setEncodeProfiles(new ArrayList<>(Arrays.asList(new EncodeProfile(main, sub, null))));
        EncodeCurrentSel current = new EncodeCurrentSel();
        current.getMainEncodeSel().getEncodeCFG().setResolutionID(1);
        current.getMainEncodeSel().getEncodeCFG().setFrameRate(15);
        current.getMainEncodeSel().getEncodeCFG().setBitRate(2048);
        current.getSubEncodeSel().getEncodeCFG().setResolutionID(2);
        channel.getChannelRemoteManager().setEncodeCurrentSel(current);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteDisplayQualityDetailFragment page = RemoteTestSupport.open(activity,
                RemoteDisplayQualityDetailFragment.newInstance(0, device, channel));
        RecyclerView rates = page.getView().findViewById(R.id.quality_fps_recyclerview);
        assertEquals(3, rates.getAdapter().getItemCount());

        rates.findViewHolderForAdapterPosition(2).itemView.performClick();   // 25 fps
        ((BCNavigationBar) page.getView().findViewById(R.id.quality_detail_navigationbar)).getRightTv().performClick();
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().getFrameRate() == 25);

        EncodeCurrentSel kept = channel.getChannelRemoteManager().getEncodeCurrentSel();
        assertEquals(25, kept.getMainEncodeSel().getEncodeCFG().getFrameRate());
        assertEquals(1, kept.getMainEncodeSel().getEncodeCFG().getResolutionID());
    }
}

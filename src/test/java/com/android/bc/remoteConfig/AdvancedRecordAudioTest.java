package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Advanced → Record Audio on a camera with sound (the `audio` ability: the page reads the camera's
 * current encoding only then): turned on, the camera keeps it, and it is on when the settings open again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedRecordAudioTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void recordAudioOnIsKept() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "audio");
        Device device = RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        audioToggle(activity).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getDBChannelInfo().getIsEncodeAudio()));
        activity.finish();

        // the settings opened again, as the device list opens them (the channel's remote data anew)
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        RemoteActivity again = RemoteTestSupport.startRemoteActivity();
        ImageView toggle = audioToggle(again);
        assertTrue(channel.getChannelRemoteManager().getEncodeCurrentSel().getMainEncodeSel().getEncodeCFG().getAudio());
        assertEquals(R.drawable.switch_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        again.finish();
    }

    @Test
    public void noRecordAudioOnACameraWithoutSound() {
        RemoteTestSupport.openCamera();
        AdvancedSettingFragment page = RemoteTestSupport.open(RemoteTestSupport.startRemoteActivity(), new AdvancedSettingFragment());
        assertNull(RemoteTestSupport.row((RecyclerView) page.getView().findViewById(R.id.recycler), "Record Audio"));
    }

    /** The Advanced page's Record Audio switch, once the page has the camera's answers. */
    private static ImageView audioToggle(RemoteActivity activity) {
        AdvancedSettingFragment page = RemoteTestSupport.open(activity, new AdvancedSettingFragment());
        View loading = page.getView().findViewById(R.id.load_data_view);
        RemoteTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        View row = RemoteTestSupport.row((RecyclerView) page.getView().findViewById(R.id.recycler), "Record Audio");
        return row.findViewById(R.id.im_remote_toggle);
    }
}

/*
 * Opens the push settings page for the camera's edit channel after installing a fresh motion
 * detector, then taps the push toggle. The test checks the detector's push flag twice: it is still
 * off right after the click and turns on only later. This shows the tap alone does not write the
 * flag locally.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push notifications of a camera. Switching push on sends the motion settings with push
 * set; the channel keeps it only once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingHomeFragmentTest {

    @Test
    public void pushSwitchedOnIsSentWithTheMotionSettings() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        // A new detector gives the page a known object whose push flag starts off; the assertion
        // after the click relies on that.
        MDetector detector = new MDetector();
        channel.getChannelRemoteManager().setMDDetector(detector);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        PushSettingHomeFragment page = RemoteTestSupport.open(activity, new PushSettingHomeFragment());

        // The tap goes to the inner image view of the push_toggle row, because that inner view is
        // the one that handles clicks.
        page.getView().findViewById(R.id.push_toggle).findViewById(R.id.im_remote_toggle).performClick();
        // Checked straight after the click, before any answer could have been taken in.
        assertFalse(channel.getChannelRemoteManager().getMDDetector().getIsSendPush());
        RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getMDDetector().getIsSendPush());

        assertTrue(channel.getChannelRemoteManager().getMDDetector().getIsSendPush());
    }
}

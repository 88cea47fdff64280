/*
 * Installs a new-version motion detector with default value 25 and four slots, shows the
 * sensitivity slider, moves it and saves. Progress is 51 minus the value, so 25 shows as 26 and
 * progress 41 saves as 10. The checks read the same detector instance for the default value and
 * the last slot. openNewVersionCamera has package access and returns the started activity.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * Motion sensitivity. The slider runs against the camera's scale (progress = 51 - value);
 * the saved value is what the camera keeps for every time slot once it confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleSensitivityFragmentTest {

    @Test
    public void sliderPositionIsSavedAsCameraSensitivity() {
        RemoteActivity activity = openNewVersionCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        MDetector detector = channel.getChannelRemoteManager().getMDDetector();
        SingleSensitivityFragment page = RemoteTestSupport.open(activity, new SingleSensitivityFragment());
        BCSeekBar slider = page.getView().findViewById(R.id.seek_bar);
        // 51 - 25 = 26.
        assertEquals(26, (int) slider.getProgress());

        slider.setProgress(41);   // towards "high"
        ((BCNavigationBar) page.getView().findViewById(R.id.nav)).getRightTv().performClick();
        // 51 - 41 = 10. The value lands only once the camera confirms, hence the poll.
        RemoteTestSupport.waitFor(() -> detector.getDefaultValue() == 10);

        assertEquals(10, detector.getDefaultValue());
        // Index 3 is the last of the four slots, and it holds the saved 10 as well.
        assertEquals(10, detector.getSensitivities().get(3).getSensitivity());
    }

    /** The settings of a camera whose motion detector has the new version's four time slots. */
    static RemoteActivity openNewVersionCamera() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        MDetector detector = new MDetector();
        // The detector is marked new-version and given 25 before it goes onto the channel, so the
        // page opens on that value.
        detector.setIsNewVersion(true);
        detector.setDefaultValue(25);
        ArrayList<Sensitivity> slots = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            slots.add(new Sensitivity());
        }
        detector.setSensitivities(slots);
        // This goes onto the edit channel before the activity starts.
        channel.getChannelRemoteManager().setMDDetector(detector);
        return RemoteTestSupport.startRemoteActivity();
    }
}

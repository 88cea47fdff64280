/*
 * Uses the new-version camera setup from SingleSensitivityFragmentTest, opens the single
 * sensitivity page, and taps the add-time button, which puts EditSectionFragment on top. The test
 * picks a start of 08:30 and an end of 18:05 and saves. It then reads back the motion detector's
 * sensitivity list held by the edit channel. The first section must be enabled with those times,
 * and the second must still be disabled.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Motion sensitivity by time section on a new-version camera. A section added on the
 * sensitivity page gets its start and end from the time pickers and goes to the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class EditSectionFragmentTest {

    @Test
    public void addedSectionGoesToTheCameraWithThePickedTimes() {
        RemoteActivity activity = SingleSensitivityFragmentTest.openNewVersionCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        // The detector is taken before the page opens and read after the send, so the asserts pass
        // only if this same object has been updated.
        MDetector detector = channel.getChannelRemoteManager().getMDDetector();
        SingleSensitivityFragment single = RemoteTestSupport.open(activity, new SingleSensitivityFragment());
        single.getView().findViewById(R.id.im_add_multi_time).performClick();
        RemoteTestSupport.idle();

        View page = ((EditSectionFragment) RemoteTestSupport.top(activity)).getView();
        BCNavigationBar nav = page.findViewById(R.id.nav);
        assertFalse(nav.getRightTv().isEnabled());   // no times yet
        // Start is set before end; each click opens a time picker that pickTime answers with the
        // given hour and minute.
        page.findViewById(R.id.fr_start).performClick();
        PickerTestSupport.pickTime(activity, 8, 30);
        page.findViewById(R.id.fr_end).performClick();
        PickerTestSupport.pickTime(activity, 18, 5);
        nav.getRightTv().performClick();
        // Waits for the first section to become enabled, which marks the added section as applied.
        RemoteTestSupport.waitFor(() -> detector.getSensitivities().get(0).getIsEnable());

        Sensitivity section = detector.getSensitivities().get(0);
        assertTrue(section.getIsEnable());
        // The section holds 8:30 to 18:05, exactly as picked, with the minutes kept separately
        // from the hours.
        assertEquals(8, section.getStartHour());
        assertEquals(30, section.getStartMin());
        assertEquals(18, section.getEndHour());
        assertEquals(5, section.getEndMin());
        // The second section staying disabled shows that only one section was filled.
        assertFalse(detector.getSensitivities().get(1).getIsEnable());
    }
}

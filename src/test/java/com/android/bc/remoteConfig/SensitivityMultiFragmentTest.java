/*
 * Puts an older-version motion detector with four fresh periods on the edit channel, opens the
 * single sensitivity page and reaches the multi-period page through its add-time button. It then
 * moves the first boundary from 06:00 to 13:00 in the time picker and saves with the navigation
 * bar's right button. The checks read the same detector object the page was given: 12:00, now
 * behind 13:00, is pushed to 13:00 while 18:00 stays.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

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

import java.util.ArrayList;

/**
 * Motion sensitivity by time of day on an older camera: four periods split at 06:00, 12:00
 * and 18:00; a boundary moved in the time picker past the next one pushes that one along.
 */
@RunWith(RobolectricTestRunner.class)
public class SensitivityMultiFragmentTest {

    @Test
    public void boundaryMovedPastTheNextPushesItAlong() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        // The new-version flag is never set here, so this detector takes the older camera's layout
        // of periods.
        MDetector detector = new MDetector();
        ArrayList<Sensitivity> periods = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            periods.add(new Sensitivity());
        }
        detector.setSensitivities(periods);
        channel.getChannelRemoteManager().setMDDetector(detector);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        SingleSensitivityFragment single = RemoteTestSupport.open(activity, new SingleSensitivityFragment());
        single.getView().findViewById(R.id.im_add_multi_time).performClick();
        RemoteTestSupport.idle();

        // The add-time click pushed the multi page, so the activity's top fragment is that page.
        SensitivityMultiFragment page = (SensitivityMultiFragment) RemoteTestSupport.top(activity);
        RecyclerView rows = page.getView().findViewById(R.id.md_sensitivity_items);
        // row 2 is the first boundary (06:00)
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sensitivity_tv).performClick();
        PickerTestSupport.pickTime(activity, 13, 0);
        ((BCNavigationBar) page.getView().findViewById(R.id.base_navigation_bar)).getRightTv().performClick();
        // The save writes the periods into this detector, which is why polling it works. Worked
        // through: period 0 ends at 13, period 1 both starts and ends at 13, and period 2 starts
        // at 13 and still ends at 18.
        RemoteTestSupport.waitFor(() -> detector.getSensitivities().get(0).getEndHour() == 13);

        ArrayList<Sensitivity> sent = detector.getSensitivities();
        assertEquals(13, sent.get(0).getEndHour());
        assertEquals(13, sent.get(1).getStartHour());
        assertEquals(13, sent.get(1).getEndHour());
        assertEquals(13, sent.get(2).getStartHour());
        assertEquals(18, sent.get(2).getEndHour());
    }
}

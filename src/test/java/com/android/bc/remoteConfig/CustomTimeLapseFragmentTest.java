package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * R22: starting a custom time-lapse. "Start in one hour's time" becomes a real start and end
 * when the task is sent, and the started task is kept as the custom scene.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTimeLapseFragmentTest {

    @Test
    public void startedTaskGetsRealTimesAndIsKept() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        TimeLapse timeLapse = TimeLapse.newInstance(TimeLapse.PARTY);   // starts 60 min from now
        CustomTimeLapseFragment page = (CustomTimeLapseFragment) RemoteTestSupport.open(activity,
                CustomTimeLapseFragment.newInstance(timeLapse, TimeLapse.CUSTOM));

        ((BCNavigationBar) page.getView().findViewById(R.id.nav)).getRightTv().performClick();
        RemoteTestSupport.answer(channel, BC_CMD_E.E_BC_CMD_SET_TIMELAPSE_CFG, 0);

        assertEquals(0, timeLapse.fromNowMinute);
        assertEquals(60 * 60 * 1000L, timeLapse.to.getTimeInMillis() - timeLapse.from.getTimeInMillis(), 1000);
        TimeLapse kept = GlobalAppManager.getInstance().getTimeLapseCacheByKey(TimeLapse.TEMPLATE_TITLE_SDK[TimeLapse.CUSTOM]);
        assertEquals(timeLapse.id, kept.id);
        assertEquals(timeLapse.interval, kept.interval);
    }
}

package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.RemoteToggleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * M2: what a settings page reads back from the camera stand-in: the NVR's buzzer as it was set.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadBackTest {

    private static final String NVR = "95270000NVRBUZZ1";

    @After
    public void tearDown() {
        RemoteTestSupport.forget(NVR);
    }

    /** M2: the NVR's buzzer switched on is on, with its schedule row, when its page is opened again. */
    @Test
    public void buzzerReadsBackAfterReopening() {
        RemoteTestSupport.give(NVR, "type", "NVR");
        RemoteTestSupport.give(NVR, "channels", "4");
        RemoteTestSupport.give(NVR, "abilities", "deviceBuzzerEnable,deviceBuzzerTask");
        RemoteTestSupport.openDevice(NVR);
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteNewNvrBuzzerHomeFragment page = RemoteTestSupport.open(activity, new RemoteNewNvrBuzzerHomeFragment());
        View load = page.getView().findViewById(R.id.base_loading_fragment_load_data_view);
        RemoteTestSupport.waitFor(() -> load.getVisibility() == View.GONE);
        View toggle = page.getView().findViewById(R.id.remote_new_buzzer_toggle_view).findViewById(R.id.im_remote_toggle);
        toggle.performClick();
        RemoteTestSupport.waitFor(toggle::isEnabled);   // the NVR answered
        page.getView().findViewById(R.id.base_left_button_layout).performClick();
        RemoteTestSupport.idle();

        RemoteNewNvrBuzzerHomeFragment again = RemoteTestSupport.open(activity, new RemoteNewNvrBuzzerHomeFragment());
        View loadAgain = again.getView().findViewById(R.id.base_loading_fragment_load_data_view);
        RemoteTestSupport.waitFor(() -> loadAgain.getVisibility() == View.GONE);
        assertTrue(((RemoteToggleView) again.getView().findViewById(R.id.remote_new_buzzer_toggle_view)).getIsToggleOn());
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.remote_new_buzzer_schedule_item).getVisibility());
    }
}

/*
 * Turns the infrared light to Stay off from Advanced → LED on a camera with the LED ability and
 * checks it is kept. The channel's LED state must become the close value, and after the settings
 * are opened anew, the Advanced page's Infrared Light row must show "Stay off" as the camera's
 * answer. ledRow finds that row by title once the page has loaded.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Advanced → LED "Stay off" is what the camera answers when the settings are opened again. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingFragmentTest {

    @After
    public void tearDown() {
        RemoteTestSupport.forget(RemoteTestSupport.CAMERA);
    }

    @Test
    public void infraredStayOffReadsBack() {
        // The lEDControl ability is the one given here for the LED settings.
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "abilities", "lEDControl");
        Device device = RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getEditChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        // Clicking the row opens the LED page; idling lets it appear as the top fragment.
        ledRow(activity).performClick();
        RemoteTestSupport.idle();
        RemoteTestSupport.top(activity).getView().findViewById(R.id.infrared_light_close_layout).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getChannelRemoteManager().getLedState().getInfraredLightState() == LedState.BC_INFRARED_CLOSE));
        activity.finish();

        // Resets the edited device as the device list does, so the second activity reads the
        // channel's remote data anew.
        GlobalAppManager.getInstance().setAsRemoteConfigGloEditDevice(device);
        RemoteActivity again = RemoteTestSupport.startRemoteActivity();
        assertEquals("Stay off", ((TextView) ledRow(again).findViewById(R.id.tv_sub_right)).getText().toString());
        again.finish();
    }

    /** The Advanced page's infrared lights row, once the page has the camera's answers. */
    private static View ledRow(RemoteActivity activity) {
        // Opens the Advanced page and waits until its loading view is gone, i.e. the camera's
        // answers are in.
        AdvancedSettingFragment page = RemoteTestSupport.open(activity, new AdvancedSettingFragment());
        RecyclerView rows = page.getView().findViewById(R.id.recycler);
        View loading = page.getView().findViewById(R.id.load_data_view);
        RemoteTestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        // The list gets a tall explicit layout (1080 x 4000 px) so it binds enough rows that the
        // infrared row is among its attached children.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.tv_remote_sub);
            // Rows without a tv_remote_sub view are skipped; contentEquals compares the
            // CharSequence without converting it.
            if (title != null && "Infrared Light".contentEquals(title.getText())) {
                return rows.getChildAt(i);
            }
        }
        // Reached when no attached row has the title, failing the test.
        throw new AssertionError("no infrared light row");
    }
}

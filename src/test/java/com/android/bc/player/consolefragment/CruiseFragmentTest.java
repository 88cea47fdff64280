/*
 * Drives the player's PTZ cruise page under Robolectric on a phone-sized screen. A camera with two
 * presets is logged in, the PTZ panel and then the cruise page are opened, and presets are dragged
 * from the preset list into the route list with synthetic touch events. The route is read back
 * from the texts of the route list's rows. After Cancel and reopening, the same two names must
 * show and the channel's cruise info must start with preset id 0. The helpers share mActivity, so
 * openPlayer must set it before route() or openCruise() runs.
 */
package com.android.bc.player.consolefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.player.PlayerTestSupport;
import com.android.bc.remoteConfig.RemoteTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A cruise route is built by dragging presets into it, saved on the camera and shown again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp-xhdpi")   // a phone's screen, as the driver's
public class CruiseFragmentTest {

    /**
     * Set by the test before any helper runs; route() and openCruise() read it and fail with a
     * null pointer otherwise.
     */
    private PlayerActivity mActivity;

    @After
    public void tearDown() {
        PlayerTestSupport.closePlayer();
    }

    /** A finger drawn from the middle of view to (x, y) in the window, as a user drags. */
    private static void drag(View view, float x, float y) {
        // The drag starts at the view's centre in window coordinates; a 100x50 view placed at (0,
        // 200) starts at (50, 225).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x1 = at[0] + view.getWidth() / 2f, y1 = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t0 = SystemClock.uptimeMillis();
        // Every event goes to the root view, so the window's own dispatch picks the view under the
        // point, as with a real finger; all events share t0 as down time, making one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten moves, each after 20 ms of main-looper time, so the drag lasts about 200 ms; step i
        // lies i/10 of the way, e.g. i = 5 is halfway. Idling between moves lets delayed work
        // posted by the views run mid-gesture.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x1 + (x - x1) * i / 10, y1 + (y - y1) * i / 10, 0));
        }
        // The finger lifts exactly at the target point.
        root.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Joins each attached row's position_txt text with ';', giving "Gate;Garage;" for two rows and
     * "" for an empty route.
     */
    private String route() {
        RecyclerView route = mActivity.findViewById(R.id.cruse_list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < route.getChildCount(); i++) {
            names.append(((TextView) route.getChildAt(i).findViewById(R.id.position_txt)).getText()).append(';');
        }
        return names.toString();
    }

    private void openCruise() {
        mActivity.findViewById(R.id.cruise_entry_btn).performClick();
        // Two rows, one per preset set in the property.
        assertTrue(RemoteTestSupport.waitFor(() -> ((RecyclerView) mActivity.findViewById(R.id.preset_list)).getChildCount() == 2));
    }

    @Test
    public void routeOfTwoPresetsIsSavedAndShownAgain() {
        // Two presets for this camera, ids 0 and 1, named Gate and Garage.
        System.setProperty("bc.sdk.device.presets.95270000CRUISE02", "0,Gate;1,Garage");
        Device device = PlayerTestSupport.loggedInDevice("95270000CRUISE02", 1, "pt", "ptzPreset", "ptzCruise");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        mActivity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);
        mActivity.findViewById(R.id.preview_ptz_entry_button).performClick();
        // The PTZ panel is ready once the channel knows the presets and the cruise entry is
        // visible.
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getPTZPresetInfoList().contains("Garage")
                && mActivity.findViewById(R.id.cruise_entry_btn).isShown()));
        openCruise();

        // the empty route is a line under Close: a preset dropped just below its top joins it
        RecyclerView presets = mActivity.findViewById(R.id.preset_list);
        View route = mActivity.findViewById(R.id.cruse_list);
        int[] at = new int[2];
        route.getLocationInWindow(at);
        // Offsets are given in dp and scaled by density; at xhdpi (density 2), 30 dp is 60 px.
        float dp = route.getResources().getDisplayMetrics().density;
        // The first drop lands 30 dp in and 10 dp below the route's top-left corner.
        drag(presets.getChildAt(0), at[0] + 30 * dp, at[1] + 10 * dp);
        assertTrue(RemoteTestSupport.waitFor(() -> "Gate;".equals(route())));
        drag(presets.getChildAt(1), at[0] + 80 * dp, at[1] + route.getHeight() / 2f);   // right of Gate
        assertTrue(RemoteTestSupport.waitFor(() -> "Gate;Garage;".equals(route())));

        // Cancel leaves the cruise page; reopening it reads the route again.
        mActivity.findViewById(R.id.cancel_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> mActivity.findViewById(R.id.cruise_entry_btn).isShown()));
        openCruise();

        assertTrue(RemoteTestSupport.waitFor(() -> "Gate;Garage;".equals(route())));
        // Preset id 0 is Gate, so the route's first entry is the first one dragged.
        assertEquals(0, channel.getCruiseInfo().getPresetIdArray()[0]);
    }
}

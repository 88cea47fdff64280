package com.android.bc.player.consolefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowDialog;

/** The PTZ panel gets the camera's presets and shows them. */
@RunWith(RobolectricTestRunner.class)
public class ConsolePTZFragmentTest {

    @After
    public void tearDown() {
        PlayerTestSupport.closePlayer();
    }

    @Test
    public void panelLoadsTheSavedPreset() {
        System.setProperty("bc.sdk.device.presets.95270000PTZPRE01", "0,Gate");
        Device device = PlayerTestSupport.loggedInDevice("95270000PTZPRE01", 1, "pt", "ptzPreset");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);

        activity.findViewById(R.id.preview_ptz_entry_button).performClick();

        assertTrue(RemoteTestSupport.waitFor(() -> !activity.findViewById(R.id.live_menu_load_data_view).isShown()
                && activity.findViewById(R.id.ptz_fmg_pt_container).isShown()));
        assertEquals("Gate", channel.getPTZPresetInfoList().get(0));
    }

    /** The PTZ panel of a camera sending its live video, once its direction pad is laid out. */
    private static PlayerActivity openPad(String uid) {
        Device device = PlayerTestSupport.loggedInDevice(uid, 1, "pt");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);
        PlayerTestSupport.cameraSendsVideo(channel, device);
        activity.findViewById(R.id.preview_ptz_entry_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.ptz_fmg_direction_control) != null
                && activity.findViewById(R.id.ptz_fmg_direction_control).getHeight() > 0));
        return activity;
    }

    /** A finger on the top of the PTZ panel's direction pad moves the camera up (the live view shows "up"). */
    @Test
    @Config(qualifiers = "w360dp-h900dp-xhdpi")   // a phone's screen, as the driver's, with room for the whole panel
    public void padTopMovesCameraUp() {
        PlayerActivity activity = openPad("95270000PTZPAD01");

        View pad = activity.findViewById(R.id.ptz_fmg_direction_control);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                at[0] + pad.getWidth() * 0.45f, at[1] + pad.getHeight() * 0.05f, 0));

        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.frame_direction_up).getVisibility() == View.VISIBLE));
    }

    /** The pad's knob drawn straight up, down, left or right moves the camera that way (the live view shows its arrow). */
    @Test
    @Config(qualifiers = "w360dp-h900dp-xhdpi")   // a phone's screen, as the driver's, with room for the whole panel
    public void padStraightDragsMoveCameraTheirWay() {
        PlayerActivity activity = openPad("95270000PTZAXS01");
        View pad = activity.findViewById(R.id.ptz_fmg_direction_control);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float cx = at[0] + pad.getWidth() / 2, cy = at[1] + pad.getHeight() / 2;
        float[][] ends = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        int[] arrows = {R.id.frame_direction_up, R.id.frame_direction_down, R.id.frame_direction_left, R.id.frame_direction_right};

        for (int d = 0; d < ends.length; d++) {
            float x = cx + ends[d][0] * pad.getWidth() / 2, y = cy + ends[d][1] * pad.getHeight() / 2;
            long t = SystemClock.uptimeMillis();
            pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
            pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
            int arrow = arrows[d];
            assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(arrow).getVisibility() == View.VISIBLE));
            pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
            // the camera stops: the arrows go (with the live view's overlay that holds them)
            assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(arrow) == null
                    || activity.findViewById(arrow).getVisibility() != View.VISIBLE));
        }
    }

    /** A knob drag that the system takes away (cancelled, not lifted) stops the camera as a lift does. */
    @Test
    @Config(qualifiers = "w360dp-h900dp-xhdpi")   // a phone's screen, as the driver's, with room for the whole panel
    public void padDragCancelledStopsCamera() {
        PlayerActivity activity = openPad("95270000PTZCAN01");
        View pad = activity.findViewById(R.id.ptz_fmg_direction_control);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        float cx = at[0] + pad.getWidth() / 2, cy = at[1] + pad.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx, at[1], 0));
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.frame_direction_up).getVisibility() == View.VISIBLE));

        pad.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, cx, at[1], 0));

        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.frame_direction_up) == null
                || activity.findViewById(R.id.frame_direction_up).getVisibility() != View.VISIBLE));
    }

    /** A press on zoom-in that the system takes away (cancelled, not lifted) stops the zoom as a lift does. */
    @Test
    public void zoomPressCancelledStopsCamera() {
        Device device = PlayerTestSupport.loggedInDevice("95270000PTZZOM01", 1, "pt", "zoomAndFocus");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);
        PlayerTestSupport.cameraSendsVideo(channel, device);
        activity.findViewById(R.id.preview_ptz_entry_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.ptz_fmg_zoom_expand) != null
                && activity.findViewById(R.id.ptz_fmg_zoom_expand).isShown()));
        View zoom = activity.findViewById(R.id.ptz_fmg_zoom_expand);
        zoom.findViewById(R.id.button_expand).performClick();
        View zoomIn = zoom.findViewById(R.id.button_add);
        long t = SystemClock.uptimeMillis();
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // zooming shows every arrow of the live view
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.frame_direction_up).getVisibility() == View.VISIBLE));

        zoomIn.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 1, 1, 0));

        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.frame_direction_up) == null
                || activity.findViewById(R.id.frame_direction_up).getVisibility() != View.VISIBLE));
    }

    /** The panel runs on below the live view; the console scrolls, so its last buttons (Edit) come on screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen, too short for the whole panel
    public void panelScrollsToItsEditButton() {
        System.setProperty("bc.sdk.device.presets.95270000PTZSCR01", "0,Gate");
        Device device = PlayerTestSupport.loggedInDevice("95270000PTZSCR01", 1, "pt", "ptzPreset");
        PlayerActivity activity = PlayerTestSupport.openPlayer(
                PlayerTestSupport.playerIntent(device.getChannelAtIndexUnsorted(0)), device);
        activity.findViewById(R.id.preview_ptz_entry_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.edit_position_btn).isShown()));
        View edit = activity.findViewById(R.id.edit_position_btn);

        edit.requestRectangleOnScreen(new Rect(0, 0, edit.getWidth(), edit.getHeight()), true);

        Rect shown = new Rect();
        assertTrue(RemoteTestSupport.waitFor(() -> edit.getGlobalVisibleRect(shown) && shown.height() == edit.getHeight()));
    }

    /** Edit lists the presets; a tapped one leaves the list and Done deletes it on the camera. */
    @Test
    public void editDeletesTappedPreset() {
        System.setProperty("bc.sdk.device.presets.95270000PTZDEL01", "0,Gate;1,Garage");
        Device device = PlayerTestSupport.loggedInDevice("95270000PTZDEL01", 1, "pt", "ptzPreset");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);
        activity.findViewById(R.id.preview_ptz_entry_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> channel.getPTZPresetInfoList().contains("Garage")));

        activity.findViewById(R.id.edit_position_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(RemoteTestSupport.row(dialog.findViewById(R.id.position_delete_view), "Garage").performClick());
        TextView done = dialog.findViewById(R.id.confirm_button);
        assertEquals("Done", done.getText().toString());
        done.performClick();

        assertTrue(RemoteTestSupport.waitFor(() -> !channel.getPTZPresetInfoList().contains("Garage")
                && channel.getPTZPresetInfoList().contains("Gate")));
    }
}

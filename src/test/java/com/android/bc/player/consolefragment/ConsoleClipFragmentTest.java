/*
 * Checks the live crop page: the crop frame appears over the picture, follows a finger drag pixel
 * for pixel, and rescales when the view is laid out at twice its size. Both tests open a
 * one-channel camera that reports "cropSnap", start its video, and tap the clip button. Then frame
 * finds the drawn frame by rendering the view and looking for its line colour.
 */
package com.android.bc.player.consolefragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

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

/** The crop page shows the crop frame over the camera's picture, and a drag moves it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp-xhdpi")   // a phone's screen, as the driver's
public class ConsoleClipFragmentTest {

    @After
    public void tearDown() {
        PlayerTestSupport.closePlayer();
    }

    /** Where the crop view draws its frame: the pixels of the frame's colour. */
    private static Rect frame(View crop) {
        // createBitmap rejects a zero width or height, so callers first wait until the crop view
        // is laid out.
        Bitmap picture = Bitmap.createBitmap(crop.getWidth(), crop.getHeight(), Bitmap.Config.ARGB_8888);
        crop.draw(new Canvas(picture));
        // Only pixels exactly equal to this colour count, so blended edge pixels fall outside the
        // box.
        int line = ContextCompat.getColor(crop.getContext(), R.color.blue_line);
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        Rect found = null;
        // Grows found to the bounding box of all matching pixels. Example: matches at (10,20) and
        // (50,80) give Rect(10,20,51,81).
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (pixels[y * picture.getWidth() + x] == line) {
                    if (found == null) {
                        found = new Rect(x, y, x + 1, y + 1);
                    }
                    found.union(x, y, x + 1, y + 1);
                }
            }
        }
        // With no match, the result is an empty Rect of height 0, so the waits that test height()
        // keep polling instead of failing on null.
        return found == null ? new Rect() : found;
    }

    /**
     * Opens the crop page, waits for its data to load and the frame to be drawn, then drags from
     * the frame's centre and expects the frame to move by the drag.
     */
    @Test
    public void cropFrameShowsAndADragMovesIt() {
        Device device = PlayerTestSupport.loggedInDevice("95270000CROPDRG1", 1, "cropSnap");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);
        PlayerTestSupport.cameraSendsVideo(channel, device);
        activity.findViewById(R.id.preview_clip_entry_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.live_crop_view).getHeight() > 0));
        View crop = activity.findViewById(R.id.live_crop_view);
        // the page has loaded (the camera's crop area has come, its loading view gone) and draws its frame
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.live_crop_load_layout).getVisibility() == View.GONE
                && frame(crop).height() > 0));
        // With "cropSnap" among the camera's abilities, the upgrade button must stay hidden.
        assertFalse(activity.findViewById(R.id.clip_upgrade_button).isShown());
        Rect before = frame(crop);

        // The events go to the root view, so the frame's centre in view pixels is shifted by the
        // crop view's position in the window.
        int[] at = new int[2];
        crop.getLocationInWindow(at);
        float x1 = at[0] + before.centerX(), y1 = at[1] + before.centerY();
        View root = crop.getRootView();
        long t0 = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Ten moves of 10 px each, with the main clock advanced 20 ms before each, so every MOVE
        // has a later event time; the last move is at x1 + 100.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + 10 * i, y1, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1 + 100, y1, 0));

        // Only x changed, so the frame's left must be exactly 100 px further right and its top
        // unchanged.
        assertTrue(RemoteTestSupport.waitFor(() -> frame(crop).left == before.left + 100 && frame(crop).top == before.top));
    }

    /** The crop view grows (the phone turned, more room): its picture area grows with it, and the frame starts again at the area's corner. */
    @Test
    public void cropFrameFollowsTheViewsNewSize() {
        Device device = PlayerTestSupport.loggedInDevice("95270000CROPGRW1", 1, "cropSnap");
        Channel channel = device.getChannelAtIndexUnsorted(0);
        PlayerActivity activity = PlayerTestSupport.openPlayer(PlayerTestSupport.playerIntent(channel), device);
        PlayerTestSupport.cameraSendsVideo(channel, device);
        activity.findViewById(R.id.preview_clip_entry_button).performClick();
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.live_crop_view).getHeight() > 0));
        View crop = activity.findViewById(R.id.live_crop_view);
        assertTrue(RemoteTestSupport.waitFor(() -> activity.findViewById(R.id.live_crop_load_layout).getVisibility() == View.GONE
                && frame(crop).height() > 0));
        Rect before = frame(crop);

        // Lays the view out directly at double width and height without going through the
        // activity, and draws it again with no settle in between.
        crop.layout(0, 0, crop.getWidth() * 2, crop.getHeight() * 2);
        Rect after = frame(crop);
        // The frame's corner must move away from the origin, and each coordinate must be about
        // double the old one. Example: a left of 30 must become 54 to 66.
        assertTrue(before.toShortString() + " " + after.toShortString(), after.left + after.top > before.left + before.top
                && Math.abs(after.left - 2 * before.left) <= 6 && Math.abs(after.top - 2 * before.top) <= 6);
    }
}

/*
 * Checks that a real touch on the Gmail row's title, not a performClick, selects Gmail in the
 * e-mail server list. The test opens the camera, lets the e-mail page fetch the camera's e-mail
 * settings, and opens the server list with them. tap then sends a touch down and up through the
 * root view.
 */
package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.devicemanager.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The e-mail server list. A finger on the words of the Gmail row picks Gmail.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteEmailServerFragmentTest {

    @Test
    public void tapOnGmailRowSelectsGmail() {
        Device device = RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        RemoteTestSupport.open(activity, new RemoteEmailFragment());
        // The server list is built from this e-mail info, so the info must arrive first.
        assertTrue(RemoteTestSupport.waitFor(() -> device.getDeviceRemoteManager().getEmailInfo() != null));
        RemoteEmailServerFragment page = RemoteTestSupport.open(activity,
                RemoteEmailServerFragment.newInstance(device.getDeviceRemoteManager().getEmailInfo(), 1));
        RecyclerView list = page.getView().findViewById(R.id.remote_email_server_type_recycler_view);
        TextView title = list.getChildAt(0).findViewById(R.id.email_server_type_title_tv);
        assertEquals("Gmail", title.getText().toString());

        tap(title);
        // Runs the main-looper work the touch queued before the check mark is read.
        RemoteTestSupport.idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.server_selected_image_view).getVisibility());
        activity.finish();
    }

    /** A finger down and up in the middle of the view, handed to its window as the screen does. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a 200×60 view at (100, 400) gives x = 200, y = 430.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // From the root, the events pass through every parent's dispatch, as real touches do.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

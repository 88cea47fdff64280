package com.android.bc.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The privacy mask. A rectangle the user draws over the live picture goes to the camera with
 * remoteSetShelter (E_BC_CMD_SET_COVER); the page closes once the camera confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelterFragmentTest {

    @After
    public void tearDown() {
        System.clearProperty("bc.sdk.device.refuse." + RemoteTestSupport.CAMERA);
    }

    @Test
    public void drawnMaskIsSentToTheCamera() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        ShelterFragment page = RemoteTestSupport.open(activity, new ShelterFragment());
        BCNavigationBar nav = page.getView().findViewById(R.id.nav);
        assertFalse(nav.getRightTv().isEnabled());

        draw(page.getView().findViewById(R.id.rect_v));
        assertTrue(nav.getRightTv().isEnabled());
        nav.getRightTv().performClick();
        RemoteTestSupport.waitFor(() -> RemoteTestSupport.home(activity) == RemoteTestSupport.top(activity));

        assertSame(RemoteTestSupport.home(activity), RemoteTestSupport.top(activity));
    }

    /** A camera that already has a mask: the user removes it first (an empty set) and stays to draw. */
    @Test
    public void existingMaskIsClearedBeforeEditing() {
        RemoteTestSupport.openCamera();
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        channel.remoteSetShelter(new int[]{0, 0, 0x00200000, 0x00100000});   // the camera's mask, as the display page reads it
        channel.remoteGetShelter();
        RemoteTestSupport.waitFor(() -> channel.getShelters() != null && !channel.getShelters().isEmpty());
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        ShelterFragment page = RemoteTestSupport.open(activity, new ShelterFragment());

        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        BCNavigationBar nav = page.getView().findViewById(R.id.nav);
        RemoteTestSupport.waitFor(() -> nav.getLeftTv().isEnabled());   // the camera has answered the empty set

        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no "failed to remove" dialog
        assertSame(page, RemoteTestSupport.top(activity));
        channel.clearShelters();
    }

    /** A save the camera refuses keeps the page and the drawing, with a message. */
    @Test
    public void refusedSaveKeepsThePage() {
        RemoteTestSupport.give(RemoteTestSupport.CAMERA, "refuse", "E_BC_CMD_SET_COVER");
        RemoteTestSupport.openCamera();
        RemoteActivity activity = RemoteTestSupport.startRemoteActivity();
        ShelterFragment page = RemoteTestSupport.open(activity, new ShelterFragment());
        BCNavigationBar nav = page.getView().findViewById(R.id.nav);

        draw(page.getView().findViewById(R.id.rect_v));
        nav.getRightTv().performClick();
        RemoteTestSupport.waitFor(() -> activity.getString(R.string.common_operate_failed).equals(RemoteTestSupport.latestToastText()));

        assertSame(page, RemoteTestSupport.top(activity));
        assertEquals(activity.getString(R.string.common_operate_failed), RemoteTestSupport.latestToastText());
        assertTrue(nav.getLeftTv().isEnabled());
    }

    private static void draw(View rect) {
        rect.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rect.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        rect.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        RemoteTestSupport.idle();
    }
}

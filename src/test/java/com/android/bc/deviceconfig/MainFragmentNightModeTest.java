/*
 * Builds the home screen in day mode, then taps the drawer's dark-mode row twice. After each tap
 * it reads the navigation bar's background colour: not white after the first tap, white again
 * after the second. Teardown destroys the activity and resets both the app-wide default night mode
 * and the saved preference, so later tests start in day mode.
 */
package com.android.bc.deviceconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.util.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The drawer's dark-mode row recreates the home screen once in night colours, and once back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentNightModeTest {

    /**
     * Kept as a field so tearDown can destroy the activity that the test built.
     */
    private ActivityController<MainActivity> mController;

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Utility.setShareFileData(RuntimeEnvironment.getApplication(), "KEY_DEFAULT_NIGHT_MODE", false);
    }

    /** Taps the dark-mode row; answers the home screen's bar colour once the screen settled. */
    private int tapDarkMode() {
        mController.get().findViewById(R.id.ll_dark).performClick();
        // This idle runs the recreation that the tap queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Read after the first idle, so this is the screen as it is after the switch.
        MainActivity screen = mController.get();
        // Runs anything still queued, and the next line fails if that produced yet another
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame("the screen was recreated again", screen, mController.get());
        // The cast requires the bar's background to be a plain colour drawable; any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) screen.findViewById(R.id.navigation_help)
                .findViewById(R.id.base_navigationbar).getBackground()).getColor();
    }

    @Test
    public void darkModeSwitchesOnceAndBack() {
        BaseActivity.sAgreed = true;
        // The default night mode is static, so it is set explicitly in case another test left it
        // changed.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(Color.WHITE, tapDarkMode());
        assertEquals(Color.WHITE, tapDarkMode());
    }
}

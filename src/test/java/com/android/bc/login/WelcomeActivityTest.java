package com.android.bc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.android.bc.BaseActivity;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.global.GlobalApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The launcher: the splash waits, then routes to the passcode lock or to the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private ActivityController<WelcomeActivity> mController;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The splash goes, and with it its listeners and receivers. */
    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private Intent launchAndWait() {
        mController = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = mController.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the splash started nothing", next);
        assertTrue(activity.isFinishing());
        return next;
    }

    /** Without a passcode the splash goes to the main screen (the device list). */
    @Test
    public void splashGoesToDeviceList() {
        assertEquals(MainActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    /** With an app passcode set the splash goes to the lock screen first. */
    @Test
    public void passcodeGoesToLockScreen() {
        GlobalApplication.getInstance().getLocalPasswordManager().setIsSetLocalPassword(true);
        Intent next = launchAndWait();
        assertEquals(ForegroundLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_APP_JUST_LAUNCH_KEY", false));
    }
}

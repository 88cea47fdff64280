package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.login.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * The launcher's splash routes to the first screen (the bulletin is off in this build, so
 * it only waits 2 s).
 */
@RunWith(RobolectricTestRunner.class)
// The application starts at the first getApplication(), after setUp has removed the cameras
// earlier tests left in the DeviceManager singleton (its start decides between player and list).
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShellLaunchTest {

    private Application mApp;

    @Before
    public void setUp() {
        BaseActivity.sAgreed = true;
        // As at a cold start: no home or player screen has been opened in this process yet.
        MainActivity.launched = false;
        PlayerActivity.launched = false;
        for (Device old : DeviceManager.getInstance().getOriginDeviceList()) {
            DeviceManager.getInstance().removeDevice(old.getDeviceId());
        }
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    private Intent launch() {
        Intent launcher = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void splashGoesToDeviceList() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void splashGoesToLockWhenPasscodeSet() {
        GlobalApplication.getInstance().getLocalPasswordManager().setIsSetLocalPassword(true);
        Intent next = launch();
        assertEquals(ForegroundLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(ForegroundLockActivity.IS_APP_JUST_LAUNCH_KEY, false));
    }
}

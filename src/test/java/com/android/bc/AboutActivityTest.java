package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.android.bc.sysconfig.about.AboutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * About (from the drawer) hosts AboutFragment; its "about us" row opens the bundled page.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void hostsAboutAndOpensAboutUsPage() {
        BaseActivity.sAgreed = true;
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment about = activity.getSupportFragmentManager().findFragmentByTag(AboutFragment.class.getName());
        assertNotNull(about);
        ((AboutFragment) about).gotoAboutFragment();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.base_web_view);
        assertEquals("file:///android_asset/about_us/AboutUs.html", shadowOf(webView).getLastLoadedUrl());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}

/*
 * Checks with Robolectric that WebViewActivity loads the URL and title passed as intent extras and
 * finishes on back, and that SupportCentreActivity loads the bundled help page. Each test builds
 * its activity through setup, then idles the main looper so that work posted during setup has run
 * before the web view's last loaded URL is read.
 */
package com.android.bc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The generic in-app web page, the help page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /** The page named by the intent loads under its title; back at its start closes it. */
    @Test
    public void loadsUrlUnderTitleAndClosesOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEB_URL_KEY, "https://store.example/");
        intent.putExtra(WebViewActivity.WEB_TITLE_KEY, "Store");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Without this idle, work still queued on the main looper would not have run when the URL
        // and title are checked.
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.base_web_view);
        assertEquals("https://store.example/", shadowOf(webView).getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.base_navigationbar_title);
        assertEquals("Store", title.getText().toString());

        // Only the first page was loaded, so back is pressed at the start of the page history and
        // the activity is expected to finish.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The support centre shows the bundled help page, which the app ships. */
    @Test
    public void supportCentreShowsBundledHelp() throws Exception {
        // Set before the activity is built; being static, it also stays set for later tests in the
        // same process.
        BaseActivity.sAgreed = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupportCentreActivity.class);
        intent.putExtra(SupportCentreActivity.TITLE_NAME, "Help");
        SupportCentreActivity activity = Robolectric.buildActivity(SupportCentreActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.base_web_view);
        assertEquals("file:///android_asset/help/Help.html", shadowOf(webView).getLastLoadedUrl());
        // open throws an IOException if the asset is not packaged, so the test also fails when the
        // loaded URL points at a file the app does not ship.
        activity.getAssets().open("help/Help.html").close();
    }
}

/*
 * Opens WebViewActivity on a bundled help page and asks its WebViewClient how two links are
 * routed: a web address stays in the WebView, while a mail link is taken over and passed to
 * another app.
 */
package com.android.bc.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.bc.R;
import com.android.bc.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app page keeps web and bundled pages, and hands mail, phone and store links to the app
 * that handles them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewFragmentTest {

    @Test
    public void otherSchemesLeaveTheApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra(WebViewActivity.WEB_URL_KEY, "file:///android_asset/help/Help.html");
        // setup() takes the activity through create, start and resume, and the idle lets its
        // queued main-thread work run before the WebView is read.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.base_web_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A false result means the WebView loads the https page itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://support.vendor.example/"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@vendor.example"));
        // A true result means the client handled the link; the intent it started is read from the
        // activity's shadow and must be ACTION_VIEW with the exact mail link as its data.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@vendor.example", mail.getDataString());
    }
}

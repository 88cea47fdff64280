/*
 * Shows a web page chosen by the launching intent in a BaseWebViewFragment inside the settings
 * layout. The fragment is added in onCreate. Each onStart then reads the WEB_URL_KEY and
 * WEB_TITLE_KEY extras, loads the URL and sets the title. Closing the web view finishes the
 * activity, and back presses go only to the fragment.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.component.BaseWebViewFragment;

/**
 * The activity page that shows a web page given by the intent's URL and title.
 */
public class WebViewActivity extends BaseActivity {

    private static final String TAG = "WebViewActivity";

    /**
     * This extra is required: without a URL, parseIntent loads nothing and sets no title.
     */
    public static final String WEB_URL_KEY = "WebViewActivity_URL_KEY";
    public static final String WEB_TITLE_KEY = "WebViewActivity_TITLE_KEY";

    BaseWebViewFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        parseIntent();
    }

    @Override
    public void onBackPressed() {
        // The super method is not called, so back never finishes the activity directly.
        mWebViewFragment.onBackPressed();
    }

    /**
     * Initializes all<code>Fragment</code>s.
     */
    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            mWebViewFragment = new BaseWebViewFragment();
            BCFragment.addFragmentToContainer(fragmentManager, R.id.settings_container, mWebViewFragment);
            mWebViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                @Override
                public void onWebViewClose() {
                    finish();
                }
            });
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                String url = bundle.getString(WEB_URL_KEY);
                if(url != null) {
                    mWebViewFragment.loadWebViewWithURL(url);
                    // The title is read only when a URL is present, and it may be null.
                    String title = bundle.getString(WEB_TITLE_KEY);
                    mWebViewFragment.setWebViewTitle(title);
                    // Clearing the intent means a later onStart, such as on return from another
                    // activity, finds no intent and does not reload the page.
                    setIntent(null);
                }
            }
        }
    }
}

/*
 * Shows the help page bundled in the app's assets inside a BaseWebViewFragment, titled from the
 * TITLE_NAME intent extra. The activity finishes when the fragment reports that its web view has
 * closed. On key release, the back key is offered to the fragment first, and default handling runs
 * only when the fragment does not consume it.
 */
package com.android.bc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.android.bc.component.BCFragment;
import com.android.bc.component.BaseWebViewFragment;

/**
 * The activity page that shows the bundled help page in a web view.
 */
public class SupportCentreActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";
    public static final String TITLE_NAME = "TITLE_NAME";
    private BaseWebViewFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_center_activity);
        initFragments();
    }
    /**
     * Initializes all<code>Fragment</code>s.
     */
    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // The title stays empty when there is no intent or when reading the extra throws. If
            // an intent is present but lacks the extra, the title becomes null instead.
            String title = "";
            try {
                Intent intent = getIntent();
                if (intent != null) {
                    title = getIntent().getStringExtra(TITLE_NAME);
                }
            } catch (Exception e) {

            }
            mFragment = new BaseWebViewFragment();
            BCFragment.addFragmentToContainer(fragmentManager, R.id.support_center_container, mFragment);
            mFragment.loadWebViewWithURL("file:///android_asset/help/Help.html");
            mFragment.setWebViewTitle(title);
            // Closing the web view ends the whole activity rather than just removing the fragment.
            mFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                @Override
                public void onWebViewClose() {
                    finish();
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A true result means the fragment handled back itself, so the event stops here;
            // otherwise the default key-up handling runs.
            if (mFragment.onBackPressed()){
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}

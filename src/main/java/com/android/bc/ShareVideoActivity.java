/*
 * Hosts a ShareVideoFragment in the settings layout, hands it the SHARE_PATH and model extras from
 * the launching intent plus a fixed "share" usage value, and sends the back key to that fragment.
 */
package com.android.bc;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.ShareVideoFragment;

public class ShareVideoActivity extends BaseActivity {
    ShareVideoFragment mWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();
    }

    @Override
    public void onBackPressed() {
        // The super method is not called, so pressing back does not finish the activity on its
        // own; what happens next is up to the fragment.
        mWebViewFragment.onBackPressed();
    }

    /**
     * Initializes all<code>Fragment</code>s.
     */
    protected void initFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            mWebViewFragment = new ShareVideoFragment();
            Bundle bundle = new Bundle();
            // If the intent lacks an extra, getStringExtra returns null and the bundle stores null
            // under that key.
            bundle.putString("SHARE_PATH", getIntent().getStringExtra("SHARE_PATH"));
            bundle.putString("usage", "share");
            bundle.putString("model", getIntent().getStringExtra("model"));
            mWebViewFragment.setArguments(bundle);
            BCFragment.addFragmentToContainer(fragmentManager, R.id.settings_container, mWebViewFragment);
        }
    }
}

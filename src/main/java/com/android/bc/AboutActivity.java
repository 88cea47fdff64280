package com.android.bc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.sysconfig.about.AboutFragment;

/**
 * The activity page of About (from the drawer): hosts AboutFragment, whose pages (upgrade,
 * diagnose, about us, follow, terms, privacy) open over it in the same container.
 */
public class AboutActivity extends BaseActivity {

    private static final String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();

        ImmersiveEffectUtil.adjustNightMode(getWindow());
    }

    protected void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            BCFragment.addFragmentToContainer(fm, R.id.settings_container, new AboutFragment());
        }
    }

    /**
     * The page on top gets the back press first; when it doesn't take it, the page is popped, and
     * on About itself the activity ends.
     */
    @Override
    public void onBackPressed() {
        Fragment topFragment = getCurrentTopFragment();
        if (topFragment instanceof BCFragment && ((BCFragment) topFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

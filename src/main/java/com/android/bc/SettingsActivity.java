/*
 * Hosts the settings fragment and routes the back key by hand. The top fragment on the back stack
 * gets the first chance to handle it, then the root settings fragment does.
 */
package com.android.bc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.sysconfig.settings.SettingsFragment;

public class SettingsActivity extends BaseActivity {

    private static final String TAG = "SettingsActivity";

    BCFragment mSettingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initFragments();

        ImmersiveEffectUtil.adjustNightMode(getWindow());
    }

    /**
     * Back is always reported as consumed, even when no fragment handles it; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean consumed = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getSupportFragmentManager();
            int num = fm.getBackStackEntryCount();
            if (num > 0) {
                Fragment topFragment = getCurrentTopFragment();
                // If the top of a non-empty back stack is null or not a BCFragment, the key is
                // logged and swallowed without reaching the root fragment.
                if (topFragment == null || !(topFragment instanceof BCFragment)) {
                    String errorMessage = "(onKeyUp) --- topFragment is null";
                    Log.e(this.getClass().getName(), errorMessage);
                    return consumed;
                }
                if (((BCFragment)topFragment).onBackPressed()) {
                    return consumed;
                }
            }
            // Reached with an empty back stack or when the top fragment declines; the root
            // fragment's own return value is ignored.
            if (mSettingsFragment != null) {
                mSettingsFragment.onBackPressed();
            }
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }

        return consumed;
    }

    protected void initFragments() {

        // Initialize and open fragments
        FragmentManager fm = getSupportFragmentManager();

        if (fm != null) {
            mSettingsFragment = new SettingsFragment();
            BCFragment.addFragmentToContainer(fm, R.id.settings_container, mSettingsFragment);
        }
    }
}

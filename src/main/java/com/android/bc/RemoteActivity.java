/*
 * Shows the remote settings fragment, set to finish the activity on back. When the system
 * recreates the activity from saved state, it discards that state and starts a fresh
 * RemoteActivity instead.
 */
package com.android.bc;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.remoteConfig.RemoteNewSettingFragment;

public class RemoteActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The flag exists only in a bundle written by onSaveInstanceState, so a recreation
        // finishes this instance and launches a new one rather than restoring fragments.
        if (savedInstanceState != null && savedInstanceState.getBoolean("needReLoadActivity")) {
            finish();
            startActivity(new Intent(this, RemoteActivity.class));
        } else {
            setContentView(R.layout.remote_activity);
            ImmersiveEffectUtil.adjustNightMode(getWindow());

            FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                RemoteNewSettingFragment remoteSettingsFragment = new RemoteNewSettingFragment();
                remoteSettingsFragment.setBackFinish(true);
                BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.fr_holder, remoteSettingsFragment);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written on every save, so any later recreation takes the restart branch in onCreate.
        outState.putBoolean("needReLoadActivity", true);
        super.onSaveInstanceState(outState);
    }
}

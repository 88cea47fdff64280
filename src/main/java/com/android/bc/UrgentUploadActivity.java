/*
 * Hosts an UrgentUploadUpgradeFragment in the remote layout with night mode adjusted, marks it to
 * finish on back, and routes bottom-page back presses to it. When restored from a saved state
 * flagged needReLoadActivity, it builds no UI and instead finishes and starts RemoteActivity.
 */
package com.android.bc;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.remoteConfig.UrgentUploadUpgradeFragment;

public class UrgentUploadActivity extends BaseActivity {

    UrgentUploadUpgradeFragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("needReLoadActivity")) {
            // restored state asks for a reload: restart from the remote activity instead
            finish();
            startActivity(new Intent(this, RemoteActivity.class));
        } else {
            setContentView(R.layout.remote_activity);
            ImmersiveEffectUtil.adjustNightMode(getWindow());
            // The platform fragment manager is used only for this null check; the fragment itself
            // is added through the support fragment manager.
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager != null) {
                fragment = new UrgentUploadUpgradeFragment();
                fragment.setBackFinish(true);
                BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.fr_holder, fragment);
            }
        }
    }
    @Override
    protected boolean onBottomPageBackPressed(){
        // Returns the fragment's answer on whether it handled the back press.
        return fragment.onBackPressed();
    }

}

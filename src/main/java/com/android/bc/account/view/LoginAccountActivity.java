/*
 * Hosts the account login screen: onCreate sets the layout, then places one LoginAccountFragment
 * in the login container. It passes the caller's IS_FROM_DEVICE_CONFIG intent flag to the fragment
 * as an argument, false when the extra is absent, so the fragment can choose whether to show its
 * device tip.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;

public class LoginAccountActivity extends BaseActivity {

    /**
     * Key used both for the incoming intent extra and for the fragment's argument bundle.
     */
    public static final String IS_FROM_DEVICE_CONFIG = "IS_FROM_DEVICE_CONFIG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_acount_activity);
        initFragments();
    }

    @Override
    protected void initImmersive() {
        ImmersiveEffectUtil.transparentStatusAndLiftContent(getWindow());
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm != null){
            LoginAccountFragment loginAccountFragment = new LoginAccountFragment();
            Bundle bundle = new Bundle();
            // Copies the flag from the launching intent into the fragment's arguments, because the
            // fragment reads it there rather than from the intent.
            bundle.putBoolean(IS_FROM_DEVICE_CONFIG,getIntent().getBooleanExtra(IS_FROM_DEVICE_CONFIG, false));
            loginAccountFragment.setArguments(bundle);
            BCFragment.addFragmentToContainer(getSupportFragmentManager(), R.id.container_layout_login_account, loginAccountFragment);
        }
    }

}

/*
 * Shell activity for the account area. It sets its layout, calls adaptStatusLight with false on
 * its window, and then adds a new AccountDetailFragment to container_layout_login_account, which
 * does the rest of the work.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;

public class AccountCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acount_activity);
        ImmersiveEffectUtil.adaptStatusLight(getWindow(), false);
        initFragments();
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            BCFragment.
                    addFragmentToContainer(getSupportFragmentManager(), R.id
                            .container_layout_login_account,
                            new AccountDetailFragment());
        }
    }
}

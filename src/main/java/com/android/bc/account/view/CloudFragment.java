/*
 * Entry page with two cards, cloud and smart home. The cloud card is hidden unless
 * BCNavigationController.showCloud() is true. A tap on either card passes the same gates in order.
 * Not logged in opens LoginAccountActivity for a result. Missing account data shows a toast and
 * starts a refresh. An unverified email opens VerifyFragment. Otherwise the cloud card opens
 * CloudGuideFragment and the smart-home card opens a reused SmartHomeFragment. Every page push
 * goes through the parent fragment cast to BCFragment, so this page must be hosted inside one.
 */
package com.android.bc.account.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCToast;
import com.android.bc.navigation.BCNavigationController;

public class CloudFragment extends BCFragment implements View.OnClickListener {

    private View cardOfCloud;
    private LinearLayout cardOfSmartHome;

    /**
     * Created on the first smart-home tap that passes the gates, then reused for later taps.
     */
    private SmartHomeFragment mSmartHomeFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and listeners are set up here, so each new view from onCreateView gets fresh
        // lookups.
        View view = inflater.inflate(R.layout.cloud_fragment, container, false);
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        cardOfCloud.setOnClickListener(this);
        cardOfSmartHome.setOnClickListener(this);
    }

    private void initView(View view) {
        cardOfCloud = view.findViewById(R.id.cloud_card);
        boolean isShowCloud = BCNavigationController.showCloud();
        // Visibility is decided once when the view is built; a later change in showCloud() takes
        // effect only on the next onCreateView.
        cardOfCloud.setVisibility(isShowCloud ? View.VISIBLE : View.GONE);

        cardOfSmartHome = (LinearLayout) view.findViewById(R.id.smart_home_card);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    @Override
    public void onClick(View view) {
        // The cards are matched by view identity, and the two if blocks are independent because
        // one view cannot be both cards.
        if (view == cardOfCloud) {
            if (!checkIsLogin()) {
                Intent intent = new Intent(getContext(), LoginAccountActivity.class);
                // Request code 101 is used for the login activity from both cards.
                startActivityForResult(intent, 101);
            } else if (!AccountManager.getInstance().getIsHasAccountData()) {
                //Can't get account info
                BCToast.showToast(getContext(), R.string.common_failed_to_get_info);
                // The refresh is started with a null callback, so the user has to tap again once
                // account data has arrived.
                AccountManager.getInstance().refreshAccount(null);
            } else if (!AccountManager.getInstance().isEmailVerified()) {
                ((BCFragment)getParentFragment()).goToSubFragment(new VerifyFragment());
            } else {
                ((BCFragment)getParentFragment()).goToSubFragment(new CloudGuideFragment());
            }
        }

        if (view == cardOfSmartHome) {
            if (!checkIsLogin()) {
                Intent intent = new Intent(getContext(), LoginAccountActivity.class);
                startActivityForResult(intent, 101);
            } else if (!AccountManager.getInstance().getIsHasAccountData()) {
                //Can't get account info
                BCToast.showToast(getContext(), R.string.common_failed_to_get_info);
                AccountManager.getInstance().refreshAccount(null);
            } else if (!AccountManager.getInstance().isEmailVerified()) {
                ((BCFragment)getParentFragment()).goToSubFragment(new VerifyFragment());
            } else {
                // Only this branch differs from the cloud card: it reuses the cached fragment
                // instead of creating a new guide page.
                goToSmartHomeFragment();
            }
        }
    }

    private boolean checkIsLogin() {
        // The fully qualified name is the same AccountManager as the imported one.
        return com.android.bc.account.AccountManager.getInstance().isLogin();
    }

    private void goToSmartHomeFragment() {
        if (mSmartHomeFragment == null) {
            mSmartHomeFragment = new SmartHomeFragment();
        }
        // The cast throws ClassCastException if the parent is not a BCFragment, and the call below
        // fails if there is no parent.
        BCFragment f = (BCFragment)this.getParentFragment();
        f.goToSubFragment(mSmartHomeFragment);
    }

}

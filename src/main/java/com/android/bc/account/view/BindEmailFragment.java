/*
 * Shows the signed-in account's email address and whether it is verified, and offers verifying or
 * changing it. Each time the fragment becomes visible it draws the cached email from
 * AccountManager, asks AccountManager to refresh the account, and draws again when that refresh
 * succeeds or fails. Tapping the verify row while the email is unverified sends a
 * verification-code request and opens VerifyFragment straight away. The change row opens
 * InputPasswordFragment. A verification request still pending is cancelled when the fragment
 * becomes invisible.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;

public class BindEmailFragment extends BCFragment implements View.OnClickListener {

    private TextView textView;
    private View imSub;

    private TextView tvStatus;

    private ImageView imStatus;
    private View tvTitle;
    private View llRightPart;
    private View imLoading;

    /**
     * Holds the most recent verification request so that onFragmentInVisible can cancel it. It
     * stays null until the first tap on an unverified email, and it is never reset afterwards.
     */
    private IDCodeByEmailRequest idCodeByEmailRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bind_email_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        if (getView() != null) {
            View container = getView().findViewById(R.id.rl_container);

            // Adds a 22dp top inset, converted to pixels, only when navigationAddHolder returns
            // true. Otherwise the top padding is 0.
            container.setPadding(0, ImmersiveEffectUtil.navigationAddHolder() ? Utility.dip2px(22) : 0, 0, 0);
        }
        ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), false);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Draws the cached values at once, so the screen is filled before the network answers.
        // Both refresh callbacks draw again, so a failed refresh still leaves the cached values on
        // screen.
        setViewData();
        AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                setViewData();
            }

            @Override
            public void onFail() {
                setViewData();
            }
        });
    }

    /**
     * Chooses among three cases. With no email, the address and status texts are empty, the sub
     * indicator is visible and the unbind icon is shown. With a status exactly equal to "verified"
     * (case-sensitive), the verified text appears, the indicator is hidden and the bind icon is
     * shown. Any other status gives the unverified text, a visible indicator and the unbind icon.
     */
    private void setViewData() {
        AccountBean.Email email = AccountManager.getInstance().getEmail();

        textView.setText(email == null ? "" : email.getAddress());

        tvStatus.setText(email == null ? "" :
                email.getStatus().equals("verified") ?
                        Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_verified) :
                        Utility.getResString(R.string.sidebar_account_mailbox_page_mailbox_unverified));

        imSub.setVisibility(email == null ? View.VISIBLE :
                email.getStatus().equals("verified") ?
                        View.GONE :
                        View.VISIBLE);

        imStatus.setImageResource(email == null ? R.drawable.account_email_unbind :
                email.getStatus().equals("verified") ?
                        R.drawable.acount_email_bind :
                        R.drawable.account_email_unbind);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    private void findViews(View view) {
        textView = view.findViewById(R.id.tv_email_address);
        imSub = view.findViewById(R.id.im_bind_sub);

        View cvVerifyEmail = view.findViewById(R.id.rv_verify_email);
        cvVerifyEmail.setOnClickListener(this);

        SettingsItemLayout sil = view.findViewById(R.id.sil_email_change);
        sil.hideBottomLine();
        sil.setOnClickListener(this);
        sil.setText(R.string.sidebar_account_mailbox_page_modify_mailbox);

        tvStatus = view.findViewById(R.id.tv_bind_status);
        imStatus = view.findViewById(R.id.im_bind_status);

        tvTitle = view.findViewById(R.id.tv_title_account);

        llRightPart = view.findViewById(R.id.ll_right_part);
        imLoading = view.findViewById(R.id.im_loading);

        view.findViewById(R.id.im_back).setOnClickListener(this);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Cancels only a request made by an earlier verify tap. The field keeps its reference
        // after the cancel.
        if (idCodeByEmailRequest != null) {
            idCodeByEmailRequest.cancelTask();
        }
    }

    private boolean isBind() {
        return AccountManager.getInstance().isEmailVerified();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap does nothing once AccountManager reports the email as verified.
            case R.id.rv_verify_email: {//verify status change dialog
                if (!isBind()) {
                    showVerifyDialogAndVerify();
                }
            }
            break;
            case R.id.sil_email_change: {
                goToSubFragment(new InputPasswordFragment());
            }
            break;
            case R.id.im_back:
                backToLastFragment();
                break;
        }
    }

    private void goToEmailVerifyFragment() {
        VerifyFragment verifyFragment = new VerifyFragment();
        Bundle bundle = new Bundle();
        // The flag is true because showVerifyDialogAndVerify has already sent the code request
        // just before this navigation.
        bundle.putBoolean("AlreadySend", true);
        verifyFragment.setArguments(bundle);
        goToSubFragment(verifyFragment);
    }

    /**
     * Does nothing when there is no email. Otherwise it starts the request asynchronously and
     * navigates without waiting for it, so the result of the request does not affect the
     * navigation.
     */
    private void showVerifyDialogAndVerify() {
        AccountBean.Email email = AccountManager.getInstance().getEmail();
        if (email != null) {
            idCodeByEmailRequest = IDCodeByEmailRequest.getInstanceOfVerifyEmail(email.getAddress(), new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String date) {

                }

                @Override
                public void onReject(int errorNo, String error) {

                }
            });
            idCodeByEmailRequest.sendRequestAsync();
            goToEmailVerifyFragment();
        }
    }

    /**
     * stopProgress and showProgress swap the rotating loading image and the right-hand part. Each
     * one hides whichever of the two the other shows.
     */
    private void stopProgress() {
        imLoading.clearAnimation();
        imLoading.setVisibility(View.INVISIBLE);
        llRightPart.setVisibility(View.VISIBLE);
    }

    private void showProgress() {
        imLoading.setVisibility(View.VISIBLE);
        llRightPart.setVisibility(View.INVISIBLE);
        imLoading.startAnimation(Utility.getRotateProgressAnimation());
    }
}

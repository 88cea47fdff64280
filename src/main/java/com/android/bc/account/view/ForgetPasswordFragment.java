/*
 * Collects an account email and asks the server to send a password-recovery mail for it. On
 * success the fragment leaves and shows a verification dialog. On failure it shows an error on the
 * field or a toast.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.LoadingButton;
import com.android.bc.util.Utility;

/**
 * The forget password fragment.
 *
 */
public class ForgetPasswordFragment extends BCFragment implements View.OnClickListener {
    private CommonEditText mEdt;
    private LoadingButton mLoadingBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdt = view.findViewById(R.id.login_edit_username);
        mLoadingBtn = view.findViewById(R.id.btn_done);
        // The done button and the back image both use this onClick, which branches on the view id.
        mLoadingBtn.setOnClickListener(this);
        view.findViewById(R.id.im_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_back) {
            // Clears any error shown on the email field before leaving.
            mEdt.hideError();
            onBackPressed();
        } else if (v.getId() == R.id.btn_done) {
            hideSoftInput();
            // The button shows loading until one of the delegate callbacks stops it.
            mLoadingBtn.showLoading();
            IDCodeByEmailRequest.getInstanceOfGetBackPassword
                    (mEdt.getText().toString(), new BaseRequest.Delegate() {

                        @Override
                        public void onConfirm(String data) {
                            // Responses arriving after the fragment is detached are ignored, so
                            // the views of a removed fragment are not touched.
                            if (isDetached()) {
                                return;
                            }
                            mLoadingBtn.stopLoading();
                            // Go back and show the dialog.
                            onBackPressed();
                            if (ForgetPasswordFragment.this.getContext() != null) {
                                // The email is read from the field after going back, and the
                                // dialog is created in mode 2 only when a context is still
                                // available.
                                new VerifySendEmailDialog(ForgetPasswordFragment.this.getContext(), mEdt.getText().toString(),
                                        2).show();
                            }
                        }

                        @Override
                        public void onReject(int rspCode, String detailCode) {
                            if (isDetached()) {
                                return;
                            }
                            mLoadingBtn.stopLoading();
                            // Response code 20480 is shown as an account-not-exist error under the
                            // field; any other rejection shows a send-failed toast.
                            if (rspCode == 20480) {
                                mEdt.showError(R.string.common_account_account_not_exist);
                            } else {
                                Utility.showToast(R.string.common_mailbox_send_mail_failed);
                            }
                        }
                    }).sendRequestAsync();
        }
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToBottomFragment();
        // Returning true marks the back press as consumed.
        return true;
    }
}

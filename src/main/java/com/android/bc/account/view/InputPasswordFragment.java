/*
 * Asks the user for the account password and checks it with the server before an email change. A
 * confirmed check returns an id and code, which are passed with the password to
 * InputEmailFragment. A rejected check shows an error under the password field. Back and the
 * navigation bar both return to the previous fragment.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByPasswordRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.component.LoadingButton;
import com.android.bc.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When user clicks modify email, need to input the password to confirm the user.
 *
 */
public class InputPasswordFragment extends BCFragment implements View.OnClickListener {
    private CommonEditText mEdt;
    private BCNavigationBar mNavigation;
    private LoadingButton mLoaingBtn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_password_fragmet, container, false);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike InputEmailFragment's use of the same layout, the hint text is shown and
        // submission is done with the next button.
        view.findViewById(R.id.tv_verify_hint).setVisibility(View.VISIBLE);
        mEdt = view.findViewById(R.id.edt_password);
        mEdt.setHint(Utility.getResString(R.string.sidebar_account_mailbox_page_password_placeholder));
        mNavigation = view.findViewById(R.id.nav_input_password);
        mLoaingBtn = view.findViewById(R.id.btn_next);
        mLoaingBtn.setOnClickListener(this);
        initNav();
        ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        mEdt.requestFocus();
    }

    private void initNav() {
        mNavigation.setTitle(R.string.sidebar_account_mailbox_page_password);
        mNavigation.showEditPageBarMode();
        mNavigation.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right text is made invisible because this page submits through the next button.
        mNavigation.getRightTv().setVisibility(View.INVISIBLE);
    }


    /**
     * if password is correct, will go to InputEmailFragment.
     */
    @Override
    public void onClick(View v) {
        mEdt.hideError();
        final String password = mEdt.getText().toString();
        // The typed password is sent with request type 0 without any local check, so even an empty
        // entry goes to the server.
        new IDCodeByPasswordRequest(0, password, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String data) {
                if (isDetached()) {
                    return;
                }
                mLoaingBtn.stopLoading();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The returned id and code, along with the password, go to InputEmailFragment
                    // under its own keys; the password lets that fragment fetch a new code later.
                    long id = jsonObject.getLong(InputEmailFragment.ID);
                    String code = (String) jsonObject.get(InputEmailFragment.CODE);
                    InputEmailFragment fragment = new InputEmailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong(InputEmailFragment.ID, id);
                    bundle.putString(InputEmailFragment.CODE, code);
                    bundle.putString(InputEmailFragment.PASSWORD, password);
                    fragment.setArguments(bundle);
                    goToSubFragment(fragment);
                } catch (JSONException e) {
                    // A response that cannot be parsed only prints a stack trace, and no
                    // navigation happens.
                    e.printStackTrace();
                }
            }

            @Override
            public void onReject(int rspCode, String detailCode) {
                if (isDetached()) {
                    return;
                }
                mLoaingBtn.stopLoading();
                // Code 8200 is shown as a wrong-password error under the field; other rejections
                // show the server's detail text there.
                if (rspCode == 8200) {
                    mEdt.showError(R.string.common_password_error);
                } else {
                    mEdt.showError(detailCode);
                }
            }
        }).sendRequestAsync();
        // Loading stays on until either callback stops it, unless the fragment was detached by
        // then.
        mLoaingBtn.showLoading();
    }
}

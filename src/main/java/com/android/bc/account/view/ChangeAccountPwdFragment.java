/*
 * Lets a signed-in user change the account password through three chained network calls. The bar's
 * right button checks the three fields locally, then sends the old password to get an id and code.
 * Those two values and the new password go to the change request. On success the page logs out and
 * requests a new token with the stored user name and the new password. The progress spinner starts
 * when the first request is sent and is stopped by the branches of the first two callbacks, and
 * the two kept request fields let hiding the page cancel calls still pending.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.ChangePasswordRequest;
import com.android.bc.URLRequest.account.IDCodeByPasswordRequest;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountPwdFragment extends BCFragment {

    private CommonEditText mEdtOldPassword;
    private CommonEditText mEdtNewPassword;
    private CommonEditText mEdtConfirmPassword;
    private BCNavigationBar mNavigation;

    /**
     * Both are null until the first submit and are replaced on each later submit; they are kept
     * only so onFragmentInVisible can cancel them.
     */
    private IDCodeByPasswordRequest idCodeByPasswordRequest;
    private ChangePasswordRequest changePasswordRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.change_account_pwd_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdtOldPassword = view.findViewById(R.id.edt_old_pwd);
        mEdtNewPassword = view.findViewById(R.id.edt_new_pwd);
        mEdtConfirmPassword = view.findViewById(R.id.edt_new_pwd_confirm);
        mNavigation = view.findViewById(R.id.nav_change_pwd);
        initNav();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // getActivity() returns null when the fragment is not attached, so the status bar is
        // adjusted only while there is a window to adjust.
        if (getActivity() != null) {
            ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // The null checks cover a page hidden before any submit, or before the first callback has
        // created the change request.
        if (idCodeByPasswordRequest != null) {
            idCodeByPasswordRequest.cancelTask();
        }
        if (changePasswordRequest != null) {
            changePasswordRequest.cancelTask();
        }
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        // Returning true marks the back press as handled after the keyboard is hidden and the page
        // is popped.
        return true;
    }

    private void initNav() {
        mNavigation.setTitle(Utility.getResString(R.string.sidebar_account_modify_password_page_title));
        mNavigation.showEditPageBarMode();
        mNavigation.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's back arrow goes through onBackPressed, so it also hides the keyboard.
                onBackPressed();
            }
        });

        mNavigation.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Errors from an earlier attempt are cleared first, so only the check that fails
                // now shows a message.
                mEdtConfirmPassword.hideError();
                mEdtOldPassword.hideError();
                // The checks stop at the first failure, in this order: confirm differs from new,
                // new equals old, new is empty, new is under 8 characters. Example: old "x", new
                // "abc", confirm "abc" passes the first two and the empty check, then fails on
                // length 3 < 8. With all three fields empty, the new-equals-old check fires first.
                mEdtNewPassword.hideError();
                //判断两次的密码是否一致
                if (!mEdtConfirmPassword.getText().toString().equals(mEdtNewPassword.getText().toString())) {
                    mEdtConfirmPassword.showError(R.string.help_config_page_new_password_dialog_not_same_err);
                } else if (mEdtNewPassword.getText().toString().equals(mEdtOldPassword.getText().toString())) {
                    mEdtNewPassword.showError(R.string.sidebar_account_modify_password_page_can_not_be_same);
                    //判断新密码不能为空
                } else if (TextUtils.isEmpty(mEdtNewPassword.getText().toString())) {
                    mEdtNewPassword.showError(R.string.common_password_can_not_be_blank);
                } else if (mEdtNewPassword.getText().toString().length() < 8) {
                    mEdtNewPassword.showError(R.string.common_password_not_less_than_8_letters);
                } else {
                    //获取ID码
                    idCodeByPasswordRequest = new IDCodeByPasswordRequest(1,
                            mEdtOldPassword.getText().toString(), new BaseRequest.Delegate() {
                        @Override
                        public void onConfirm(String responseJson) {
                            // A result that arrives after the page is detached is dropped here.
                            if (isDetached())
                                return;
                            // A reply without "id" makes getLong throw JSONException, which lands
                            // in the catch below.
                            try {
                                JSONObject jsonObject = new JSONObject(responseJson);
                                long id = jsonObject.getLong("id");
                                String code = (String) jsonObject.get("code");
                                // The numeric id is sent as its decimal text, so 42 becomes "42".
                                // The new password is read again from the field when this callback
                                // runs.
                                changePasswordRequest = new ChangePasswordRequest("" + id, code, mEdtNewPassword.getText().toString(), new BaseRequest.Delegate() {
                                    @Override
                                    public void onConfirm(String responseJson) {
                                        if (isDetached()) {
                                            return;
                                        }
                                        // The spinner stops here, before the token request, which
                                        // runs with no spinner and no detach check.
                                        mNavigation.stopProgress();
                                        // The user name comes from the shared file under this key,
                                        // with an empty default when none is stored.
                                        String userName = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_USER_NAME", "");
                                        String password = mEdtNewPassword.getText().toString();
                                        // The session is logged out before the new token is
                                        // requested, so the token stored below is the only one set
                                        // after the change.
                                        AccountManager.getInstance().logout();
                                        // log in again with the new password to obtain a fresh token
                                        PasswordTokenRequest request = new PasswordTokenRequest(userName, password, new BaseRequest.Delegate() {
                                            @Override
                                            public void onConfirm(String responseJson) {
                                                Gson gson = new Gson();
                                                // Gson maps the token reply straight onto TokenBean,
                                                // which is then handed to AccountManager.
                                                AccountManager.TokenBean tokenBean = gson.fromJson(responseJson, AccountManager.TokenBean.class);
                                                AccountManager.getInstance().setToken(tokenBean);
                                                Utility.showToast(R.string.sidebar_account_modify_password_page_modify_password_succeed);
                                                // Success and failure of the token request both
                                                // leave the page. The password change itself has
                                                // already succeeded at this point.
                                                onBackPressed();
                                            }

                                            @Override
                                            public void onReject(int errorCode, String message) {
                                                // The server's message is shown as given, and the
                                                // page still closes.
                                                Utility.showToast(message);
                                                onBackPressed();
                                            }
                                        });
                                        request.sendRequestAsync();
                                    }

                                    @Override
                                    public void onReject(int errorCode, String message) {
                                        if (isDetached()) {
                                            return;
                                        }
                                        mNavigation.stopProgress();
                                        // A reject with errorCode 8200 is shown on the
                                        // old-password field. Every other code gets the generic
                                        // failure toast.
                                        if (errorCode == 8200) {
                                            mEdtOldPassword.showError(R.string.sidebar_account_modify_password_page_old_password_error);
                                        } else {
                                            Utility.showToast(R.string.sidebar_account_modify_password_page_modify_password_failed);
                                        }
                                    }
                                });
                                // The change request is sent only after the id and code are
                                // parsed, so it always runs after the first request's reply.
                                changePasswordRequest.sendRequestAsync();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed only stops the spinner; no message
                                // is shown and no change request is sent.
                                mNavigation.stopProgress();
                            }
                        }

                        @Override
                        public void onReject(int errorCode, String message) {
                            if (isDetached()) {
                                return;
                            }
                            // The server's message is shown and the spinner stops, so the user can
                            // correct the old password and tap again.
                            Utility.showToast(message);
                            mNavigation.stopProgress();
                        }
                    });
                    // The request runs asynchronously, so the spinner is shown right after sending
                    // and stays until a callback stops it.
                    idCodeByPasswordRequest.sendRequestAsync();
                    mNavigation.showProgress();
                }

            }
        });
    }
}

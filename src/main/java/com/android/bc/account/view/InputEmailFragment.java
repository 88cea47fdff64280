/*
 * Takes a new email address and submits it, with an id and code obtained from a password check, as
 * a request to change the account email. The id, code and password arrive as fragment arguments,
 * set by InputPasswordFragment under the ID, CODE and PASSWORD keys. Once the first change request
 * has been sent, later attempts get a fresh id and code by resending the stored password. One
 * retry is made for response code 8201, and success shows a verification dialog that returns to
 * the bottom fragment when dismissed.
 */
package com.android.bc.account.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.account.IDCodeByPasswordRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * After inputting password, user should input a new email to modify the original one.
 *
 */
public class InputEmailFragment extends BCFragment {
    private CommonEditText mEdt;
    private BCNavigationBar mNavigation;
    /**
     * Limits the retry for response code 8201 to one per fragment instance.
     */
    private boolean mRetried;
    /**
     * Set to true as soon as the first change request is sent. From then on, doSendRequest gets a
     * new id and code through the password request instead of reusing the argument code.
     */
    boolean codeUsed = false;
    /**
     * These keys name both the bundle entries and the fields read from the password-request JSON
     * response.
     */
    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String PASSWORD = "password";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_password_fragmet, container, false);
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        // Back always returns to BindEmailFragment, not merely to the previous fragment.
        backToFragment(BindEmailFragment.class.getName(), false);
        return true;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEdt = view.findViewById(R.id.edt_password);
        mEdt.setHint(Utility.getResString(R.string.sidebar_account_change_mailbox_page_mailbox_placeholder));
        mEdt.setRightButtonType(1);
        mEdt.setLeftImage(R.drawable.edt_email);
        mNavigation = view.findViewById(R.id.nav_input_password);
        // The layout is shared with the password page; here its next button is hidden and
        // submission goes through the navigation bar's right text.
        view.findViewById(R.id.btn_next).setVisibility(View.GONE);
        ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), true);
        initNav();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Focus goes to the field, but the soft keyboard is then hidden.
        mEdt.requestFocus();
        hideSoftInput();
    }

    private void initNav() {
        mNavigation.setTitle(R.string.sidebar_account_change_mailbox_page_title);
        mNavigation.showEditPageBarMode();
        mNavigation.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                backToFragment(BindEmailFragment.class.getName(), false);
            }
        });
        mNavigation.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = mEdt.getText().toString();
                // Validation runs in order, so an empty entry shows the blank error before the
                // format check; only a well-formed address triggers a request.
                if (TextUtils.isEmpty(email)) {
                    mEdt.showError(R.string.common_mailbox_can_not_be_blank);
                } else if (!Utility.isEmailAddress(email)) {
                    mEdt.showError(R.string.common_mailbox_error_format);
                } else {
                    String code = null, id = null;
                    // The long id is turned into its decimal string. Without arguments, both id
                    // and code stay null.
                    if (getArguments() != null) {
                        code = "" + getArguments().getString(CODE);
                        id = "" + getArguments().getLong(ID);
                    }
                    doSendRequest(email, id, code);
                }
            }
        });
    }


    /**
     * If the code was already used, a new code is requested with the password,
     * else the given code is used.
     * @param email the new email.
     * @param id the id.
     * @param code the code.
     */
    private void doSendRequest(String email, String id, String code) {
        mNavigation.showProgress();
        // The first call uses the id and code it is given; any later call goes through the
        // password request.
        if (!codeUsed) {
            sendModifyEmailRequest(email, id, code);
        } else {
            final String password = getArguments().getString(PASSWORD);
            // Resends the stored password with request type 0, then passes the id and code from
            // its JSON response straight to the change request.
            new IDCodeByPasswordRequest(0, password, new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        long id = jsonObject.getLong(ID);
                        String code = (String) jsonObject.get(CODE);
                        sendModifyEmailRequest(email, "" + id, code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onReject(int rspCode, String detailCode) {
                    if (isDetached()) {
                        return;
                    }
                    mNavigation.stopProgress();
                    // Shows the server's detail text as the toast.
                    Utility.showToast(detailCode);
                }
            }).sendRequestAsync();
        }
    }

    private void sendModifyEmailRequest(final String email, String id, String code) {
        // On success, a mode-0 verification dialog is shown, and dismissing it returns to the
        // bottom fragment.
        IDCodeByEmailRequest.getInstanceOfModifyEmail(email, id, code, new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String data) {
                if (isDetached()) {
                    return;
                }
                mNavigation.stopProgress();
                if (getContext() != null) {
                    VerifySendEmailDialog dialog = new VerifySendEmailDialog(getContext(), email, 0);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            backToBottomFragment();
                        }
                    });
                    dialog.show();
                } else {
                    // Without a context, only a toast is shown, with 10 formatted into its
                    // message.
                    Utility.showToast(String.format(Utility.getResString(R.string.sidebar_account_change_mailbox_page_click_to_verify), 10));
                }
            }

            @Override
            public void onReject(int rspCode, String detailCode) {
                if (isDetached()) {
                    return;
                }
                mNavigation.stopProgress();
                // Code 20482 is reported as the address already being registered.
                if (rspCode == 20482) {
                    Utility.showToast(R.string.common_mailbox_already_registered);
                } else if (rspCode == 8201) {
                    // For 8201, the first occurrence calls doSendRequest again with null id and
                    // code. Because codeUsed is already true, that retry fetches a fresh code via
                    // the password. A second 8201 shows the failure toast.
                    if (!mRetried) {
                        mRetried = true;
                        doSendRequest(email, null, null);
                    } else {
                        Utility.showToast(R.string.sidebar_account_mailbox_page_modify_mailbox_failed);
                    }
                } else {
                    Utility.showToast(R.string.sidebar_account_mailbox_page_modify_mailbox_failed);
                }
            }
        }).sendRequestAsync();
        // Set right after the request starts, before any response, so the retry and every later
        // attempt take the password path.
        codeUsed = true;
    }
}

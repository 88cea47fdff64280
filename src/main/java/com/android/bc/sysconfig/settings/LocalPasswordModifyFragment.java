/*
 * Lets the user change the local app password by entering the current password, a new one and a
 * confirmation. setListeners wires cancel and save on the navigation bar, and one text watcher on
 * all three fields hides the error tip after any edit. onSave checks in order: the hashed current
 * entry must equal the stored hash, the new password and its confirmation must match, and the new
 * password must be at least 4 characters. The first failed check shows its tip and stops, leaving
 * stored state untouched. Success stores the hash of the new password, keeps the set flag true and
 * navigates back.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.EditLocalPasswordItem;
import com.android.bc.global.GlobalApplication;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.util.Utility;

/**
 * LocalPasswordModifyFragment
 */
public class LocalPasswordModifyFragment extends BCFragment {

    private static final String TAG = LocalPasswordModifyFragment.class.getSimpleName();

    /**
     * The three input items plus the tip views and subtitle, all assigned in findViews before
     * setListeners uses them.
     */
    EditLocalPasswordItem mPasswordItem;
    EditLocalPasswordItem mNewPasswordItem;
    EditLocalPasswordItem mPasswordConfirmItem;
    View mTipContainer;
    TextView mTipTextView;
    TextView mSubTitleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_password_modify, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        setListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        backToLastFragment();
        return true;
    }

    private void findViews(){
        mPasswordItem = (EditLocalPasswordItem)getView().findViewById(R.id.edt_password);
        mPasswordItem.getEditText().setHint(R.string.sidebar_settings_password_input_placeholder);
        // Caps input at 32 characters. The same filter is applied to all three fields, so combined
        // with the check in onSave a saved new password has 4 to 32 characters.
        mPasswordItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mNewPasswordItem = (EditLocalPasswordItem)getView().findViewById(R.id.edt_new_password);
        mNewPasswordItem.getEditText().setHint(R.string.sidebar_settings_new_password_input_placeholder);
        mNewPasswordItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mPasswordConfirmItem = (EditLocalPasswordItem)getView().findViewById(R.id.edt_new_password_confirm);
        mPasswordConfirmItem.getEditText().setHint(R.string.sidebar_settings_confirm_password_input_placeholder);
        mPasswordConfirmItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mTipContainer = getView().findViewById(R.id.container_tip);
        mTipContainer.setVisibility(View.GONE);

        mSubTitleText = (TextView)getView().findViewById(R.id.tv_device_id);
        // The subtitle view is reused to show this page's explanatory text.
        mSubTitleText.setText(R.string.sidebar_settings_modify_password_page_tip);

        mTipTextView = (TextView)getView().findViewById(R.id.tv_tip);
    }

    private void setListeners(){
        BCNavigationBar bar = (BCNavigationBar)getView().findViewById(R.id.nav);
        bar.setTitle(R.string.sidebar_settings_modify_password_page_title);
        bar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSave();
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                hideTip();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        // A single watcher instance is shared by all three fields, so typing in any of them hides
        // the tip.
        mPasswordItem.getEditText().addTextChangedListener(textWatcher);
        mNewPasswordItem.getEditText().addTextChangedListener(textWatcher);
        mPasswordConfirmItem.getEditText().addTextChangedListener(textWatcher);
    }

    private void onSave(){
        LocalPasswordManager localPasswordManager
                = GlobalApplication.getInstance().getLocalPasswordManager();

        // The stored value is a hash, so only the current-password entry is hashed before
        // comparing with it.
        final String localPassword = localPasswordManager.getLocalPassword();
        String password = mPasswordItem.getEditText().getText().toString();
        String newPassword = mNewPasswordItem.getEditText().getText().toString();
        String confirmPassword = mPasswordConfirmItem.getEditText().getText().toString();

        String encodePassword = Utility.getMD5(password);

        // Checked first, so a wrong current password is reported even when the new fields also
        // disagree.
        if(!encodePassword.equals(localPassword)){
            showTip(R.string.sidebar_settings_password_error_tip);
            return;
        }

        // Example: new "abcd" with confirmation "abce" fails here and shows the not-match tip
        // before any length check runs.
        if(!newPassword.equals(confirmPassword)){
            showTip(R.string.sidebar_settings_password_not_match_tip);
            return;
        }

        // Example: new and confirmation both "abc" pass the match check, but length 3 is below 4,
        // so the length tip is shown; "abcd" passes.
        if(4 > newPassword.length()){
            showTip(R.string.sidebar_settings_password_no_more_than_4_char_tip);
            return;
        }

        // Only the hash of the new password reaches the manager; the plain text is never stored.
        String encodeNewPassword = Utility.getMD5(newPassword);

        localPasswordManager.setLocalPassword(encodeNewPassword);
        // Set to true again so that the flag stays consistent with the newly stored hash.
        localPasswordManager.setIsSetLocalPassword(true);

        backToLastFragment();
    }

    private void showTip(@StringRes int tip){
        mTipTextView.setText(tip);
        mTipContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip(){
        mTipContainer.setVisibility(View.GONE);
    }

}

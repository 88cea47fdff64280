/*
 * Lets the user turn on the local app password by typing a new password twice. setListeners wires
 * cancel and save on the navigation bar, and a shared text watcher hides the error tip whenever
 * either field changes. onSave requires the two entries to match and then requires at least 4
 * characters, showing a tip and stopping at the first failure. On success it stores the hash from
 * Utility.getMD5 in the shared LocalPasswordManager, sets the password flag, reports an event and
 * returns to the previous fragment. There is no current-password check here.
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
 * LocalPasswordSetFragment
 */
public class LocalPasswordSetFragment extends BCFragment {

    private static final String TAG = LocalPasswordSetFragment.class.getSimpleName();

    EditLocalPasswordItem mPasswordItem;
    EditLocalPasswordItem mPasswordConfirmItem;
    View mTipContainer;
    TextView mTipTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_password_set, container, false);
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
        // Both fields get a 32-character limit, so together with the minimum in onSave a saved
        // password has 4 to 32 characters.
        mPasswordItem.getEditText().setHint(R.string.help_config_page_new_password_dialog_new_password_placeholder);
        mPasswordItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        mPasswordConfirmItem = (EditLocalPasswordItem)getView().findViewById(R.id.edt_password_confirm);
        mPasswordConfirmItem.getEditText().setHint(R.string.help_config_page_new_password_dialog_confirm_password_placeholder);
        mPasswordConfirmItem.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        // The tip starts hidden and appears only after a failed save.
        mTipContainer = getView().findViewById(R.id.container_tip);
        mTipContainer.setVisibility(View.GONE);

        mTipTextView = (TextView)getView().findViewById(R.id.tv_tip);
    }

    private void setListeners(){
        BCNavigationBar bar = (BCNavigationBar)getView().findViewById(R.id.nav);
        bar.setTitle(R.string.sidebar_settings_set_password_page_title);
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

        // One watcher serves both fields, so editing either clears a stale error tip.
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

        mPasswordItem.getEditText().addTextChangedListener(textWatcher);
        mPasswordConfirmItem.getEditText().addTextChangedListener(textWatcher);
    }

    private void onSave(){
        LocalPasswordManager localPasswordManager
                = GlobalApplication.getInstance().getLocalPasswordManager();

        String password = mPasswordItem.getEditText().getText().toString();
        String confirmPassword = mPasswordConfirmItem.getEditText().getText().toString();

        // The match check runs first. Example: "abc" and "abd" show the not-match tip, while "abc"
        // and "abc" go on to the length check.
        if(!password.equals(confirmPassword)){
            showTip(R.string.sidebar_settings_password_not_match_tip);
            return;
        }

        // Example: "abc" has length 3, which is below 4, so the tip is shown and nothing is saved;
        // "abcd" passes.
        if(4 > password.length()){
            showTip(R.string.sidebar_settings_password_no_more_than_4_char_tip);
            return;
        }

        // Hashed before storage so that the delete and modify screens can compare against it by
        // hashing their input the same way.
        String encodePassword = Utility.getMD5(password);

        localPasswordManager.setLocalPassword(encodePassword);
        // The flag is set together with the stored hash, so the manager's two fields agree that a
        // password is set.
        localPasswordManager.setIsSetLocalPassword(true);

        // Reported only after the manager has been updated, never on a failed check.
        reportEvent("AppPasswordTurnOn");

        backToLastFragment();
    }

    @Override
    public String getModuleName() {
        // Same fixed module name as the delete screen.
        return "LocalSettings";
    }

    private void showTip(@StringRes int tip){
        mTipTextView.setText(tip);
        mTipContainer.setVisibility(View.VISIBLE);
    }

    private void hideTip(){
        mTipContainer.setVisibility(View.GONE);
    }

}

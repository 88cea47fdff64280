/*
 * Lets the user turn off the local app password by typing it again. setListeners wires the
 * navigation bar's cancel and save buttons, and save runs onSave. onSave hashes the typed text
 * with Utility.getMD5 and compares the result with the value held by the shared
 * LocalPasswordManager. A mismatch shows an inline tip, which the text watcher hides on the next
 * edit. A match clears the stored password, marks it as not set, reports an event and returns to
 * the previous fragment. findViews must run before setListeners because setListeners uses
 * mPasswordItem.
 */
package com.android.bc.sysconfig.settings;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Editable;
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
 * LocalPasswordDeleteFragment
 */
public class LocalPasswordDeleteFragment extends BCFragment {

    private static final String TAG = LocalPasswordDeleteFragment.class.getSimpleName();

    /**
     * The input field and the error-tip views, assigned in findViews; they are null until
     * onActivityCreated runs.
     */
    EditLocalPasswordItem mPasswordItem;
    View mTipContainer;
    TextView mTipTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_password_delete, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: setListeners attaches the watcher to mPasswordItem, which only findViews
        // assigns.
        findViews();
        setListeners();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public boolean onBackPressed() {
        // Calls the base handler first, then navigates back itself and returns true so the press
        // counts as handled.
        super.onBackPressed();
        backToLastFragment();
        return true;
    }

    private void findViews(){
        mPasswordItem = (EditLocalPasswordItem)getView().findViewById(R.id.edt_password);
        mPasswordItem.getEditText().setHint(R.string.sidebar_settings_password_input_placeholder);
        mTipContainer = getView().findViewById(R.id.container_tip);
        // The tip starts hidden and becomes visible only after a failed save.
        mTipContainer.setVisibility(View.GONE);
        mTipTextView = (TextView)getView().findViewById(R.id.tv_tip);
    }

    @Override
    public String getModuleName() {
        // Returns the same fixed module name as the set-password screen.
        return "LocalSettings";
    }

    private void setListeners(){
        BCNavigationBar bar = (BCNavigationBar)getView().findViewById(R.id.nav);
        bar.setTitle(R.string.sidebar_settings_close_password_page_title);
        // showEditMode takes the cancel listener first and the save listener second.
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
                // Any edit hides an earlier error tip, so a visible message always refers to the
                // last submitted text.
                hideTip();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        mPasswordItem.getEditText().addTextChangedListener(textWatcher);
    }

    private void onSave(){
        LocalPasswordManager localPasswordManager
                = GlobalApplication.getInstance().getLocalPasswordManager();

        // The manager holds the hashed form, so the typed text is hashed before the two are
        // compared.
        final String localPassword = localPasswordManager.getLocalPassword();
        String password = mPasswordItem.getEditText().getText().toString();
        String encodePassword = Utility.getMD5(password);

        // On a mismatch nothing is changed: the stored password and its flag stay as they were,
        // and the user stays on this screen with the error tip.
        if(!encodePassword.equals(localPassword)){
            showTip(R.string.sidebar_settings_password_error_tip);
            return;
        }

        // Clears both the stored value and the set flag, so the manager's two fields agree that no
        // password is set.
        localPasswordManager.setLocalPassword("");
        localPasswordManager.setIsSetLocalPassword(false);

        // The event is reported only on success, after the manager has been updated and before
        // navigating away.
        reportEvent("AppPasswordTurnOff");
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

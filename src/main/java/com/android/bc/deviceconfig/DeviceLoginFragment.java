/*
 * Runs the login step for the device being added, which it reads from GlobalAppManager's edit
 * device. On start it sets a fixed user name and the device's default password, then closes the
 * device, saves it and opens it again; the resulting device state picks which panel the screen
 * shows. Each close, save and open is posted through Device.post, and every view change is posted
 * back through mUIHandler. If the default password is rejected, a form panel lets the user type
 * credentials, and LoginClickListener repeats the same close, save and open steps with them behind
 * a progress dialog. A successful open leads either to the setup activity or back to the bottom
 * fragment, and may also open the player.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.EditItemSettingLayout;
import com.android.bc.component.ProgressDialog;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

/**
 * Switches among three panels (logging, failed and credential form) that overlap in the layout.
 * Exactly one of them is visible after each showUIMode call.
 */
public class DeviceLoginFragment extends BCFragment {

    private TextView mTvEnterTip;
    private BCNavigationBar mNavigationBar;
    private Button mRightButton;
    private ImageView mTitleImage;

    private EditItemSettingLayout mUsernameLayout;
    private BCClearEditView mUsernameEdit;
    private EditItemSettingLayout mPasswordLayout;
    private BCClearEditView mPasswordEdit;
    private ImageView mPasswordEye;

    private Button mLoginButton;
    private TextView mLaterButton;

    /**
     * Copies of the username and password fields, kept current by the text watchers.
     * LoginClickListener reads these copies rather than the views. They are seeded in findViews
     * before the watchers are attached, so they hold a value even if the user never types.
     */
    private String mEditUserNameString;
    private String mEditPasswordString;

    private ViewGroup mLoggingModeLayout;
    private ViewGroup mLoginFailedModeLayout;

    private TextView mDefaultLoginFailedText;
    private Button mDefaultLoginRetryButton;
    private Button mDefaultLoginLaterButton;
    private ViewGroup mLoginPasswordErrorModeLayout;

    private String TAG = "DeviceLoginFragment";

    private ProgressDialog mProgressDialog;

    /**
     * Both LOGIN_FAILED_MODE and LOGIN_NOT_ONLINE_MODE use the same failed panel and differ only
     * in its message text. LOGIN_PASSWORD_ERROR_MODE shows the credential form.
     */
    public static final int LOGGING_MODE = 0;
    public static final int LOGIN_FAILED_MODE = 1;
    public static final int LOGIN_NOT_ONLINE_MODE = 2;
    public static final int LOGIN_PASSWORD_ERROR_MODE = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.login_device_layout, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: findViews fills every field that setListener and showUIMode dereference.
        // getView() is already non-null here because onCreateView has returned.
        findViews();
        setListener();

        showUIMode(LOGGING_MODE);

        // The edit device is shared app-wide state, so the user name and default password set here
        // are the first credentials tried. The retry button reuses them later without setting them
        // again.
        Device newDevice = GlobalAppManager.getInstance().getEditDevice();
        newDevice.setUserName("admin");
        String defaultPassword = newDevice.getDefaultPassword();
        newDevice.setPassword(defaultPassword);

        // The close and the save run together in one task on the device's queue. The outcome is
        // then posted to the UI thread, which either shows the failed panel or starts the default
        // login.
        newDevice.post(new Runnable() {
            @Override
            public void run() {
                newDevice.closeDevice();

                Boolean isSuccess = GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(newDevice);

                DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (!isSuccess) {
                            Log.e(TAG, "modify failed");
                            showUIMode(LOGIN_FAILED_MODE);
                        } else {
                            tryToLoginWithDefaultInfo();
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up and configures all views once. It also initialises the two credential strings,
     * which must happen before setListener attaches the watchers.
     */
    private void findViews () {
        final Device newDevice = GlobalAppManager.getInstance().getEditDevice();

        mTvEnterTip = (TextView)getView().findViewById(R.id.tv_enter_tip);

        mNavigationBar = (BCNavigationBar)getView().findViewById(R.id.login_device_navigation_layout);
        // Both navigation buttons are hidden, so the only ways off this page are the later, retry
        // and login actions.
        mNavigationBar.getLeftButton().setVisibility(View.GONE);
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mRightButton = mNavigationBar.getRightButton();
        mNavigationBar.setTitle(R.string.device_login_page_title);

        mTitleImage = (ImageView) getView().findViewById(R.id.login_device_title_image);

        mUsernameLayout = (EditItemSettingLayout)getView().findViewById(R.id.login_device_user_name_layout);
        mUsernameLayout.getLeftButton().setImageResource(R.drawable.username_selector);
        mUsernameEdit = mUsernameLayout.getEditText();

        mEditPasswordString = "";
        // This matches the user name that onActivityCreated puts on the device, so the pre-filled
        // field agrees with the credentials already tried.
        mEditUserNameString = "admin";

        // Battery devices hide the username row and show a different tip. LoginClickListener
        // matches this by sending only a password for them.
        if (newDevice.isBatteryDevice()) {
            mTvEnterTip.setText(R.string.help_config_page_remove_password_dialog_message);
            mUsernameLayout.setVisibility(View.GONE);
        } else {
            mUsernameEdit.setHint(R.string.device_login_dialog_username_placeholder);
            // The username field takes at most 16 characters. The password field below takes at
            // most 31.
            mUsernameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            mUsernameEdit.setText(mEditUserNameString);
            mUsernameLayout.setVisibility(View.VISIBLE);
        }

        mPasswordLayout = (EditItemSettingLayout)getView().findViewById(R.id.login_device_password_layout);
        mPasswordLayout.getLeftButton().setImageResource(R.drawable.password_selector);
        mPasswordEdit = mPasswordLayout.getEditText();
        mPasswordEdit.setTypeface(Typeface.SANS_SERIF);
        mPasswordEdit.setHint(R.string.device_login_dialog_password_placeholder);
        mPasswordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(31)});
        mPasswordEdit.setWidth(Utility.dip2px(100));
        mPasswordEye = mPasswordLayout.getRightButton();
        mPasswordEye.setVisibility(View.VISIBLE);
        mPasswordEye.setImageResource(R.drawable.edittext_password_selector);
        // This selected flag is overwritten at once by setPasswordExplicit(false), which leaves
        // the eye unselected and the text masked.
        mPasswordEye.setSelected(true);
        // hide the login password by default.
        setPasswordExplicit(false);

        mLoginButton = (Button)getView().findViewById(R.id.login_device_login_button);

        mLaterButton = (TextView)getView().findViewById(R.id.login_device_later);

        mLoggingModeLayout = (ViewGroup)getView().findViewById(R.id.logging_mode_layout);

        mLoginFailedModeLayout = (ViewGroup)getView().findViewById(R.id.logging_failed_layout);

        mLoginPasswordErrorModeLayout = (ViewGroup)getView().findViewById(R.id.enter_login_info_layout);

        mDefaultLoginRetryButton = (Button)getView().findViewById(R.id.login_retry_button);

        mDefaultLoginLaterButton = (Button)getView().findViewById(R.id.login_later_button);

        mDefaultLoginFailedText = (TextView)getView().findViewById(R.id.login_fail_reason_text);

        // Without a cancel button the dialog ends only when code dismisses or hides it, which
        // happens on each outcome of LoginClickListener.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.hideCancelButton();
    }

    /**
     * Opens the device with whatever credentials it already holds and maps the resulting state to
     * a screen. OPEN_SUCCEED leads on to navigation, NOT_ONLINE and PASSWORD_ERROR get their own
     * panels, and any other state gets the generic failed panel. It shows the logging panel first,
     * so a retry visibly returns to that state.
     */
    private void tryToLoginWithDefaultInfo() {
        showUIMode(LOGGING_MODE);

        final Device newDevice = GlobalAppManager.getInstance().getEditDevice();
        newDevice.post(new Runnable() {
            @Override
            public void run() {
                newDevice.openDevice();

                BC_DEVICE_STATE_E deviceState = newDevice.getDeviceState();
                if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {

                    DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // When the setup wizard flag is true the setup activity is started.
                            // Otherwise the page returns to the bottom fragment.
                            Boolean isInitDevice = newDevice.getIsShowSetupWizard();
                            if (isInitDevice) {
                                goInitProcess(newDevice);
                            } else {
                                backToBottomFragment();

                                // After returning, the player is opened for every P2P type except
                                // BC_SONG_P2P_TYPE_BASE.
                                if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE != newDevice.getSongP2PType()) {
                                    ((MainActivity)getActivity()).gotoPlayerActivity(newDevice);
                                }
                            }
                        }
                    });

                } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_NOT_ONLINE) {
                    DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            showUIMode(LOGIN_NOT_ONLINE_MODE);
                        }
                    });
                } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
                    DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            showUIMode(LOGIN_PASSWORD_ERROR_MODE);
                        }
                    });
                } else {
                    // Any state not tested above, including ones added to BC_DEVICE_STATE_E later,
                    // falls through to the generic failed panel.
                    DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            showUIMode(LOGIN_FAILED_MODE);
                        }
                    });
                }
            }
        });

    }

    /**
     * Each known mode sets all three panels, so the previous mode never leaks through. Any other
     * int changes nothing. For example, moving from mode 3 back to 0 hides the form and shows the
     * logging panel.
     */
    private void showUIMode(int loggingMode) {
        if (loggingMode == LOGGING_MODE) {
            mLoggingModeLayout.setVisibility(View.VISIBLE);

            mLoginFailedModeLayout.setVisibility(View.GONE);

            mLoginPasswordErrorModeLayout.setVisibility(View.GONE);
        } else if (loggingMode == LOGIN_FAILED_MODE) {
            mLoggingModeLayout.setVisibility(View.GONE);

            mLoginFailedModeLayout.setVisibility(View.VISIBLE);

            mLoginPasswordErrorModeLayout.setVisibility(View.GONE);

            // The failed panel's text is set on every call because modes 1 and 2 share the panel
            // and would otherwise keep the other mode's message.
            mDefaultLoginFailedText.setText(R.string.device_login_page_connect_failed);
        } else if (loggingMode == LOGIN_NOT_ONLINE_MODE) {
            mLoggingModeLayout.setVisibility(View.GONE);

            mLoginFailedModeLayout.setVisibility(View.VISIBLE);

            mLoginPasswordErrorModeLayout.setVisibility(View.GONE);

            mDefaultLoginFailedText.setText(R.string.device_login_page_connect_not_online);

        } else if (loggingMode == LOGIN_PASSWORD_ERROR_MODE) {
            mLoggingModeLayout.setVisibility(View.GONE);

            mLoginFailedModeLayout.setVisibility(View.GONE);

            // The form panel holds the username and password fields, the login button and the
            // later link.
            mLoginPasswordErrorModeLayout.setVisibility(View.VISIBLE);

            // set TextView with underline
            mLaterButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

    }

    /**
     * One LaterButtonClickListener instance serves both the form's later link and the failed
     * panel's later button. Retry runs the default login again without saving anything first.
     */
    private void setListener () {
        mUsernameEdit.addTextChangedListener(new UserNameEditTextChange());
        mPasswordEdit.addTextChangedListener(new PasswordEditTextChange());
        mPasswordEye.setOnClickListener(new PasswordEyeClickClass());

        mLoginButton.setOnClickListener(new LoginClickListener());
        LaterButtonClickListener laterButtonClickListener = new LaterButtonClickListener();
        mLaterButton.setOnClickListener(laterButtonClickListener);

        mDefaultLoginLaterButton.setOnClickListener(laterButtonClickListener);
        mDefaultLoginRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryToLoginWithDefaultInfo();
            }
        });
    }

    public class PasswordEyeClickClass implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The selected state of the eye tracks whether the password is shown, so each click
            // flips it. For example, selected means the text is visible, so a click masks it.
            if (mPasswordEye.isSelected() == true) {
                setPasswordExplicit(false);
            } else {
                setPasswordExplicit(true);
            }
        }
    }

    /**
     * true removes the transformation to show plain text, and false applies
     * PasswordTransformationMethod to mask it. In both cases the eye's selected state is updated
     * to match, and the cursor is moved to the end of the text.
     */
    private void setPasswordExplicit(boolean mode) {
        if (mode) {
            //Explicit password
            mPasswordEdit.setTransformationMethod(null);
            mPasswordEye.setSelected(true);
        } else {
            //Hide password
            mPasswordEye.setSelected(false);
            mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Align the hidden text to the start of the view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1), hence the version
                // check.
                mPasswordEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            }
        }
        mPasswordEdit.setSelection(mPasswordEdit.getText().length());
    }

    public class UserNameEditTextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Copies the whole field on every change instead of applying the delta, so the string
            // always equals the visible text.
            mEditUserNameString = mUsernameEdit.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class PasswordEditTextChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same full-copy approach as the username watcher, so the stored password equals the
            // visible field.
            mEditPasswordString = mPasswordEdit.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Leaves the page without logging in. It hides the keyboard, shows the add-device success
     * message and returns to the bottom fragment, so the device stays added with whatever
     * credentials it already holds.
     */
    public class LaterButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hideSoftInput();

            DeviceLoginFragment.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.add_device_page_add_device_success);
                }
            });

            backToBottomFragment();
        }
    }

    /**
     * Validates the input, stores it on the device, then closes, saves and reopens the device on
     * its queue. Each result is reported on the UI thread through the progress dialog and
     * showFailed.
     */
    public class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final Device editDevice = GlobalAppManager.getInstance().getEditDevice();
            if (!editDevice.isBatteryDevice()) {
                // A null or whitespace-only name is rejected: "  " trims to empty and shows the
                // blank-name toast. A name that passes is stored untrimmed, and the password is
                // not checked at all.
                if (mEditUserNameString == null || TextUtils.isEmpty(mEditUserNameString.trim())) {
                    showFailed(R.string.common_login_user_name_cannot_blank);
                    return;
                }
                // Battery devices skip this step, so they keep the user name set in
                // onActivityCreated.
                editDevice.setUserName(mEditUserNameString);
            }

            editDevice.setPassword(mEditPasswordString);

            // The dialog is shown before posting, so it covers the close, the save and the open.
            mProgressDialog.show(R.string.devices_page_logining_device);

            // Closing and saving both run in order on the device's queue.
            editDevice.post(new Runnable() {
                @Override
                public void run() {
                    editDevice.closeDevice();

                    final Boolean isSuccess = GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(editDevice);
                    // A failed save only dismisses the dialog and logs. No toast is shown, and the
                    // user stays on the form.
                    if (!isSuccess) {
                        DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                Log.e(TAG, "modify failed");
                            }
                        });

                    } else {
                        // Opening is queued after the close and the save above, so it runs on the
                        // device's queue with the saved credentials.
                        editDevice.post(new Runnable() {
                            @Override
                            public void run() {
                                // Unlike tryToLoginWithDefaultInfo, this path does not switch
                                // panels. Every result is shown as a toast or as navigation while
                                // the form stays visible.
                                editDevice.openDevice();

                                BC_DEVICE_STATE_E deviceState = editDevice.getDeviceState();
                                if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {

                                    DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The follow-up is passed to hideAfterMinimumTime as a
                                            // callback instead of running here, and it takes the
                                            // same two routes as the default login: the setup
                                            // activity, or a return with an optional player.
                                            mProgressDialog.hideAfterMinimumTime(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Boolean isInitDevice = editDevice.getIsShowSetupWizard();

                                                    if (isInitDevice) {
                                                        goInitProcess(editDevice);
                                                    } else {

                                                        backToBottomFragment();

                                                        if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE != editDevice.getSongP2PType()) {
                                                            ((MainActivity)getActivity()).gotoPlayerActivity(editDevice);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });

                                } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
                                    DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // This path also defers its toast through
                                            // hideAfterMinimumTime, in the same way as the success
                                            // path.
                                            mProgressDialog.hideAfterMinimumTime(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (editDevice.isBatteryDevice() || "admin".equals(editDevice.getUserName())) {
                                                        // Battery devices and non-battery devices logged in as admin get a password error; other users get a username and password error.
                                                        showFailed(R.string.common_login_passowrd_error);
                                                    } else {
                                                        showFailed(R.string.devices_page_device_status_username_psw_error);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // NOT_ONLINE and every other state land here, so on this path
                                    // an offline device gets the generic login-failed toast, not
                                    // the not-online message shown by the default login.
                                    DeviceLoginFragment.this.mUIHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgressDialog.hideAfterMinimumTime(new Runnable() {
                                                @Override
                                                public void run() {

                                                    showFailed(R.string.devices_page_device_status_login_failed);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Wraps the toast in runOnUiThread so callers on any thread can use it. The final res lets the
     * inner Runnable capture it.
     */
    private void showFailed(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), res);
            }
        });
    }

    /**
     * Passes the device to InitDeviceActivity under the key "DEVICE_OBJ", then also calls
     * backToBottomFragment, the same exit the non-setup route uses.
     */
    private void goInitProcess(Device newDevice) {
        Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
        intent.putExtra("DEVICE_OBJ", newDevice);
        startActivity(intent);
        backToBottomFragment();
    }

}

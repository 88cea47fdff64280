/*
 * A device-setup step where the user enters and confirms a new device password, which is then
 * applied to the device remotely. Clicking next checks that both entries match and are at least 6
 * characters, opens the device, sends the modify command on the device's own queue, and registers
 * mChangePasswordListener for the result. A success callback saves the new password and advances,
 * and a failure callback shows the setup error. A timeout triggers a verification login, first
 * with the new password and then with the old one. The newPassword and oldPassword fields carry
 * state across these asynchronous callbacks, and onDestroy unregisters the listener.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

public class InitPasswordFragment extends InitStepBaseFragment {

    private BCLoadButton mNextBtn;
    private TextView mStepTv;

    private CommonEditPasswordItem mEditPwItem;
    private CommonEditPasswordItem mConfirmPwItem;

    /**
     * newPassword is captured at click time and read later from the device queue and callbacks;
     * oldPassword is what the fallback paths write back to the device.
     */
    private String newPassword = "";
    private String oldPassword = "";

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_pw_layout;
    }

    @Override
    protected void init() {
        View inputLayout = getView();

        mEditPwItem = (CommonEditPasswordItem) inputLayout.findViewById(R.id.edit_pw_item);
        mEditPwItem.init(31, Utility.getResString(R.string.device_pw_hint));
        mEditPwItem.setBottomLineRightMargin();
        // The tip text is two numbered rules, the first formatted with a minimum length of 6, the
        // same limit changePasswordAction enforces.
        mEditPwItem.setIsCanShowTipsButton(true, "1." + String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6) + "\n2." + Utility.getResString(R.string.edit_rule_2));
        mEditPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable editable) {
                updateLoadBtnState();
                // A mismatch error on the confirm field only reflects the last check, so editing
                // the first field clears it.
                mConfirmPwItem.hideError();
            }
        });

        mNextBtn = (BCLoadButton) inputLayout.findViewById(R.id.next_btn);

        // If reading the argument throws, mSelDevice and oldPassword keep their prior values;
        // changePasswordAction checks mSelDevice for null before using it.
        try {
            mSelDevice = getArguments().getParcelable("DEVICE_OBJ");
            oldPassword = mSelDevice.getPassword();
        } catch (Exception ignored) {

        }

        mStepTv = (TextView) inputLayout.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePasswordAction();
            }
        });
        mConfirmPwItem = (CommonEditPasswordItem) inputLayout.findViewById(R.id.confirm_pw_item);
        mConfirmPwItem.setBottomLineRightMargin();
        mConfirmPwItem.init(31, Utility.getResString(R.string.comon_confirm_login_pw_hint));
        mConfirmPwItem.setIsCanShowTipsButton(true, "1." + String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6) + "\n2." + Utility.getResString(R.string.edit_rule_2));
        mConfirmPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable editable) {
                updateLoadBtnState();
            }
        });

        // Sets the button state once for the initial field contents, since the listeners only fire
        // on later edits.
        updateLoadBtnState();
    }

    /**
     * Uses an exact, case-sensitive comparison, e.g. "abc123" against "abc124" puts the error on
     * the confirm field and returns false.
     */
    private boolean checkPasswordMatch(){
        boolean isMatch = false;
        String firstContent = mEditPwItem.getContent();
        String confirmContent = mConfirmPwItem.getContent();

        if (!firstContent.equals(confirmContent)) {
            mConfirmPwItem.showError(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
        } else {
            mConfirmPwItem.hideError();
            isMatch = true;
        }

        return isMatch;
    }

    /**
     * Only checks that both fields are non-empty; matching and minimum length are checked on
     * click.
     */
    private void updateLoadBtnState() {
        String firstContent = mEditPwItem.getContent();
        String confirmContent = mConfirmPwItem.getContent();

        mNextBtn.setEnabled(firstContent.length() > 0 && confirmContent.length() > 0);
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so a late result for this device does not reach a destroyed
        // fragment.
        UIHandler.getInstance().removeCallback(mSelDevice, mChangePasswordListener);
        super.onDestroy();
    }

    @Override
    protected void onWillGoToSubFragment(){
        hideSoftInput();
        super.onWillGoToSubFragment();
    }

    private void changePasswordAction() {
        hideSoftInput();

        if (null == mSelDevice) {
            Log.e(getClass().getName(), "(modifyPassword) --- is null");
            return;
        } else {
            newPassword = mEditPwItem.getContent();
            // The match is checked before length, so "abc"/"abd" reports a mismatch while
            // "abc"/"abc" reports the 6-character error on the first field.
            boolean isMatch = checkPasswordMatch();

                if (isMatch){
                    if (newPassword.length() < 6) {
                        mEditPwItem.showError(Utility.getResString(R.string.device_password_dialog_err_at_least_6));
                        return;
                    }

                    // Loading blocks touches until a later path clears it, either through
                    // showFailed or through onChangeSuccess.
                    setIsLoading(true);
                    mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Refreshes oldPassword from the device that just opened, so any
                            // fallback restores a password known to work.
                            oldPassword = mSelDevice.getPassword();
                            mSelDevice.post(new Runnable() {
                                @Override
                                public void run() {
                                    int ret = mSelDevice.remoteModifyDevicePassword(newPassword);
                                    // A code meaning no callback will follow fails at once;
                                    // otherwise the outcome arrives through the listener
                                    // registered for E_BC_CMD_FORCE_PASSWORD.
                                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                        showFailed();
                                    } else {
                                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, mSelDevice, mChangePasswordListener);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(int ret) {
                            showFailed();
                        }

                        @Override
                        public void onWrongPassword() {
                            showFailed();
                        }
                    });
                }
            }
        }

    private void setIsLoading(boolean isLoading){
        if (isLoading) {
            mNextBtn.showLoading();
        } else {
            mNextBtn.stopLoading();
        }
        setIsBlockTouchEvent(isLoading);
    }

    private void showFailed(){
        // Results can arrive off the UI thread, so the button reset and error screen are posted to
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setIsLoading(false);
                showSetupFailed();
            }
        });
    }

    /**
     * Stores and persists the new password and reopens the device without a callback before
     * clearing loading and moving to the next page.
     */
    private void onChangeSuccess() {
        //change success here
        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(newPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
        mSelDevice.openDeviceAsync();
        setIsLoading(false);
        goNextPage();
    }

    // After Modify the password
    // Should login again to test whether can success
    private void loginWithNewPwAgain() {
        // try relogon again, use new pw
        mSelDevice.closeDeviceAsync();
        // The new password is set and persisted before reopening, so the open attempt logs in with
        // it.
        mSelDevice.setPassword(newPassword);
        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);

        // Success confirms the change; an error is not an authentication answer, so the old
        // password is tried; a wrong-password result means the change did not take, so the old
        // password is restored.
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(getClass().getName(), "fortest (onSuccess) --- loginWithNewPwAgain");
                onChangeSuccess();
            }

            @Override
            public void onError(int reason) {
                // retry with the old password
                loginWithOldPw();
            }

            @Override
            public void onWrongPassword() {
                // Back to old password
                mSelDevice.closeDeviceAsync();
                // Writes the old password back and persists it so the stored credentials match the
                // device again.
                mSelDevice.setPassword(oldPassword);

                GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);
                showFailed();
            }
        });
    }

    private void loginWithOldPw() {
        // Back to old password
        mSelDevice.closeDeviceAsync();
        mSelDevice.setPassword(oldPassword);

        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelDevice);

        // If the old password still logs in, the change did not apply: show failed.
        // If the old password is rejected, the new one is in place: continue.
        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                showFailed();
            }

            @Override
            public void onError(int reason) {
                // Neither password was confirmed, so this is reported as a failure.
                showFailed();
            }

            @Override
            public void onWrongPassword() {
                onChangeSuccess();
            }
        });
    }

    /**
     * Reacts only to events whose sender is InitStepRootFragment.mSelDevice and ignores events
     * from other devices.
     */
    ICallbackDelegate mChangePasswordListener = new ICallbackDelegate() {
        @Override
        public void successCallback(Object sender, int cmd) {
            // The null check can only trigger when sender is also null, because the identity test
            // has already passed.
            if (sender == InitStepRootFragment.mSelDevice) {
                if (null == InitStepRootFragment.mSelDevice) {
                    Log.e(getClass().getName(), "(initChannelViews) --- null == editDevice || null == glDevice");
                } else {
                    onChangeSuccess();
                }
            }
        }

        @Override
        public void failCallback(Object sender, int cmd) {
            if (sender == InitStepRootFragment.mSelDevice) {
                showFailed();
            }
        }

        @Override
        public void timeoutCallback(Object sender, int cmd) {
            if (sender == InitStepRootFragment.mSelDevice) {
                // A timeout does not show whether the change applied, so the result is checked by
                // logging in again with the new password.
                loginWithNewPwAgain();
            }
        }
    };
}

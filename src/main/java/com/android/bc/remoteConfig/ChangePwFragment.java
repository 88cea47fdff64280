/*
 * Runs the screen that creates or changes a device's password, and picks create or change wording
 * by whether the stored password still equals the device's default. findContainerChildViews sets
 * up the old, new and confirm fields, and updateLoadBtnState keeps the save button in step with
 * them. A save tap passes through checkValidity and, for base stations, a confirmation dialog,
 * then changePasswordAction and modifyDevicePassword send the request from the device's post
 * queue. The result comes back through mChangePasswordListener, which UIHandler holds from
 * registration until removeCallbacksOnDestroy; on success it stores and reapplies the new password
 * before leaving or notifying mOnCreatePwSucceedListener.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.text.Editable;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

/**
 * Nas Change Password Fragment
 *
 */
public class ChangePwFragment extends BaseRemoteLoadFragment {
    private static final String TAG = "NasChangePwFragment";

    /**
     * The three password rows are looked up in findContainerChildViews, so they stay null until
     * the view exists; validation, button state and the success callback all read their contents.
     */
    private CommonEditPasswordItem mOldPwItem;

    private CommonEditPasswordItem mNewPwItem;

    private CommonEditPasswordItem mConfirmPwItem;

    /**
     * Optional; when set, a successful change notifies it instead of showing the success toast and
     * navigating back.
     */
    private OnCreatePwSucceedListener mOnCreatePwSucceedListener;

    /**
     * Lets a host react to a successful password change; the fragment calls it from the success
     * path of mChangePasswordListener.
     */
    public interface OnCreatePwSucceedListener {
        void onPwCreateSucceed();
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.nas_change_pw_layout;
    }

    @Override
    protected void findContainerChildViews() {
        // Relies on getView being non-null, so this must run after the fragment's view has been
        // created.
        View v = getView();

        mOldPwItem = v.findViewById(R.id.original_pw);
        mOldPwItem.showPwIcon();
        mNewPwItem = v.findViewById(R.id.new_pw);
        mNewPwItem.showPwIcon();
        mConfirmPwItem = v.findViewById(R.id.confirm_pw);
        mConfirmPwItem.showPwIcon();

        // The old and confirm fields turn off their length tip; only the new field's length is
        // enforced, in checkValidity, with the same minimum of 6 that is formatted into its
        // placeholder.
        mOldPwItem.init(31, Utility.getResString(R.string.remote_config_modify_password_page_old_password_placeholder));
        mOldPwItem.disableLengthErrorTip();
        mNewPwItem.init(31, String.format(Utility.getResString(R.string.remote_config_password_page_new_password_placeholder), 6));
        // Editing the new password re-evaluates the save button and clears any mismatch error on
        // the confirm field, since an earlier mismatch may no longer hold.
        mNewPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable s) {
                updateLoadBtnState();

                // Hide the error tip of confirm password item every time when new password edited.
                mConfirmPwItem.hideError();
            }
        });

        mConfirmPwItem.init(31, Utility.getResString(R.string.remote_config_password_page_confirm_password_tip));
        mConfirmPwItem.disableLengthErrorTip();
        mConfirmPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable s) {
                updateLoadBtnState();
            }
        });

        // Sets the starting state: both fields are empty, so the save button starts disabled.
        updateLoadBtnState();
    }

    @Override
    public boolean onBackPressed() {
        // Closes the keyboard before the base class handles navigation.
        hideSoftInput();

        return super.onBackPressed();
    }

    /**
     * Enables and recolours the navigation bar's right text, which acts as the save button, based
     * only on whether the new and confirm fields are non-empty.
     */
    private void updateLoadBtnState() {
        String password = mNewPwItem.getContent();
        String confirmPassword = mConfirmPwItem.getContent();
        // Example: new "abc" with an empty confirm gives false; new "abc" with confirm "x" gives
        // true, because length and matching are checked only when save is tapped.
        boolean isEnable = password.length() > 0 && confirmPassword.length() > 0;
        mBCNavigationBar.getRightTv().setEnabled(isEnable);
        mBCNavigationBar.getRightTv().setTextColor(isEnable ? Utility.getResColor(R.color.common_blue_text) : Utility.getResColor(R.color.common_blue_disable));
    }

    @Override
    protected int getTitleTextRes() {
        int titleRes;
        // While the stored password equals the default, the page is titled as creating a password;
        // otherwise, and when no device is selected, it is titled as changing one.
        if (mSelGlobalDevice != null && mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword())) {
            titleRes = R.string.remote_config_create_password_page_title;
        } else {
            titleRes = R.string.common_password_change_password_description;
        }
        return titleRes;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(1);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters the result listener so that a late device reply does not reach a destroyed
        // fragment.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mChangePasswordListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void setListener() {
        super.setListener();

        // The first listener handles the left button as back; the second handles the save tap.
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = checkValidity();
                if (isValid) {
                    // Base station device: ask the user to confirm before changing the password.
                    if (mSelGlobalDevice.getIsBaseStationDevice()) {
                        new BCDialogBuilder(getContext())
                                .setMessage(R.string.remote_config_modify_password_page_unbind_camera_dialog_msg)
                                .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        changePasswordAction();
                                    }
                                })
                                .setNegativeButton(R.string.common_dialog_no_button, null)
                                .create()
                                .show();
                    } else {
                        changePasswordAction();
                    }
                }
            }
        });
    }

    /**
     * Returns true only when a device is selected, the old password is accepted, the new password
     * has at least 6 characters and the confirm field matches; each failing check shows an error
     * on the related field.
     */
    private boolean checkValidity() {
        boolean result = false;
        if (mSelGlobalDevice == null) {
            Log.e(TAG, "(modifyPassword) --- is null");
        } else {
            String oldPassword = mOldPwItem.getContent();
            String newPassword = mNewPwItem.getContent();

            // The old password is not checked while the device still uses its default password;
            // otherwise it must equal the stored one. Because this check runs first, a wrong old
            // password hides any length or match error.
            if (mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword())
                    || (oldPassword.equals(mSelGlobalDevice.getPassword()))) {
                // Example: new "abc12" has length 5 and shows the minimum-length error without
                // comparing the confirm field.
                if (newPassword.length() < 6) {
                    mNewPwItem.showError(String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6));
                } else {
                    boolean isMatch = checkPasswordMatch();
                    if (isMatch) {
                        result = true;
                    }
                }
            } else {
                mOldPwItem.showError(Utility.getResString(R.string.remote_config_modify_password_page_old_password_error));
            }
        }

        return result;
    }

    /**
     * Closes the keyboard and shows the navigation progress, which stays until a callback or
     * failure clears it, then sends the new password's current text.
     */
    private void changePasswordAction() {
        hideSoftInput();
        setNavProgress(true);
        // The command passed here is the key under which the result listener is registered.
        modifyDevicePassword(BC_CMD_E.E_BC_CMD_FORCE_PASSWORD, mNewPwItem.getContent());
    }

    private boolean checkPasswordMatch() {
        boolean isMatch = false;
        String password = mNewPwItem.getContent();
        String confirmPassword = mConfirmPwItem.getContent();

        if (!password.equals(confirmPassword)) {
            mConfirmPwItem.showError(Utility.getResString(R.string.common_password_comfirm_password_not_match));
        } else {
            mConfirmPwItem.hideError();
            isMatch = true;
        }
        return isMatch;
    }

    /**
     * Sends the password change and links the result to mChangePasswordListener; with no selected
     * device it only logs.
     */
    private void modifyDevicePassword(BC_CMD_E bcCmdE, final String newPassword) {
        if (mSelGlobalDevice == null) {
            Log.e(TAG, "(initChannelViews) --- null == editDevice || null == glDevice");
        } else {
            int failToastString;
            // The failure message is chosen on the calling side and copied into a final local for
            // use inside the runnable.
            if (mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword())) {
                failToastString = R.string.remote_config_create_password_page_create_password_failed;
            } else {
                failToastString = R.string.remote_config_modify_password_page_modifying_password_failed;
            }
            final int failToastRes = failToastString;

            // Work is posted to the device's own queue instead of running in the click handler.
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    //If device is disconnected, reconnect it
                    boolean openRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);
                    if(openRet) { //Try to connect device successfully, and remote set device config
                        int ret = mSelGlobalDevice.remoteModifyDevicePassword(newPassword);
                        // A failure code returned at once shows the toast, and no listener is
                        // registered, since no callback will follow.
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            showFailed(failToastRes);
                        } else {
                            // The listener is registered only after the request is accepted, keyed
                            // by both the command and the device.
                            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mChangePasswordListener);
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the asynchronous reply to the password command for the selected device.
     */
    ICallbackDelegate mChangePasswordListener = new ICallbackDelegate() {

        @Override
        public void successCallback(Object callbackObj, int ret) {
            // Ignores replies that belong to any other device object.
            if (callbackObj == mSelGlobalDevice) {
                if (mSelGlobalDevice == null) {
                    Log.e(TAG, "(initChannelViews) --- null == editDevice || null == glDevice");
                } else {
                    // Closes the connection, stores the new password, saves the device to the
                    // database and SDK, and then reopens, so the reconnect uses the new password.
                    mSelGlobalDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            mSelGlobalDevice.closeDevice();
                            // The password is read from the field when the runnable runs, not when
                            // the reply arrived.
                            String newPassword = mNewPwItem.getContent();
                            mSelGlobalDevice.setPassword(newPassword);
                            GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);
                            mSelGlobalDevice.openDeviceAsync();
                        }
                    });

                    setNavProgress(false);

                    // A host listener replaces the default ending of toast, list position and
                    // navigation back.
                    if (null != mOnCreatePwSucceedListener) {
                        mOnCreatePwSucceedListener.onPwCreateSucceed();
                    } else {
                        BCToast.showToast(getContext(), R.string.common_password_change_password_succeed);
                        // Records the device id so the device list can scroll to this device after
                        // navigating back.
                        GlobalApplication.getInstance().setDeviceIDToLocateInListView(mSelGlobalDevice.getDeviceId());
                        backToMoreFragment(2);
                    }
                }
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            if (callbackObj == mSelGlobalDevice) {
                setNavProgress(false);
                if (mSelGlobalDevice == null) {
                    Log.e(TAG, "(initChannelViews) --- null == editDevice || null == glDevice");
                } else {
                    String failToastString;
                    // The stored password has not been changed on this path, so the message
                    // follows the same create-or-change rule as in modifyDevicePassword.
                    if (mSelGlobalDevice.getDefaultPassword().equals(mSelGlobalDevice.getPassword())) {
                        failToastString = Utility.getResString(R.string.remote_config_create_password_page_create_password_failed);
                    } else {
                        failToastString = Utility.getResString(R.string.remote_config_modify_password_page_modifying_password_failed);
                    }
                    BCToast.showToast(getContext(), failToastString);
                }
            }
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            // A timeout takes the success path, so the new password is still stored locally and
            // the device is reopened with it.
            successCallback(callbackObj, ret);
        }
    };

    /**
     * Must be set before a save completes to replace the default success handling.
     */
    public void setOnCreatePwSucceedListener(OnCreatePwSucceedListener onCreatePwSucceedListener) {
        mOnCreatePwSucceedListener = onCreatePwSucceedListener;
    }
}

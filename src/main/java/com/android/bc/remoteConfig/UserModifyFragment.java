/*
 * Edits one chosen account on the current device, either resetting its password or deleting it, by
 * sending a single-entry user-config set command. The caller supplies the account with setSelUser
 * before the view is built, and may register a listener that runs after a successful change.
 * findContainerChildViews wires the views, and both the nav bar's save button and the delete
 * dialog's yes button call saveData. saveData validates input only for a password reset. The
 * request goes through the device's async queue with a fresh callback that closes the screen on
 * success or shows a failure message.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class UserModifyFragment extends BaseRemoteLoadFragment {

    /**
     * Must be set before the view is created. When it is null, findContainerChildViews stops
     * early, leaving the save button and delete handler unwired.
     */
    private BCUser mSelUser;
    private CommonEditPasswordItem mOldPwItem;
    private CommonEditPasswordItem mNewPwItem;
    private CommonEditPasswordItem mConfirmPwItem;
    private ICallbackDelegate mCallback;
    private View mDeleteTv;
    private OnPwModifySuccessListener mPwModifySuccessListener;
    private AlertDialog mDeleteDialog;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_modify_page;
    }

    public void setSelUser(BCUser selUser) {
        this.mSelUser = selUser;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();

        mOldPwItem = view.findViewById(R.id.old_pw_et);
        mNewPwItem = view.findViewById(R.id.new_pw_et);
        mConfirmPwItem = view.findViewById(R.id.confirm_pw_et);

        mDeleteTv = view.findViewById(R.id.delete_user_btn);
        if (null == mSelUser || null == getDevice()) {
            Log.e(getClass().getName(), "(findContainerChildViews) --- null == mSelUser || null == getDevice()");
            return;
        }
        // The old-password field is shown only when editing the logged-in account. For any other
        // account it is hidden, and saveData never compares its content.
        if (mSelUser.getUserName().equals(getDevice().getUserName())) {
            mOldPwItem.init(31, Utility.getResString(R.string.remote_config_modify_password_page_old_password_placeholder));
        } else {
            mOldPwItem.setVisibility(View.GONE);
        }
        // The 6 in the placeholder matches the minimum length that saveData enforces.
        mNewPwItem.init(31, String.format(Utility.getResString(R.string.remote_config_password_page_new_password_placeholder), 6));
        mNewPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable s) {
                // Editing the new password clears any mismatch error on the confirm field, so a
                // stale error does not stay after the user corrects it.
                mConfirmPwItem.hideError();
            }
        });

        mConfirmPwItem.init(31, Utility.getResString(R.string.remote_config_password_page_confirm_password_tip));
        mConfirmPwItem.disableLengthErrorTip();

        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData(false);
            }
        });

        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes any earlier dialog first, so at most one delete dialog is open and
                // mDeleteDialog refers to it.
                dismissDeleteDialog();
                mDeleteDialog = new BCDialogBuilder(getContext())
                        .setMessage(R.string.remote_config_user_manager_page_delete_user_dialog_msg)
                        .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                saveData(true);
                            }
                        })
                        .setNegativeButton(R.string.common_dialog_no_button, null)
                        .create();
                mDeleteDialog.show();
            }
        });
    }

    public void setOnPwModifySuccessListener(OnPwModifySuccessListener onReLoadDataListener) {
        mPwModifySuccessListener = onReLoadDataListener;
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // Closes a pending delete dialog before this screen is left for live view.
        dismissDeleteDialog();
        super.onWillGoToPlayerForAlarmLive();
    }

    private void dismissDeleteDialog() {
        if (null != mDeleteDialog && mDeleteDialog.isShowing()) {
            mDeleteDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_password_change_password_description;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        refreshDataAndItems();
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getDevice(), mCallback);
    }

    private Device getDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    /**
     * For a reset, the checks run in order: the new and confirm entries must match, the new
     * password needs at least 6 characters, then the old-password rule for the logged-in account.
     * The first failing rule shows its error and stops. A delete skips every check and sends at
     * once.
     */
    private void saveData(final boolean isDelete) {
        hideSoftInput();
        if (null == mSelUser || null == mSelUser.getUserName()) {
            Log.e(getClass().getName(), "(saveData) --- is null");
            return;
        }
        final Device device = getDevice();
        if (null == device) {
            Log.e(getClass().getName(), "(modifyPassword) --- device is null");
            return;
        }
        final String oldPw = mOldPwItem.getContent();
        final String newPassword = mNewPwItem.getContent();
        final String confirmPw = mConfirmPwItem.getContent();
        if (!isDelete) {
            boolean isMatch = checkPasswordMatch();
            if (!isMatch) {
                return;
            }
            if (newPassword.length() < 6) {
                mNewPwItem.showError(Utility.getResString(R.string.device_password_dialog_err_at_least_6));
                return;
            }
            if (mSelUser.getUserName().equals(device.getUserName())) {
                // While the device's password still equals its default, no old password is
                // required. Otherwise the typed old password must equal the stored one, and any
                // other input shows the old-password error.
                if (!device.getDefaultPassword().equals(device.getPassword())) {
                    if (!oldPw.equals(device.getPassword())) {
                        mOldPwItem.showError(Utility.getResString(R.string.remote_config_modify_password_page_old_password_error));
                        return;
                    }
                }
            }
            if (!newPassword.equals(confirmPw)) {
                mConfirmPwItem.showError(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
                return;
            }
        }

        setNavProgress(true);
        // Any delegate from an earlier attempt is unregistered before a new one replaces it, so a
        // repeated save keeps only one callback alive.
        if (null != mCallback) {
            UIHandler.getInstance().removeCallback(mSelGlobalDevice, mCallback);
        }
        mCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // On success the screen closes first, then the toast is shown (for a reset only),
                // then the listener is told, so a caller can reload its data.
                setNavProgress(false);
                backToLastFragment();
                if (!isDelete) {
                    BCToast.makeText(getContext(), R.string.common_password_change_password_succeed, Toast.LENGTH_SHORT).show();
                }
                if (null != mPwModifySuccessListener) {
                    mPwModifySuccessListener.onPwModifySuccess();
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                Log.d(getClass().getName(), "fortest (failCallback) --- " + ret);
                onModifyFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                Log.d(getClass().getName(), "fortest (timeoutCallback) --- " + ret);
                onModifyFailed();
            }
        };
        // sendCommand runs on the device's queue and returns the SDK result code. onFail covers a
        // post that could not be made, while failCallback and timeoutCallback cover the device's
        // reply. All three end in onModifyFailed.
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                ArrayList<BCUser> userList = device.getUserList();
                if (null == userList) {
                    Log.e(getClass().getName(), "(sendCommand) --- userList is null");
                    return -1;
                }
                // Each save sends exactly one user entry, so all four arrays have length 1 and
                // only index 0 is filled.
                int size = 1;
                String[] usernameArray = new String[size];
                String[] pwArray = new String[size];
                int[] operationArray = new int[size];
                int[] userLevelArray = new int[size];
                // indexOf relies on BCUser equality to find the selected account in the device's
                // current list. The loop copies only that entry's name, stored password and
                // priority.
                int selIndex = userList.indexOf(mSelUser);
                for (int idx = 0; idx < userList.size(); idx++) {
                    if (selIndex != idx) {
                        continue;
                    }
                    usernameArray[0] = userList.get(idx).getUserName();
                    pwArray[0] = userList.get(idx).getPassword();
                    // The level is sent back unchanged. Only the password and the operation differ
                    // between a reset and a delete.
                    userLevelArray[0] = userList.get(idx).getPriority();
                    if (isDelete) {
                        // delete the user
                        operationArray[0] = 2;
                    } else {
                        // reset the user's password
                        pwArray[0] = newPassword;
                        operationArray[0] = 3;
                    }
                }
                return device.setUserCfgJni(usernameArray, pwArray, operationArray, userLevelArray);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                Log.d(getClass().getName(), "fortest (onFail) --- rep = " + rep);
                onModifyFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mCallback);
    }

    /**
     * Turns off the save progress and shows the setting-failed message. The screen stays open, so
     * the user can retry.
     */
    private void onModifyFailed() {
        setNavProgress(false);
        showFailed(R.string.common_setting_info_failed);
    }

    /**
     * Shows or clears the mismatch error on the confirm field and returns whether the two entries
     * are equal. An empty pair counts as a match and is then rejected by the length check in
     * saveData.
     */
    private boolean checkPasswordMatch() {
        String firstContent = mNewPwItem.getContent();
        String confirmContent = mConfirmPwItem.getContent();
        if (!firstContent.equals(confirmContent)) {
            mConfirmPwItem.showError(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
            return false;
        }
        mConfirmPwItem.hideError();
        return true;
    }

    /**
     * Implemented by callers that need to react after a successful reset or delete.
     */
    interface OnPwModifySuccessListener {

        void onPwModifySuccess();
    }
}

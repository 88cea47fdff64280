/*
 * Builds a form for creating a new account on the current device, with username, password and
 * confirmation fields whose save button runs saveData. saveData checks the fields in a fixed order
 * and stops at the first failure, showing the error on that field. When every check passes, it
 * posts an asynchronous user-config command carrying one entry with the chosen userLevel. On
 * success the page closes and the reload listener fires; fail, timeout and posting failure all
 * stop the progress indicator and show a failure toast. setUserLevel should be called before the
 * views are bound, since the hint text is picked from userLevel at that time.
 */
package com.android.bc.remoteConfig;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditPasswordItem;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;

public class AddUserFragment extends BaseRemoteLoadFragment {
    private CommonEditPasswordItem mConfirmPwItem;
    private CommonEditPasswordItem mNewPwItem;
    private OnReLoadDataListener mOnReLoadDataListener;
    private RemoteEditLayout mUsernameItem;
    private ICallbackDelegate mCallback;
    private TextView mAdminOrUserTv;
    /**
     * Stays 0 unless setUserLevel changes it. A value of 1 selects the administrator message, and
     * any other value selects the user message. The value is sent as the level of the new account.
     */
    private int userLevel = 0;

    /**
     * Static, so it is shared by every instance; getTitleTextRes returns it, so it must be set
     * before the title is shown.
     */
    public static int TITLE_RES;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_add_page;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        // The root view can be null before creation or after destruction; returning early leaves
        // every field unbound.
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        mUsernameItem = (RemoteEditLayout) rootView.findViewById(R.id.username_item);
        mNewPwItem = (CommonEditPasswordItem) rootView.findViewById(R.id.new_pw_et);

        mConfirmPwItem = (CommonEditPasswordItem) rootView.findViewById(R.id.confirm_pw_et);

        mAdminOrUserTv = (TextView) rootView.findViewById(R.id.set_admin_user_tv);

        mUsernameItem.setRightImageView(R.drawable.uesr_black);
        // The 31 here matches the upper username length checked in saveData.
        mUsernameItem.setData("", "", Utility.getResString(R.string.common_username_placeholder),
                false, false, 31, InputType.TYPE_CLASS_TEXT);
        mUsernameItem.setIsGravityLeft(true);

        // The hint's minimum of 6 matches the password length check in saveData.
        mNewPwItem.init(31, String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), 6));

        // Editing the new password clears any stale mismatch error on the confirmation field.
        mNewPwItem.setOnTextChangedListener(new CommonEditPasswordItem.OnTextChangedListener() {
            @Override
            public void onTextChanged(Editable s) {
                // Hide confirm_pw_tv's error
                mConfirmPwItem.hideError();
            }
        });
        mNewPwItem.showPwIcon();

        mConfirmPwItem.init(31, Utility.getResString(R.string.remote_config_password_page_confirm_password_tip));
        // The confirmation field only reports a mismatch, never a length error.
        mConfirmPwItem.disableLengthErrorTip();
        mConfirmPwItem.showPwIcon();

        // The first listener handles the back button; the second runs validation and saving.
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddUserFragment.this.onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        if (userLevel == 1){
            mAdminOrUserTv.setText(R.string.user_manage_set_administrator_message);
        }else {
            mAdminOrUserTv.setText(R.string.user_manage_set_user_message);
        }
    }

    public void setOnReLoadDataListener(OnReLoadDataListener onReLoadListener) {
        this.mOnReLoadDataListener = onReLoadListener;
    }

    @Override
    public boolean onBackPressed(){
        return super.onBackPressed();
    }

    private String getUsername() {
        return mUsernameItem.getContent();
    }

    @Override
    protected int getTitleTextRes() {
        return TITLE_RES;
    }

    @Override
    protected void callGetDataOnEnterPage() {
         // refreshDataAndItems is empty, so entering the page loads nothing from the device.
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
        // Clear any callback instance from callback function OUT side call back view
        UIHandler.getInstance().removeCallback(getDevice(), mCallback);
    }

    /**
     * Read fresh on every call from the global manager, so it reflects whichever device is current
     * at that moment.
     */
    private Device getDevice() {
        return GlobalAppManager.getInstance().getCurrentGlDevice();
    }

    private void saveData() {
        hideSoftInput();
        final Device device = getDevice();

        if (device == null) {
            Log.e(getClass().getName(), "(modifyPassword) --- device is null");
            return;
        }
        final String username = mUsernameItem.getContent();
        final String newPassword = mNewPwItem.getContent();
        String confirmPassword = mConfirmPwItem.getContent();
        // Must finish this first because inside this function will change mConfirmPwItem's UI
        boolean isPasswordMatch = checkPasswordMatch();

        // A mismatch returns before the username checks, so username errors appear only once the
        // passwords agree.
        if (!isPasswordMatch) {
            return;
        }
        if (TextUtils.isEmpty(username)) {
            mUsernameItem.showError(R.string.common_view_string_cannot_be_blank);
            return;
        } else if (username.length() > 31){
            return;
        }else {
            // For example, the name "ab" has length 2 and is rejected with the minimum-3 message.
            if (username.length() < 3){
                mUsernameItem.showError(String.format(Utility.getResString(R.string.
                        common_view_string_length_minimum_limit), 3));
                return;
            }
        }
        // The duplicate check is an exact, case-sensitive match against the device's cached user
        // list; a null list aborts with only a log entry.
        ArrayList<BCUser> bcUserList = device.getUserList();
        if (bcUserList == null) {
            Log.e(getClass().getName(), "(saveData) --- userList is null");
            return;
        } else {
            for (BCUser bcUser : bcUserList) {
                if (bcUser.getUserName() != null && bcUser.getUserName().equals(username)) {
                    mUsernameItem.showError(R.string.common_username_exist);
                    return;
                }
            }
        }
        // Two empty passwords pass checkPasswordMatch but are stopped here; "abc12" (length 5) is
        // also rejected.
        if (newPassword.length() < 6) {
            mNewPwItem.showError(Utility.getResString(R.string.device_password_dialog_err_at_least_6));
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            mConfirmPwItem.showError(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
            return;
        }

        // The previous callback is unregistered before a new one is created, so only the latest
        // request's result reaches this page.
        setNavProgress(true);
        if (mCallback != null) {
            UIHandler.getInstance().removeCallback(mSelGlobalDevice, mCallback);
        }
        // On success the progress stops and the page closes first, then the reload listener lets
        // the previous page refresh its list.
        mCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int rep) {
                setNavProgress(false);
                backToLastFragment();
                if (mOnReLoadDataListener != null) {
                    mOnReLoadDataListener.onReload();
                }
            }

            @Override
            public void failCallback(Object callbackObj, int rep) {
                Log.d(getClass().getName(), "fortest (failCallback) --- " + rep);
                onModifyFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int rep) {
                Log.d(getClass().getName(), "fortest (timeoutCallback) --- " + rep);
                onModifyFailed();
            }
        };
        // sendCommand sends the local username and password values checked above.
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // The user list is read again inside the command; if it is null, -1 is returned
                // and no config is sent.
                ArrayList<BCUser> bcUserList = device.getUserList();
                if (bcUserList == null) {
                    Log.e(getClass().getName(), "(sendCommand) --- userList is null");
                    return -1;
                } else {
                        //add user
                        String userNameList[] = new String[1];
                        String pwList[]= new String[1];
                        int operationType[] = new int[1];
                        int userLevelList[] = new int[1];
                        userNameList[0] = username;
                        pwList[0] = newPassword;
                        // Each array holds a single entry: the validated name and password,
                        // operation code 1, and the level from setUserLevel.
                        operationType[0] = 1;
                        userLevelList[0] = userLevel;
                        return device.setUserCfgJni(userNameList, pwList, operationType, userLevelList);
                    }
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errState, int rep) {
                Log.d(getClass().getName(), "fortest (onFail) --- rep = " + rep);
                onModifyFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mCallback);
    }

    private String getPassword() {
        return mNewPwItem.getContent();
    }

    /**
     * The progress stops on the calling thread, while the toast is posted through runOnUiThread so
     * it shows on the main thread.
     */
    private void onModifyFailed() {
        setNavProgress(false);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(getContext(), R.string.common_setting_info_failed);
            }
        });
    }

    /**
     * The owner implements this to reload its user list after an account is added.
     */
    interface OnReLoadDataListener {
        void onReload();
    }

    /**
     * Check the new password and confirmation are the same
     *
     * @return true if same
     */
    private boolean checkPasswordMatch() {
        boolean isSame = false;

        // Check new password
        String newPw = mNewPwItem.getContent();
        String confirmPw = mConfirmPwItem.getContent();

        // Uses exact string equality and updates the confirmation field's error as a side effect.
        if (!newPw.equals(confirmPw)) {
            mConfirmPwItem.showError(Utility.getResString(R.string.remote_config_modify_password_page_password_same_error));
        } else {
            mConfirmPwItem.hideError();
            isSame = true;
        }

        return isSame;
    }
}

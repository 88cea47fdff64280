/*
 * Shows one account chosen from a user list, offering deletion and a password change that opens
 * UserModifyFragment for the same user. setSelUser must be called before the view is created,
 * because init reads the selected user's name without a null check. Deleting first asks for
 * confirmation. It then posts a user-config command with a single entry holding operation code 2
 * and the selected user's name, password and priority. On success the delete listener is notified
 * and the page returns; failure or timeout shows a toast. The pending callback is unregistered
 * when the page becomes invisible.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;

/**
 * Modify other user by admin
 *
 */

public class AdminModifyOtherUserFragment extends BCFragment {

    private BCNavigationBar mNavigationBar;
    private TextView mUserNameTv;
    private View mDeleteButton;
    private TextView mChangePasswordButton;
    /**
     * Created on first use and then reused for every later delete request.
     */
    private AlertDialog mDeleteDialog;
    private BCUser mSelUser;
    private DeleteSuccessListener mDeleteSuccessDelegate;
    /**
     * The callback for the most recent delete request, replaced on each new request.
     */
    private ICallbackDelegate mCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_admin_modify_other_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // init must run before initListener, because the listeners attach to the views that init
        // binds.
        init(view);
        initListener();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminModifyOtherUserFragment.this.onBackPressed();
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        mChangePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is created on each tap and given the same selected user.
                UserModifyFragment userModifyFragment = new UserModifyFragment();
                userModifyFragment.setSelUser(mSelUser);
                AdminModifyOtherUserFragment.this.goToSubFragment(userModifyFragment);
            }
        });
    }

    private void showDeleteDialog() {
        if (mDeleteDialog == null) {
            mDeleteDialog = new BCDialogBuilder(getContext())
                    .setMessage(R.string.remote_config_user_manager_page_delete_user_dialog_msg)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteUser();
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, null)
                    .create();
        }

        mDeleteDialog.show();
    }

    private void deleteUser() {
        mNavigationBar.showProgress();

        // The progress bar is already showing at this point; this guard stops before any command
        // is sent.
        if (mSelUser == null || mSelUser.getUserName() == null) {
            Log.e(getClass().getName(), "(saveData) --- is null");
            return;
        }

        final Device device = getGlobalSelDevice();

        if (device == null) {
            Log.e(getClass().getName(), "(modifyPassword) --- device is null");
            return;
        }

        // Unregistering the old callback means an earlier delete's result no longer reaches this
        // page.
        if (mCallback != null) {
            UIHandler.getInstance().removeCallback(device, mCallback);
        }
        // On success the progress stops, the listener is notified, and only then does the page go
        // back.
        mCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int rep) {
                mNavigationBar.stopProgress();
                if (mDeleteSuccessDelegate != null) {
                    mDeleteSuccessDelegate.onDeleteSuccess();
                }
                backToLastFragment();
            }

            @Override
            public void failCallback(Object callbackObj, int rep) {
                Log.d(getClass().getName(), "fortest (failCallback) --- " + rep);
                onDeleteFailed();
            }

            @Override
            public void timeoutCallback(Object callbackObj, int rep) {
                Log.d(getClass().getName(), "fortest (timeoutCallback) --- " + rep);
                onDeleteFailed();
            }
        };
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                ArrayList<BCUser> bcUserList = device.getUserList();
                if (bcUserList == null) {
                    Log.e(getClass().getName(), "(sendCommand) --- userList is null");
                    return -1;
                } else {
                    //delete user
                    String userNameList[] = new String[1];
                    String pwList[]= new String[1];
                    int operationType[] = new int[1];
                    int userLevelList[] = new int[1];
                    // indexOf relies on BCUser equality. If the user is missing, it returns -1, no
                    // index matches, and the arrays keep their defaults: null name and password, 0
                    // level and operation. For the list [admin, guest] with guest selected,
                    // selIndex is 1, and index 1's name, password and priority are copied.
                    int selIndex = bcUserList.indexOf(mSelUser);
                    for (int i = 0; i < bcUserList.size(); i++) {
                        if (selIndex == i) {
                            userNameList[0] = bcUserList.get(i).getUserName();
                            pwList[0] = bcUserList.get(i).getPassword();
                            userLevelList[0] = bcUserList.get(i).getPriority();
                            operationType[0] = 2;
                        }
                    }
                    return device.setUserCfgJni(userNameList, pwList, operationType, userLevelList);
                }
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errState, int rep) {
                Log.d(getClass().getName(), "fortest (onFail) --- rep = " + rep);
                onDeleteFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mCallback);
    }

    /**
     * Stops the progress and shows a generic failure toast for fail, timeout and posting failure
     * alike.
     */
    private void onDeleteFailed() {
        mNavigationBar.stopProgress();
        BCToast.showToast(getContext(), R.string.common_setting_info_failed);
    }

    private void init(View view) {
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.admin_modify_other_navigation_bar);
        mUserNameTv = (TextView) view.findViewById(R.id.account_modify_user_name_tv);
        mDeleteButton = view.findViewById(R.id.account_modify_delete_button);
        mChangePasswordButton = (TextView) view.findViewById(R.id.account_modify_change_password_bututon);

        mNavigationBar.hideSaveButton();
        mNavigationBar.setTitle(mSelUser.getUserName());
        // Delete is hidden for the "admin" account, for the account the app is logged in with, and
        // on devices that do not support adding or deleting users. For example, with login "admin"
        // and selected user "guest" on a supporting device, the button is visible.
        mDeleteButton.setVisibility(("admin".equals(mSelUser.getUserName()) ||
                getGlobalSelDevice().getUserName().equals(mSelUser.getUserName())
                || !getGlobalSelDevice().isSupportUserAddDel()) ? View.GONE : View.VISIBLE);
        mUserNameTv.setText(mSelUser.getUserName());
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Unregisters the callback so a late response does not update a page that is no longer
        // shown.
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mCallback);
    }

    @Override
    public boolean onBackPressed() {
        // Goes back explicitly and then also runs the base back handling.
        backToLastFragment();
        return super.onBackPressed();
    }

    public void setSelUser(BCUser bcUser) {
        mSelUser = bcUser;
    }

    /**
     * Stores the listener that runs after a delete succeeds, before the page closes.
     */
    public void setOnPwModifySuccessListener(DeleteSuccessListener deleteSuccessDelegate) {
        mDeleteSuccessDelegate = deleteSuccessDelegate;
    }

    interface DeleteSuccessListener {
        void onDeleteSuccess();
    }
}

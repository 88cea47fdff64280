/*
 * Renames the selected device and saves the new name on the device itself. When the page opens,
 * the device's current name fills the edit field and is also copied into mTempDeviceName, and
 * every edit updates that copy. Saving validates the trimmed name, then setNotIPCDeviceName queues
 * work through mSelGlobalDevice.post to open the device and send the name. A reused
 * BaseSaveCallback is registered with UIHandler for E_BC_CMD_SET_DEVICE_NAME, and on success it
 * stores the name locally and in the database. backToLastFragment compares mTempDeviceName with
 * the device's name to decide whether to ask about unsaved changes.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

public class DeviceNameChangeFragment extends BaseRemoteLoadFragment {

    private RemoteEditLayout mNameEditText;
    /**
     * Working copy of the name. It starts equal to the device name, follows every edit, and holds
     * the trimmed value once a save starts, so the posted runnable and the success callback both
     * send and store the same string.
     */
    private String mTempDeviceName;

    private BaseSaveCallback mSaveCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.device_name_edit_layout;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.device_edit_name_page_title;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        mNameEditText = rootView.findViewById(R.id.edit_device_name_text);
        mNameEditText.setIsCanShowTipsButton(true, Utility.getResString(R.string.edit_rule_1));
        mNameEditText.setBottomLineRightMargin();

        showSaveButton();
        reportEvent("RemoteConfig    ", "enterEditDeviceNamePage");

        // Puts the bar in edit mode, with the left and right text buttons that setListener wires
        // to back and save.
        mBCNavigationBar.showEditPageBarMode();
    }

    @Override
    protected  void callGetDataOnEnterPage() {
        // Because the copy starts equal to the device name, backToLastFragment sees no edit until
        // the content-changed listener fires.
        mTempDeviceName = mSelGlobalDevice.getDeviceName();

        mNameEditText.setData("",
                mTempDeviceName, Utility.getResString(R.string.common_view_name_placeholder),
                false, false,
                31, 1);
        mNameEditText.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void setListener() {
        super.setListener();
        // Every content change overwrites mTempDeviceName. This is what makes backToLastFragment
        // offer the save dialog.
        mNameEditText.setOnContentChanged(new RemoteEditLayout.OnContentChanged() {
            @Override
            public void onContentChanged(String content) {
                mTempDeviceName = content;
            }
        });
        //back onclick
        mBCNavigationBar.getLeftTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        });

        // The bar's right button saves with the exit flag set to true, while
        // onTitleRightButtonClick passes false.
        mBCNavigationBar.getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData(true);
            }
        });
    }

    @Override
    protected void onTitleRightButtonClick() {
        saveData(false);
    }

    /**
     * Asks whether to save when the name was edited, otherwise goes back directly.
     */
    @Override
    public void backToLastFragment(){
        // After a successful save, both names hold mTempDeviceName, so this is false and the page
        // leaves without a dialog. An unsaved change such as "Cam" becoming "Cam " still counts as
        // an edit.
        boolean isEdited = !mSelGlobalDevice.getDeviceName().equals(mTempDeviceName);
        if (isEdited) {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setTitle(getTitleTextRes())
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choosing yes does not leave the page here. Leaving happens
                                    // only through the success callback's backToLastFragment.
                                    saveData(true);
                                }
                            })
                    .setNegativeButton(R.string.common_dialog_no_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hideSoftInput();
                                    // Calls the superclass version so the edit check is not run
                                    // again.
                                    DeviceNameChangeFragment.super.backToLastFragment();
                                }
                            })
                    .create();
            mSafeInfoDialog.show();
        } else {
            hideSoftInput();
            super.backToLastFragment();
        }
    }

    /**
     * Validates the entered name and sends it to the device.
     * @param isExitAfterSuccess whether the save callback should exit after success
     */
    private void saveData(boolean isExitAfterSuccess) {
        // A null device only logs. No progress is shown and nothing is sent.
        if (mSelGlobalDevice == null) {
            Log.e(this.getClass().getName(), "(setRecordData) --- mSelGlobalDevice is null");
        } else if (!mSelGlobalDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
        } else {
                String tempName = mNameEditText.getContent();
                // Surrounding spaces are dropped, so "  Garage  " becomes "Garage", and "   "
                // becomes empty and is rejected below before any progress is shown.
                tempName = tempName.trim();

                if (TextUtils.isEmpty(tempName)) {
                    Utility.showToast(R.string.device_edit_page_device_name_is_null);
                    return;
                }

                mBCNavigationBar.showProgress();

                mTempDeviceName = tempName;

                setNotIPCDeviceName(isExitAfterSuccess);
        }
    }

    private void setNotIPCDeviceName(final boolean isExitAfterSuccess) {
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                //open device
                boolean isOpenSuccess = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);

                if (!isOpenSuccess) {
                    showSetFailedUi();
                } else {
                    // A nonzero return shows the failure UI right away. A zero return means the
                    // result arrives later through the UIHandler callback registered below.
                    int ret = mSelGlobalDevice.setGeneralConfigDeviceNameJni(mTempDeviceName);
                    if (ret != 0) {
                        showSetFailedUi();
                    } else {
                        // The callback is built once and reused, so removeCallbacksOnDestroy
                        // removes the same instance that was registered.
                        if (mSaveCallback == null) {
                            mSaveCallback = new BaseSaveCallback() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // Updates both the global device and mEditDevice, then
                                    // persists the global device, so later pages and later
                                    // launches see the new name.
                                    mSelGlobalDevice.setDeviceName(mTempDeviceName);
                                    mEditDevice.setDeviceName(mTempDeviceName);
                                    GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                    mBCNavigationBar.stopProgress();
                                    // The names now match, so this goes straight back to the
                                    // previous page.
                                    backToLastFragment();
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    showSetFailedUi();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    showSetFailedUi();
                                }
                            };
                        }

                        mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                        UIHandler.getInstance().addCallback(
                                BC_CMD_E.E_BC_CMD_SET_DEVICE_NAME, mSelGlobalDevice, mSaveCallback);
                    }
                }
            }
        });
    }

    private void showSetFailedUi() {
        // Stops the bar's progress and shows a toast. The page stays open with the typed text, so
        // the user can try again.
        mBCNavigationBar.stopProgress();

        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSaveCallback);
    }
}

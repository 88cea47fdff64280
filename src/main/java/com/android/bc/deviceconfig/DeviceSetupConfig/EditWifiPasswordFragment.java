/*
 * Edits a device's Wi-Fi settings: the SSID and password, or only the password when EDIT_PW_ONLY
 * is set. setData must supply the device, the settings object and the next-page action before the
 * views are set up. On Save, a waiting dialog is shown, and the device's own thread opens the
 * device. It then either tests the entered settings and saves them on success, or saves them
 * directly, depending on the isNeedWifiTest flag. Results come back through ICallbackDelegate
 * objects registered with UIHandler. A callback does anything only while the waiting dialog is
 * still showing, so dismissing that dialog, as onSaveAndSkip does, makes any late result be
 * ignored.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.CommonEditText;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class EditWifiPasswordFragment extends TempBaseLoadingFragment {
    /**
     * Boolean argument key: when true, the SSID field is hidden and only the password is edited.
     */
    public static final String EDIT_PW_ONLY = "EDIT_PW_ONLY";
    private WaitingWifiConfigDialog mWaitingWifiConfigDialog;
    private AlertDialog mWifiConfigFailedDialog;

    private CommonEditText mPwEdit;
    private CommonEditText mSSidEdit;

    /**
     * The object passed to setData; onSaveClick writes the typed SSID and password into it in
     * place.
     */
    private BCWifiInfo mWifiUiData;
    private Device mDevice;
    private View.OnClickListener mSaveAndSkipListener;
    private Runnable mGoNextPageRunnable;
    private boolean mIsEditPwOnly;
    private TextView mTip;
    private boolean mIsNeedWifiTest;

    @Override
    protected int getTitleTextRes() {
        return 0;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_edit_wifi_pw_page;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        mPwEdit = (CommonEditText) getView().findViewById(R.id.password_edit);
        mSSidEdit = (CommonEditText) getView().findViewById(R.id.ssid_edit);
        mTip = (TextView) getView().findViewById(R.id.enter_tip);

        mPwEdit.hideLeftImage();
        mPwEdit.setPasswordEyeRes();

        mSSidEdit.hideLeftImage();

        // Reads mDevice, so setData must already have run before the views are found.
        if (mDevice.isSupportQRCode()) {
            // ssid max len 31, password max len 64
            mSSidEdit.addTextChangedListener(31, 7);
            mPwEdit.addTextChangedListener(64, 7);
        } else {
            mSSidEdit.addTextChangedListener(127, 7);
            mPwEdit.addTextChangedListener(127, 7);
        }

        mSSidEdit.setHint(R.string.common_view_wifi_placeholder);
        mPwEdit.setHint(R.string.enter_wifi_pw_hint);
        mPwEdit.setIsCanShowTipsButton(true, "1."+ Utility.getResString(R.string.edit_rule_2));
        mBCNavigationBar.showConfirmTv(Utility.getResString(R.string.common_dialog_save_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
        mBCNavigationBar.showLeftTv(Utility.getResString(R.string.common_dialog_cancel_button), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            // Missing arguments throw; the empty catch leaves mIsEditPwOnly false, meaning both
            // fields are shown.
            mIsEditPwOnly = getArguments().getBoolean(EDIT_PW_ONLY, false);
        } catch (Exception e) {

        }
        if (mIsEditPwOnly) {
            mBCNavigationBar.setTitle(R.string.device_init_setup_wizard_wifi_settings_input_password);
        } else {
            mBCNavigationBar.setTitle(R.string.common_view_manual_input);
        }

        // In password-only mode the SSID field is hidden; otherwise the tip naming the SSID is
        // hidden.
        if (mIsEditPwOnly) {
            mSSidEdit.setVisibility(View.GONE);
        } else {
            mTip.setVisibility(View.GONE);
        }

    }

    private void onSaveClick() {
        if (null == mWifiUiData || null == mDevice) {
            Log.e(EditWifiPasswordFragment.this.getClass().getName(), "(callGetDataOnEnterPage) --- null == mWifiUiData || null == mDevice");
            return;
        }

        // Saving is refused without admin rights, before anything is changed in mWifiUiData.
        if (!mDevice.getHasAdminPermission()) {
            showFailed(R.string.common_no_admin_permission_message);
            return;
        }

        if (null == mWifiUiData) {
            Log.e(EditWifiPasswordFragment.this.getClass().getName(), "(onSaveClick) --- " +
                    "mWifiUiData is null");
            return;
        }

        if (!mIsEditPwOnly) {
            // The SSID is trimmed and must not be empty; in password-only mode the SSID already
            // held in mWifiUiData is kept.
            String ssid = mSSidEdit.getText().toString().trim();
            if (TextUtils.isEmpty(ssid)) {
                showFailed(R.string.wifi_config_other_dialog_ssid_empty);
                return;
            }
            mWifiUiData.setSSid(ssid);
        }

        // The password is taken exactly as typed, untrimmed, and may be empty.
        mWifiUiData.setPassword(mPwEdit.getText().toString());

        // The skip listener and the waiting dialog are made once and reused on every save attempt.
        if (null == mSaveAndSkipListener) {
            mSaveAndSkipListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSaveAndSkip();
                }
            };
        }
        if (null == mWaitingWifiConfigDialog) {
            mWaitingWifiConfigDialog = new WaitingWifiConfigDialog(getContext(), mSaveAndSkipListener);
        }

        // From here on, the dialog being shown is the "still waiting" state that isWaitingResult
        // checks.
        mWaitingWifiConfigDialog.show();

        dismissFailedDialog();

        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_WIFI_TEST;

        // Runs on the device's thread, so the blocking openDevice call and the commands sent after
        // it stay off the UI thread.
        mDevice.post(new Runnable() {
            @Override
            public void run() {
                mDevice.openDevice();
                // The user may have skipped or dismissed the waiting dialog while the device was
                // opening; in that case the run is dropped silently.
                if (!isWaitingResult()) {
                    return;
                }
                if (mDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    Log.d(getClass().getName(), "fortest (run) --- openDevice failed ");
                    onWifiTestFailed();
                    return;
                }

                // Without a test, the settings are saved directly.
                if (!mIsNeedWifiTest) {
                    saveWifiConfig();
                    return;
                }

                BCWifiInfo bcWifiInfo = mWifiUiData;

                int ret = mDevice.remoteTestWifiInfoJni(bcWifiInfo.getSSid(), bcWifiInfo.getPassword(), bcWifiInfo.getMode(),
                        bcWifiInfo.getChannelIndex(), bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());

                Log.d(getClass().getName(), "fortest (run) --- ret = " + ret);

                // A failure reported right away means no callback will follow, so the failure is
                // handled here.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onWifiTestFailed();
                    return;
                }

                // Made once and reused. Each handler ignores results for other devices and results
                // that arrive after waiting has ended; only success moves on to saving.
                if (null == mWifiTestCallback) {
                    mWifiTestCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            Log.d(getClass().getName(), "fortest (successCallback) --- mWifiTestCallback");

                            if (callbackObj != mDevice) {
                                return;
                            }

                            if (null == mDevice) {
                                Log.e(getClass().getName(), "(initChannelViews) ---null == glDevice");
                                return;
                            }

                            if (!isWaitingResult()) {
                                return;
                            }

                            saveWifiConfig();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            Log.d(getClass().getName(), "fortest (failCallback) --- mWifiTestCallback");
                            if (callbackObj != mDevice) {
                                return;
                            }

                            if (!isWaitingResult()) {
                                return;
                            }

                            onWifiTestFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            Log.d(getClass().getName(), "fortest (timeoutCallback) --- mWifiTestCallback");
                            if (callbackObj != mDevice) {
                                return;
                            }

                            if (!isWaitingResult()) {
                                return;
                            }

                            onWifiTestFailed();
                        }
                    };
                }

                // The test result arrives through mWifiTestCallback, registered for this device
                // under the Wi-Fi test command.
                UIHandler.getInstance().addCallback(cmd, mDevice, mWifiTestCallback, true, 30);
            }
        });
    }

    private void onWifiTestFailed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Must run on the UI thread because it touches dialogs, while callers run on
                // device or callback threads.
                dismissWaitingDialog();

                // Built once. Its positive button saves anyway and moves to the next page; its
                // negative button only closes it.
                if (null == mWifiConfigFailedDialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setMessage(R.string.common_view_wifi_connection_failed)
                            .setPositiveButton(R.string.device_init_setup_wizard_wifi_settings_save, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Sends the entered settings to the device, then runs goNextPage.
                                    onSaveAndSkip();
                                }
                            })
                            .setNegativeButton(R.string.common_view_close, null);
                    mWifiConfigFailedDialog = builder.create();
                }

                // Stops repeated failures from showing the same dialog twice.
                if (!mWifiConfigFailedDialog.isShowing()) {
                    mWifiConfigFailedDialog.show();
                }
            }
        });
    }

    private void saveWifiConfig() {
        // Opens the device asynchronously and sends the set command only after a successful open;
        // an open error or wrong password counts as a failed save.
        mDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                if (!isWaitingResult()) {
                    return;
                }

                BCWifiInfo bcWifiInfo = mWifiUiData;

                int ret = mDevice.remoteSetWifiInfoJni(bcWifiInfo.getSSid(), bcWifiInfo.getPassword(), bcWifiInfo.getMode(),
                        bcWifiInfo.getChannelIndex(), bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());
                Log.d(getClass().getName(), "fortest (remoteSetWifiInfoJni) --- ret = " + ret);

                // An immediate failure means no callback will follow.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onSaveWifiFailed();
                    return;
                }


                if (null == mSetWifiCallback) {
                    mSetWifiCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            Log.d(getClass().getName(), "fortest (successCallback) --- mSetWifiCallback");

                            if (callbackObj != mDevice) {
                                return;
                            }

                            if (null == mDevice) {
                                Log.e(getClass().getName(), "(initChannelViews) --- null == editDevice || null == glDevice");
                                return;
                            }

                            if (!isWaitingResult()) {
                                return;
                            }

                            // Stores a clone of the entered settings in the device's remote
                            // manager only once the device confirms the set command, then ends the
                            // wait and moves on.
                            BCWifiInfo wifiInfo = (BCWifiInfo) mWifiUiData.clone();
                            mDevice.getDeviceRemoteManager().setWifiInfo(wifiInfo);
                            dismissWaitingDialog();


                            goNextPage();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            Log.d(getClass().getName(), "fortest (successCallback) --- mSetWifiCallback");

                            if (callbackObj != mDevice) {
                                return;
                            }

                            if (!isWaitingResult()) {
                                return;
                            }

                            onSaveWifiFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            Log.d(getClass().getName(), "fortest (successCallback) --- mSetWifiCallback");

                            if (callbackObj != mDevice) {
                                return;
                            }

                            if (!isWaitingResult()) {
                                return;
                            }

                            onSaveWifiFailed();
                        }
                    };
                }

                // The save result arrives through mSetWifiCallback, registered for this device
                // under the set-Wi-Fi command.
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mDevice, mSetWifiCallback, true, 30);
            }

            @Override
            public void onError(int reason) {
                Log.d(getClass().getName(), "fortest (onError) --- mSetWifiCallback");
                if (!isWaitingResult()) {
                    return;
                }

                onSaveWifiFailed();
            }

            @Override
            public void onWrongPassword() {
                Log.d(getClass().getName(), "fortest (onWrongPassword) --- mSetWifiCallback");
                if (!isWaitingResult()) {
                    return;
                }

                onSaveWifiFailed();
            }
        });

    }

    private void onSaveWifiFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View v = getView();
                // The view may already be gone by the time this runs on the UI thread.
                if (null == v) {
                    Log.e(getClass().getName(), "(run) --- view is null");
                    return;
                }

                dismissWaitingDialog();

                // The snackbar's action ends the whole setup by finishing the hosting activity,
                // when there still is one.
                Snackbar.make(v, R.string.common_operate_failed, Snackbar.LENGTH_LONG)
                        .setAction(R.string.device_init_setup_wizard_exit_init, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != getActivity()) {
                                    getActivity().finish();
                                }
                            }
                        })
                        .setActionTextColor(Utility.getResColor(R.color.common_blue_text))
                        .show();
            }
        });
    }

    private void dismissWaitingDialog() {
        if (mWaitingWifiConfigDialog != null && mWaitingWifiConfigDialog.isShowing()) {
            mWaitingWifiConfigDialog.dismiss();
        }
    }

    private void dismissFailedDialog() {
        if (mWifiConfigFailedDialog != null && mWifiConfigFailedDialog.isShowing()) {
            mWifiConfigFailedDialog.dismiss();
        }

    }

    /**
     * True only while the waiting dialog exists and is showing; every async step checks this
     * before acting.
     */
    private boolean isWaitingResult() {
        return (null != mWaitingWifiConfigDialog) && mWaitingWifiConfigDialog.isShowing();
    }

    /**
     * Sends the settings without waiting for a result and moves on at once; dismissing the waiting
     * dialog makes any pending test or save callback ignore its result.
     */
    private void onSaveAndSkip() {
        // 1, two jni call in different threads.
        mDevice.post(new Runnable() {
            @Override
            public void run() {
                mDevice.openDevice();
                // The return code is ignored, and no callback is registered for this call.
                mDevice.remoteSetWifiInfoJni(mWifiUiData.getSSid(), mWifiUiData.getPassword(), mWifiUiData.getMode(),
                        mWifiUiData.getChannelIndex(), mWifiUiData.getAuthmod(), mWifiUiData.getEncryptType());
            }
        });
        // 2. go next page
        dismissWaitingDialog();
        goNextPage();
    }

    private void goNextPage() {
        // Runs the action supplied through setData on mUIHandler.
        mUIHandler.post(mGoNextPageRunnable);
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void callGetDataOnEnterPage() {
        if (null == mWifiUiData) {
            Log.e(EditWifiPasswordFragment.this.getClass().getName(), "(callGetDataOnEnterPage) --- mWifiUiData is null");
            return;
        }

        // Fills the SSID of the settings into the password tip text.
        mTip.setText(String.format(Utility.getResString(R.string.device_init_setup_wizard_wifi_settings_input_password_tip), mWifiUiData.getSSid()));
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Must be called before the fragment's views are created, since findContainerChildViews and
     * the save flow read these fields.
     */
    public void setData(Device device, BCWifiInfo uiWifiInfo, boolean isNeedWifiTest, Runnable goNextPageRunnable) {
        mDevice = device;
        mWifiUiData = uiWifiInfo;
        mIsNeedWifiTest = isNeedWifiTest;
        mGoNextPageRunnable = goNextPageRunnable;
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Unregisters both callbacks so that no result reaches this fragment after it is
        // destroyed.
        UIHandler.getInstance().removeCallback(mDevice, mWifiTestCallback);
        UIHandler.getInstance().removeCallback(mDevice, mSetWifiCallback);
    }

    /**
     * Made lazily during a save and reused on later attempts.
     */
    private ICallbackDelegate mWifiTestCallback, mSetWifiCallback;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }
}

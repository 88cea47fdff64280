/*
 * Runs a remote-configuration page that lets a logged-in account switch the selected device's
 * smart home feature on or off. On entry, callGetDataOnEnterPage either shows a login tip or
 * starts three lookups together: the device's signature login setting, its cloud info, and the
 * account's bound device list. It waits for all three through a MultiTaskStateMonitor before
 * showing the switch. A press on the switch takes one of two chains, chosen by mIsOpenUiState:
 * bind the device to the account and then enable signature login, or disable signature login and
 * then unbind. Each chain ends in updateToggleUi on success or in a toast on failure, and
 * removeCallbacksOnDestroy removes the per-command delegates and cancels pending requests.
 */
package com.android.bc.remoteConfig;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.DeleteDeviceRequest;
import com.android.bc.URLRequest.account.DeviceAuthRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.account.view.VerifyFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudAccountInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartHomeSettingsFragment extends BaseRemoteLoadFragment {
    private BCLoadButton mSwitchTv;
    /**
     * Switch state last shown on screen, written only by updateToggleUi. The click listener reads
     * it to pick the close chain (true) or the open chain (false), and both set commands send its
     * negation as the new device value.
     */
    private boolean mIsOpenUiState;
    private TextView mLoginTv;
    private View mShowLoginLl;

    private View mSwitchLl;
    /**
     * Created on the first load and reset with init() on each later load, so one instance tracks
     * the three start-up lookups of the current load.
     */
    private MultiTaskStateMonitor mMultiTaskMonitor;

    /**
     * Devices bound to the logged-in account, replaced by the account-list lookup on page entry;
     * getIsDeviceBindToAccount searches it by device uid.
     */
    private List<UserDeviceListItemInfo> mAccountDeviceList = new ArrayList<>();
    private BindDeviceListManager mBindDeviceManager;

    /**
     * Request code for the login activity; a result with this code reloads the page whatever its
     * result code is.
     */
    public static final int SMART_HOME_REQUEST_CODE = 101;
    /**
     * Key for the account device list lookup in the monitor's task list, which otherwise holds
     * BC_CMD_E values; it is never sent to the device.
     */
    public static final int GET_ACCOUNT_BIND_DEVICE_CMD = 1010101;
    /**
     * Kept in fields so removeCallbacksOnDestroy can cancel whichever request is still pending.
     */
    private DeviceAuthRequest deviceAuthRequest;
    private DeleteDeviceRequest mUnbindDeviceReq;

    private ICallbackDelegate mGetDeviceCloudStateCallback;

    /**
     * Receives the device's reply to the bind command sent in bindAndOpenSmartHomeToggle. On
     * success the device is marked bound both on the Device object and through
     * updateStateOfBindOnSp, so later getIsDeviceBindToAccount and unbindDeviceAndAccount calls
     * see it, and the open chain continues to openSmartHomeToggle.
     */
    private ICallbackDelegate mBindDeviceCallback = new ICallbackDelegate() {
        @Override
        public void successCallback(Object callbackObj, int ret) {
            // Success is acted on only when the callback object is a Device.
            if (callbackObj instanceof Device) {
                Log.d(getClass().getName(), "fortest (successCallback) ---mBindDeviceCallback ");
                Device device = (Device) callbackObj;
                device.setIsBindToAccountDb(true);//已绑定
                BindDeviceListManager.updateStateOfBindOnSp(device, true);
                onBindSuccess();
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {
            Log.d(getClass().getName(), "fortest (failCallback) ---mBindDeviceCallback ");
            // Failures reported for any object other than the selected device are ignored.
            if (callbackObj == mSelGlobalDevice) {
                onBindFail();
            }
        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {
            Log.d(getClass().getName(), "fortest (timeoutCallback) --- mBindDeviceCallback");
            if (callbackObj == mSelGlobalDevice) {
                onBindFail();
            }
        }
    };

    private ICallbackDelegate mOpenSmartHomeCallback;
    private ICallbackDelegate mGetCfgCallback;
    private ICallbackDelegate mCloseSmartHomeCallback;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.smart_home_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        final View view = getView();
        mLoginTv = view.findViewById(R.id.login_tip);
        mSwitchTv = view.findViewById(R.id.switch_smart_home);
        mShowLoginLl = view.findViewById(R.id.show_login_ll);
        mSwitchLl = view.findViewById(R.id.switch_toggle_ll);

        // Builds the login tip with the action text clickable and blue. Example: a tip "%s to use
        // smart home" and action "Log in" format to "Log in to use smart home", so both spans
        // cover 0 to 6. The formatted tip must contain the action text for indexOf to give a valid
        // start.
        SpannableStringBuilder style = new SpannableStringBuilder();
        String otherTipStr = Utility.getResString(R.string.smart_home_settings_page_login_tip);
        String loginStr = Utility.getResString(R.string.smart_home_settings_page_login_action);
        String totalStr = String.format(otherTipStr, loginStr);
        style.append(totalStr);
        int startIndex = totalStr.indexOf(loginStr);
        int endIndex = startIndex + loginStr.length();

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                onLoginClick();
            }
        };
        style.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mLoginTv.setText(style);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Utility.getResColor(R.color.common_blue_text));
        style.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan receives taps only with LinkMovementMethod set; the text is set again so
        // the colour span added after the first setText is shown.
        mLoginTv.setMovementMethod(LinkMovementMethod.getInstance());
        mLoginTv.setText(style);
    }

    /**
     * The login result comes back through onActivityResult with SMART_HOME_REQUEST_CODE.
     */
    private void onLoginClick() {
        Intent intent = new Intent(getContext(), LoginAccountActivity.class);
        startActivityForResult(intent, SMART_HOME_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SMART_HOME_REQUEST_CODE) {
            // Reloading lets a completed login swap the tip for the switch.
            callGetDataOnEnterPage();
        }
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_smart_home;
    }



    @Override
    protected void setListener() {
        mSwitchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses do nothing until a device is selected. Login and then email verification
                // are checked before any command, and the progress shown here is hidden by
                // whichever success or error handler ends the chain.
                if (mSelGlobalDevice != null) {
                    if (!AccountManager.getInstance().isLogin()) {
                        onLoginClick();
                    } else if (!AccountManager.getInstance().isEmailVerified()) {
                        goToSubFragment(new VerifyFragment());
                    } else {
                        setNavProgress(true);
                        if (mIsOpenUiState) {
                            closeSmartHomeToggleAndUnbind();
                        } else {
                            bindAndOpenSmartHomeToggle();
                        }
                    }
                }
            }
        });
        super.setListener();
    }

    /**
     * Open chain, step one: make sure the device is bound to the account. Otherwise the server is
     * asked for an auth code for this device uid, the code is passed to the device's bind command,
     * and mBindDeviceCallback carries the result on to openSmartHomeToggle.
     */
    private void bindAndOpenSmartHomeToggle() {
        /*如果设备已经绑定到了当前账户，那么这个时候尝试绑定就会报错，所以此时不需要发送绑定的命令，直接打开signature login*/
        if (getIsDeviceBindToAccount()) {
            //已经绑定到了当前账户
            Log.d(getClass().getName(), "fortest (bindAndOpenSmartHomeToggle) --- already bind");
            onBindSuccess();
        } else {
            deviceAuthRequest = new DeviceAuthRequest(mSelGlobalDevice.getDeviceUid(), new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String response) {
                    // Responses that arrive after the fragment is detached are dropped.
                    if (isDetached()) {
                        return;
                    }
                    try {
                        JSONObject result = new JSONObject(response);
                        // A response that is not JSON or lacks "code" throws JSONException and
                        // ends in onBindFail.
                        final String code = result.getString("code");
                        Log.d(getClass().getName(), "fortest (onConfirm) DeviceAuthRequest--- code = " + code);
                        // onFail covers the command not reaching the device; replies from the
                        // device arrive in mBindDeviceCallback.
                        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                            @Override
                            public int sendCommand() {
                                return mSelGlobalDevice.bindAccountJni(code);
                            }

                            @Override
                            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                                onBindFail();
                            }
                        }, BC_CMD_E.E_BC_CMD_BIND_CLOUD, mBindDeviceCallback, 30);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onBindFail();
                    }

                }

                @Override
                public void onReject(int code, String msg) {
                    Log.d(getClass().getName(), "fortest (onReject) --- DeviceAuthRequest = code" + code);
                    onBindFail();
                }
            });
            deviceAuthRequest.sendRequestAsync();
        }

    }

    /**
     * Both bind outcomes lead into the open chain: success enables signature login, failure shows
     * the open-failed toast.
     */
    private void onBindSuccess() {
        openSmartHomeToggle();
    }

    private void onBindFail() {
        onOpenError();
    }

    /**
     * 如果设备已经和当前账户进行了绑定,则需要进行解绑操作
     */
    private void unbindDeviceAndAccount() {
        // A device not flagged as bound needs no server request and is treated as unbound at once,
        // so the close chain still finishes with the switch shown closed.
        if (mSelGlobalDevice.getIsBindToAccountDb() == false) {
            onUnbindSuccess();
            return;
        }
        mUnbindDeviceReq = new DeleteDeviceRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String response) {
                if (isDetached()) {
                    return;
                }
                // On confirm the bind state is cleared in three places: the cloud info's isBinded
                // (creating a CloudAccountInfo when none exists), the device flag, and
                // updateStateOfBindOnSp.
                if (mSelGlobalDevice != null) {
                    if (mSelGlobalDevice.getCloudAccountInfo() != null) {
                        mSelGlobalDevice.getCloudAccountInfo().isBinded = false;
                    } else {
                        CloudAccountInfo cloudAccountInfo = new CloudAccountInfo();
                        cloudAccountInfo.isBinded = false;
                        mSelGlobalDevice.setCloudAccountInfo(cloudAccountInfo);
                    }

                }
                mSelGlobalDevice.setIsBindToAccountDb(false);
                BindDeviceListManager.updateStateOfBindOnSp(mSelGlobalDevice, false);
                Log.d(getClass().getName(), "fortest (onConfirm)DeleteDeviceRequest --- ");
                onUnbindSuccess();

            }

            @Override
            public void onReject(int code, String msg) {
                Log.d(getClass().getName(), "fortest (onReject) --- DeleteDeviceRequest msg = " + msg + code);
                // A rejection after detach shows no toast.
                if (!isDetached()) {
                    onUnbindFailed();
                }
            }
        }, mSelGlobalDevice.getDeviceUid());
        mUnbindDeviceReq.sendRequestAsync();
    }

    /**
     * Last step of the close chain: progress off and the switch shown closed.
     */
    private void onUnbindSuccess() {
        setNavProgress(false);
        updateToggleUi(false);
    }

    private void onUnbindFailed() {
        onCloseError();
    }

    /**
     * Open chain, step two: enable signature login. If the device already reports smart home open,
     * the chain finishes without a command. Otherwise openDeviceAndRefreshUIBeforeSet must return
     * true inside the device's posted runnable for the command to be sent.
     */
    private void openSmartHomeToggle() {
        if (mSelGlobalDevice == null) {
            Log.e(getClass().getName(), "(openSmartHomeToggle) --- mSelGlobalDevice is null");
            return;
        }
        Log.d(getClass().getName(), "fortest (openSmartHomeToggle) --- mIsOpenUiState = " + mIsOpenUiState);
        if (mSelGlobalDevice.getIsSmartHomeOpen()) {
            onOpenOperationFinishWithSuccess();
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean isOpen = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);
                if (isOpen) {
                    // Sends true here, since the open chain starts only when mIsOpenUiState is
                    // false.
                    int ret = mSelGlobalDevice.setSignatureLoginCfgJni(!mIsOpenUiState);
                    // A return code meaning no callback will come is reported as an error now;
                    // otherwise the reply arrives through the delegate registered for
                    // SET_SIGNATURE_LOGIN_CFG on this device.
                    boolean isFailedNoCallback = BC_RSP_CODE.isFailedNoCallback(ret);
                    if (isFailedNoCallback) {
                        onOpenError();
                    } else {
                        // The delegate is built once and reused on later presses.
                        if (mOpenSmartHomeCallback == null) {
                            mOpenSmartHomeCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- mOpenSmartHomeCallback");
                                    onOpenOperationFinishWithSuccess();
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (failCallback) --- mOpenSmartHomeCallback ret = " + ret);
                                    onOpenError();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (timeoutCallback) --- mOpenSmartHomeCallback");
                                    onOpenError();
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, mSelGlobalDevice, mOpenSmartHomeCallback);
                    }
                }

            }
        });
    }

    /**
     * Close chain, step one: disable signature login before unbinding, so the unbind request goes
     * out only after the device confirms. A device already reporting it closed skips straight to
     * unbinding.
     */
    private void closeSmartHomeToggleAndUnbind() {
        if (mSelGlobalDevice == null) {
            Log.e(getClass().getName(), "(openSmartHomeToggle) --- mSelGlobalDevice is null");
            return;
        }
        Log.d(getClass().getName(), "fortest (openSmartHomeToggle) --- mIsOpenUiState = " + mIsOpenUiState);
        if (mSelGlobalDevice.getIsSmartHomeOpen() == false) {
            onCloseToggleSuccess();
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean isOpen = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);
                if (isOpen) {
                    // Sends false, since the close chain runs only when mIsOpenUiState is true.
                    int ret = mSelGlobalDevice.setSignatureLoginCfgJni(!mIsOpenUiState);
                    boolean isFailedNoCallback = BC_RSP_CODE.isFailedNoCallback(ret);
                    if (isFailedNoCallback) {
                        onCloseError();
                    } else {
                        if (mCloseSmartHomeCallback == null) {
                            mCloseSmartHomeCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- mCloseSmartHomeCallback");
                                    onCloseToggleSuccess();
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (failCallback) --- mCloseSmartHomeCallback");
                                    onCloseError();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (timeoutCallback) --- mCloseSmartHomeCallback");
                                    onCloseError();
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, mSelGlobalDevice, mCloseSmartHomeCallback);
                    }
                }

            }
        });
    }

    /**
     * Close chain, step two: a disabled toggle leads to unbinding the device from the account.
     */
    private void onCloseToggleSuccess() {
        unbindDeviceAndAccount();
    }

    /**
     * End of the open chain: progress off and the switch shown open.
     */
    private void onOpenOperationFinishWithSuccess() {
        setNavProgress(false);
        updateToggleUi(true);

    }

    /**
     * The button names the next action: the "stop" string while open, the "start" string while
     * closed.
     */
    private void updateToggleUi(boolean isSmartHomeOpen) {
        if (mSelGlobalDevice == null) {
            Log.e(getClass().getName(), "(updateToggleUi) --- mSelGlobalDevice is null");
            return;
        }
        mIsOpenUiState = isSmartHomeOpen;
        mSwitchTv.setText(mIsOpenUiState ? R.string.smart_home_settings_page_stop_smart_home : R.string.smart_home_settings_page_start_smart_home);
    }

    /**
     * Posted to the UI thread so it can be called from the device's posted runnables and from
     * request and command callbacks.
     */
    private void onOpenError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNavProgress(false);
                Utility.showToast(R.string.smart_home_settings_page_start_smart_home_failed);
            }
        });

    }

    private void onCloseError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setNavProgress(false);
                Utility.showToast(R.string.smart_home_settings_page_stop_smart_home_failed);
            }
        });
    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Removes the four delegates added for the selected device and cancels pending HTTP
        // requests, so late replies do not reach a destroyed page.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mOpenSmartHomeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetCfgCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetDeviceCloudStateCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mCloseSmartHomeCallback);
        if (deviceAuthRequest != null) {
            deviceAuthRequest.cancelTask();
        }
        if (mUnbindDeviceReq != null) {
            mUnbindDeviceReq.cancelTask();
        }
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Not logged in: show the tip, set the same load mode the successful load sets, and skip
        // all lookups.
        boolean isLogin = AccountManager.getInstance().isLogin();
        if (!isLogin) {
            updateLoginStateUi(false);
            setLoadMode(1);
            return;
        }
        setLoadMode(0);
        // Lookups run in the device's posted runnable; failure to open the device gives the error
        // load mode.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = mSelGlobalDevice.openDevice();
                if (!isSuccess) {
                    onGetError();
                } else {
                    /*需要远程配置同时开启三个检测过程：toggel的值，是否绑定到当前账号，是否绑定到了云服务器*/
                    if (mMultiTaskMonitor != null) {
                        mMultiTaskMonitor.init();
                    } else {
                        mMultiTaskMonitor = new MultiTaskStateMonitor();
                    }
                    List<Integer> cmdList = new ArrayList<>();
                    cmdList.add(BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG.getValue());
                    cmdList.add(BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                    cmdList.add(GET_ACCOUNT_BIND_DEVICE_CMD);
                    // The listener is set before any lookup starts, so failures reported
                    // synchronously below are counted. All three lookups must succeed. The switch
                    // shows open only when the device is bound to the account and reports smart
                    // home open. Example: device open but absent from the account list, shown
                    // closed, so a press runs the open chain and binds it.
                    mMultiTaskMonitor.setMonitorMulTasks(cmdList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                        @Override
                        public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                            if (isAllSuccess) {
                                setLoadMode(1);
                                updateLoginStateUi(true);
                                /*只有设备绑定到了当前用户，同时smartLogin isOpen= ture的情况下才应该显示打开的状态*/
                                updateToggleUi(!getIsDeviceBindToAccount() ? false : mSelGlobalDevice.getIsSmartHomeOpen());
                            } else {
                                onGetError();
                            }
                        }
                    });
                    // Each lookup whose return code means no callback will come is marked failed
                    // at once; otherwise its delegate reports success, failure or timeout to the
                    // monitor.
                    int ret = mSelGlobalDevice.getSignatureLoginCfgJni();
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        mMultiTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG.getValue());
                    } else {
                        if (mGetCfgCallback == null) {
                            mGetCfgCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- mGetCfgCallback " + mSelGlobalDevice.getIsSmartHomeOpen());
                                    mMultiTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG.getValue());
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    mMultiTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG.getValue());
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    mMultiTaskMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG.getValue());
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_SIGNATURE_LOGIN_CFG, mSelGlobalDevice, mGetCfgCallback);
                    }

                    //获取设备绑定的云账号信息接口
                    int cloudAccountJniRet = mSelGlobalDevice.getCloudAccountJni();
                    if (BC_RSP_CODE.isFailedNoCallback(cloudAccountJniRet)) {
                        mMultiTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                    } else {
                        if (mGetDeviceCloudStateCallback == null) {
                            mGetDeviceCloudStateCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    mMultiTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    mMultiTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    mMultiTaskMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO.getValue());
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_CLOUD_INFO, mSelGlobalDevice, mGetDeviceCloudStateCallback);
                    }

                    if (mBindDeviceManager == null) {
                        mBindDeviceManager = new BindDeviceListManager();
                    }
                    // A null list keeps the previous mAccountDeviceList but still counts as
                    // success.
                    mBindDeviceManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {//获取当前账号下的设备列表
                        @Override
                        public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                            if (userDeviceList == null) {
                                Log.e(getClass().getName(), "(onSuccess) --- userDeviceList is null");
                            } else {
                                mAccountDeviceList = userDeviceList;
                            }
                            mMultiTaskMonitor.taskSucceeded(GET_ACCOUNT_BIND_DEVICE_CMD);
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            mMultiTaskMonitor.taskFailed(GET_ACCOUNT_BIND_DEVICE_CMD);
                        }
                    });
                }
            }
        });
    }

    /**
     * Bound means both the uid is found in mAccountDeviceList and the device's own flag is set.
     * Example: uid in the list but flag false returns false, so the open chain sends a fresh auth
     * and bind request. A null list gives false.
     */
    private boolean getIsDeviceBindToAccount() {
        boolean isDeviceBindToCloudAccount = false;
        if (mAccountDeviceList != null) {
            for (UserDeviceListItemInfo userDeviceListItemInfo : mAccountDeviceList) {
                if (mSelGlobalDevice.getDeviceUid().equals(userDeviceListItemInfo.uid)) {
                    isDeviceBindToCloudAccount = true;
                    break;
                }
            }
            Log.d(getClass().getName(), "fortest (getIsDeviceBindToAccount) --- mSelGlobalDevice.getIsBindToAccountDb() = " + mSelGlobalDevice.getIsBindToAccountDb());
            Log.d(getClass().getName(), "fortest (getIsDeviceBindToAccount) --- isDeviceBindToCloudAccount = " + isDeviceBindToCloudAccount);
            return isDeviceBindToCloudAccount && mSelGlobalDevice.getIsBindToAccountDb();
        } else {
            Log.e(getClass().getName(), "(getIsDeviceBindToAccount) --- mAccountDeviceList  is null");
            return false;
        }
    }

    /**
     * Shows exactly one of the switch row and the login tip.
     */
    private void updateLoginStateUi(boolean isLogin) {
        mSwitchLl.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        mShowLoginLl.setVisibility(isLogin ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets load mode -1 on the UI thread, since callers run inside the device's posted runnable or
     * the monitor's listener.
     */
    private void onGetError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadMode(-1);
            }
        });

    }

}

/*
 * Collects a Wi-Fi SSID and password and sends them to the current global device. Saving first
 * checks admin permission, then either runs a device-side Wi-Fi test or sets the Wi-Fi directly.
 * The test runs only when it is supported and the device is on a cable network. initCallback
 * rebuilds both UIHandler callbacks around the typed values before either command is sent. A
 * successful test chains into setWifi, and a successful set updates the cached Wi-Fi info and pops
 * the fragment. Both callbacks are removed when the fragment becomes invisible.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.CommonEditText;
import com.android.bc.deviceconfig.DeviceSetupConfig.WaitingWifiConfigDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class InputWifiSSIDFragment extends BCFragment {

    private BCNavigationBar mNav;
    private TextView mHint;
    private CommonEditText mTvSsid;
    private CommonEditText mTvPassword;

    /**
     * Recreated by initCallback on every save so that it captures that attempt's SSID and
     * password. It is registered for E_BC_CMD_SET_WIFI_INFO.
     */
    private ICallbackDelegate mSaveWifiCallback;

    /**
     * Assigned only in setWifiInfo, so it stays null until the user first taps save.
     */
    private Device mSelGlobalDevice;

    /**
     * Built lazily on the first test failure and reused after that, so its button listeners are
     * only ever created once.
     */
    private AlertDialog mWifiTestFailTipsDialog;
    /**
     * Created once and kept. Its button reads the fields at click time and calls setWifi, which
     * skips the test entirely.
     */
    private WaitingWifiConfigDialog mWaitingWifiConfigDialog;
    /**
     * Passed to postAsync as the completion callback for E_BC_CMD_WIFI_TEST.
     */
    private ICallbackDelegate mWifiTestCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_wifi_ssid_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = view.findViewById(R.id.nav);
        mNav.setTitle(R.string.device_init_setup_wizard_wifi_settings_input_password);
        // The first listener cancels and goes back. The second is the save action that starts the
        // whole set-Wi-Fi flow.
        mNav.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToLastFragment();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWifiInfo();
            }
        });

        mTvSsid = (CommonEditText) view.findViewById(R.id.tv_ssid);
        mTvPassword = (CommonEditText) view.findViewById(R.id.tv_password);
        mTvPassword.setIsCanShowTipsButton(true, "1." + Utility.getResString(R.string.edit_rule_2));
        mHint = view.findViewById(R.id.tv_hint);

        mTvPassword.hideLeftImage();
        mTvSsid.hideLeftImage();

        mTvSsid.setHint(R.string.wifi_config_other_dialog_ssid_placeholder);
        mTvPassword.setHint(R.string.enter_wifi_pw_hint);

        // Length rules depend on QR-code support of the current global device. QR-capable devices
        // get 31 for the SSID and 64 for the password, while others get 127 for both.
        if (GlobalAppManager.getInstance().getCurrentGlDevice().isSupportQRCode()) {
            mTvSsid.addTextChangedListener(31, 7);
            mTvPassword.addTextChangedListener(64, 5);
        } else {
            mTvSsid.addTextChangedListener(127, 7);
            mTvPassword.addTextChangedListener(127, 5);
        }

        Bundle bundle = getArguments();
        // When showSSID is true, the SSID field is shown and the hint is made INVISIBLE, which
        // keeps its layout space. Otherwise the field is GONE and the hint names the SSID taken
        // from the arguments.
        if (null != bundle) {
            boolean showSSID = bundle.getBoolean("showSSID");
            String ssid = bundle.getString("SSID");
            bundle.getString("passowrd");
            mTvSsid.setVisibility(showSSID ? View.VISIBLE : View.GONE);
            mTvSsid.setText(ssid);
            mHint.setText(String.format(Utility.getResString(R.string.wifi_config_password_dialog_message), ssid));
            mHint.setVisibility(showSSID ? View.INVISIBLE : View.VISIBLE);
        }
        setHideKeyboardListener(view);
    }

    private void setWifiInfo() {
        String ssid = mTvSsid.getText().toString();
        String psw = mTvPassword.getText().toString();
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Stops before any command is sent, so no progress indicator or dialog is left running.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
                }
            });
            return;
        }
        performSetWifi(ssid, psw);
    }


    private void showWifiConfigDialog() {
        // The getContext check means no dialog is made while the fragment is detached.
        if (mWaitingWifiConfigDialog == null && getContext() != null) {
            mWaitingWifiConfigDialog = new WaitingWifiConfigDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ssid = mTvSsid.getText().toString();
                    String psw = mTvPassword.getText().toString();
                    setWifi(ssid, psw);
                    mWaitingWifiConfigDialog.dismiss();
                }
            });
        }
        mWaitingWifiConfigDialog.show();
    }

    private void performSetWifi(String ssid, String psw) {
        // Must run before wifiTest or setWifi, because both hand the callback fields to UIHandler.
        // Any callbacks left from an earlier attempt are unregistered first.
        initCallback(ssid, psw);
        if (isSupportWifiTest()) {
            wifiTest(ssid, psw);
        } else {
            setWifi(ssid, psw);
        }
    }

    private void wifiTest(String ssid, String psw) {
        showWifiConfigDialog();

        // sendCommand reuses the device's cached mode, channel, auth mode and encryption type, so
        // only the SSID and password differ from the current setup. The 30 is the wait passed
        // along with the test callback. onFail covers the case where the command could not be
        // sent.
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                BCWifiInfo bcWifiInfo = mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo();
                return mSelGlobalDevice.remoteTestWifiInfoJni(ssid, psw,
                        bcWifiInfo.getMode(), bcWifiInfo.getChannelIndex(),
                        bcWifiInfo.getAuthmod(), bcWifiInfo.getEncryptType());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E curState, int waitSec) {
                onWifiTestFailed();
            }
        }, BC_CMD_E.E_BC_CMD_WIFI_TEST, mWifiTestCallback, 30);
    }

    private void setWifi(String ssid, String psw) {
        // The progress is stopped again only in onSetWifiFailed; a successful save leaves the
        // fragment instead.
        mNav.showProgress();
        int ret = mSelGlobalDevice.remoteSetWifiInfoJni(ssid, psw);
        // An immediate failure from the JNI call reports at once. Otherwise the result arrives
        // later through mSaveWifiCallback, registered with a 30 wait.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            onSetWifiFailed();
        } else {
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mSelGlobalDevice, mSaveWifiCallback, true, 30);
        }
    }

    private void initCallback(final String ssid, final String psw) {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSaveWifiCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mWifiTestCallback);

        // Success, failure and timeout of the test each close the waiting dialog. Only success
        // then goes on to set the Wi-Fi with the captured values.
        mWifiTestCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callBackObj, int param) {
                Log.d(getClass().toString(), "mWifiTestCallback successCallback: ");
                mWaitingWifiConfigDialog.dismiss();
                setWifi(ssid, psw);
            }

            @Override
            public void failCallback(Object callBackObj, int param) {
                Log.d(getClass().toString(), "mWifiTestCallback failCallback: ");
                onWifiTestFailed();
            }

            @Override
            public void timeoutCallback(Object callBackObj, int param) {
                Log.d(getClass().toString(), "mWifiTestCallback timeoutCallback: ");
                onWifiTestFailed();
            }
        };
        // On success the cached BCWifiInfo is updated with the sent SSID and password, so it
        // matches the device before the fragment is popped.
        mSaveWifiCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callBackObj, int param) {
                BCWifiInfo wifiInfo = mSelGlobalDevice.getDeviceRemoteManager().getWifiInfo();
                wifiInfo.setSSid(ssid);
                wifiInfo.setPassword(psw);
                backToLastFragment();
            }

            @Override
            public void failCallback(Object callBackObj, int param) {
                onSetWifiFailed();
            }

            @Override
            public void timeoutCallback(Object callBackObj, int param) {
                onSetWifiFailed();
            }
        };

    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Unregistering both callbacks stops late responses from dismissing dialogs or popping the
        // fragment after it has left the screen.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mSaveWifiCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mWifiTestCallback);
    }

    private boolean isSupportWifiTest() {
        // All three conditions must hold: SDK support, signal info present, and a cable
        // connection. The null check comes before isCableNetwork is called on the same getter.
        return mSelGlobalDevice.isDeviceSupportWiFiTestFromSDK()
                && mSelGlobalDevice.getDeviceRemoteManager().getBCWifiSignalInfo() != null
                && mSelGlobalDevice.getDeviceRemoteManager().getBCWifiSignalInfo().isCableNetwork();
    }

    private void onSetWifiFailed() {
        // Ends the progress shown by setWifi, for both an immediate and a delayed failure.
        mNav.stopProgress();
        Utility.showToast(Utility.getResString(R.string.common_setting_info_failed));
    }

    private void onWifiTestFailed() {
        // The waiting dialog is closed first so the failure tip is not stacked on top of it.
        mWaitingWifiConfigDialog.dismiss();
        if (mWifiTestFailTipsDialog == null) {
            BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setMessage(R.string.remote_config_wifi_test_failed_tip)
                    .setNegativeButton(R.string.common_dialog_cancel_button
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    mWifiTestFailTipsDialog.dismiss();
                                    // Cancelling returns focus to the password field, for
                                    // re-entry.
                                    mTvPassword.requestEditTextFocus();
                                }
                            });
            // The help button is added only when AppClient reports that particular client. Other
            // builds show the cancel button alone.
            if (AppClient.getIsReolinkClient()) {
                builder.setPositiveButton(R.string.common_click_for_help
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mWifiTestFailTipsDialog.dismiss();
                                goWifiHelpWeb();
                            }
                        });
            }
            mWifiTestFailTipsDialog = builder.create();
            // Outside taps do not close the tip, so the user has to pick a button.
            mWifiTestFailTipsDialog.setCanceledOnTouchOutside(false);
        }
        mWifiTestFailTipsDialog.show();
    }

    private void goWifiHelpWeb() {
        // Opens a fixed help page in WebViewActivity, with the URL and title passed as extras.
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY"
                , "https://help.example/hc/en-us/articles/wifi-test-failed");
        intent.putExtra("WebViewActivity_TITLE_KEY", Utility.getResString(R.string.common_view_help));
        startActivity(intent);
    }

    @Override
    public void backToLastFragment() {
        // Hides the keyboard before the fragment is popped; this covers the cancel button and
        // successful saves.
        hideSoftInput();
        super.backToLastFragment();
    }
}

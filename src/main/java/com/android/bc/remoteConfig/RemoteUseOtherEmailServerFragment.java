/*
 * Edits the SMTP server host, port and SSL flag of a device's email settings held in a shared
 * EmailInfo. There are two save paths. Tapping save checks the port, writes the values into that
 * shared object with the sender address, nickname and password cleared, hands the server to the
 * parent RemoteEmailServerFragment and goes back. setEmailInfo instead sends a clone of the
 * settings to the device and registers a callback with UIHandler for the reply. That callback
 * copies the values into the shared object only on success, and the page removes it when it is
 * hidden.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.component.SwitchButton;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * Modify SmtpServer Page
 *
 */
public class RemoteUseOtherEmailServerFragment extends BCFragment implements View.OnClickListener {

    private RemoteEditLayout smtpPortTv;
    private RemoteEditLayout smtpServerTv;
    private SwitchButton sslSwitch;
    private BCNavigationBar navigationBar;
    // device email data
    private EmailInfo globalEmailInfo;
    // call back
    private BaseSaveCallback mSaveCallback;

    /**
     * The port limits are strings because checkPortCurrent compares the typed text with
     * compareNumber instead of parsing it.
     */
    public static final boolean Default_SSL = true;
    public static final String Default_Port = "465";
    public static final String MIN_PORT = "0";
    public static final String MAX_PORT = "65535";

    /**
     * This factory is the only place globalEmailInfo is set, and initData and both save paths
     * dereference it, so the page must be built through it. Edits land in the caller's own object.
     */
    public static RemoteUseOtherEmailServerFragment newInstance(EmailInfo globalEmailInfo) {
        RemoteUseOtherEmailServerFragment fragment = new RemoteUseOtherEmailServerFragment();
        fragment.globalEmailInfo = globalEmailInfo;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.remote_config_other_email_server, container, false);

        initView(mRootView);

        initListener();

        initData();

        setHideKeyboardListener(mRootView);
        return mRootView;
    }

    /**
     * Fills the three inputs from the shared settings object.
     */
    public void initData() {
        smtpServerTv.getRightEt().setText(globalEmailInfo.getCurrentOtherServerSmtp());
        sslSwitch.setState(globalEmailInfo.getIsEnableSSl());
        smtpPortTv.getRightEt().setText(globalEmailInfo.getSMTPPort());
    }

    private void initView(View rootView) {
        //navigationBar style
        navigationBar = (BCNavigationBar) rootView.findViewById(R.id.remote_config_other_email_server_navigationbar);
        navigationBar.showEditPageBarMode();
        navigationBar.setTitle(R.string.email_server_page_other_server);
        // view
        smtpServerTv = (RemoteEditLayout) rootView.findViewById(R.id.email_smtp_tv);
        sslSwitch = (SwitchButton) rootView.findViewById(R.id.email_SSL_switch);
        smtpPortTv = (RemoteEditLayout) rootView.findViewById(R.id.email_port_editview);
        //SmtpServer
        smtpServerTv.setData(Utility.getResString(R.string.email_server_page_server_type)
                , "", Utility.getResString(R.string.email_settings_page_smtp_server_hint)
                , true, false
                , 127, 2);
        smtpServerTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        //smtp_port
        smtpPortTv.setData(Utility.getResString(R.string.email_server_page_smtp_port_label)
                , "", Utility.getResString(R.string.email_server_page_smtp_port_placeholder)
                , true, false
                , 31, 3);
        smtpPortTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    private void initListener() {
        navigationBar.getLeftTv().setOnClickListener(this);
        navigationBar.getRightTv().setOnClickListener(this);

        // Validates the port whenever its field loses focus, so an out-of-range value is flagged
        // before the user taps save.
        smtpPortTv.getRightEt().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkPortCurrent();
                }
            }
        });

        smtpServerTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Save stays clickable only while the server field is non-empty.
                navigationBar.setRightTvClickable(!TextUtils.isEmpty(smtpServerTv.getContent()));
            }
        });
    }

    // Port input verification
    private boolean checkPortCurrent() {
        // The port passes if it compares no larger than "65535" and no smaller than "0". For
        // example, "70000" has the same length as "65535" and sorts after it, so it fails; "" is
        // shorter than "0", so it fails; "80" is shorter than "65535" and longer than "0", so it
        // passes.
        String port = smtpPortTv.getContent();
        Log.d(getClass().toString(), "checkPortCurrent: " + compareNumber(port, MAX_PORT) + " " + compareNumber(port, MIN_PORT));
        if ((compareNumber(port, MAX_PORT) > 0) || (compareNumber(port, MIN_PORT) < 0)) {
            smtpPortTv.showError(R.string.common_view_string_enter_error);
            return false;
        }
        return true;
    }

    /*
     * compare String return:    max 1   min -1    equals 0
     */
    private int compareNumber(String source, String dest) {
        // Compares digit strings as numbers without parsing: the longer string counts as larger,
        // and equal lengths fall back to String.compareTo. That result can be any positive or
        // negative value, not only 1 or -1, so callers test its sign.
        int len1 = source.length();
        int len2 = dest.length();
        if(len1 > len2) {
            return 1;
        }else if(len1 < len2) {
            return -1;
        }else {
            return source.compareTo(dest);
        }
    }

    @Override
    public void onClick(View v) {
        // The left button goes back; the right button saves locally.
        if (v == navigationBar.getLeftTv()) {
            onBackPressed();
        } else if (v == navigationBar.getRightTv()) {
            /* check if the Port is matched */
            if (!checkPortCurrent()) {
                return;
            }

            // set other sever data
            globalEmailInfo.setSMTPServer(smtpServerTv.getContent());
            globalEmailInfo.setSMTPPort(smtpPortTv.getRightEt().getText().toString());
            globalEmailInfo.setIsEnableSSl(sslSwitch.getState());
            // Sender address, nickname and password are cleared whenever the other server is
            // saved.
            globalEmailInfo.setSenderAddress("");
            globalEmailInfo.setSenderNickname("");
            globalEmailInfo.setPassword("");

            // set other type
            RemoteEmailServerFragment remoteEmailServerFragment = (RemoteEmailServerFragment) getFragmentManager().findFragmentByTag(RemoteEmailServerFragment.class.getName());
            remoteEmailServerFragment.onSaveOtherServerType(globalEmailInfo.getSMTPServer());

            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the previous fragment before running the base behaviour.
        backToLastFragment();

        return super.onBackPressed();
    }

    /**
     * Sends the edited server, port and SSL flag to the current device and registers for the reply
     * to getCmd. The progress bar is shown first, and each early failure goes through loadFailed,
     * which stops the progress bar and shows a toast.
     */
    public void setEmailInfo(final BC_CMD_E getCmd, final boolean isExitAfterSuccess) {
        navigationBar.showProgress();

        // get current device
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null == mSelGlobalDevice) {
            Log.e(this.getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            loadFailed();
            return;
        }

        // Changing the settings needs admin permission on the device; without it the request fails
        // at once.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            loadFailed();
            return;
        }

        // do the open, command and do callback
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // checkDeviceOpen opens the device before the settings are sent.
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    loadFailed();
                    return;
                }

                // Works on a clone, so globalEmailInfo stays unchanged until the device confirms
                // success. The sender fields are blanked just as on the local save path.
                EmailInfo tempEmailInfo = (EmailInfo) globalEmailInfo.clone();
                tempEmailInfo.setSenderAddress("");
                tempEmailInfo.setSenderNickname("");
                tempEmailInfo.setPassword("");
                int retSetJNi = 0;
                tempEmailInfo.setSMTPServer(smtpServerTv.getContent());
                tempEmailInfo.setSMTPPort(smtpPortTv.getRightEt().getText().toString());
                tempEmailInfo.setIsEnableSSl(sslSwitch.getState());
                int tempPort;
                // The port text must parse as an int here; for example, an empty field makes
                // parseInt throw, and the request fails.
                try {
                    tempPort = Integer.parseInt(tempEmailInfo.getSMTPPort());
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed();
                    return;
                }

                retSetJNi = mSelGlobalDevice.remoteSetEmailCfgJni(tempEmailInfo.getIsEnableSSl()
                        , tempEmailInfo.getSMTPServer(), tempPort
                        , tempEmailInfo.getSenderAddress(), tempEmailInfo.getPassword()
                        , tempEmailInfo.getRecAdd1(), tempEmailInfo.getRecAdd2()
                        , tempEmailInfo.getRecAdd3(), tempEmailInfo.getAttachType()
                        , tempEmailInfo.getInterval(), false
                        , tempEmailInfo.getPictureAttachType(), tempEmailInfo.getSenderNickname());
                // When isFailedNoCallback classifies the return code as failed, failure is
                // reported now and no callback is registered.
                if (BC_RSP_CODE.isFailedNoCallback(retSetJNi)) {
                    loadFailed();
                    return;
                }

                // The callback is built once and reused by later saves; each call only updates its
                // exit flag.
                if (mSaveCallback == null) {
                    mSaveCallback = new BaseSaveCallback() {
                        @Override
                        public void successCallback(Object sender, int msgId) {
                            Log.d(getClass().toString(), "(successCallback) --- setEmailInfo");
                            //set other server data
                            globalEmailInfo.setSMTPServer(smtpServerTv.getContent());
                            globalEmailInfo.setSMTPPort(smtpPortTv.getRightEt().getText().toString());
                            globalEmailInfo.setIsEnableSSl(sslSwitch.getState());
                            globalEmailInfo.setSenderAddress("");
                            globalEmailInfo.setSenderNickname("");
                            globalEmailInfo.setPassword("");

                            //set other server type
                            RemoteEmailServerFragment remoteEmailServerFragment = (RemoteEmailServerFragment) getFragmentManager().findFragmentByTag(RemoteEmailServerFragment.class.getName());
                            remoteEmailServerFragment.onSaveOtherServerType(globalEmailInfo.getSMTPServer());

                            navigationBar.stopProgress();
                            // The page closes only when the flag given to setEmailInfo asked for
                            // it.
                            if (isExitAfterSaveSuccess()) {
                                onBackPressed();
                            }

                        }

                        @Override
                        public void failCallback(Object sender, int msgId) {
                            Log.d(getClass().toString(), "(failCallback) --- setEmailInfo");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadFailed();
                                }
                            });
                        }

                        @Override
                        public void timeoutCallback(Object sender, int msgId) {
                            Log.d(getClass().toString(), "(timeoutCallback) --- setEmailInfo");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadFailed();
                                }
                            });
                        }
                    };
                }
                // The exit flag is set before registration under getCmd for this device.
                mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                UIHandler.getInstance().addCallback(getCmd, mSelGlobalDevice, mSaveCallback);
            }
        });
    }


    // show fail message
    private void loadFailed() {
        // Moves to the UI thread because it is also called from the device's posted runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stop progress bar
                navigationBar.stopProgress();
                // prompt message
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        // Unregisters the save callback from the current device when the page is hidden.
        UIHandler.getInstance().removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(), mSaveCallback);
    }

    // device open
    private boolean checkDeviceOpen(final Device mSelGlobalDevice) {
        // Calls openDevice every time and reports success only if the state afterwards is
        // BC_DEVICE_STATE_OPEN_SUCCEED; a null device counts as not open.
        if (mSelGlobalDevice != null) {
            mSelGlobalDevice.openDevice();
            if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}

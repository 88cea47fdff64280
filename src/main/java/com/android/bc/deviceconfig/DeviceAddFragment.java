/*
 * Lets the user add a device by typing either a UID or an IP address and port, and copies each
 * keystroke into the shared edit device held by GlobalAppManager. setViews installs a fresh Device
 * as that edit device, plus a blank baseline copy. The text watchers attached in setListener keep
 * the edit device in step with the fields, and a mode switch changes which Device field the shared
 * text box feeds. The next button and the Yes button of the back dialog both go through
 * saveDeviceInfo, which validates, normalizes the port, and then either locates a device already
 * in the list or starts login. UID devices first have their UID type queried natively; one type
 * also needs a profile request before onAddDevice chooses between the camera configuration page
 * and a LoginDeviceProcessor run.
 */
package com.android.bc.deviceconfig;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressDialog;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

public class DeviceAddFragment extends BCFragment {

    private static final String TAG = "DeviceEditBaseFragment";

    /**
     * Mode values for this fragment's own mLoginType; they are separate from the
     * Device.LOGIN_TYPE_* constants written onto the edit device.
     */
    public static final int UID_LOGIN_TYPE = 2;
    public static final int IP_LOGIN_TYPE = 1;
    public static final int DEVICE_PASSWORD_LENGTH = 31;

    /**
     * Current entry mode, either IP_LOGIN_TYPE or UID_LOGIN_TYPE; Edit1TextChange reads it on
     * every change to decide which Device field mEdt1 feeds.
     */
    private int mLoginType;
    /**
     * Shared text box that holds the UID in UID mode and the IP address in IP mode.
     */
    private EditText mEdt1;
    private TextView mTvIp;
    private TextView mTvUid;
    private View mBottomLeft;
    private View mBottomRight;
    private ImageView mImType;
    private EditText mEdtPort;
    private BCLoadButton mBtnNext;
    /**
     * Blank Device created in setViews and never edited here; isDeviceInfoChange compares the edit
     * device against it to decide whether leaving needs confirmation.
     */
    protected Device mEditDeviceUnchanged;
    private BCNavigationBar mNavigationBar;
    protected BaseActivity mActivity;
    /**
     * Shown while a UID device is being queried; while it is visible, onBackPressed swallows back
     * presses.
     */
    private ProgressDialog mProgressDialog;
    private int keyHeight;
    /**
     * Set once the port field has been filled from the edit device, so later switches to IP mode
     * keep the typed port.
     */
    private boolean ipInited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ad_devcie_layout, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be looked up before setViews configures them, and listeners
        // are attached last so the initial setText calls in setViews do not echo back into the
        // edit device through the watchers.
        initViews();
        setViews();
        setListener();

        // One third of the display height, for example 640 px on a 1920 px tall screen, passed to
        // Utility.controlKeyboardLayout together with the card view.
        int keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;
        Utility.controlKeyboardLayout(getView(), getView().findViewById(R.id.card), keyHeight);
    }

    private void initViews() {
        mNavigationBar = getView().findViewById(R.id.add_device_navigation_layout);
        // The right side of the navigation bar is hidden entirely; the page is driven by the left
        // button and mBtnNext.
        mNavigationBar.hideRightTv();
        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mTvUid = getView().findViewById(R.id.tv_uid);
        mTvIp = getView().findViewById(R.id.tv_ip);
        mBottomLeft = getView().findViewById(R.id.bottom_left);
        mBottomRight = getView().findViewById(R.id.bottom_right);
        mImType = getView().findViewById(R.id.im_type);
        mEdt1 = getView().findViewById(R.id.edt_1);
        mEdtPort = getView().findViewById(R.id.edt_2);
        mEdt1.setHintTextColor(Color.parseColor("#777777"));
        mEdtPort.setHintTextColor(Color.parseColor("#777777"));
        mBtnNext = getView().findViewById(R.id.btn_next);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // A back press during the UID query is consumed and ignored while the progress dialog is
        // up.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return true;
        }

        hideSoftInput();
        // Compares the edit device with the blank baseline; a switched login type or a differing
        // address, user name, password or name counts as a change.
        boolean isChanged = isDeviceInfoChange();

        if (isChanged) {
            // Info changed.
            Dialog exitDialog = new BCDialogBuilder(mActivity)
                    .setTitle(R.string.add_device_page_exit_dialog_title)
                    .setMessage(R.string.add_device_page_exit_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Yes runs the same save path as the next button; if validation fails,
                            // the user stays on the page.
                            saveDeviceInfo(true);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToLastFragment();
                        }
                    })
                    .create();
            exitDialog.show();
        } else {
            backToLastFragment();
        }
        // Always reports the press as handled, because this method does the navigation itself.
        return true;
    }


    protected void setViews() {
        mActivity = (BaseActivity) getActivity();
        mNavigationBar.setDividerVisible(false);
        mUIHandler = new Handler();
        // Limits are 128 characters for the UID or IP text and 5 digits for the port; five digits
        // still allow values up to 99999, which saveDeviceInfo later resets.
        mEdt1.setFilters(new InputFilter[] {new InputFilter.LengthFilter(128)});
        mEdtPort.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        mEdtPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        refreshViewWithLoginType(UID_LOGIN_TYPE);
        // The baseline and the edit device both start as fresh Device objects, so
        // isDeviceInfoChange reports no change until the edit device's fields move away from the
        // baseline.
        mEditDeviceUnchanged = new Device();

        GlobalAppManager.getInstance().setEditDevice(new Device());

        refreshEditContent();

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.hideCancelButton();
    }

    /**
     * Only the UID is loaded into the shared field; the IP is loaded whenever IP mode is shown and
     * the port the first time.
     */
    public void refreshEditContent() {
        Device device = GlobalAppManager.getInstance().getEditDevice();
        mEdt1.setText(device.getDeviceUid());
    }

    protected void setListener() {
        mNavigationBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The next button and the back dialog's Yes both end in saveDeviceInfo.
        mBtnNext.setOnClickListener(new RightButtonClick());
        mEdt1.addTextChangedListener(new Edit1TextChange());
        mEdtPort.addTextChangedListener(new IpPortEditTextChange());

        mTvIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshViewWithLoginType(IP_LOGIN_TYPE);
            }
        });
        mTvUid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshViewWithLoginType(UID_LOGIN_TYPE);
            }
        });
    }

    /**
     * Toasts a string resource from any thread by hopping to the UI thread; used for validation
     * and duplicate messages.
     */
    private void showFailed(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BCToast.showToast(DeviceAddFragment.this.getContext(), res);
            }
        });
    }

    /**
     * Checks run in a fixed order and report only the first problem: name, then user name, then
     * the mode-specific fields. In UID mode an empty UID is still accepted when an IP is present.
     */
    private boolean checkIsInfoEnough() {
        boolean result = false;
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        if (editDevice == null) {
            Log.e(TAG, "(isInfoEnough) --- is null");
        } else if (TextUtils.isEmpty(editDevice.getDeviceName())) {
            showFailed(R.string.device_edit_page_device_name_is_null);
        } else if (TextUtils.isEmpty(editDevice.getUserName().trim())) {
            showFailed(R.string.common_login_user_name_cannot_blank);
        } else if (mLoginType == IP_LOGIN_TYPE) {
            if (TextUtils.isEmpty(editDevice.getDeviceIp())) {
                showFailed(R.string.add_device_page_ip_not_empty);
            } else if (TextUtils.isEmpty(editDevice.getDevicePort())) {
                showFailed(R.string.add_device_page_port_not_empty);
            } else {
                result = true;
            }
        } else {
            // A non-empty UID must pass Device.isValidUid; an invalid one shows a modal dialog
            // instead of a toast and fails the check.
            if (!TextUtils.isEmpty(editDevice.getDeviceUid())) {
                if (Device.isValidUid(editDevice.getDeviceUid())) {
                    result =  true;
                } else {
                    Dialog uidCheckFailedDialog = new BCDialogBuilder(mActivity)
                            .setTitle(R.string.config_views_no_available_devices_dialog_title)
                            .setMessage(R.string.device_edit_page_get_device_invalid)
                            .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    uidCheckFailedDialog.show();
                    uidCheckFailedDialog.setCanceledOnTouchOutside(false);
                    result =  false;
                }
            } else if (!TextUtils.isEmpty(editDevice.getDeviceIp())){
                result =  true;
            } else {
                showFailed(R.string.add_device_page_uid_not_empty);
            }

        }
        return result;
    }

    /**
     * Sets mLoginType before any setText call, so Edit1TextChange, which those calls fire, stores
     * the text into the field of the new mode rather than the old one.
     */
    protected void refreshViewWithLoginType(int loginType) {
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        mLoginType = loginType;
        mBottomLeft.setVisibility(mLoginType == IP_LOGIN_TYPE ? View.INVISIBLE : View.VISIBLE);
        mBottomRight.setVisibility(mLoginType == IP_LOGIN_TYPE ? View.VISIBLE : View.INVISIBLE);
        mImType.setImageResource(mLoginType == IP_LOGIN_TYPE ? R.drawable.ip_icon : R.drawable.uid_icon);
        if (loginType == IP_LOGIN_TYPE) {
            // The port field is filled from the edit device only the first time IP mode is
            // shown; later switches keep whatever was typed.
            Device device = GlobalAppManager.getInstance().getEditDevice();
            // Reloads the IP from the edit device; going UID to IP to UID keeps both values, since
            // each lives in its own Device field.
            mEdt1.setText(device.getDeviceIp());
            if (!ipInited) {
                mEdtPort.setText(device.getDevicePort());
                ipInited = true;
            }
            mEdt1.setHint(Utility.getResString(R.string.common_ip_placeholder));
            mEdtPort.setHint(Utility.getResString(R.string.common_port_placeholder));
            mEdt1.setVisibility(View.VISIBLE);
            // Puts the cursor at the end of the restored text.
            mEdt1.setSelection(mEdt1.length());
            mEdtPort.setVisibility(View.VISIBLE);
            mEdtPort.setSelection(mEdtPort.length());
            mBottomLeft.setVisibility(View.GONE);
            mBottomRight.setVisibility(View.VISIBLE);
            if (editDevice != null) {
                // The device's own login type: 0 for IP, 1 for UID.
                editDevice.setLoginType(Device.LOGIN_TYPE_IP);
            }
        } else if (loginType == UID_LOGIN_TYPE) {
            if (editDevice != null) {
                mEdt1.setText(editDevice.getDeviceUid());
            }
            // The port field is hidden in UID mode but keeps its text, and saveDeviceInfo still
            // reads it.
            mEdtPort.setVisibility(View.GONE);
            mEdt1.setVisibility(View.VISIBLE);
            mEdt1.setHint(Utility.getResString(R.string.common_uid_placeholder));
            mEdt1.setSelection(mEdt1.length());
            mBottomLeft.setVisibility(View.VISIBLE);
            mBottomRight.setVisibility(View.GONE);
            if (editDevice != null) {
                editDevice.setLoginType(Device.LOGIN_TYPE_UID);
            }
        }
    }

    /**
     * Returns true when a save path was started or an existing device was located. Returns false
     * when there is no edit device, validation fails, or a duplicate cannot be found by UID or by
     * IP and port.
     */
    protected boolean saveDeviceInfo(boolean isExitAfterSaving) {
        boolean result = false;
        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        hideSoftInput();
        if (editDevice != null) {
            boolean isInfoEnough = checkIsInfoEnough();
            if (isInfoEnough) {
                // Trims surrounding spaces from the UID before the duplicate lookup and the native
                // type query.
                if (editDevice.getDeviceUid() != null) {
                    String uid = editDevice.getDeviceUid().trim();
                    editDevice.setDeviceUid(uid);
                }
                // The port is read from the field, not from the edit device, and is normalized
                // only when non-empty.
                String port = mEdtPort.getText().toString();
                if (!TextUtils.isEmpty(port)) {
                    // The result of Utility.numberIntercept, called with 9000 as its first
                    // argument, is stored first and then range-checked.
                    String filterPort = Utility.numberIntercept("9000", port);
                    editDevice.setDevicePort(filterPort);
                    if (filterPort != null && !TextUtils.isEmpty(filterPort)) {
                        // Stays 9000 if parsing fails, so an unparsable value passes the range
                        // check and is kept as stored. The valid range is 0 to 65535: for example,
                        // 70000 is at least 1 << 16 = 65536, so the port is reset to 9000.
                        int portInt = 9000;
                        try {
                            portInt = Integer.parseInt(filterPort);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (portInt < 0 || portInt >= 1 << 16) {
                            editDevice.setDevicePort("9000");
                        }
                    }
                }

                // If the device already exists in the device list, locate it there instead of adding it again.
                if (GlobalAppManager.getInstance().isDeviceHostExist(editDevice)) {
                    showFailed(R.string.device_edit_page_device_exist);
                    // Looks up the existing entry by UID first, then by IP and port, so an IP-mode
                    // duplicate is still found.
                    Device glDevice = GlobalAppManager.getInstance().getDeviceByUID(editDevice.getDeviceUid());
                    if (glDevice == null) {
                        glDevice = GlobalAppManager.getInstance().getDeviceByIP(editDevice.getDeviceIp(), editDevice.getDevicePort());
                        if (glDevice == null) {
                            Log.e(TAG, "(saveDeviceInfo) ---glDevice is null");
                            return result;
                        }
                    }
                    // Records the existing device's ID for the list to locate, opens the device if
                    // it is closed, then returns to the bottom fragment.
                    GlobalApplication.getInstance().setExistDeviceIDToLocateInListView(glDevice.getDeviceId());
                    if (!glDevice.isDeviceOpen()) {
                        glDevice.openDeviceAsync();
                    }
                    backToBottomFragment();
                    result = true;
                } else {
                    // For a new device, UID mode needs the UID type query; IP mode clears the UID
                    // and logs in at once with no callback and 1 as the second argument, where
                    // onAddDevice passes 3.
                    if (editDevice.getLoginType() == Device.LOGIN_TYPE_UID) {
                        handleQueryDeviceUidType(editDevice);
                    } else {
                        editDevice.setDeviceUid("");
                        new LoginDeviceProcessor(this, editDevice).start(null, 1);
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    private void handleQueryDeviceUidType(final Device device) {
        mProgressDialog.show(Utility.getResString(R.string.device_edit_page_device_saving));
        // The native call runs synchronously on the calling thread after the progress dialog is
        // shown; the rest of the work is handed to device.post.
        int iUIDType = JniAPI.nativeGetDeviceUIDType(device.getDeviceUid());
        final BC_P2P_TYPE_E eUIDTYPE = BC_P2P_TYPE_E.getEnumByValue(iUIDType);
        device.post(new Runnable() {
            @Override
            public void run() {
                // SONG UIDs need a profile info request before adding; every other type is marked
                // BC_SONG_P2P_TYPE_E.NONE and added at once.
                if (BC_P2P_TYPE_E.SONG == eUIDTYPE) {
                    GetProfileDeviceInfoRequest getProfileDeviceInfoRequest = new GetProfileDeviceInfoRequest(device, new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                        @Override
                        public void onConfirm(ProfileDeviceInfoBean bean) {
                            onAddDevice(device);
                        }

                        @Override
                        public void onReject(int code, String msg) {
                            // Code 2 maps to the state-failed message; any other rejection code
                            // maps to the invalid-device message.
                            final int tipRes;
                            if (2 == code) {
                                tipRes = R.string.device_edit_page_get_device_state_failed;
                            } else {
                                tipRes = R.string.device_edit_page_get_device_invalid;
                            }
                            // Dialog work is posted through mUIHandler, which setViews created on
                            // the thread that ran onActivityCreated.
                            DeviceAddFragment.this.mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The progress dialog is closed before the error dialog opens,
                                    // and the user stays on this page.
                                    mProgressDialog.hideAfterMinimumTime();
                                    new BCDialogBuilder(mActivity)
                                            .setTitle(R.string.config_views_no_available_devices_dialog_title)
                                            .setMessage(tipRes)
                                            .setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .create().show();
                                }
                            });
                        }
                    });
                    getProfileDeviceInfoRequest.sendRequestAsync();
                } else {
                    device.setSongP2PType(BC_SONG_P2P_TYPE_E.NONE);
                    onAddDevice(device);
                }
            }
        });
    }

    /**
     * Sets the default password. Once the progress dialog has met its minimum display time, it
     * forces UID login and picks the next step on the handler's thread.
     */
    private void onAddDevice(final Device device) {
        device.setPassword(device.getDefaultPassword());
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.hideAfterMinimumTime(new Runnable() {
                    @Override
                    public void run() {
                        if (device.getLoginType() == 2) {
                            device.setDeviceIp("");
                            device.setDevicePort("9000");
                        }
                        device.setLoginType(Device.LOGIN_TYPE_UID);

                        // QR-capable devices without wire-and-scan support go to camera
                        // configuration. All others log in, with the retry dialog shown only for
                        // devices lacking wire-and-scan support.
                        if (device.isSupportQRCode() && !device.isSupportWireAndScanQr()) {
                            goToCameraConfigFragment();
                        } else {
                            new LoginDeviceProcessor(DeviceAddFragment.this, device)
                                    .setShowRetryDialogWhenFailed(!device.isSupportWireAndScanQr())
                                    .start(new LoginDeviceProcessor.Callback() {
                                        @Override
                                        public void onFinished() {
                                            // Wire-and-scan devices that did not open become the
                                            // edit device and continue in
                                            // ConfigNewE1CameraFragment.
                                            if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                                                    && device.isSupportWireAndScanQr()) {
                                                GlobalAppManager.getInstance().setEditDevice(device);
                                                goToSubFragment(new ConfigNewE1CameraFragment());
                                            }
                                        }
                                    }, 3);
                        }
                    }
                });
            }
        });
    }

    private void goToCameraConfigFragment() {
        ConfigCameraFragment whetherConfigWifiFragment = new ConfigCameraFragment();
        goToSubFragment(whetherConfigWifiFragment);
    }

    /**
     * Returns false when either device is missing and true when the login types differ. Otherwise
     * it compares the mode's address fields, returning as soon as one differs, and finally the
     * user name, password and device name.
     */
    public Boolean isDeviceInfoChange() {
        Device editingDevice = GlobalAppManager.getInstance().getEditDevice();
        Boolean result;
        if (editingDevice == null || mEditDeviceUnchanged == null) {
            result = false;
        } else if (editingDevice.getLoginType() != mEditDeviceUnchanged.getLoginType()) {
            result = true;
        } else {
            if (editingDevice.getLoginType() == Device.LOGIN_TYPE_IP) {
                if (!mEditDeviceUnchanged.getDeviceIp().equals(editingDevice.getDeviceIp())) {
                    return true;
                }

                if (!mEditDeviceUnchanged.getDevicePort().equals(editingDevice.getDevicePort())) {
                    return true;
                }
            } else  if (1 == editingDevice.getLoginType()) {
                // The UID comparison ignores case, so changing only the letter case is not a
                // change.
                if (!mEditDeviceUnchanged.getDeviceUid().equalsIgnoreCase(editingDevice.getDeviceUid())) {
                    return true;
                }
            }

            result = !mEditDeviceUnchanged.getUserName().equals(editingDevice.getUserName())
                        || !mEditDeviceUnchanged.getPassword().equals(editingDevice.getPassword())
                        || !mEditDeviceUnchanged.getDeviceName().equals(editingDevice.getDeviceName());
        }
        return result;
    }

    /**
     * Works like isDeviceInfoChange, but compares against the device in GlobalAppManager's list
     * that has the same device ID, and treats a missing edit or list device as changed. The device
     * name is not part of this check.
     */
    public Boolean isLoginInfoChange() {
        Device editingDevice = GlobalAppManager.getInstance().getEditDevice();
        Boolean result;
        if (editingDevice == null) {
            result = true;
        } else {
            Device glDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(editingDevice.getDeviceId());
            if (glDevice == null) {
                result = true;
            } else if (editingDevice.getLoginType() != glDevice.getLoginType()) {
                result = true;
            } else {
                if (editingDevice.getLoginType() == Device.LOGIN_TYPE_IP) {
                    if (!glDevice.getDeviceIp().equals(editingDevice.getDeviceIp())) {
                        return true;
                    }

                    if (!glDevice.getDevicePort().equals(editingDevice.getDevicePort())) {
                        return true;
                    }
                } else if (1 == editingDevice.getLoginType()) {
                    if (!glDevice.getDeviceUid().equalsIgnoreCase(editingDevice.getDeviceUid())) {
                        return true;
                    }
                }

                // When the addresses match, a change exists unless both the user name and the
                // password are equal.
                result = !(glDevice.getUserName().equals(editingDevice.getUserName()) &&
                        glDevice.getPassword().equals(editingDevice.getPassword()));
            }
        }
        return result;
    }

    /**
     * Copies mEdt1 into either the IP or the UID of the edit device, chosen by mLoginType at the
     * moment of each change.
     */
    public class Edit1TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Device device = GlobalAppManager.getInstance().getEditDevice();
            if (mLoginType == IP_LOGIN_TYPE)
                device.setDeviceIp(mEdt1.getText().toString());
            else
                device.setDeviceUid(mEdt1.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

    }
    /**
     * Copies the port field into the edit device on every change, including the setText done the
     * first time IP mode is shown.
     */
    public class IpPortEditTextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Device device = GlobalAppManager.getInstance().getEditDevice();
            device.setDevicePort(mEdtPort.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    public class RightButtonClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            saveDeviceInfo(true);
        }
    }

    /**
     * Writes the text into the edit device's name on each change.
     */
    public class DeviceNameEditTextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            Device device = GlobalAppManager.getInstance().getEditDevice();
            device.setDeviceName(charSequence.toString());
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Joins the please-input placeholder and the lowercased label for resId with one space; for
     * strings "Enter" and "Port" it yields "Enter port". It reads mActivity, so setViews must have
     * run first.
     */
    public String getEditPlaceHolder(int resId)
    {
        String startString = mActivity.getResources().getString(R.string.device_edit_page_please_input_placeholder);
        String keyString = mActivity.getResources().getString(resId).toLowerCase();
        String placeHolder = startString + " " + keyString;
        return placeHolder;
    }
}

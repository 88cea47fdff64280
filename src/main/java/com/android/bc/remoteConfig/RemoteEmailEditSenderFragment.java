/*
 * Lets the user edit the sender part of the current device's email settings: nickname, sender
 * address, password and SMTP server. onCreateView reads the device's shared EmailInfo and keeps a
 * clone of it as the starting state. Tapping the server row hands the shared object to
 * RemoteEmailServerFragment, and onFragmentVisible clears the typed fields when the server no
 * longer matches the clone. In first-time setup, saving writes the fields into the shared object
 * and opens the recipient page. Otherwise a clone carrying the typed values is sent to the device,
 * and it is copied back into the shared object only when the success callback fires.
 */
package com.android.bc.remoteConfig;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCClearEditView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

/**
 * The email edit sender fragment
 */
public class RemoteEmailEditSenderFragment
        extends BCFragment
        implements View.OnClickListener {


    /**
     * Argument key under which newInstance stores the first-time flag; onCreateView reads it back.
     */
    private static final String IS_FIRST_TIME_SET_EMAIL_KEY = "IS_FIRST_TIME_SET_EMAIL_KEY";
    /**
     * True during first-time setup: the right bar button then reads as a next step, is enabled
     * only while an address is typed, and saving only stores values locally before opening the
     * recipient page.
     */
    private boolean mIsFirstTimeSetEmail = false;

    private LinearLayout emailTypeLayout;
    private BCNavigationBar navigationBar;
    private TextView emailTypeTv;
    private RemoteEditLayout nickNameTv;
    private RemoteEditEmailSenderAddressLayout emailAddressTv;

    private TextView mEmailServerTipsTv;

    private RemoteEditLayout emailPasswordTv;

    /**
     * When false, initData skips filling the edit fields so that fields emptied by
     * cleanAllEditText stay empty; initData sets it back to true after each run.
     */
    private boolean needToGetData = true;
    /**
     * Created on the first send whose return code leaves a response pending, then reused for later
     * sends; onFragmentInVisible removes it from UIHandler.
     */
    private BaseSaveCallback mSaveCallback;
    /**
     * The values sent by the latest set call, saved by the reused callback on success.
     */
    private volatile EmailInfo mSentEmailInfo;
    /**
     * The device's live EmailInfo, shared with other pages, so writes here are seen by them too.
     */
    private EmailInfo globalEmailInfo;
    /**
     * Snapshot of globalEmailInfo taken when the view is created. It is used to detect a changed
     * server and to restore server, port and SSL on cancel.
     */
    private EmailInfo originEmailInfo;


    /**
     * initiate the new instance of RemoteEmailEditSenderFragment
     */
    public static RemoteEmailEditSenderFragment newInstance(boolean isFirstTimeSetEmail) {
        // The flag travels in the arguments Bundle, which Android keeps when it recreates the
        // fragment.
        RemoteEmailEditSenderFragment fragment = new RemoteEmailEditSenderFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_FIRST_TIME_SET_EMAIL_KEY, isFirstTimeSetEmail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //init arguments
        if (getArguments() != null) {
            // Missing arguments leave the flag false, which means the normal edit mode.
            mIsFirstTimeSetEmail = getArguments().getBoolean(IS_FIRST_TIME_SET_EMAIL_KEY);
        }
        View view = inflater.inflate(
                R.layout.remote_config_email_edit_sender_fragment, container, false);
        initView(view);
        initListener();
        globalEmailInfo = GlobalAppManager.getInstance().getCurrentGlDevice()
                .getDeviceRemoteManager().getEmailInfo();
        // The snapshot is taken here, before the user can open the server page, so it holds the
        // values this page started with.
        originEmailInfo = (EmailInfo) globalEmailInfo.clone();
        setHideKeyboardListener(view);
        // initData must run after initView and after globalEmailInfo is set, because it reads the
        // one and fills the views of the other.
        initData();
        return view;
    }

    @Override
    protected void onFragmentVisible() {
        // A server that differs from the snapshot means the sender fields were typed for another
        // server, so they are emptied. For example, if the page opened with server A and shows
        // again with B, the fields clear and the label shows B.
        if(!globalEmailInfo.getSMTPServer().equals(originEmailInfo.getSMTPServer())){
            cleanAllEditText();
        }
        super.onFragmentVisible();
    }

    private void initData() {
        //init text data
        String senderAddress = globalEmailInfo.getSenderAddress();

        // The address limit is the device's maximum but never below 31: a device maximum of 63
        // gives 63, while 0 or 20 gives 31. The password limit below follows the same rule.
        int senderEmailAddressMaxLength = (globalEmailInfo.getEmailAddressMaxLength() > 31) ? globalEmailInfo.getEmailAddressMaxLength() : 31;

        //refresh ui
        emailTypeTv.setText(globalEmailInfo.getSMTPServer());
        emailAddressTv.getRightTv().setVisibility(View.GONE);

        if (needToGetData) {
            // The fourth setData argument is true only for the last row. On battery devices the
            // nickname row is hidden, so the password row takes that role; otherwise the nickname
            // row gets true.
            boolean isBottomPasswordWordItem = false;
            if (GlobalAppManager.getInstance().getCurrentGlDevice().isBatteryDevice()) {
                nickNameTv.setVisibility(View.GONE);
                isBottomPasswordWordItem = true;
            } else {
                nickNameTv.setData("", globalEmailInfo.getSenderNickname(),
                        Utility.getResString(R.string.email_settings_page_enter_sender_time_hint), true, false, 31, 2);
                nickNameTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            emailAddressTv.setData("", senderAddress,
                    Utility.getResString(R.string.email_settings_page_sender_address_placeholder), false, false, senderEmailAddressMaxLength, 2);
            emailAddressTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            emailPasswordTv.setData("", globalEmailInfo.getPassword(),
                    Utility.getResString(R.string.email_settings_page_sender_password_placeholder), isBottomPasswordWordItem, false, globalEmailInfo.getSenderPasswordMaxLen() > 31 ? globalEmailInfo.getSenderPasswordMaxLen() : 31, 5);
            emailPasswordTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        // Restores the default so that a later initData fills the fields again after a clear.
        needToGetData = true;
        // Sets the right button's clickable state from the current address text.
        setSaveButtonEnable();
    }

    private void initListener() {
        emailTypeLayout.setOnClickListener(this);
        navigationBar.getLeftTv().setOnClickListener(this);
        navigationBar.getRightTv().setOnClickListener(this);
        // Opens a guide web page as a sub fragment; closing the web view returns to this page.
        mEmailServerTipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to the guide web page
                BaseWebViewFragment webViewFragment = new BaseWebViewFragment();
                webViewFragment.setWebViewDisplayZoomControls(false);
                webViewFragment.loadWebViewWithURL("https://support.vendor.example/hc/en-us/articles/900000460426");
                webViewFragment.setWebViewTitle(Utility.getResString(R.string.common_guide));
                webViewFragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
                    @Override
                    public void onWebViewClose() {
                        backToLastFragment();
                    }
                });
                goToSubFragment(webViewFragment);
            }
        });
        // Recomputes the save button state after every address edit; setSaveButtonEnable acts only
        // in first-time setup.
        emailAddressTv.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSaveButtonEnable();
            }
        });
    }

    private void initView(View view) {
        emailTypeLayout = (LinearLayout) view
                .findViewById(R.id.remote_config_email_server_type_layout);
        navigationBar = (BCNavigationBar) view.findViewById(R.id.remote_config_email_edit_sender_navigationbar);
        navigationBar.showEditPageBarMode();
        // In first-time setup the confirm button shows the "next" label.
        if (mIsFirstTimeSetEmail) {
            navigationBar.showConfirmTv(Utility.getResString(R.string.setup_wizard_complete_next));
        }
        navigationBar.setTitle(R.string.email_setting_sender_page_title);
        emailTypeTv = (TextView) view.findViewById(R.id.email_server_type_tv);
        nickNameTv = (RemoteEditLayout) view.findViewById(R.id.email_nick_name_tv);
        emailAddressTv = (RemoteEditEmailSenderAddressLayout) view.findViewById(R.id.email_address_tv);

        mEmailServerTipsTv = (TextView) view.findViewById(R.id.email_server_tips_tv);
        // The server-tips link is shown only for this one push adapter type combined with the
        // client flag from AppClient.
        if (PushManager.getPushAdapter().getType().equals("reo_fcm") && AppClient.getIsReolinkClient()) {
            mEmailServerTipsTv.setVisibility(View.VISIBLE);
        } else {
            mEmailServerTipsTv.setVisibility(View.GONE);
        }
        emailPasswordTv = (RemoteEditLayout) view.findViewById(R.id.email_password_tv);
        emailPasswordTv.getRightEt().setTypeface(Typeface.DEFAULT);
        // Masks the password input with PasswordTransformationMethod.
        emailPasswordTv.getRightEt().setTransformationMethod(new PasswordTransformationMethod());
        // setTextAlignment exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            emailPasswordTv.getRightEt().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
    }

    @Override
    public void onClick(View view) {
        // The server row check is a separate if; the navigation bar buttons are handled by the
        // if/else chain below.
        if (view == emailTypeLayout) {
            RemoteEmailServerFragment fragment = RemoteEmailServerFragment.newInstance(globalEmailInfo, 1);
            goToSubFragment(fragment);
        }
        // Cancel puts back only server, port and SSL from the snapshot. In normal mode the sender
        // fields of globalEmailInfo are written only after a confirmed save, so cancelling simply
        // drops the typed text.
        if (view == navigationBar.getLeftTv()) {
            globalEmailInfo.setSMTPServer(originEmailInfo.getSMTPServer());
            globalEmailInfo.setSMTPPort(originEmailInfo.getSMTPPort());
            globalEmailInfo.setIsEnableSSl(originEmailInfo.getIsEnableSSl());
            onBackPressed();
        } else if (view == navigationBar.getRightTv()) {
            // An empty address passes. Only non-empty text that fails Utility.isEmailAddress
            // blocks the save, shows the format error and focuses the field: "" passes, "abc" is
            // blocked.
            if (!TextUtils.isEmpty(emailAddressTv.getContent()) && !Utility.isEmailAddress(emailAddressTv.getContent())) {
                emailAddressTv.showError(R.string.common_mailbox_error_format);
                emailAddressTv.getRightEt().requestFocus();
                return;
            }
            if (mIsFirstTimeSetEmail) {
                // First-time setup only stores the values and moves on to the recipient page
                globalEmailInfo.setSenderNickname(nickNameTv.getContent());
                globalEmailInfo.setSenderAddress(emailAddressTv.getContent());
                globalEmailInfo.setPassword(emailPasswordTv.getContent());
                goToSubFragment(RemoteEmailEditRecipientFragment.newInstance(true));
            } else {
                // The progress indicator is stopped by showSetFailUi on failure; on success the
                // page leaves through onBackPressed.
                navigationBar.showProgress();
                // E_BC_CMD_SET_EMAIL is the command whose response the callback waits for, and
                // true makes the page exit once the save succeeds.
                setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true);
            }
        }
    }

    /**
     * Copies the six sender and server fields from the sent copy into the shared object;
     * recipients, attachment type and interval keep their current values.
     */
    private void saveInfo(EmailInfo info) {
        globalEmailInfo.setSenderNickname(info.getSenderNickname());
        globalEmailInfo.setSenderAddress(info.getSenderAddress());
        globalEmailInfo.setPassword(info.getPassword());
        globalEmailInfo.setSMTPServer(info.getSMTPServer());
        globalEmailInfo.setIsEnableSSl(info.getIsEnableSSl());
        globalEmailInfo.setSMTPPort(info.getSMTPPort());

    }

    @Override
    public boolean onBackPressed() {
        // Leaves this page first, then lets the base class handle the back press.
        backToLastFragment();
        return super.onBackPressed();
    }


    /**
     * Empties the three inputs and shows the current server. It also sets needToGetData false so
     * that initData does not refill the inputs from the shared object.
     */
    public void cleanAllEditText() {
        nickNameTv.getRightEt().setText("");
        emailAddressTv.getRightEt().setText("");
        emailPasswordTv.getRightEt().setText("");
        emailTypeTv.setText(globalEmailInfo.getSMTPServer());
        needToGetData = false;
        setSaveButtonEnable();
    }

    /**
     * set email info
     *
     * @param bcCmdE                the E_BC_CMD
     * @param isExitAfterSuccess whether exit after success
     */
    public void setEmailInfo(final BC_CMD_E bcCmdE, final boolean isExitAfterSuccess) {
        // The checks on the calling thread each end with the failure toast and send nothing: no
        // current device, no admin permission, or no shared EmailInfo. Otherwise the work is
        // queued on the device with post.
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null == mSelGlobalDevice) {
            Log.e(getClass().toString(),
                    "null == mEditDevice || null == mSelGlobalDevice");
            showSetFailUi();
        } else if (!mSelGlobalDevice.getHasAdminPermission()) {
            showSetFailUi();
        } else if (globalEmailInfo == null) {
            Log.e(getClass().toString(), "(setEncodeInfo) --- editData is null");
            showSetFailUi();
        } else {
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // checkDeviceOpen opens the device and accepts only the open-succeeded state.
                    if (!checkDeviceOpen(mSelGlobalDevice)) {
                        showSetFailUi();
                        return;
                    }

                    // Works on a clone so that the shared object changes only after the device
                    // confirms.
                    final EmailInfo editEmailInfo = (EmailInfo) globalEmailInfo.clone();
                    if (editEmailInfo == null) {
                        showSetFailUi();
                        return;
                    }

                    // The port is stored as text. "465" becomes 465, while text that cannot be
                    // parsed, such as "" or "25a", aborts with the failure toast before the device
                    // call.
                    int smtpPort;
                    try {
                        smtpPort = Integer.parseInt(editEmailInfo.getSMTPPort());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showSetFailUi();
                        return;
                    }

                    // The typed values replace the clone's sender fields; every other field,
                    // including the three recipient addresses, is sent as stored.
                    editEmailInfo.setSenderNickname(nickNameTv.getContent());
                    editEmailInfo.setSenderAddress(emailAddressTv.getContent());
                    editEmailInfo.setPassword(emailPasswordTv.getContent());

                    //Call the set API
                    int ret = mSelGlobalDevice.remoteSetEmailCfgJni(editEmailInfo.getIsEnableSSl(), editEmailInfo.getSMTPServer(), smtpPort, editEmailInfo.getSenderAddress(),
                            editEmailInfo.getPassword(), editEmailInfo.getRecAdd1(), editEmailInfo.getRecAdd2(), editEmailInfo.getRecAdd3(),
                            editEmailInfo.getAttachType(), editEmailInfo.getInterval(), false, editEmailInfo.getPictureAttachType(),
                            editEmailInfo.getSenderNickname()
                    );

                    //Judging the API
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        // A code flagged as failed without a callback means no response will come,
                        // so the failure is shown at once; other codes wait for UIHandler to pass
                        // the response to mSaveCallback.
                        showSetFailUi();
                    } else {
                        // Built only once and reused, so the values and the exit flag it uses come
                        // from fields set on each send rather than from this call's locals.
                        if (mSaveCallback == null) {
                            mSaveCallback = new BaseSaveCallback() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().toString(), "(successCallback) --- setEmailInfo");
                                    // Saves mSentEmailInfo, the copy from the latest send. The
                                    // editEmailInfo captured when the callback was built would be
                                    // stale on later sends.
                                    saveInfo(mSentEmailInfo);
                                    // Reads the exit flag set on the latest send.
                                    if (isExitAfterSaveSuccess()) {
                                        onBackPressed();
                                    }
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().toString(), "(failCallback) --- setEmailInfo");

                                    showSetFailUi();
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    Log.d(getClass().toString(), "(timeoutCallback) --- setEmailInfo");
                                    showSetFailUi();
                                }
                            };
                        }

                        // The callback object is reused across sends, so the sent values and
                        // the exit flag are set again on each call.
                        mSentEmailInfo = editEmailInfo;
                        // Set on every send because the callback object is shared between sends.
                        mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);

                        //Add callback for setting which is used to determine the setting success
                        UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice,
                                mSaveCallback);
                    }
                }
            });
        }
    }

    /**
     * to update the rightTv state
     */
    private void setSaveButtonEnable() {
        // Changes the button only in first-time setup, where it is enabled exactly while the
        // address field is non-empty; otherwise the clickable state is left as it is.
        if (mIsFirstTimeSetEmail) {
            boolean enable = true;

            if (!TextUtils.isEmpty(emailAddressTv.getContent())) {
                enable = true;
            } else {
                enable = false;
            }

            if (enable) {
                navigationBar.setRightTvClickable(true);
            } else {
                navigationBar.setRightTvClickable(false);
            }
        }
    }

    private void showSetFailUi() {
        // Called from the posted runnable and from callbacks, so the progress bar and the toast
        // are handled on the UI thread.
        runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                              navigationBar.stopProgress();
                              BCToast.showToast(getContext(), R.string.common_operate_failed);
                          }
                      }
        );
    }

    /**
     * Tries to open the device and reports true only if its state is then open-succeeded; a null
     * device gives false.
     */
    private boolean checkDeviceOpen(Device device) {
        boolean isOpen = false;
        if (null != device) {
            device.openDevice();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                isOpen = true;
            }
        }

        return isOpen;
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Hides the keyboard and removes mSaveCallback from UIHandler, so a set response that
        // arrives after the page is hidden no longer reaches it.
        hideSoftInputSync();
        UIHandler.getInstance()
                .removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(),
                        mSaveCallback);
    }

    /**
     * The warning is visible only for non-empty invalid text, and empty text keeps its space
     * hidden. The error text is set whenever the address is invalid, and an empty address returns
     * false.
     */
    private boolean checkEmailAddress(BCClearEditView editView, LinearLayout warnLayout, TextView warnTv) {
        boolean isEmailAddress = Utility.isEmailAddress(editView.getText().toString());
        if (!isEmailAddress && editView.getText().toString().length() != 0) {
            warnLayout.setVisibility(View.VISIBLE);
        } else {
            warnLayout.setVisibility(View.INVISIBLE);
        }
        if (!isEmailAddress) {
            warnTv.setText(R.string.common_mailbox_error_format);
        }
        return isEmailAddress;
    }


    private void checkEmailLength(BCClearEditView editView, LinearLayout warnLayout, TextView warnTv) {
        // More than 127 characters shows the warning with 127 filled into the limit message;
        // exactly 127 passes and removes the warning layout.
        boolean overMaxNumber = editView.getText().toString().length() > 127;
        if (overMaxNumber) {
            warnLayout.setVisibility(View.VISIBLE);
            warnTv.setText(String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit), 127));
        } else {
            warnLayout.setVisibility(View.GONE);
        }
    }
}

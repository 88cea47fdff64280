/*
 * Edits the current device's email alert settings on a first-time setup page. The page holds the
 * sender nickname, address and password and up to three recipients, and links to sub-pages for the
 * SMTP server, the attachment type and the send interval. The fragment shares one EmailInfo
 * (globalEmailInfo) with those sub-pages. It also keeps a working clone for the save request and a
 * second clone as the snapshot read back on the back button. Saving checks the fields, copies the
 * form into the working copy, posts a config call on the device thread and registers a callback.
 * On success the form is copied into the shared object and, when asked for, a test email is sent
 * and the page closes.
 */
package com.android.bc.remoteConfig;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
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
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.util.Utility;

public class RemoteEmailFirstTimeSettingFragment extends BCFragment implements View.OnClickListener {

    /**
     * Bundle key for the flag that decides whether the interval row is shown.
     */
    private static final String isShowEmailIntervalArgment = "arg2";

    private BCNavigationBar navigationBar;
    private LinearLayout emailTypeLayout;
    private LinearLayout emailIntervalLayout;
    private LinearLayout attachmentLayout;
    private TextView attachmentTv;
    private TextView emailIntervalTextview;
    private TextView emailTypeTv;
    private RemoteEditLayout nickNameTv;
    private RemoteEditEmailSenderAddressLayout emailAddressTv;
    private RemoteEditLayout emailPasswordTv;
    private RemoteEmailRecipientInputLayout firstRecipicentLayout;
    private RemoteEmailRecipientInputLayout secondRecipicentLayout;
    private RemoteEmailRecipientInputLayout thirdRecipicentLayout;

    /**
     * Working copy that changeTempData fills from the form just before the device call. It is
     * cloned again from globalEmailInfo on every onCreateView.
     */
    private EmailInfo tempEmailInfo;

    /**
     * Object given to newInstance and passed on to the server, attachment and interval sub-pages,
     * so their edits are what initData shows. It is not stored in the Bundle, so only an instance
     * built through newInstance has it.
     */
    private EmailInfo globalEmailInfo;
    /**
     * Snapshot of the settings as first shown. Only its server, port and SSL flag are read, when
     * the back button is pressed.
     */
    private EmailInfo originEmailInfo;

    /**
     * Built on the first save and reused for later saves. onFragmentInVisible unregisters it from
     * UIHandler.
     */
    private BaseSaveCallback mSaveCallback;

    /**
     * Lets initData fill the text fields from globalEmailInfo only once, so typed text survives a
     * rebuilt view after visiting a sub-page. cleanSenderEditText also clears it.
     */
    private boolean needToGetData = true;

    /**
     * The EmailInfo is kept by reference, not copied. Passing true for isShowEmailInterval makes
     * onCreateView show the interval row.
     */
    public static RemoteEmailFirstTimeSettingFragment newInstance(EmailInfo emailInfo, boolean isShowEmailInterval) {
        RemoteEmailFirstTimeSettingFragment fragment = new RemoteEmailFirstTimeSettingFragment();
        fragment.globalEmailInfo = emailInfo;

        Bundle args = new Bundle();
        args.putBoolean(isShowEmailIntervalArgment, isShowEmailInterval);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remote_config_email_first_time_setting, container, false);
        initView(view);
        initListener();
        if (getArguments() != null) {
            boolean isShowEmailInterval = getArguments().getBoolean(isShowEmailIntervalArgment);
            // The working copy is taken again on every onCreateView; the restore snapshot is taken
            // only on the first view build. Separate clones keep edits to the working
            // copy out of the snapshot.
            tempEmailInfo = (EmailInfo) globalEmailInfo.clone();
            if (originEmailInfo == null) {
                originEmailInfo = (EmailInfo) globalEmailInfo.clone();
            }
            if (isShowEmailInterval) {
                emailIntervalLayout.setVisibility(View.VISIBLE);
            } else {
                emailIntervalLayout.setVisibility(View.GONE);
            }
        }

        // initData reads globalEmailInfo, so the fragment must have been built by newInstance
        // before its view is created.
        initData();
        setHideKeyboardListener(view);
        return view;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    private void initData() {
        final String senderAddress = globalEmailInfo.getSenderAddress();
        // Uses the device-reported maximum but never less than 31. A reported 63 gives 63; a
        // reported 20 or 0 gives 31.
        final int senderEmailAddressMaxLength = globalEmailInfo.getEmailAddressMaxLength() > 31 ? globalEmailInfo.getEmailAddressMaxLength() : 31;
        int senderNickNameMaxLength = 31;
        // 127 is the same recipient limit that checkEmailLength and the Save check in onClick
        // enforce.
        int recipicentMaxLength = 127;
        // The server label is refreshed on every view build, so a server picked on the server
        // sub-page shows up on return.
        emailTypeTv.setText(globalEmailInfo.getSMTPServer());
        emailAddressTv.getRightTv().setVisibility(View.GONE);

        // The fields are filled only on the first build; later builds keep whatever the user has
        // typed.
        if (needToGetData) {
            nickNameTv.setData("",
                    globalEmailInfo.getSenderNickname(),
                    Utility.getResString(R.string.email_settings_page_sender_name_placeholder),
                    false, false, senderNickNameMaxLength, 2);
            // Battery devices hide the nickname row, but changeTempData and changeGlobalData still
            // read its content on save.
            if (GlobalAppManager.getInstance().getCurrentGlDevice().isBatteryDevice()) {
                nickNameTv.setVisibility(View.GONE);
            } else {
                nickNameTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }

            emailAddressTv.setData("",
                    senderAddress,
                    Utility.getResString(R.string.email_settings_page_sender_address_placeholder),
                    false, false, senderEmailAddressMaxLength, 2);
            emailAddressTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            emailPasswordTv.setData("",
                    globalEmailInfo.getPassword(),
                    Utility.getResString(R.string.email_settings_page_sender_password_placeholder),
                    true, false, 31, 5);
            emailPasswordTv.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            firstRecipicentLayout.setData("",
                    globalEmailInfo.getRecAdd1(),
                    Utility.getResString(R.string.email_settings_page_recipient_placeholder),
                    false, false, recipicentMaxLength, 2);
            firstRecipicentLayout.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            secondRecipicentLayout.setData("",
                    globalEmailInfo.getRecAdd2(),
                    Utility.getResString(R.string.email_settings_page_recipient_placeholder),
                    false, false, recipicentMaxLength, 2);
            secondRecipicentLayout.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            thirdRecipicentLayout.setData("",
                    globalEmailInfo.getRecAdd3(),
                    Utility.getResString(R.string.email_settings_page_recipient_placeholder),
                    true, false, recipicentMaxLength, 2);
            thirdRecipicentLayout.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        // Cleared after the first pass whether or not the fields were filled here.
        needToGetData = false;

        // The attachment and interval labels are rebuilt every time because their sub-pages edit
        // globalEmailInfo directly.
        setAttachmentTv(globalEmailInfo);
        setEmailIntervalTextview(DeviceRemoteManager.getEmailIntervalString(globalEmailInfo.getInterval()));
    }

    /**
     * The password field is masked by a PasswordTransformationMethod, and its typeface is set back
     * to the default font.
     */
    private void initView(View view) {
        emailTypeLayout = (LinearLayout) view.findViewById(R.id.remote_config_email_server_type_layout);
        navigationBar = (BCNavigationBar)view.findViewById(R.id.remote_config_email_edit_sender_navigationbar);
        navigationBar.showEditPageBarMode();
        navigationBar.setTitle(R.string.email_settings_page_title);

        emailTypeTv = (TextView) view.findViewById(R.id.email_server_type_tv);
        nickNameTv = (RemoteEditLayout)view.findViewById(R.id.email_nick_name_tv);
        emailAddressTv = (RemoteEditEmailSenderAddressLayout)view.findViewById(R.id.email_address_tv);
        emailPasswordTv = (RemoteEditLayout)view.findViewById(R.id.email_password_tv);
        emailPasswordTv.getRightEt().setTypeface(Typeface.DEFAULT);
        emailPasswordTv.getRightEt().setTransformationMethod(new PasswordTransformationMethod());
        // setTextAlignment exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            emailPasswordTv.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        emailPasswordTv.setBottomLayoutBackground(Utility.getResColor(R.color.gray_bg));

        attachmentLayout = (LinearLayout)view.findViewById(R.id.remote_config_email_setting_attachment_layout);
        attachmentTv = (TextView) view.findViewById(R.id.email_attachment_selected_textview);

        emailIntervalLayout = (LinearLayout)view.findViewById(R.id.remote_config_email_setting_email_interval_layout);
        emailIntervalTextview = (TextView)view.findViewById(R.id.remote_config_email_setting_email_interval_textview);

        firstRecipicentLayout = (RemoteEmailRecipientInputLayout) view.findViewById(R.id.email_recipient_first_input_layout);
        secondRecipicentLayout = (RemoteEmailRecipientInputLayout) view.findViewById(R.id.email_recipient_second_input_layout);
        thirdRecipicentLayout = (RemoteEmailRecipientInputLayout) view.findViewById(R.id.email_recipient_third_input_layout);
    }

    /**
     * Save is enabled only when the sender address is non-empty and at least one recipient is
     * non-empty. Sender "a@x" with recipients "", "", "b@x" enables it; an empty sender disables
     * it whatever the recipients hold. Address format is not checked here but in onClick.
     */
    private void checkSavaButtonClickable() {
        boolean recipientSetFlag = (firstRecipicentLayout.getContent().length() != 0
                || secondRecipicentLayout.getContent().length() != 0
                || thirdRecipicentLayout.getContent().length() != 0);

        setSaveButtonEnable(recipientSetFlag && emailAddressTv.getContent().length() != 0);
    }

    /**
     * Routes clicks to onClick. Each recipient's focus delegate and text watcher together show its
     * "use sender" button only while the field has focus, is empty, and no recipient already
     * equals the sender.
     */
    private void initListener() {
        emailTypeLayout.setOnClickListener(this);
        navigationBar.getLeftTv().setOnClickListener(this);
        navigationBar.getRightTv().setOnClickListener(this);

        emailAddressTv.getRightEt().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the sender re-checks Save but does not refresh the recipients' sender
                // buttons.
                checkSavaButtonClickable();
            }
        });

        firstRecipicentLayout.setOnFocusDelegate(new RemoteEmailRecipientInputLayout.OnFocusChangeDelegate() {
            @Override
            public void onFocus() {
                // On gaining focus the button appears only for an empty field when the sender is
                // not already a recipient; onNotFocus always hides it.
                if (isRecipientNotContainSender()
                        && firstRecipicentLayout.getContent().length() == 0) {
                    firstRecipicentLayout.getmSenderButton().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNotFocus() {
                firstRecipicentLayout.getmSenderButton().setVisibility(View.GONE);
            }
        });

        firstRecipicentLayout.getRightEt().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This also needs focus because setText from the sender button fires the watcher
                // too. Once the field is filled it is non-empty and the button hides.
                if (isRecipientNotContainSender()
                        && firstRecipicentLayout.getContent().length() == 0
                        && firstRecipicentLayout.getRightEt().hasFocus()) {
                    firstRecipicentLayout.getmSenderButton().setVisibility(View.VISIBLE);
                } else {
                    firstRecipicentLayout.getmSenderButton().setVisibility(View.GONE);
                }
                checkSavaButtonClickable();
                // The 127-character error updates on every edit, while format errors appear only
                // when Save is pressed.
                checkEmailLength(firstRecipicentLayout);
            }
        });

        secondRecipicentLayout.setOnFocusDelegate(new RemoteEmailRecipientInputLayout.OnFocusChangeDelegate() {
            @Override
            public void onFocus() {
                if (isRecipientNotContainSender()
                        && secondRecipicentLayout.getContent().length() == 0) {
                    secondRecipicentLayout.getmSenderButton().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNotFocus() {
                secondRecipicentLayout.getmSenderButton().setVisibility(View.GONE);
            }
        });

        secondRecipicentLayout.getRightEt().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rules as the first recipient's watcher, applied to the second field.
                if (isRecipientNotContainSender()
                        && secondRecipicentLayout.getContent().length() == 0
                        && secondRecipicentLayout.getRightEt().hasFocus()) {
                    secondRecipicentLayout.getmSenderButton().setVisibility(View.VISIBLE);
                } else {
                    secondRecipicentLayout.getmSenderButton().setVisibility(View.GONE);
                }
                checkSavaButtonClickable();
                checkEmailLength(secondRecipicentLayout);
            }
        });

        thirdRecipicentLayout.setOnFocusDelegate(new RemoteEmailRecipientInputLayout.OnFocusChangeDelegate() {
            @Override
            public void onFocus() {
                if (isRecipientNotContainSender()
                        && thirdRecipicentLayout.getContent().length() == 0) {
                    thirdRecipicentLayout.getmSenderButton().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNotFocus() {
                thirdRecipicentLayout.getmSenderButton().setVisibility(View.GONE);
            }
        });

        thirdRecipicentLayout.getRightEt().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rules as the first recipient's watcher, applied to the third field.
                if (isRecipientNotContainSender()
                        && thirdRecipicentLayout.getContent().length() == 0
                        && thirdRecipicentLayout.getRightEt().hasFocus()) {
                    thirdRecipicentLayout.getmSenderButton().setVisibility(View.VISIBLE);
                } else {
                    thirdRecipicentLayout.getmSenderButton().setVisibility(View.GONE);
                }
                checkSavaButtonClickable();
                checkEmailLength(thirdRecipicentLayout);
            }
        });

        // The three sender buttons share onClick, which copies the sender address into the
        // matching recipient field.
        firstRecipicentLayout.getmSenderButton().setOnClickListener(this);
        secondRecipicentLayout.getmSenderButton().setOnClickListener(this);
        thirdRecipicentLayout.getmSenderButton().setOnClickListener(this);

        attachmentLayout.setOnClickListener(this);
        emailIntervalLayout.setOnClickListener(this);
    }

    /**
     * True when the sender is non-empty and no recipient equals it exactly. Sender "a@x" with
     * recipients "a@x", "", "" gives false, so no sender button appears. String.equals is
     * case-sensitive, so "A@x" does not count as a match.
     */
    private boolean isRecipientNotContainSender() {
        return !(emailAddressTv.getContent().equals(""))
                && !(firstRecipicentLayout.getContent().equals(emailAddressTv.getContent()))
                && !(secondRecipicentLayout.getContent().equals(emailAddressTv.getContent()))
                && !(thirdRecipicentLayout.getContent().equals(emailAddressTv.getContent()));
    }

    /**
     * Each branch compares the clicked view in turn; a click matches at most one of them.
     */
    @Override
    public void onClick(View view) {
        if (view == emailTypeLayout){
            // The sub-page gets the shared object, so the server it sets is read on return by
            // initData and on save by changeTempData.
            RemoteEmailServerFragment mEmailServerFragment = RemoteEmailServerFragment.newInstance(globalEmailInfo, 0);
            goToSubFragment(mEmailServerFragment);
        }

        if(view==navigationBar.getLeftTv()){
            // a preset server picked on this page is discarded on back: restore the original server settings
            if (globalEmailInfo.getSMTPServer().equals(EmailInfo.GMAIL_SERVER)
                    || globalEmailInfo.getSMTPServer().equals(EmailInfo.YAHOO_SERVER)
                    || globalEmailInfo.getSMTPServer().equals(EmailInfo.OUTLOOK_SERVER)) {

                // Only the server, port and SSL flag are restored; other edits to globalEmailInfo
                // stay.
                globalEmailInfo.setSMTPServer(originEmailInfo.getSMTPServer());
                globalEmailInfo.setSMTPPort(originEmailInfo.getSMTPPort());
                globalEmailInfo.setIsEnableSSl(originEmailInfo.getIsEnableSSl());
            }

            onBackPressed();

            // Stops after going back if the fragment is already detached; none of the later checks
            // match the left button anyway.
            if (getFragmentManager() == null) {
                return;
            }
        }

        if(view==navigationBar.getRightTv()){

            // All three recipients are checked up front so each one shows or clears its own format
            // error. Then the first failing field, in the order sender, first, second, third,
            // takes focus and the save is skipped.
            boolean isEmailAddressCorrect = Utility.isEmailAddress(getSenderEmailAddressFromEditText());
            boolean isFirstTextTrue = checkEmailAddress(firstRecipicentLayout);
            boolean isSecondTextTrue = checkEmailAddress(secondRecipicentLayout);
            boolean isThirdTextTrue = checkEmailAddress(thirdRecipicentLayout);

            boolean isFirstTextOverMaxNumber = firstRecipicentLayout.getContent().length() > 127;
            boolean isSecondTextOverMaxNumber = secondRecipicentLayout.getContent().length() > 127;
            boolean isThirdTextOverMaxNumber = thirdRecipicentLayout.getContent().length() > 127;

            // Empty recipients never block the save. For example, with a valid sender, first ""
            // and second "bad", the first is skipped by its length test and the second gets focus.
            if (!isEmailAddressCorrect) {
                emailAddressTv.showError(R.string.common_mailbox_error_format);
                emailAddressTv.getRightEt().requestFocus();
            } else if((!isFirstTextTrue || isFirstTextOverMaxNumber) && firstRecipicentLayout.getContent().length() != 0) {
                firstRecipicentLayout.getRightEt().requestFocus();
            } else if((!isSecondTextTrue || isSecondTextOverMaxNumber) && secondRecipicentLayout.getContent().length() != 0) {
                secondRecipicentLayout.getRightEt().requestFocus();
            } else if((!isThirdTextTrue || isThirdTextOverMaxNumber) && thirdRecipicentLayout.getContent().length() != 0) {
                thirdRecipicentLayout.getRightEt().requestFocus();
            } else {
                // The command is the key the callback is registered under. true makes a successful
                // save send a test email and close the page.
                setEmailInfo(BC_CMD_E.E_BC_CMD_SET_EMAIL, true);
            }

        }

        // setText fires the field's watcher, which hides the button and re-checks Save.
        if (view == firstRecipicentLayout.getmSenderButton()) {
            firstRecipicentLayout.getRightEt().setText(getSenderEmailAddressFromEditText());
        }
        if (view == secondRecipicentLayout.getmSenderButton()) {
            secondRecipicentLayout.getRightEt().setText(getSenderEmailAddressFromEditText());
        }
        if (view == thirdRecipicentLayout.getmSenderButton()) {
            thirdRecipicentLayout.getRightEt().setText(getSenderEmailAddressFromEditText());
        }

        if(view == attachmentLayout){
            RemoteEmailAttachmentFragment remoteEmailAttachmentFragment = RemoteEmailAttachmentFragment.newInstance(globalEmailInfo, 0);
            goToSubFragment(remoteEmailAttachmentFragment);
        }

        if(view == emailIntervalLayout){
            RemoteEmailIntervalFragment remoteEmailIntervalFragment = RemoteEmailIntervalFragment.newInstance(globalEmailInfo, 0);
            goToSubFragment(remoteEmailIntervalFragment);
        }
    }

    private String getSenderEmailAddressFromEditText() {
        return emailAddressTv.getContent();
    }

    /**
     * Empties the three sender fields and refreshes the server label. Clearing needToGetData stops
     * a later initData from refilling them from globalEmailInfo.
     */
    public void cleanSenderEditText() {
        nickNameTv.getRightEt().setText("");
        emailAddressTv.getRightEt().setText("");
        emailPasswordTv.getRightEt().setText("");

        emailTypeTv.setText(globalEmailInfo.getSMTPServer());
        needToGetData = false;
    }

    @Override
    public boolean onBackPressed() {
        // Navigation back runs before the base class handles the press.
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Server, SSL and port come from the shared object because the server sub-page edits them
     * there; the sender and recipient fields come from the form. The attachment type, interval and
     * picture attachment type are not copied, so the request sends the values cloned in
     * onCreateView.
     */
    private void changeTempData() {
        tempEmailInfo.setSMTPServer(globalEmailInfo.getSMTPServer());
        tempEmailInfo.setIsEnableSSl(globalEmailInfo.getIsEnableSSl());
        tempEmailInfo.setSMTPPort(globalEmailInfo.getSMTPPort());
        tempEmailInfo.setSenderNickname(nickNameTv.getContent());
        tempEmailInfo.setSenderAddress(emailAddressTv.getContent());
        tempEmailInfo.setPassword(emailPasswordTv.getContent());
        tempEmailInfo.setRecAdd1(firstRecipicentLayout.getContent());
        tempEmailInfo.setRecAdd2(secondRecipicentLayout.getContent());
        tempEmailInfo.setRecAdd3(thirdRecipicentLayout.getContent());
    }

    /**
     * Runs only after the device confirms the save. The sender address comes from the working copy
     * and the other fields from the form; the server fields already live in globalEmailInfo.
     */
    private void changeGlobalData() {
        globalEmailInfo.setSenderNickname(nickNameTv.getContent());
        globalEmailInfo.setSenderAddress(tempEmailInfo.getSenderAddress());
        globalEmailInfo.setPassword(emailPasswordTv.getContent());
        globalEmailInfo.setRecAdd1(firstRecipicentLayout.getContent());
        globalEmailInfo.setRecAdd2(secondRecipicentLayout.getContent());
        globalEmailInfo.setRecAdd3(thirdRecipicentLayout.getContent());
    }

    private void loadSuccessful() {
        navigationBar.stopProgress();
    }

    /**
     * Posted to the UI thread because it is called from the device thread and from the save
     * callbacks.
     */
    private void loadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navigationBar.stopProgress();
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    /**
     * set Email info to device
     *
     * @param isExitAfterSuccess : Whether exit after the success of saving
     */
    public void setEmailInfo(BC_CMD_E callbackCMD, final boolean isExitAfterSuccess) {
        // Progress is shown first, and every failure path below stops it through loadFailed.
        navigationBar.showProgress();
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        if (mSelGlobalDevice == null) {
            Log.e(this.getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            loadFailed();
            return;
        }
        // Without admin permission the save fails at once, without contacting the device.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            loadFailed();
            return;
        }

        final BC_CMD_E cmd = callbackCMD;
        // The rest runs on the device's queue, not the UI thread, so the form is read there
        // through changeTempData.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // checkDeviceOpen tries to open the device and fails unless its state is then
                // OPEN_SUCCEED.
                if (!checkDeviceOpen(mSelGlobalDevice)) {
                    loadFailed();
                    return;
                }

                changeTempData();
                EmailInfo editEmailInfo = tempEmailInfo;
                if (editEmailInfo == null) {
                    loadFailed();
                }

                int SMTPPort;
                try {
                    // The port is stored as text: "465" gives 465, while "" or "abc" throws, and
                    // the save fails.
                    SMTPPort = Integer.parseInt(editEmailInfo.getSMTPPort());
                } catch (Exception e) {
                    e.printStackTrace();
                    loadFailed();
                    return;
                }

                editEmailInfo.setSenderAddress(editEmailInfo.getSenderAddress());

                // The flag just before the picture attachment type is false here, so this call
                // only stores the settings; testEmail passes true.
                int ret = mSelGlobalDevice.remoteSetEmailCfgJni(editEmailInfo.getIsEnableSSl(), editEmailInfo.getSMTPServer(),
                        SMTPPort, editEmailInfo.getSenderAddress(), editEmailInfo.getPassword(),
                        editEmailInfo.getRecAdd1(), editEmailInfo.getRecAdd2(), editEmailInfo.getRecAdd3(),
                        editEmailInfo.getAttachType(), editEmailInfo.getInterval(), false, editEmailInfo.getPictureAttachType(), editEmailInfo.getSenderNickname());
                // When the return code means no reply will come, the page fails now instead of
                // waiting on a callback.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    loadFailed();
                    return;
                }

                // The callback is built once; its exit flag is reset on every save below, so a
                // reused callback follows the latest request.
                if (mSaveCallback == null) {
                    mSaveCallback = new BaseSaveCallback() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            Log.d(this.getClass().toString(), "(successCallback) --- setEmailInfo");
                            loadSuccessful();
                            changeGlobalData();

                            /* If set to exit after saving, send a test email and leave the page */
                            if (isExitAfterSaveSuccess()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Finds the parent email page by its class-name tag, shows
                                        // its dialog, then sends the test email and goes back.
                                        RemoteEmailFragment fragment = (RemoteEmailFragment) getFragmentManager().findFragmentByTag(RemoteEmailFragment.class.getName());
                                        fragment.showDialog();
                                        testEmail();
                                        backToLastFragment();
                                    }
                                });

                            }
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            Log.d(this.getClass().toString(), "(failCallback) --- setEmailInfo");
                            loadFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            Log.d(this.getClass().toString(), "(timeoutCallback) --- setEmailInfo");
                            loadFailed();
                        }
                    };
                }
                mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);
                // UIHandler delivers the device's reply for this command and device to the
                // callback.
                UIHandler.getInstance().addCallback(cmd, mSelGlobalDevice, mSaveCallback);
            }
        });
    }


    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Unregisters the save callback so a reply that arrives after the page is hidden does not
        // reach it.
        UIHandler.getInstance().removeCallback(GlobalAppManager.getInstance().getCurrentGlDevice(), mSaveCallback);
    }

    /**
     * Opening is tried on every call. The result is true only if the state is OPEN_SUCCEED
     * afterwards; a null device gives false.
     */
    private boolean checkDeviceOpen(Device mSelGlDevice) {
        if (mSelGlDevice != null) {
            mSelGlDevice.openDevice();
            if (mSelGlDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 0 means no attachment and 2 means video. Type 1 gives picture when the picture
     * attachment type is 0, and picture with text otherwise. Any other type keeps the "no
     * attachment" default; for example, type 1 with picture type 3 shows picture and text.
     */
    public void setAttachmentTv(EmailInfo emailInfo) {
        int attachSel = R.string.email_attach_page_no_attach_item;
        int type = emailInfo.getAttachType();
        if (type == 0) {
            attachSel = R.string.email_attach_page_no_attach_item;
        } else if (2 == type) {
            attachSel = R.string.email_attach_page_attach_video_item;
        } else if (1 == type) {
            if (emailInfo.getPictureAttachType() == 0) {
                attachSel = R.string.email_attach_page_attach_picture_item;
            } else {
                attachSel = R.string.email_attach_page_attach_picture_and_text_item;
            }
        }
        attachmentTv.setText(attachSel);
    }

    public void setEmailIntervalTextview(String string) {
        emailIntervalTextview.setText(string);
    }

    /**
     * Sends the test from the device manager's stored EmailInfo, not from the form, with the test
     * flag set to true. It makes the same device and permission checks as setEmailInfo, but shows
     * no progress or toast, registers no callback, and just returns on failure.
     */
    public void testEmail() {
        final Device mSelGlDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (null == mSelGlDevice) {
            Log.e(this.getClass().toString(), "null == mEditDevice || null == mSelGlobalDevice");
            return;
        }
        if (!mSelGlDevice.getHasAdminPermission()) {
            return;
        }

        // The stored info is checked on the calling thread here and fetched again on the device
        // thread before use.
        EmailInfo editData = mSelGlDevice.getDeviceRemoteManager().getEmailInfo();
        if (editData == null) {
            Log.e(this.getClass().toString(), "(testEmailInfo) --- editData is null");
            return;
        }


        mSelGlDevice.post(new Runnable() {
            @Override
            public void run() {
                if (!checkDeviceOpen(mSelGlDevice)) {
                    return;
                }
                EmailInfo editEmailInfo = mSelGlDevice.getDeviceRemoteManager().getEmailInfo();
                int SMTPPort;
                try {
                    SMTPPort = Integer.parseInt(editEmailInfo.getSMTPPort());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // the "true" flag asks the device to send a test email with the saved settings
                mSelGlDevice.remoteSetEmailCfgJni(editEmailInfo.getIsEnableSSl(), editEmailInfo.getSMTPServer(),
                        SMTPPort, editEmailInfo.getSenderAddress(), editEmailInfo.getPassword(),
                        editEmailInfo.getRecAdd1(), editEmailInfo.getRecAdd2(), editEmailInfo.getRecAdd3(),
                        editEmailInfo.getAttachType(), editEmailInfo.getInterval(), true, editEmailInfo.getPictureAttachType(), editEmailInfo.getSenderNickname());
            }
        });
    }

    /**
     * A disabled Save button is drawn half transparent and ignores clicks.
     */
    private void setSaveButtonEnable(boolean enable) {
        if (enable) {
            navigationBar.getRightTv().setAlpha(1f);
            navigationBar.getRightTv().setEnabled(true);
        } else {
            navigationBar.getRightTv().setAlpha(0.5f);
            navigationBar.getRightTv().setEnabled(false);
        }
    }

    /**
     * The error shows only for a non-empty invalid address; an empty field clears it. The return
     * value still comes from isEmailAddress, but onClick ignores it for empty fields.
     */
    private boolean checkEmailAddress(RemoteEmailRecipientInputLayout editView) {
        boolean flag = Utility.isEmailAddress(editView.getContent());
        if(!flag && editView.getContent().length() != 0) {
            editView.showError(R.string.common_mailbox_error_format);
        } else {
            editView.hideError();
        }
        return flag;
    }

    /**
     * A 128-character entry shows the limit message with 127 inserted into it. Otherwise hideError
     * runs, which also clears any format error shown earlier by checkEmailAddress.
     */
    private void checkEmailLength(RemoteEmailRecipientInputLayout editView) {
        boolean overMaxNumber = editView.getContent().length() > 127;
        if (overMaxNumber) {
            editView.showError(String.format(Utility.getResString(R.string.common_view_string_length_maximum_limit),127));
        } else {
            editView.hideError();
        }
    }

}

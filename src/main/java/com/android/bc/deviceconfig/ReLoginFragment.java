/*
 * Shows a login form for the device held as the edit device in GlobalAppManager, writes the
 * entered credentials back to that device and opens it asynchronously. onViewCreated binds the
 * views and pre-fills the fields, then loginQuietly may retry with the device's default password
 * when the page was opened after a wrong-password result. A tap on the next button goes through
 * login, whose callbacks either hand off to handleLoginSuccess (setup wizard, player screen or
 * back) or report the failure. Failures show either as a banner that slides down through showTip
 * or as an inline tip under the password field. mOnlogin keeps login attempts from overlapping,
 * and the fragment arguments decide what happens on success and on back.
 */
package com.android.bc.deviceconfig;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.component.BCBubblePopupWindow;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

/**
 * Handles clicks for both the forgot-password link and the next button, so any click routed to
 * onClick that is not the forgot-password view starts a login.
 */
public class ReLoginFragment extends BCFragment implements View.OnClickListener {

    private static final String TAG = "ReLoginFragment";

    /**
     * Help page opened in a web view from the forgot-password link when the device does not
     * qualify for the in-app reset flow.
     */
    public static final String URL_RESTRORE = "https://support.vendor.example/hc/en-us/articles/360014965574";

    /**
     * Holds the message that caused this page to open. It must equal the exact string from
     * getPasswordWrongTip or getPasswordUsernameWrongTip to clear the password field and allow
     * loginQuietly to run.
     */
    public static final String ARGUMENT_KEY_REASON = "ARGUMENT_KEY_REASON";
    public static final String ARGUMENT_KEY_ONLY_LOGIN = "ARGUMENT_KEY_ONLY_LOGIN";

    /**
     * When true, back asks for confirmation first, and a successful login adds the device to the
     * cloud and opens the player if the host is MainActivity.
     */
    public static final String FROM_CONFIG_WIFI = "fromConfigWifi";
    /**
     * When true, leaving through back without the confirmation branch deletes the device from the
     * database and device manager. A successful login is handled the same way as FROM_CONFIG_WIFI.
     */
    public static final String REMOVE_DEVICE_WHEN_FAIL = "REMOVE_DEVICE_WHEN_FAIL";
    private BCNavigationBar mNavigation;
    private BCLoadButton mBtnNext;
    private LoginInputView mIDEdtView;
    private LoginInputView mPasswordEdtView;
    private OnExitForLoginSuccessListener mOnExitForLoginSuccessListener;


    private int mWrongPswCounter;
    /**
     * Set while a login is pending so that repeated taps are ignored. Every validation failure,
     * early return and callback path clears it again.
     */
    private boolean mOnlogin;

    private TextView mTvTip;
    private View mTipContainer;


    private boolean mOnlyLogin;
    private BCBubblePopupWindow mTipsBubbleWindow;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.relogin_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: init looks up mNavigation, which setListener then uses, and init must
        // fill the fields before loginQuietly reads the arguments and the device.
        findViews();
        initEditText();
        init();
        setListener();
        // A third of the screen height is passed to controlKeyboardLayout as its threshold for
        // treating a layout change as the keyboard opening.
        int keyHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;//弹出键盘高度的最小值
        Utility.controlKeyboardLayout(view, view.findViewById(R.id.card), keyHeight);
        loginQuietly();
    }

    private void findViews() {
        getView().findViewById(R.id.edt_password);

        mIDEdtView = (LoginInputView) getView().findViewById(R.id.edit_name_view);
        mPasswordEdtView = (LoginInputView) getView().findViewById(R.id.edit_password_view);
        mBtnNext = (BCLoadButton) getView().findViewById(R.id.btn_next);

        View forgetPwd = getView().findViewById(R.id.tv_forgot_password);
        forgetPwd.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.INVISIBLE);
        forgetPwd.setOnClickListener(this);
    }

    private void initEditText() {
        // Both fields start empty here, and init later loads the stored username and password into
        // them.
        mIDEdtView.setData("", Utility.getResString(R.string.device_login_dialog_username_placeholder), 16, 7, R.drawable.devicelogin_device);

        mIDEdtView.requestEditFocus();
        mIDEdtView.setBottomLineRightMargin();

        mPasswordEdtView.setData("", Utility.getResString(R.string.device_pw_hint), 31, 5, R.drawable.devicelogin_password);
        mPasswordEdtView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mPasswordEdtView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        }
        mPasswordEdtView.setBottomLineRightMargin();
        mPasswordEdtView.setTypeface(Typeface.SANS_SERIF);

        // The tips text reads "1.<minimum length message for 6>" followed by a newline and
        // "2.<rule 2 text>".
        String mAdvancedString = String.format(Utility.getResString(R.string.common_view_string_length_minimum_limit), Integer.valueOf(6));
        String tipString = "1." + mAdvancedString + "\n" + "2." + Utility.getResString(R.string.edit_rule_2);
        mPasswordEdtView.setIsCanShowTipsButton(true, tipString);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so that it runs after layout, when getTop and getHeight hold real values. With
        // top 100 and height 60, tipFrom is 40 and tipTo is 100, so the banner starts raised by
        // its own height.
        mTipContainer.post(new Runnable() {
            @Override
            public void run() {
                tipFrom = mTipContainer.getTop() - mTipContainer.getHeight();
                tipTo = mTipContainer.getTop();
                mTipContainer.setY(tipFrom);
                mTipContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the only-login flag, binds the tip and navigation views and loads the edit device's
     * stored credentials into the form.
     */
    private void init() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mOnlyLogin = arguments.getBoolean(ARGUMENT_KEY_ONLY_LOGIN, false);
        }

        Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        mTipContainer = getView().findViewById(R.id.container_tip);
        mTvTip = (TextView) getView().findViewById(R.id.tv_tip);
        mNavigation = (BCNavigationBar) getView().findViewById(R.id.nav);
        mNavigation.getRightButton().setVisibility(View.GONE);
        mNavigation.setDividerVisible(false);

        Device currentGlDevice = GlobalAppManager.getInstance().getEditDevice();

        // Battery devices hide the username field, and login then always sends the username
        // "admin".
        if (currentGlDevice.isBatteryDevice()) {
            mIDEdtView.setVisibility(View.GONE);
        } else {
            mIDEdtView.initText(editDevice.getUserName());
            mIDEdtView.setSelection();
        }
        mPasswordEdtView.initText(editDevice.getPassword());

        //如果是因为密码错误进入页面，则清空一下mPasswordEdtView
        if (arguments != null && arguments.getString(ARGUMENT_KEY_REASON) != null) {
            String reason = arguments.getString(ARGUMENT_KEY_REASON);
            // The reason is compared with localized strings, so callers must pass the text
            // returned by the static getters below, not their own copy.
            if (getPasswordWrongTip().equals(reason) || getPasswordUsernameWrongTip().equals(reason)) {
                mPasswordEdtView.initText("");
            }
        }

        //如果usernameET不显示，则将密码框置为焦点，并将光标设置到最后
        if (mIDEdtView.getVisibility() == View.GONE) {
            if (mPasswordEdtView.getText() != null) {
                mPasswordEdtView.setSelection();
            }
        }
    }

    /**
     * Replaces the banner text and keeps it visible for 3000 ms, with a 300 ms slide in and a 300
     * ms slide out.
     */
    private void showTip(CharSequence tip) {
        mTvTip.setText(tip);
        showTip(3000, 300);
    }

    /**
     * Uses a longer 8000 ms hold because this tip contains a link the user has to reach.
     */
    private void showChangeWifiTip() {
        initChangeWifiTipText();
        showTip(8000, 300);
    }

    private void initChangeWifiTipText() {
        // The clickable range starts at the template's length minus three, measured in the
        // formatted string, and runs to the end. With a 40-character template, characters 37
        // through the end become the link that opens ResetDeviceFragment.
        String retry = Utility.getResString(R.string.device_list_login_page_connection_failed_with_wifi);
        String changeWifi = Utility.getResString(R.string.device_list_login_page_switch_wifi);
        String whole = String.format(retry, changeWifi);
        SpannableString spannableString = new SpannableString(whole);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(true);    //显示下划线
            }

            @Override
            public void onClick(View widget) {
                goToSubFragment(new ResetDeviceFragment());
            }
        }, retry.length() - 3, whole.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTip.setText(spannableString);
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan.
        mTvTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A single animator is shared by every showTip call and is also cancelled by login when a new
     * attempt starts.
     */
    private ValueAnimator animator;
    /**
     * Filled by the runnable posted in onResume and zero until it runs, so a tip shown earlier
     * animates between zero offsets.
     */
    private float tipFrom, tipTo;
    /**
     * True from animation start to end. ValueAnimator.cancel also triggers onAnimationEnd, so a
     * cancelled animation resets it as well.
     */
    private boolean onTipAnimate = false;

    /**
     * Returns without effect once the fragment is detached. Otherwise it ends the loading state,
     * because every tip reports the outcome of an attempt.
     */
    private void showTip(final int displayDuration, final int animateDuration) {
        if (this.isDetached()) {
            return;
        }
        hideSoftInput();
        mBtnNext.stopLoading();
        // Cancels a running banner animation so that two animators never drive the same view's Y.
        if (onTipAnimate) {
            animator.cancel();
        }

        // The animated value runs from 0 to the total duration and is eased by the default
        // interpolator. With 3000 and 300, the total is 3600: values below 300 slide in, values
        // from 300 to 3300 hold at tipTo, and values above 3300 slide out.
        int totalDuration = displayDuration + animateDuration * 2;
        animator = ValueAnimator.ofFloat(0, totalDuration);
        animator.setDuration(totalDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curValue = (float) animation.getAnimatedValue();
                float dest;
                if (curValue < animateDuration) {
                    dest = tipFrom + (tipTo - tipFrom) * curValue / animateDuration;
                } else if (curValue > (displayDuration + animateDuration)) {
                    // At value 3450 the banner is 150 of 300 into the return slide, so dest is the
                    // midpoint between tipTo and tipFrom.
                    dest = tipTo + (curValue - (displayDuration + animateDuration)) * (tipFrom - tipTo) / animateDuration;
                } else {
                    dest = tipTo;
                }

                mTipContainer.setY(dest);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onTipAnimate = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onTipAnimate = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animator.start();
    }

    private void setListener() {
        // The on-screen back arrow goes through onBackPressed, so it follows the same argument
        // rules as the system back key.
        mNavigation.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnNext.setOnClickListener(this);
    }

    /**
     * These static getters supply the reason strings that callers put into ARGUMENT_KEY_REASON,
     * and init and loginQuietly compare against them.
     */
    public static String getErrorTip() {
        return Utility.getResString(R.string.device_list_login_page_connection_failed_no_wifi);
    }

    public static String getPasswordUsernameWrongTip() {
        return Utility.getResString(R.string.common_login_passowrd_or_usernam_error);
    }

    public static String getPasswordWrongTip() {
        return Utility.getResString(R.string.common_login_passowrd_error);
    }

    @Override
    public void onClick(View v) {
        Device glDevice = GlobalAppManager.getInstance().getEditDevice();
        if (v.getId() == R.id.tv_forgot_password) {
            glDevice.getIsNVRFromSDK();
            // IPC devices that report a model name for images get the in-app password reset. All
            // other devices open the help page, but only while the host activity is still
            // attached.
            if (glDevice.getIsIPCDevice() && !TextUtils.isEmpty(glDevice.getModelNameForImageUrl())) {
                goToSubFragment(new ForgetDevicePasswordFragment());
            } else{
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.gotoWebViewActivity(URL_RESTRORE, "restore");
                }
            }
        } else{
            login(glDevice);
        }
    }

    @Override
    public String getModuleName() {
        return "General";
    }

    /**
     * Runs only for a super-admin device whose stored password is not its default and whose page
     * was opened for a wrong password. It stores "admin" with the default password and tries to
     * open the device with them. On success it updates the database, reports the event and shows a
     * non-cancelable dialog whose OK button continues to handleLoginSuccess. Errors and
     * wrong-password results are ignored, and the device keeps the default credentials that were
     * stored, while the form still shows what init loaded.
     */
    private void loginQuietly() {
        //reason密码错误进入页面，尝试默认账号登录
        Bundle arguments = getArguments();
        boolean reasonWrongPsw = false;
        if (arguments != null && arguments.getString(ARGUMENT_KEY_REASON) != null) {
            String reason = arguments.getString(ARGUMENT_KEY_REASON);
            reasonWrongPsw = getPasswordWrongTip().equals(reason) || getPasswordUsernameWrongTip().equals(reason);
        }

        final Device editDevice = GlobalAppManager.getInstance().getEditDevice();
        boolean isSuperAdmin = editDevice.getIsSuperAdmin();
        boolean isDefaultPSW = editDevice.getPassword().equals(editDevice.getDefaultPassword());

        //本次尝试密码不是默认密码
        if (isSuperAdmin && !isDefaultPSW && reasonWrongPsw) {
            String defaultDeviceUserName = "admin";
            String defaultPassword = editDevice.getDefaultPassword();
            editDevice.setUserName(defaultDeviceUserName);
            editDevice.setPassword(defaultPassword);
            DeviceManager.getInstance().modifyDevice(editDevice);

            boolean isSuccess = DeviceManager.getInstance().modifyDevice(editDevice);
            if (isSuccess) {//更新表格成功后，使用全局Device进行登录
                final Device currentGlDevice = GlobalAppManager.getInstance().getEditDevice();
                currentGlDevice.openDeviceAsync(new Device.OpenResultCallback() {
                    @Override
                    public void onSuccess() {
                        GlobalAppManager.getInstance().updateDeviceInDB(currentGlDevice);
                        reportEvent("admin".equals(editDevice.getUserName()) ?
                                "deviceLogInAdmin" : "deviceLogInCommon");

                        // The callback can arrive after the fragment has been detached, when no
                        // context is available for the dialog.
                        if (getContext() == null) {
                            return;
                        }
                        new BCDialogBuilder(getContext()).setMessage(R.string.pw_error_page_detect_camera_just_reset).setPositiveButton(R.string.common_dialog_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleLoginSuccess(editDevice);
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();

                    }

                    @Override
                    public void onError(int error) {

                    }

                    @Override
                    public void onWrongPassword() {

                    }
                });
            }
        }
    }

    /**
     * Closes the device before each tap. The rest runs only if no attempt is pending.
     */
    private void login(final Device editDevice) {
        editDevice.closeDeviceAsync();
        if (!mOnlogin) {
            if (animator != null) {
                animator.cancel();
            }
            // Snaps the banner back to its starting position at once, so an old tip does not stay
            // on screen during the new attempt.
            mTipContainer.setY(tipFrom);
            hideSoftInput();
            mOnlogin = true;
            String mEditUserNameString = "";
            // The username is checked after trimming but stored untrimmed, while the password is
            // trimmed before it is stored.
            if (mIDEdtView.getVisibility() != View.VISIBLE) {
                mEditUserNameString = "admin";
            } else {
                mEditUserNameString = mIDEdtView.getText();
            }
            String mEditPasswordString = mPasswordEdtView.getText().trim();
            // A blank username never reaches the device. The user sees a tip, and mOnlogin is
            // cleared so that they can retry.
            if (TextUtils.isEmpty(mEditUserNameString.trim())) {
                showTip(Utility.getResString(R.string.common_login_user_name_cannot_blank));
                mOnlogin = false;
            } else {
                mBtnNext.showLoading();
                editDevice.setUserName(mEditUserNameString);
                editDevice.setPassword(mEditPasswordString);

                // The credentials are persisted before the open attempt. If persisting fails, no
                // open happens and the user sees a connection tip: the Wi-Fi switch tip for
                // battery devices, the generic error otherwise.
                Boolean isSuccess =
                        GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(editDevice);
                if (isSuccess) {
                    //更新表格成功后，尝试登录此设备
                    Device currentGlDevice = GlobalAppManager.getInstance().getEditDevice();
                    currentGlDevice.openDeviceAsync(new Device.OpenResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Results that arrive after the fragment is no longer visible only
                            // release the login state and return.
                            if (!isVisible()) {
                                mBtnNext.stopLoading();
                                mOnlogin = false;
                                return;
                            }
                            mWrongPswCounter = 0;
                            reportEvent("admin".equals(editDevice.getUserName()) ? "deviceLogInAdmin" : "deviceLogInCommon");
                            handleLoginSuccess(editDevice);
                            mOnlogin = false;
                        }

                        @Override
                        public void onError(int error) {
                            if (!isVisible()) {
                                mBtnNext.stopLoading();
                                mOnlogin = false;
                                return;
                            }
                            // Devices that support QR code setup get the tip with the Wi-Fi switch
                            // link, and others get the plain connection error.
                            mWrongPswCounter = 0;
                            if (editDevice.isSupportQRCode()) {
                                showChangeWifiTip();
                            } else {
                                showTip(getErrorTip());
                            }
                            mOnlogin = false;
                        }

                        @Override
                        public void onWrongPassword() {
                            if (!isVisible()) {
                                mBtnNext.stopLoading();
                                mOnlogin = false;
                                return;
                            }

                            // A wrong password is shown inline under the password field rather
                            // than through showTip, so the loading state has to be stopped here.
                            // Battery devices have no username field, so their message mentions
                            // only the password.
                            if (GlobalAppManager.getInstance().getEditDevice().isBatteryDevice()) {
                                hideSoftInput();
                                mBtnNext.stopLoading();
                                mPasswordEdtView.setIllegalTipVisibility(true, getPasswordWrongTip(), false);

                            } else {
                                hideSoftInput();
                                mBtnNext.stopLoading();
                                mPasswordEdtView.setIllegalTipVisibility(true, getPasswordUsernameWrongTip(), false);
                            }
                            mOnlogin = false;
                        }
                    });
                } else {
                    if (editDevice.isBatteryDevice()) {
                        showChangeWifiTip();
                    } else {
                        showTip(getErrorTip());
                    }
                    mOnlogin = false;
                }
            }
        }
    }

    @Override
    public void hideSoftInput() {
        // The context is null once the fragment is detached, and then nothing is hidden.
        if (getContext() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(mIDEdtView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    private void showRestoreDialog(int failTimes, final Device device) {
        final Dialog[] d = new Dialog[1];
        if (failTimes >= 2 && "Brand Two".equals("Brand One") && PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            SpannableStringBuilder style = new SpannableStringBuilder();

            String reset = Utility.getResString(R.string.device_reset_dialog_reset_button);
            String totalStr = Utility.getResString(R.string.device_reset_dialog_msg);
            totalStr = String.format(totalStr, reset);
            style.append(totalStr);
            int startIndex = totalStr.indexOf(reset);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String modelName = device.getModelNameForWebUrl();
                    String s = TextUtils.isEmpty(modelName) ? URL_RESTRORE :
                            URL_RESTRORE + "?model=" + modelName;
                    ((BaseActivity) getActivity()).gotoWebViewActivity(s, "restore");
                    if (d[0] != null) {
                        d[0].dismiss();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Utility.getResColor(R.color.preview_selected));
                    ds.setUnderlineText(false);
                }
            };
            style.setSpan(clickableSpan, startIndex, startIndex + reset.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            BCDialogBuilder mDialogBuilder = new BCDialogBuilder(this.getContext());
            d[0] = mDialogBuilder.setSpanMessage(style).setPositiveButton(Utility.getResString(R.string.common_dialog_cancel_button), null).create();
            d[0].show();

        }
    }

    /**
     * A device that still needs its setup wizard goes there, and the listener is not called.
     * Otherwise the listener is notified before any navigation happens.
     */
    private void handleLoginSuccess(Device device) {
        Boolean isGoInit = device.getIsShowSetupWizard();
        if (isGoInit) {

            goSetupWizard(device);
        } else {
            if (mOnExitForLoginSuccessListener != null) {
                mOnExitForLoginSuccessListener.onExitForLoginSuccess();
            }
            Bundle arguments = this.getArguments();
            // After a Wi-Fi configuration or an add-then-verify flow, and only when hosted by
            // MainActivity, the device is added to the cloud, this page is popped and the player
            // is opened for it.
            if (arguments!=null &&
                    (arguments.getBoolean(FROM_CONFIG_WIFI) || arguments.getBoolean(REMOVE_DEVICE_WHEN_FAIL))
                    && getActivity() instanceof MainActivity) {
                CloudDeviceManager.addLocalDeviceToCloud(device);

                backToLastFragment();

                MainActivity activity = (MainActivity) getActivity();
                activity.gotoPlayerActivity(device);
            } else {
                backToLastFragment();
            }
        }
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        hideSoftInput();
    }

    @Override
    public boolean onBackPressed() {
        Bundle arguments = this.getArguments();
        // In the Wi-Fi configuration flow, OK leaves the page and cancel stays on it. This branch
        // does not remove the device even if REMOVE_DEVICE_WHEN_FAIL is also set.
        if (arguments!=null && arguments.getBoolean(FROM_CONFIG_WIFI)) {
            new BCDialogBuilder(getContext())
                    .setMessage(Utility.getResString(R.string.device_login_page_back_tip))
                    .setPositiveButton(Utility.getResString(R.string.common_dialog_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            backToLastFragment();
                        }
                    })
                    .setNegativeButton(Utility.getResString(R.string.common_dialog_cancel_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            Device editDevice = GlobalAppManager.getInstance().getEditDevice();
            if (arguments!=null && arguments.getBoolean(REMOVE_DEVICE_WHEN_FAIL)) {
                GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(editDevice.getDeviceId());
            }
            backToLastFragment();
        }
        return true;
    }

    /**
     * The listener is called only on the success path that skips the setup wizard.
     */
    public void setOnExitForLoginSuccessListener(OnExitForLoginSuccessListener onExitForLoginSuccessListener) {
        mOnExitForLoginSuccessListener = onExitForLoginSuccessListener;
    }

    public interface OnExitForLoginSuccessListener {
        void onExitForLoginSuccess();
    }


    /**
     * Skips navigation once detached. Otherwise it clears the device list's pending operations,
     * starts InitDeviceActivity with the device under "DEVICE_OBJ", and then returns the fragment
     * stack to its bottom fragment.
     */
    private void goSetupWizard(Device device) {
        if (this.isDetached()) {
            return;
        }
        DeviceListFragment.clearUndoneOperation();
        Intent i = new Intent(getActivity(), InitDeviceActivity.class);
        i.putExtra("DEVICE_OBJ", device);

        startActivity(i);
        backToBottomFragment();
    }
}

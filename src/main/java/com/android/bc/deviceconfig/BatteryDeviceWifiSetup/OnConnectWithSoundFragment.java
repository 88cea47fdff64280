/*
 * Drives the wait after a device has been configured: one second after the view is set up it
 * registers the edited device with user "admin" and the device's default password, then tries to
 * open it. Each failed open removes the device and starts the whole attempt again. The loop stops
 * when the 60 second CountDownTimer finishes, when the fragment is destroyed, when the open
 * succeeds, or on a password error. mIsCountDownFinish is the flag that the timer, onDestroy and
 * the retry path share to stop it. Setup work runs in a Runnable handed to Device.post, and every
 * result returns to the screen through mUIHandler. Three tip texts carry a bold fail-sound word
 * and a clickable help tail that opens a help dialog or a sub-fragment.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.CloudDeviceManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;

/**
 * Shown while the app tries to log in to a newly configured device with its default
 * account and password.
 *
 * <p> A 60 second count down runs while login is retried. If login succeeds, the user is
 * taken to the setup wizard or the player; when the count down finishes without success,
 * the failed state and help links are shown.
 */
public class OnConnectWithSoundFragment extends PlayTipsSoundFragment {

    private static final String TAG = "OnConnectWithSoundFragment";

    private BCNavigationBar mNavigationBar;
    private TextView mCountDownTv;
    private TextView mCountDownTipsTv;
    private TextView mConnectedDeviceFailedTips;
    private TextView mRouterFailedTips;
    private TextView mStateTv;
    private View mCountDownLayout;
    private View mHelpLayout;
    private View mConnectFailedLayout;
    private View mMakeSureTv;
    private CountDownTimer mCountDownTimer;
    /**
     * Set true by the timer's onFinish and by onDestroy. It is checked before every new connect
     * attempt, so it is the only thing that ends the retry loop started by loginFailed.
     */
    private boolean mIsCountDownFinish;
    private PlaySoundAnimationImageView mCountDownRoutelFailedSoundButton;
    private PlaySoundAnimationImageView mRouterFailedSoundButton;
    private ImageView mErrorImageView;
    /**
     * Kept in a field so onDestroy can dismiss the dialog if it is still showing.
     */
    private WifiTestHelpDialog mWifiTestHelpDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connect_with_sound_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initView must run before initEvent, because the timer callbacks and click listeners set
        // up there use the views found in initView.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.connect_with_sound_navigation_bar);
        mStateTv = (TextView) view.findViewById(R.id.connect_with_sound_state_tv);
        mCountDownLayout = view.findViewById(R.id.count_down_layout);
        mCountDownTv = (TextView) view.findViewById(R.id.connect_with_sound_count_tv);
        mCountDownTipsTv = view.findViewById(R.id.go_scan_failed_help_tv);
        mRouterFailedTips = view.findViewById(R.id.connect_failed_layout_tv1);
        mConnectedDeviceFailedTips = view.findViewById(R.id.connect_failed_layout_tv2);
        mRouterFailedSoundButton = view.findViewById(R.id.router_failed_sound_button);
        mCountDownRoutelFailedSoundButton = view.findViewById(R.id.count_down_router_failed_sound_button);
        mMakeSureTv = view.findViewById(R.id.make_sure_close_tv);
        mErrorImageView = view.findViewById(R.id.error_tips_image_view);
        mHelpLayout = view.findViewById(R.id.connect_with_sound_help_layout);

        mNavigationBar.getRightButton().setVisibility(View.GONE);
        mStateTv.setText(Utility.getResString(R.string.smart_config_phone_connecting_cam));
        initRouterFailedTv();
        initDeviceConnectFailedTv();
    }

    private void initEvent() {
        Log.d(TAG, "initEvent: ");
        // Loads the success sound and the failure sound through the base class. The failure
        // player's completion listener set below resets both sound buttons.
        initMediaPlayer(R.raw.z_consucc, R.raw.z_confail);
        // Runs for 60000 ms and ticks every 1000 ms. Integer division shows whole seconds left, so
        // a tick at 59500 ms displays "59".
        mCountDownTimer = new CountDownTimer(60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownTv.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // Swaps the countdown for the failed state: the make-sure text and the countdown
                // views are hidden, and the error image and help layout are shown. Setting the
                // flag afterwards stops any attempt that has not started yet.
                mMakeSureTv.setVisibility(View.GONE);
                mStateTv.setText(R.string.smart_config_phone_connect_failed_to_cam);
                mErrorImageView.setVisibility(View.VISIBLE);
                mCountDownLayout.setVisibility(View.GONE);
                mCountDownTv.setVisibility(View.GONE);
                mHelpLayout.setVisibility(View.VISIBLE);
                mIsCountDownFinish = true;
                reportEvent("QRCodeConfigWiFi", "clickEnterAutoLoginFailedPage");
            }
        };
        mIsCountDownFinish = false;
        mCountDownTimer.start();

        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCountDownRoutelFailedSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both sound buttons flip their own selected state and share the single failure
                // sound.
                mCountDownRoutelFailedSoundButton.setSelected(!mCountDownRoutelFailedSoundButton.isSelected());
                playOrStopTheFailedSound();
            }
        });

        mRouterFailedSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRouterFailedSoundButton.setSelected(!mRouterFailedSoundButton.isSelected());
                playOrStopTheFailedSound();
            }
        });

        setFailedMediaPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clears both buttons whichever one started playback, so neither stays selected
                // after the sound ends.
                mCountDownRoutelFailedSoundButton.setSelected(false);
                mRouterFailedSoundButton.setSelected(false);
            }
        });
        setMediaPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        // The first attempt starts one second after the view is set up. The flag is checked again
        // because onDestroy or the timer may have set it during that second.
        UIHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsCountDownFinish) {
                    onDeviceConnect();
                }
            }
        }, 1000L);
    }

    private void showWifiHelpDialog(){
        // The dialog is only built while the fragment is attached to a context. When it is not
        // attached, the link tap does nothing besides reporting its event.
        if(getContext() != null) {
            WifiTestHelpDialog.WifiTestHelpDialogDelegate goToMoreHelpFragmentDelegate = new WifiTestHelpDialog.WifiTestHelpDialogDelegate() {
                @Override
                public void onMoreHelpButtonClick() {
                    goToMoreHelpFragment();
                }
            };
            mWifiTestHelpDialog = new WifiTestHelpDialog(getContext(), this, goToMoreHelpFragmentDelegate);
            mWifiTestHelpDialog.show();
        }
    }

    /**
     * Builds the second numbered tip: "2." plus the formatted sentence, with the first occurrence
     * of the fail-sound word in bold, followed by the click-here text. Tapping the click-here text
     * opens ConnectFailFragment.
     */
    private void initDeviceConnectFailedTv() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String failSoundText = Utility.getResString(R.string.smart_config_fail_sound);
        String tipText = "2." + String.format(Utility.getResString(R.string.smart_config_heard_no_sound_when_connecting),
                failSoundText);
        String clickHereText = Utility.getResString(R.string.smart_config_click_here_for_help);
        ClickableSpan routerSoundClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                goToSubFragment(new ConnectFailFragment());
                reportEvent("QRCodeConfigWiFi", "clickNoFailedSoundHelpAfterAutoLoginFailed");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Utility.getResColor(R.color.hyperlink_text_color));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.append(tipText);
        spannableStringBuilder.append(clickHereText);
        // The bold range is found inside tipText. Because tipText is appended first, its indices
        // match the builder: if the word starts at 10 and is 4 characters long, characters 10 to
        // 14 are bold.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), tipText.indexOf(failSoundText),
                tipText.indexOf(failSoundText) + failSoundText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The link covers exactly the appended click-here text. For a 30 character tip and a 10
        // character link text, the span runs from 30 to 40.
        spannableStringBuilder.setSpan(routerSoundClickableSpan, tipText.length(), spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan only receives taps when LinkMovementMethod is set. The transparent
        // highlight hides the pressed background on the link.
        mConnectedDeviceFailedTips.setMovementMethod(LinkMovementMethod.getInstance());
        mConnectedDeviceFailedTips.setHighlightColor(Utility.getResColor(R.color.transparent));
        mConnectedDeviceFailedTips.setText(spannableStringBuilder);
    }

    /**
     * Builds two texts. The first is item "1." of the failed list. The second is the tip shown
     * during the countdown, with no number. Both links open the wifi help dialog but report
     * different events, so taps before and after the timeout can be told apart.
     */
    private void initRouterFailedTv() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String failSoundText = Utility.getResString(R.string.smart_config_fail_sound);
        String tipText = "1." + String.format(Utility.getResString(R.string.smart_config_ask_if_heard_some_sound),
                failSoundText);
        String clickHereText = Utility.getResString(R.string.smart_config_click_here_for_help);
        ClickableSpan routerSoundClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWifiHelpDialog();
                reportEvent("QRCodeConfigWiFi", "clickFailedSoundHelpAfterAutoLoginFailed");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Utility.getResColor(R.color.hyperlink_text_color));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.append(tipText);
        spannableStringBuilder.append(clickHereText);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), tipText.indexOf(failSoundText),
                tipText.indexOf(failSoundText) + failSoundText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(routerSoundClickableSpan, tipText.length(), spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRouterFailedTips.setMovementMethod(LinkMovementMethod.getInstance());
        mRouterFailedTips.setHighlightColor(Utility.getResColor(R.color.transparent));
        mRouterFailedTips.setText(spannableStringBuilder);

        failSoundText = Utility.getResString(R.string.smart_config_fail_sound);
        tipText = String.format(Utility.getResString(R.string.smart_config_scan_faild),
                failSoundText);
        clickHereText = Utility.getResString(R.string.smart_config_click_here_for_help);
        // The builder is reused: clear() drops the first tip's text and spans before the countdown
        // tip is built.
        spannableStringBuilder.clear();
        spannableStringBuilder.append(tipText);
        spannableStringBuilder.append(clickHereText);
        ClickableSpan routerSoundClickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showWifiHelpDialog();
                reportEvent("QRCodeConfigWiFi", "clickFailedSoundHelpWhenAutoLogining");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Utility.getResColor(R.color.hyperlink_text_color));
                ds.setUnderlineText(false);
            }
        };
        // The span offsets again rely on tipText being the builder's prefix. This holds because
        // the builder was cleared and tipText was appended first.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), tipText.indexOf(failSoundText),
                tipText.indexOf(failSoundText) + failSoundText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(routerSoundClickableSpan1, tipText.length(), spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mCountDownTipsTv.setMovementMethod(LinkMovementMethod.getInstance());
        mCountDownTipsTv.setHighlightColor(Utility.getResColor(R.color.transparent));
        mCountDownTipsTv.setText(spannableStringBuilder);
    }

    /**
     * The web fragment is configured after goToSubFragment has pushed it. Its confirm button calls
     * backToMoreFragment(4). The URL is chosen from the edited device, and closing the web view
     * goes back to the previous fragment.
     */
    private void goToMoreHelpFragment(){
        BaseWebViewFragment fragment = new BaseWebViewFragment();
        goToSubFragment(fragment);
        fragment.setNavigationConfirmText(Utility.getResString(R.string.scan_setup_wifi_connect_camera_fail_start_over),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backToMoreFragment(4);
                    }
                });
        fragment.setNavigationBarRightTextSize(Utility.getResDimention(R.dimen.dp_13));
        fragment.loadWebViewWithURL(WifiHelpUrlUtil.getConnectRouterFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice()));
        fragment.setWebViewCloseListener(new BaseWebViewFragment.WebViewCloseListener() {
            @Override
            public void onWebViewClose() {
                backToLastFragment();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Pops to the previous fragment first, then returns whatever the base class answers.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The flag is set before anything else so that a delayed first attempt or a retry queued
        // by loginFailed will not start another connect once the fragment is gone.
        mIsCountDownFinish = true;
        mCountDownTimer.cancel();
        if (mWifiTestHelpDialog != null && mWifiTestHelpDialog.isShowing()){
            mWifiTestHelpDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Adds the edited device with its default account and password, then tries to log in to it.
     */
    public void onDeviceConnect() {
        // Called once after the initial delay and again by loginFailed for each retry. Each call
        // adds the device to the SDK, the database and the device list again, because loginFailed
        // removed it.
        Log.d(TAG, "onDeviceConnect: ");
        Device newDevice = GlobalAppManager.getInstance().getEditDevice();
        // With no edited device nothing is added and the loop ends. The countdown keeps running,
        // however, and will show the failed state.
        if (null == newDevice) {
            return;
        }
        // Clears the SSID and password stored by WifiSettingsFragment.
        WifiSettingsFragment.setWifiSettingSSID("");
        WifiSettingsFragment.setWifiSettingSSIDPassword("");
        newDevice = GlobalAppManager.getInstance().getEditDevice();
        DeviceManager.getInstance().addDeviceToSdk(newDevice);
        GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(newDevice);
        newDevice.setUserName("admin");
        final String defaultPassword = newDevice.getDefaultPassword();
        newDevice.setPassword(defaultPassword);
        // The add time is stamped only when both the real and the fake add time are zero.
        if (0 == newDevice.getDeviceAddTimeDB() && 0 == newDevice.getFakeDeviceAddTimeDB()) {
            newDevice.setDeviceAddTimeDB(System.currentTimeMillis());
            Log.d(TAG, "processInner: deviceAddTimeDb = " + newDevice.getDeviceAddTimeDB());
        }
        final Device finalNewDevice = newDevice;
        // Closing, saving and opening the device all run in the Runnable passed to the device's
        // post. Only the outcome is posted back to the UI through mUIHandler.
        finalNewDevice.post(new Runnable() {
            @Override
            public void run() {
                finalNewDevice.closeDevice();
                Boolean isSuccess = GlobalAppManager.getInstance()
                        .modifyDeviceInDBAndSDK(finalNewDevice);
                // When the save to the database and SDK fails, the attempt counts as a failed
                // login, so it is removed and retried while the countdown runs.
                if (!isSuccess) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loginFailed();
                        }
                    });
                } else {
                    doLogin(finalNewDevice);
                }
            }
        });
    }

    /**
     * Reads the device state right after openDevice returns and branches three ways. On success
     * the device is added to the cloud and the UI moves on. On a password error the user goes back
     * with no retry. In any other state loginFailed removes the device and retries.
     */
    private void doLogin(final Device newDevice) {
        Log.d(TAG, " doLogin: ");
        newDevice.openDevice();
        BC_DEVICE_STATE_E deviceState = newDevice.getDeviceState();
        if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            CloudDeviceManager.addLocalDeviceToCloud(newDevice);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run:  BC_DEVICE_STATE_OPEN_SUCCEED");
                    // When the device asks for the setup wizard, InitDeviceActivity is opened.
                    // Otherwise the user returns to the bottom fragment.
                    Boolean isGoInit = newDevice.getIsShowSetupWizard();
                    if (isGoInit) {
                        goInitProcess(newDevice);
                    } else {
                        Log.d(TAG, "run: not default password");
                        backToBottomFragment();
                        // The player opens only for devices whose P2P type is not
                        // BC_SONG_P2P_TYPE_BASE, and only while an activity is attached. The
                        // activity is cast to MainActivity.
                        if (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_BASE != newDevice.getSongP2PType()
                                && getActivity() != null) {
                            ((MainActivity) getActivity()).gotoPlayerActivity(newDevice);
                        }
                    }
                }
            });

        } else if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    backToBottomFragment();
                    Log.d(TAG, "run: BC_DEVICE_STATE_PASSWORD_ERROR");
                }
            });
        } else {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginFailed();
                }
            });
        }
    }

    private void goInitProcess(Device newDevice) {
        if (getContext() == null) {
            // Without a context the wizard is not started and the fragment stays where it is. Only
            // a log line is written.
            Log.d(TAG, "goInitProcess: crash happen");
        } else {
            Intent intent = new Intent(getContext(), InitDeviceActivity.class);
            // The device object is passed to the wizard under the key "DEVICE_OBJ".
            intent.putExtra("DEVICE_OBJ", newDevice);
            startActivity(intent);
            // Returns to the bottom fragment after the wizard is started, so backing out of the
            // wizard does not land on this waiting screen.
            backToBottomFragment();
        }
    }

    private void loginFailed() {
        // Removes the edited device from the database and device manager by id. Then, while the
        // countdown is still running, the whole add-and-login cycle starts again from
        // onDeviceConnect.
        Device newDevice = GlobalAppManager.getInstance().getEditDevice();
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(newDevice.getDeviceId());
        if (!mIsCountDownFinish) {
            onDeviceConnect();
        }
    }
}

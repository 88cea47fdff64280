/*
 * Drives the two-way talk (intercom) page of the live player on top of a shared TalkController.
 * Showing the page adds an observer and starts the controller; hiding it stops the controller and
 * removes the observer. Observer callbacks are posted to a UI Handler, then passed to
 * refreshTalkStatus overloads that set the talk button, state text, progress dialog and volume
 * icon from the channel's talk state. The talk volume is kept in shared preferences, and a legacy
 * integer value is converted once into a float gain when the volume popup is first built.
 */
package com.android.bc.player.consolefragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.TalkController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

public class ConsoleTalkFragment extends ConsoleFragment {

    private final static String TAG = "ConsoleTalkFragment";
    /**
     * Built lazily on the first volume tap and reused afterwards, so the seek bar and its listener
     * are set up only once.
     */
    private PopupWindow mTalkValuePopupWindow;
    private View mTalkValuePopupWindowChild;
    private ImageView mTalkValueButton;
    private BCSeekBar mTalkValueSeekBar;
    private TextView mTalkHint;
    private View mCancelButton;
    private View mTalkButton;
    private TextView mTalkStateText;
    private View mSpeakerButton;
    private View mTalkValueLayout;
    private View mSpeakerLayout;
    private TalkController mTalkController;

    @Override
    int getLayoutID() {
        return R.layout.preview_talk_page;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller comes from the player state provider, so this page and the rest of the
        // player share one talk session.
        mTalkController = getPlayerStateProvider().getTalkController();
        findViews();
        initViews();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();

        // Stopping before removing the observer means a state change caused by the stop can still
        // reach this fragment.
        mTalkController.stop();
        mTalkController.deleteObserver(mTalkObserver);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();

        // The observer is registered before start() so that state changes fired during start are
        // not missed; refreshTalkStatus then syncs the UI with the current state.
        mTalkController.addObserver(mTalkObserver);
        mTalkController.start();
        refreshTalkStatus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }
    }

    private void findViews() {
        View view = getView();
        // The Handler binds to the thread running onActivityCreated; TalkObserver posts its
        // callbacks through it so that views are only touched there.
        mUIHandler = new Handler();

        mTalkButton = view.findViewById(R.id.preview_talk_button);
        mSpeakerLayout = view.findViewById(R.id.speaker_layout);
        mSpeakerButton = view.findViewById(R.id.speaker_button);
        mCancelButton = view.findViewById(R.id.cancel_button);

        mTalkHint = (TextView) view.findViewById(R.id.talk_hint);
        mTalkStateText = (TextView) view.findViewById(R.id.talk_state_text);

        //音量按钮和布局
        mTalkValueLayout = view.findViewById(R.id.speaker_value_layout);
        mTalkValueButton = (ImageView) view.findViewById(R.id.speaker_value_button);
    }

    private void initViews() {
        //判断当前声音开关按钮状态
        mSpeakerButton.setSelected(mTalkController.isSpeakerOpen());

        //开通对讲
        mTalkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the record-audio permission is not yet granted, requestPermission asks for it
                // and this tap does nothing further; the user must tap again after granting.
                boolean talkBtMediaPermissionIsGranted = PermissionUtils.requestPermission(
                        getActivity(),
                        PermissionUtils.CODE_RECORD_AUDIO,
                        null);

                if (!talkBtMediaPermissionIsGranted) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BCToast
                                    .showToast(
                                            getContext(),
                                            R.string.common_no_microphone_permission_dialog_message);
                        }
                    });
                    return;
                }

                // With no current channel the tap is ignored. Otherwise the button toggles: an
                // opening or open session is closed, a device without admin permission gets a
                // toast, and any other state opens talk.
                Channel channel = getPlayerChannelProvider().getCurrentChannel();
                if (channel != null) {
                    boolean openTalk = BC_TALK_STATE_E.OPENING == channel
                            .getTalkStateFromSDK() ||
                            BC_TALK_STATE_E.OPENSUCCESS == channel.getTalkStateFromSDK();//判断是否开启对讲

                    if (openTalk) {//如果是在对讲就关闭对讲
                        mTalkController.closeTalkForChannel(channel);
                    } else if (channel.getDevice() != null && !channel.getDevice()
                            .getHasAdminPermission()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BCToast.showToast(getContext(),
                                        R.string.live_page_toolbar_talk_no_permission
                                );
                            }
                        });
                    } else {
                        mTalkController.openTalk();//否则打开对讲
                        reportEvent("player", "liveOpenTalk");//开启对讲的埋点统计事件。
                    }
                }
            }
        });

        //声音开关按钮
        mSpeakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the controller's speaker flag and mirrors it in the button. A hint is
                // shown only when the speaker is being turned off while a talk session is already
                // open.
                boolean isTalkOpenSuccess = mTalkController.getIsTalkOpenSuccess();
                boolean isSpeakerOpen = mTalkController.isSpeakerOpen();
                boolean toBeOpen = !isSpeakerOpen;
                mTalkController.setIsSpeakerOpen(toBeOpen);

                mSpeakerButton.setSelected(toBeOpen);
                reportEvent("player", toBeOpen ? "liveTalkTurnOnSpeaker" : "liveTalkTurnOffSpeaker");
                if (isTalkOpenSuccess && !toBeOpen) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BCToast.showToast(getContext(),
                                    R.string.live_page_toolbar_talk_speaker_turn_off_tip);
                        }
                    });
                }
            }
        });

        //返回按钮
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayerStateProvider().gotoLive();
            }
        });

        //音量按钮
        mTalkValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("player", "liveClickTalkVolume");

                // mTalkButton is selected only when refreshTalkStatus saw OPENSUCCESS, so the
                // volume slider is offered only during an open talk session.
                if (mTalkButton.isSelected()) {//如果在对讲就弹出调节对讲音量滑动条
                    showTalkValuePopupWindow();
                } else {
                    BCToast.showToast(getContext(),
                            R.string.live_page_toolbar_talk_volume_require_enable_talk);
                }
            }
        });
    }

    private void showTalkValuePopupWindow() {
        if (mTalkValuePopupWindow == null) {
            // The content view is measured with UNSPECIFIED specs so that its measured width and
            // height are available for positioning below, before the popup has ever been laid out
            // on screen.
            mTalkValuePopupWindowChild = View.inflate(getContext(),
                    R.layout.talk_value_popup_window_layout, null);
            mTalkValuePopupWindow = new PopupWindow(mTalkValuePopupWindowChild,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mTalkValuePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mTalkValuePopupWindow.setFocusable(true);
            mTalkValuePopupWindow.setOutsideTouchable(false);
            mTalkValuePopupWindow.setClippingEnabled(true);

            mTalkValuePopupWindowChild.measure(View.MeasureSpec.makeMeasureSpec(0, View
                            .MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            mTalkValueSeekBar = (BCSeekBar) mTalkValuePopupWindowChild
                    .findViewById(R.id.preview_value_seek_bar);

            mTalkValueSeekBar.setIsMagnifyWhenTouched(false);
            // Progress runs from 0 to 15. Progress 0 maps to gain 0, progress 1 maps to 0.5, and
            // progress n ≥ 2 maps to n − 1, so the top of the scale is gain 14.
            mTalkValueSeekBar.setMax(15);
            mTalkValueSeekBar.setVertical(true);

            SharedPreferences sp = Utility.getBCSharedPreferences(Utility.getApplicationContext());
            if (sp != null) {
                float volume = 0.0f;
                // "TALK_VOLUME" holds a legacy slider position, and -1 marks it as already
                // converted. A missing key reads as 1 and so is also converted: progress 1 gives
                // gain 0.5, which is stored.
                int progressVolume = sp.getInt("TALK_VOLUME", 1);//读出get_pre_volume
                if (-1 != progressVolume) {
                    float newVolume;
                    SharedPreferences.Editor editor = sp.edit();
                    // Writing -1 first means later calls take the else branch and read the float
                    // gain from "TALK_VOLUME_NEW".
                    editor.putInt("TALK_VOLUME", -1);//设置put_pre_volume为-1,用来标识，不需要再转换一次了。
                    editor.apply();

                    // The gain is computed from getProgress() rather than from the stored value,
                    // so a stored value is first clamped by the seek bar's range. For example, a
                    // stored 5 gives progress 5 and a gain of 4.0.
                    mTalkValueSeekBar.setProgress(progressVolume);
                    if (0 == mTalkValueSeekBar.getProgress()) {
                        newVolume = 0.0f;
                    } else if (1 == mTalkValueSeekBar.getProgress()) {
                        newVolume = 0.5f;
                    } else {
                        newVolume = mTalkValueSeekBar.getProgress() - 1;
                    }

                    volume = newVolume;
                    mTalkController.setTalkGain(volume);

                    editor.putFloat("TALK_VOLUME_NEW", volume);
                    editor.apply();
                } else {
                    // Inverse of the progress-to-gain mapping. Gain 0 gives progress 0, gain 0.5
                    // gives progress 1, and any other gain g gives (int)(g + 1); for example, 4.0
                    // gives 5. A missing key reads as 1.0, which becomes progress 2.
                    volume = sp.getFloat("TALK_VOLUME_NEW", 1.0f);
                    if (0.0f == volume) {
                        mTalkValueSeekBar.setProgress(0);
                    } else if (0.5 == volume) {
                        mTalkValueSeekBar.setProgress(1);
                    } else {
                        mTalkValueSeekBar.setProgress((int) (volume + 1));
                    }
                }
            }

            mTalkValueSeekBar
                    .setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(BCSeekBar seekBar, int progress,
                                                      boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(BCSeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(BCSeekBar seekBar) {
                            // Gain is applied and saved only when the user lifts their finger.
                            // Intermediate progress changes are ignored, and the icon shows mute
                            // only at progress 0.
                            reportEvent("player", "liveAdjustVolume");

                            if (0 == seekBar.getProgress()) {
                                mTalkValueButton
                                        .setImageResource(Utility.getIsNightMode()
                                                ? R.drawable.talk_voicesetting_mute_d
                                                : R.drawable.talk_voicesetting_mute);
                            } else {
                                mTalkValueButton
                                        .setImageResource(Utility.getIsNightMode()
                                                ? R.drawable.talk_voicesetting_d
                                                : R.drawable.talk_voicesetting);
                            }

                            // Uses the same mapping as the popup setup. For example, releasing at
                            // progress 8 sets and saves a gain of 7.0.
                            float volume = 0.0f;
                            if (0 == seekBar.getProgress()) {
                                volume = 0.0f;
                            } else if (1 == seekBar.getProgress()) {
                                volume = 0.5f;
                            } else {
                                volume = seekBar.getProgress() - 1;
                            }
                            mTalkController.setTalkGain(volume);

                            SharedPreferences sp =
                                    Utility.getBCSharedPreferences(Utility
                                            .getApplicationContext());
                            if (sp != null) {
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putFloat("TALK_VOLUME_NEW", volume);
                                editor.apply();
                                Log.d(TAG, "onStopTrackingTouch:  progress = " + seekBar.getProgress() +
                                        " volume = " + volume);
                            }
                        }
                    });
        }
        // Centers the popup horizontally on the volume button and lifts it above the button with a
        // 10 px gap. For example, with a 40 px button and a 60 px popup, the x offset is 20 − 30 =
        // −10. The y offset is negative so that it cancels the drop-down placement below the
        // anchor.
        mTalkValuePopupWindow.showAsDropDown(mTalkValueButton, mTalkValueButton.getMeasuredWidth
                        () / 2 - mTalkValuePopupWindowChild.getMeasuredWidth() / 2,
                (
                        -mTalkValuePopupWindowChild.getMeasuredHeight() - mTalkValueButton
                                .getMeasuredHeight() - 10));
    }

    private TalkObserver mTalkObserver = new TalkObserver();

    /**
     * Each of the three callbacks only posts a refresh to mUIHandler, so the refresh runs on the
     * handler's thread whatever thread the controller notifies from.
     */
    private class TalkObserver extends TalkController.TalkObserver {

        @Override
        public void onTalkStateChanged() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshTalkStatus();
                }
            });
        }

        @Override
        public void onTalkStateChanged(final BC_TALK_STATE_E state) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshTalkStatus(state);
                }
            });
        }

        @Override
        public void onTalkStateChanged(final BC_DEVICE_STATE_E state) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshTalkStatus(state);
                }
            });
        }
    }

    /**
     * Applies a talk state to the UI. It does nothing if the fragment has no context or the player
     * has no progress dialog, so state can be missed while detached.
     */
    private void refreshTalkStatus(BC_TALK_STATE_E talkState) {
        Context context = getContext();
        if (context == null) {// abnormal case, ignore
            return;
        }

        ProgressDialog progressBar = getPlayerStateProvider().getPlayerProgressBar();
        if (progressBar == null) {
            return;
        }

        progressBar.hideCancelButton();

        // The speaker toggle is hidden for the client flavour that AppClient reports as always
        // safe. Otherwise its selection is resynced with the controller on every refresh.
        if (AppClient.getIsAlawysSafeClient()) {
            mSpeakerLayout.setVisibility(View.GONE);
        } else {
            mSpeakerLayout.setVisibility(View.VISIBLE);
            mSpeakerButton.setSelected(mTalkController.isSpeakerOpen());
        }

        // The progress dialog stays up only while the state is OPENING; any other state dismisses
        // it. An already showing dialog gets its text replaced rather than being shown a second
        // time.
        if (BC_TALK_STATE_E.OPENING == talkState) {
            if (progressBar.isShowing()) {
                progressBar.setText(Utility.getResString(R.string.live_page_toolbar_talk_opening));
            } else {
                progressBar.show(R.string.live_page_toolbar_talk_opening);
            }
        } else if (progressBar.isShowing()) {
            progressBar.dismiss();
        }

        // Only OPENSUCCESS selects the talk button and enables the volume icon. Every other state,
        // including OPENING, shows the disabled volume icon and the tap-to-talk prompt.
        if (BC_TALK_STATE_E.OPENSUCCESS == talkState) {
            mTalkButton.setSelected(true);
            initTalkButton();
            mTalkStateText.setText(R.string.live_page_toolbar_talk_open_success_tip);
        } else {
            mTalkButton.setSelected(false);
            mTalkValueButton.setSelected(false);
            mTalkValueButton
                    .setImageResource(Utility.getIsNightMode() ? R.drawable
                            .talk_voicesetting_disable_d : R.drawable.talk_voicesetting_disable);
            mTalkStateText.setText(R.string.live_page_toolbar_tap_to_talk);
        }

        // Failure and timeout also fall into the deselected branch above, so they reset the UI and
        // show an extra toast.
        if (BC_TALK_STATE_E.OPENFAILED == talkState || BC_TALK_STATE_E.OPENTIMEOUT == talkState) {
            BCToast.showToast(getContext(), R.string.live_page_toolbar_talk_open_failed);
        }
    }

    /**
     * Picks the normal or muted volume icon from stored preferences without creating the popup. A
     * legacy value that has not yet been converted always counts as not muted; after conversion,
     * only a stored gain of exactly 0 counts as mute.
     */
    private void initTalkButton() {
        boolean isMute = false;
        SharedPreferences sp = Utility.getBCSharedPreferences(Utility.getApplicationContext());
        if (sp != null) {
            int progressVolume = sp.getInt("TALK_VOLUME", 1);//读出get_pre_volume
            if (-1 != progressVolume) {
                isMute = false;
            } else {
                float volume = sp.getFloat("TALK_VOLUME_NEW", 1.0f);
                if (0.0f == volume) {
                    isMute = true;
                }
            }
        }

        if (isMute) {
            mTalkValueButton
                    .setImageResource(Utility.getIsNightMode()
                            ? R.drawable.talk_voicesetting_mute_d
                            : R.drawable.talk_voicesetting_mute);

        } else {
            mTalkValueButton
                    .setImageResource(Utility.getIsNightMode()
                            ? R.drawable.talk_voicesetting_d
                            : R.drawable.talk_voicesetting);

        }
    }

    /**
     * Resolves the current talk state and delegates to the state-based overload. A missing channel
     * or device is treated as CLOSED. A channel without a camera or without talk support leaves
     * this page for the live view instead of refreshing.
     */
    private void refreshTalkStatus() {
        Channel channel = getPlayerChannelProvider().getCurrentChannel();
        if (channel == null) {
            refreshTalkStatus(BC_TALK_STATE_E.CLOSED);
            return;
        }

        Device device = channel.getDevice();
        if (device == null) {
            refreshTalkStatus(BC_TALK_STATE_E.CLOSED);
        } else if (!channel.getIsHasCamera() || !channel.getIsSupportTalk()) {
            getPlayerStateProvider().gotoLive();
        } else {
            refreshTalkStatus(channel.getTalkStateFromSDK());
        }
    }

    /**
     * Device-state callbacks only matter when the device has not opened. Any other state hides the
     * talk progress dialog and shows a login failure toast, while OPEN_SUCCEED leaves the UI
     * unchanged.
     */
    private void refreshTalkStatus(BC_DEVICE_STATE_E state) {
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != state) {
            ProgressDialog progressBar = getPlayerStateProvider().getPlayerProgressBar();
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BCToast.showToast(getContext(), R.string.common_login_failed_dialog_message);
                }
            });
        }
    }

}

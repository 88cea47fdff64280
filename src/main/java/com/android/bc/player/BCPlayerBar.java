/*
 * Runs the player's toolbar and top panel for both live view and playback. It binds views from a
 * supplied root, wires click handlers that mostly forward to an IPlayerBarDelegate, and redraws
 * button states from the channel provider and the player state provider. The constructor must run
 * findViews, then setListeners, then updateBarState, because the later steps dereference the bound
 * views. The delegate arrives later through setBarDelegate, so until then the delegate-gated
 * clicks do nothing and updateBarState skips initSoundState. The stream, screen-mode and
 * replay-speed popups and the alarm dialog are built on first use, reused afterwards and closed
 * together by hidePopupWindows.
 */
package com.android.bc.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCToast;
import com.android.bc.component.BitRateBar;
import com.android.bc.component.CircleIndicate;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.MobileNetworkInfo;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.util.Utility;

/**
 * Holds no player state of its own beyond cached views and popups. Every update method reads the
 * current channel and live/playback mode afresh from the providers, so calling one again after the
 * providers change is enough to redraw it.
 */
public class BCPlayerBar {
    private static final String TAG = "BCPlayerBar";

    private View mTopPanel;
    private ImageView mMobileModeImg;
    private ImageView mSignalIntensityImg;
    private View mPlayButton;
    private View mRecordButton;
    private View mEightTimesSpeedBtn;
    private View mSixteenTimesSpeedBtn;
    private View mBalanceView;
    private View mFluentView;
    private View mSoundButton;
    private View mCaptureButton;
    private View mFullscreenButton;
    private ImageView mStreamModeButton;
    private ImageView mReplaySpeedBtn;
    private CircleIndicate mIndicate;
    private View mOneScreenButton;
    private View mFourScreenButton;
    private View mNineScreenButton;
    private View mSixteenScreenButton;
    /**
     * Stays null until the first manual-alarm tap, then keeps the same dialog for the life of the
     * bar.
     */
    private ManualAlarmDialog mManualAlarmDialog;
    private View mScreenModeButton;
    private View mOriginalSpeedBtn;
    private View mHalfSpeedBtn;
    private View mQuarterSpeedBtn;
    private View mTwoTimesSpeedBtn;
    private View mFourTimesSpeedBtn;
    private View mStreamModeContentView;
    private View mScreenModeContentView;
    private View mReplaySpeedContentView;
    /**
     * The popup fields stay null until their first use and are reused after that, so code that
     * touches them must null-check first, as hidePopupWindows does.
     */
    private PopupWindow mReplaySpeedPopupWindow;
    private PopupWindow mStreamModePopupWindow;
    private PopupWindow mFloodlightTipsPopupWindow;
    private PopupWindow mScreenModePopupWindow;
    private TextView mClearView;
    private View mFloodLight;
    private View mManualAlarmBtn;
    private ICallbackDelegate mGetIspCallback;
    private View mDownload;
    /**
     * Null until setBarDelegate is called. Click handlers check it at click time, so a delegate
     * set after construction still receives later clicks.
     */
    private IPlayerBarDelegate mBarDelegate = null;
    private IPlayerChannelProvider mChannelProvider = null;
    private IPlayerStateProvider mPlayerStateProvider = null;

    private BitRateBar mBitRateBar;

    private View mContentView;

    /**
     * On a null bottomBar this only logs: no views are bound, no listeners are set and the
     * providers are not stored. The nested null check repeats the outer one and cannot be reached
     * with a null value.
     */
    BCPlayerBar(View bottomBar, IPlayerChannelProvider channelProvider, IPlayerStateProvider playerStateProvider) {
        if (bottomBar == null) {
            Log.e(TAG, "(BCPlayerBar) --- error instantiation !!! ");
        } else {
            mContentView = bottomBar;
            if (mContentView == null) {
                Log.e(TAG, "(BCPlayerBar) --- error instantiation !!! ");
            } else {
                mChannelProvider = channelProvider;
                mPlayerStateProvider = playerStateProvider;
                findViews();
                setListeners();
                updateBarState();
            }
        }
    }

    /**
     * Each id is looked up under mContentView, except the signal, mobile-type and alarm views,
     * which are searched inside mTopPanel. For that reason the top panel lookup must stay ahead of
     * those three lookups.
     */
    private void findViews() {
        mDownload = mContentView.findViewById(R.id.im_playback_download);
        mTopPanel = mContentView.findViewById(R.id.player_top_panel);
        mPlayButton = mContentView.findViewById(R.id.player_toolbar_play);
        mSoundButton = mContentView.findViewById(R.id.player_toolbar_sound);
        mRecordButton = mContentView.findViewById(R.id.player_toolbar_record);
        mCaptureButton = mContentView.findViewById(R.id.player_toolbar_capture);
        mStreamModeButton = (ImageView) mContentView.findViewById(R.id.player_toolbar_stream);
        mIndicate = (CircleIndicate) mContentView.findViewById(R.id.channel_indicate);
        mScreenModeButton = mContentView.findViewById(R.id.player_toolbar_screen_mode);
        // Runs on the UI thread 800 ms after binding, once layout has had time to happen, so
        // getLocationOnScreen in showFloodLightTips reads real on-screen coordinates rather than
        // zeros.
        mScreenModeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFloodLightTips();
            }
        }, 800);

        mFloodLight = mContentView.findViewById(R.id.im_flood_light);
        mFullscreenButton = mContentView.findViewById(R.id.player_toolbar_fullscreen_button);
        mBitRateBar = (BitRateBar) mContentView.findViewById(R.id.player_preview_bitrate_bar);
        mReplaySpeedBtn = (ImageView) mContentView.findViewById(R.id.player_toolbar_replay_speed);

        mSignalIntensityImg = (ImageView) mTopPanel.findViewById(R.id.signal_intensity);
        mMobileModeImg = (ImageView) mTopPanel.findViewById(R.id.mobile_type);
        mManualAlarmBtn = mTopPanel.findViewById(R.id.manual_alarm_entry_btn);
    }

    /**
     * Shows a one-time hint under the floodlight button. It returns early when there is no
     * activity or current channel, or when the channel lacks floodlight support, or when the
     * stored flag is false. The flag defaults to true, so the first eligible call shows the hint.
     */
    private void showFloodLightTips() {
        final Channel channel = mChannelProvider.getCurrentChannel();
        if (mPlayerStateProvider.getPlayerActivity() == null || channel == null) {
            return;
        }

        boolean isNeedToShowFloodlightButtonTips = false;
        final boolean isSupportFloodlight = channel.getIsSupportFloodlight();

        SharedPreferences sharedPreferences = Utility.getBCSharedPreferences(Utility.getApplicationContext());
        // If the preferences object is null the flag stays false, and the method returns without
        // showing anything.
        if (isSupportFloodlight && sharedPreferences != null) {
            isNeedToShowFloodlightButtonTips = sharedPreferences.getBoolean("SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS", true);
        }

        if (!isNeedToShowFloodlightButtonTips) {
            return;
        }

        WindowManager windowManager = mPlayerStateProvider.getPlayerActivity().getWindowManager();
        Point windowPoint = new Point();
        windowManager.getDefaultDisplay().getSize(windowPoint);
        int posXInScreen = windowPoint.x;
        int[] wantToDockViewPos = new int[2];
        mFloodLight.getLocationOnScreen(wantToDockViewPos);
        // Measures from the button's left edge to the screen's right edge. For example, a 1080 px
        // wide screen with the button at x = 900 gives 180.
        int distanceWithRightSide = posXInScreen - wantToDockViewPos[0];

        // The flag is cleared before the popup is shown, so the hint appears at most once even if
        // showing it fails or the bar is rebuilt.
        Utility.setShareFileData(Utility.getApplicationContext(), "SHARE_FILE_KEY_IS_NEED_TO_SHOW_FLOODLIGHT_TIPS", false);

        // The popup and the arrow margin are set up only on the first call, so a later call reuses
        // the margin computed then.
        if (mFloodlightTipsPopupWindow == null) {
            Context context = mPlayerStateProvider.getPlayerContext();
            ViewGroup contentView = (ViewGroup) View.inflate(context, R.layout.floodlight_tips_popup_window_layout, null);
            mFloodlightTipsPopupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            // A non-null background together with the focusable constructor argument lets a tap
            // outside or the back key dismiss the popup. The other popups here use the same setup.
            mFloodlightTipsPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mFloodlightTipsPopupWindow.setTouchable(true);
            TextView tipsTv = (TextView) contentView.findViewById(R.id.floodlight_tips_tv);
            // String.format inserts the number 180 into the placeholder of the localized tip text.
            tipsTv.setText(String.format(Utility.getResString(R.string.live_spotlight_once_tip), 180));
            LinearLayout.LayoutParams paramsImArrow = (LinearLayout.LayoutParams) contentView.findViewById(R.id.im_arrow).getLayoutParams();
            // Offsets the arrow so it points at the button. Continuing the example, 180 minus
            // dip2px(24) (72 px at density 3) gives a right margin of 108.
            paramsImArrow.rightMargin = distanceWithRightSide - Utility.dip2px(24);
        }
        mFloodlightTipsPopupWindow.showAsDropDown(mFloodLight, 0, 0);
    }

    /**
     * Most handlers forward to the delegate only when one is set. The screen-mode, alarm,
     * stream-mode and download handlers run without that check, and some of their inner actions
     * check it themselves.
     */
    private void setListeners() {
        mReplaySpeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBarDelegate != null) {
                    onReplaySpeedClick(view);
                }
            }
        });
        mPlayButton.setOnClickListener(new View.OnClickListener() { //播放/暂停键点击事件
            @Override
            public void onClick(View view) {
                if (mBarDelegate != null) {
                    mBarDelegate.btnPlayClicked();
                }
            }
        });
        mCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBarDelegate != null) {
                    mBarDelegate.btnCaptureClicked();
                }
            }
        });
        mFullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBarDelegate != null) {
                    mBarDelegate.fullscreenClick();
                }
            }
        });
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBarDelegate != null) {
                    mBarDelegate.btnRecordClicked();
                }
            }
        });
        mSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBarDelegate != null) {
                    mBarDelegate.btnSoundClicked();
                }
            }
        });
        mFloodLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection flips locally before the delegate is told, and it flips even when
                // no delegate is set. The delegate receives the new state, and updateTopPaneLayout
                // later overwrites it from the channel's floodlight state.
                mFloodLight.setSelected(!mFloodLight.isSelected());
                if (mBarDelegate != null) {
                    mBarDelegate.btnLightClicked(mFloodLight.isSelected());
                }
            }
        });

        mScreenModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPlayerStateProvider.reportEventFb("liveScreenMode");
                onScreenModeClick(view);
            }
        });
        mManualAlarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayerStateProvider.reportEventFb("liveTriggerAlarm");
                onManualClick(v);
            }
        });
        mStreamModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStreamModeClick(view);
            }
        });


        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a playback controller the tap only shows a toast, posted to the view's
                // queue. Otherwise it reports the event and hands over to gotoDownload.
                if (mPlayerStateProvider != null) {
                    if (mPlayerStateProvider.getPlaybackControllerProvider() == null) {
                        mDownload.post(new Runnable() {
                            @Override
                            public void run() {
                                BCToast.showToast(Utility.getApplicationContext(), R.string.remote_playback_menu_download_not_selecte_file_tip);
                            }
                        });
                    } else {
                        mPlayerStateProvider.reportEventFb("playbackDownloadFile");
                        mPlayerStateProvider.gotoDownload();
                    }
                }
            }
        });
    }

    /**
     * The trigger listener checks mBarDelegate when the alarm fires rather than when the dialog is
     * built, so a delegate set after the first show still receives it.
     */
    private void onManualClick(View view) {
        if (mManualAlarmDialog == null) {
            mManualAlarmDialog = new ManualAlarmDialog(mPlayerStateProvider.getPlayerContext());
            mManualAlarmDialog.setOnAlarmTriggerListener(new ManualAlarmDialog.OnAlarmTriggerListener() {
                @Override
                public void onAlarmTrigger() {
                    if (mBarDelegate != null) {
                        mBarDelegate.btnTriggerAlarmClick();
                    }
                }
            });
        }
        mManualAlarmDialog.show();
    }

    /**
     * Needs a current channel with a device; otherwise it returns before the event is reported.
     * The popup with its seven speed buttons is built once. Each button hides all popups and then
     * applies its speed, but a tap is ignored while no delegate is set.
     */
    private void onReplaySpeedClick(View view) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null == channel) {
            return;
        }
        Device device = channel.getDevice();
        if (null == device) {
            Log.e(getClass().getName(), "(onReplaySpeedClick) --- device is null");
            return;
        }

        mPlayerStateProvider.reportPbEventFb("playbackSpeedMenu");

        if (mReplaySpeedPopupWindow == null) {
            mReplaySpeedContentView = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.replay_speed_pop_layout, null);
            mOriginalSpeedBtn = mReplaySpeedContentView.findViewById(R.id.original_speed_button);
            mHalfSpeedBtn = mReplaySpeedContentView.findViewById(R.id.half_speed_button);
            mQuarterSpeedBtn = mReplaySpeedContentView.findViewById(R.id.quarter_speed_button);
            mTwoTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.two_times_speed_button);
            mFourTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.four_times_speed_button);
            mEightTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.eight_times_speed_button);
            mSixteenTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.sixteen_times_speed_button);

            mReplaySpeedPopupWindow = new PopupWindow(mReplaySpeedContentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mReplaySpeedPopupWindow.setBackgroundDrawable(new ColorDrawable());
            mReplaySpeedPopupWindow.setTouchable(true);

            mOriginalSpeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        mPlayerStateProvider.reportPbEventFb("playbackOriginalSpeed");
                        hidePopupWindows();
                        setReplaySpeed(1);
                    }
                }
            });
            mHalfSpeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        mPlayerStateProvider.reportPbEventFb("playbackhalfSpeed");
                        hidePopupWindows();
                        setReplaySpeed(0.5f);
                    }
                }
            });
            mQuarterSpeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        mPlayerStateProvider.reportPbEventFb("playbackQuarterSpeed");
                        hidePopupWindows();
                        setReplaySpeed(0.25f);
                    }
                }
            });

            mTwoTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        mPlayerStateProvider.reportPbEventFb("playbackTwoTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(2);
                    }
                }
            });

            mFourTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        mPlayerStateProvider.reportPbEventFb("playbackFourTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(4);
                    }
                }
            });

            mEightTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        mPlayerStateProvider.reportPbEventFb("playbackEightTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(8);
                    }
                }
            });

            mSixteenTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        mPlayerStateProvider.reportPbEventFb("playbackSixteenTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(16);
                    }
                }
            });
        }
        // Without a playback controller the popup is built but not shown, since there is no
        // current speed to mark.
        if (mPlayerStateProvider.getPlaybackControllerProvider() == null) {
            return;
        }
        final float selectedReplaySpeed = mPlayerStateProvider.getPlaybackControllerProvider()
                .getPlaybackSpeed();

        // The 2x to 16x choices appear only when the device supports faster replay. When it does
        // not, they are hidden and their selected flags are left as they were.
        if (device.getIsSupportReplaySpeedUp()) {
            mTwoTimesSpeedBtn.setVisibility(View.VISIBLE);
            mTwoTimesSpeedBtn.setSelected(selectedReplaySpeed == 2);
            mFourTimesSpeedBtn.setVisibility(View.VISIBLE);
            mFourTimesSpeedBtn.setSelected(selectedReplaySpeed == 4);
            mEightTimesSpeedBtn.setVisibility(View.VISIBLE);
            mEightTimesSpeedBtn.setSelected(selectedReplaySpeed == 8);
            mSixteenTimesSpeedBtn.setVisibility(View.VISIBLE);
            mSixteenTimesSpeedBtn.setSelected(selectedReplaySpeed == 16);
        } else {
            mTwoTimesSpeedBtn.setVisibility(View.GONE);
            mFourTimesSpeedBtn.setVisibility(View.GONE);
            mEightTimesSpeedBtn.setVisibility(View.GONE);
            mSixteenTimesSpeedBtn.setVisibility(View.GONE);
        }

        // The 1x, 0.5x and 0.25x choices are always offered. Exact equality works for them because
        // 0.5 and 0.25 are binary fractions, stored exactly as float and double.
        mOriginalSpeedBtn.setSelected(selectedReplaySpeed == 1);
        mHalfSpeedBtn.setSelected(selectedReplaySpeed == 0.5);
        mQuarterSpeedBtn.setSelected(selectedReplaySpeed == 0.25);
        // default width and high
        mReplaySpeedContentView.measure(0, 0);
        // measure(0, 0) means unspecified width and height, which gives the content's natural size
        // before it is shown. The x offset centers the popup under the button: a 120 px button
        // with 200 px content gives (120 - 200) / 2 = -40.
        mReplaySpeedPopupWindow.showAsDropDown(mReplaySpeedBtn, (mReplaySpeedBtn.getWidth()
                - mReplaySpeedContentView.getMeasuredWidth()) / 2, 0);
    }

    /**
     * The icon changes first, then the playback controller is told, if there is one. Without a
     * controller only the icon changes.
     */
    private void setReplaySpeed(float replaySpeed) {
        updateReplaySpeedUi(replaySpeed);
        if (mPlayerStateProvider.getPlaybackControllerProvider() != null) {
            mPlayerStateProvider.getPlaybackControllerProvider()
                    .onSpeedChanged(replaySpeed);
        }
    }

    /**
     * Any value other than 0.25, 0.5, 2, 4, 8 or 16 falls back to the 1x icon, for example 1 or 3.
     */
    private void updateReplaySpeedUi(float replaySpeed) {
        if (replaySpeed == 0.25) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_025x);
        } else if (replaySpeed == 0.5) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_05x);
        } else if (replaySpeed == 2) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_2x);
        } else if (replaySpeed == 4) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_4x);
        } else if (replaySpeed == 8) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_8x);
        } else if (replaySpeed == 16) {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_16x);
        } else {
            mReplaySpeedBtn.setImageResource(R.drawable.liveview_speed_1x);
        }
    }

    // open receive bit rate
    public void showBitrateBar() {
        mBitRateBar.setIsGetBitRateOpen(true);
    }

    // close receive bit rate
    public void hideBitrateBar() {
        mBitRateBar.setIsGetBitRateOpen(false);
    }

    /**
     * Redraws every part of the bar from the providers. It is called from the constructor and may
     * be called again at any time. Each call also triggers remoteGetIspCfgJni on the current
     * channel, and it pushes the provider's sound state to the delegate only once a delegate
     * exists.
     */
    public void updateBarState() {
        updateStreamLayout();
        updatePlayButtonState();
        updateRecordButtonState();
        updateSoundButtonState();
        updateDayNightModeButtonAfterGet(mChannelProvider.getCurrentChannel());
        updateIndicator();
        updateTopPaneLayout();
        updateReplaySpeedBtn();
        updateMobileSignalStatus(mChannelProvider.getCurrentChannel());

        if (mBarDelegate != null) {
            mBarDelegate.initSoundState(mPlayerStateProvider.isSoundOn());
        }
    }

    /**
     * The screen-mode button appears only in live view with more than one channel. The alarm and
     * floodlight buttons appear only in live view when the current channel supports them. The
     * download button is shown exactly when the player is not in live view.
     */
    private void updateTopPaneLayout() {
        boolean isShowScreenMode = mChannelProvider.getChannels().size() > 1
                && mPlayerStateProvider.getIsWorkingForLive();
        mScreenModeButton.setVisibility(isShowScreenMode ? View.VISIBLE : View.GONE);

        boolean isShowManualAlarmEntry =
                mPlayerStateProvider.getIsWorkingForLive()
                        && mChannelProvider.getCurrentChannel() != null
                        && mChannelProvider.getCurrentChannel().getSupportManualAlarm();
        mManualAlarmBtn.setVisibility(isShowManualAlarmEntry ? View.VISIBLE : View.GONE);

        boolean isShowFloodLight =
                mPlayerStateProvider.getIsWorkingForLive()
                        && mChannelProvider.getCurrentChannel() != null
                        && mChannelProvider.getCurrentChannel().getIsSupportFloodlight();
        mFloodLight.setVisibility(isShowFloodLight ? View.VISIBLE : View.GONE);

        if (isShowFloodLight) {
            // Restores the button from the channel's floodlight state, which undoes any local
            // toggle the delegate did not apply.
            mFloodLight.setSelected(mChannelProvider.getCurrentChannel().isFloodlightOpen());
        }

        mDownload.setVisibility(mPlayerStateProvider.getIsWorkingForLive() ? View.GONE : View.VISIBLE);
    }

    /**
     * Maps any number of pages onto at most three dots. With fewer than two pages the indicator is
     * hidden but keeps its space. With more than two pages the first page lights dot 0, the last
     * lights dot 2, and every other page lights dot 1. For example, with 5 pages, index 3 lights
     * dot 1 and index 4 lights dot 2.
     */
    private void updateIndicator() {
        int count = mPlayerStateProvider.getCurrentPageCount();
        int pageIndex = mPlayerStateProvider.getCurrentPageIndex();
        if (count < 2) {
            mIndicate.setVisibility(View.INVISIBLE);
        } else if (count > 2) {
            mIndicate.setVisibility(View.VISIBLE);

            if (pageIndex == 0) {
                mIndicate.setEnlargeIndex(3, 0);
            } else if (pageIndex == count - 1) {
                mIndicate.setEnlargeIndex(3, 2);
            } else {
                mIndicate.setEnlargeIndex(3, 1);
            }
        } else {
            mIndicate.setVisibility(View.VISIBLE);
            mIndicate.setEnlargeIndex(2, pageIndex == 0 ? 0 : 1);
        }
    }

    /**
     * The button shows only in playback with a current channel that has a device. Its icon is
     * synced to the controller's speed whenever a controller exists, even while the button is
     * hidden.
     */
    public void updateReplaySpeedBtn() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (null != channel && null != channel.getDevice() && mPlayerStateProvider.getIsWorkingForPlayback()) {
            mReplaySpeedBtn.setVisibility(View.VISIBLE);
        } else {
            mReplaySpeedBtn.setVisibility(View.GONE);
        }
        if ((mPlayerStateProvider != null) && (mPlayerStateProvider.getPlaybackControllerProvider() != null)) {
            updateReplaySpeedUi(mPlayerStateProvider.getPlaybackControllerProvider().getPlaybackSpeed());
        }
    }

    /**
     * Starts remoteGetIspCfgJni on the given channel and does nothing for null.
     */
    private void updateDayNightModeButtonAfterGet(Channel channel) {
        if (channel != null) {
            channel.remoteGetIspCfgJni();
        }
    }

    /**
     * In live view, selected means all live streams are closed. In playback, selected (pause icon)
     * covers closed, failed, timed-out, paused or media-closed cases, and a NONE media state
     * unless the channel is still opening. A null channel is treated as status NONE and state
     * NONE.
     */
    public void updatePlayButtonState() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            mPlayButton.setSelected(mPlayerStateProvider.getIsAllLiveClose());
        } else {
            PLAYBACK_DEF.PLAYBACK_STATE state;
            if (channel == null) {
                state = PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE;
            } else {
                state = channel.getPlaybackStateJni();
            }

            int status;
            if (channel == null) {
                status = Channel.PLAYBACK_STATUS_NONE;
            } else {
                status = channel.getPlaybackStatus();
            }

            // show pause button after state loading (or state none)
            mPlayButton.setSelected(Channel.PLAYBACK_STATUS_CLOSE == status
                    || Channel.PLAYBACK_STATUS_OPEN_FAILED == status
                    || Channel.PLAYBACK_STATUS_OPEN_TIME_OUT == status
                    || (Channel.PLAYBACK_STATUS_OPENING != status && PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_NONE == state)
                    || PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_CLOSED == state
                    || PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == state);
        }
    }

    /**
     * Reflects the live or playback recording flag of the current channel, depending on the mode.
     * With no channel the button is never selected.
     */
    public void updateRecordButtonState() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            mRecordButton.setSelected(channel == null ? false : channel.getIsLiveRecord());
        } else {
            mRecordButton.setSelected(channel == null ? false : channel.getIsPlaybackRecord());
        }
    }

    public void updateSoundButtonState() {
        mSoundButton.setSelected(mPlayerStateProvider.isSoundOn());
    }

    /**
     * Builds the layout popup once. Each choice hides all popups first, then sets the screen mode,
     * then reports the event. On every open the choices are re-filtered by channel count and
     * re-marked from the current screen mode.
     */
    private void onScreenModeClick(View view) {
        if (mScreenModePopupWindow == null) {
            mScreenModeContentView = View.inflate(mPlayerStateProvider.getPlayerContext(),
                    R.layout.preview_screen_mode_pop_layout, null);
            mOneScreenButton = mScreenModeContentView.findViewById(R.id.one_screen_mode);
            mFourScreenButton = mScreenModeContentView.findViewById(R.id.four_screen_mode);
            mNineScreenButton = mScreenModeContentView.findViewById(R.id.nine_screen_mode);
            mSixteenScreenButton = mScreenModeContentView.findViewById(R.id.sixteen_screen_mode);
            mScreenModePopupWindow = new PopupWindow(mScreenModeContentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mScreenModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mScreenModePopupWindow.setTouchable(true);
            mOneScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopupWindows();
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    mPlayerStateProvider.reportEventFb("liveOneScreen");
                }
            });

            mFourScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopupWindows();
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
                    mPlayerStateProvider.reportEventFb("liveFourScreen");
                }
            });

            mNineScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopupWindows();
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
                    mPlayerStateProvider.reportEventFb("liveNineScreen");
                }
            });

            mSixteenScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopupWindows();
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
                    mPlayerStateProvider.reportEventFb("liveSixteenScreen");
                }
            });
        }

        // One screen is always offered, four needs more than 1 channel, nine more than 4 and
        // sixteen more than 9. For example, 6 channels show one, four and nine but hide sixteen.
        int channelCount = mChannelProvider.getChannels().size();
        mOneScreenButton.setVisibility(View.VISIBLE);
        mFourScreenButton.setVisibility(channelCount > 1 ?
                View.VISIBLE : View.GONE);
        mNineScreenButton.setVisibility(channelCount > 4 ?
                View.VISIBLE : View.GONE);
        mSixteenScreenButton.setVisibility(channelCount > 9 ?
                View.VISIBLE : View.GONE);

        // select the currently selected state
        PLAYER_DEF.SCREEN_MODE mScreenMode;
        mScreenMode = mPlayerStateProvider.getScreenMode();

        mOneScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.ONE == mScreenMode);
        mFourScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.FOUR == mScreenMode);
        mNineScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.NINE == mScreenMode);
        mSixteenScreenButton.setSelected(PLAYER_DEF.SCREEN_MODE.SIXTEEN == mScreenMode);

        mScreenModePopupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Can be called at any time. Popups never built are null and skipped, and only windows that
     * are showing are dismissed. The floodlight tip popup is not touched here.
     */
    public void hidePopupWindows() {
        if (mStreamModePopupWindow != null
                && mStreamModePopupWindow.isShowing()) {
            mStreamModePopupWindow.dismiss();
        }
        if (mScreenModePopupWindow != null
                && mScreenModePopupWindow.isShowing()) {
            mScreenModePopupWindow.dismiss();
        }
        if (null != mReplaySpeedPopupWindow
                && mReplaySpeedPopupWindow.isShowing()) {
            mReplaySpeedPopupWindow.dismiss();
        }
        if (mManualAlarmDialog != null && mManualAlarmDialog.isShowing()) {
            mManualAlarmDialog.dismiss();
        }
    }

    /**
     * Needs a current channel. The popup is built once. Each option hides all popups, tells the
     * delegate, then calls updateStreamLayout so the toolbar icon follows the new choice. Stream
     * type 0 marks fluent, 1 balance and 2 clear.
     */
    private void onStreamModeClick(View v) {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }

        if (mStreamModePopupWindow == null) {
            mStreamModeContentView = View.inflate(mPlayerStateProvider.getPlayerContext(),
                    R.layout.preview_stream_mode_pop_layout, null);
            mFluentView = mStreamModeContentView.findViewById(R.id.fluent_button);
            mBalanceView = mStreamModeContentView.findViewById(R.id.balance_button);
            mClearView = (TextView) mStreamModeContentView.findViewById(R.id.clear_button);
            mStreamModePopupWindow = new PopupWindow(mStreamModeContentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            mStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());

            mStreamModePopupWindow.setTouchable(true);
            mFluentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        hidePopupWindows();
                        mBarDelegate.btnFluentClicked();
                        updateStreamLayout();
                    }
                }
            });
            mBalanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        hidePopupWindows();
                        mBarDelegate.btnBalanceClicked();
                        updateStreamLayout();
                    }
                }
            });
            mClearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBarDelegate != null) {
                        hidePopupWindows();
                        mBarDelegate.btnClearClicked();
                        updateStreamLayout();
                    }
                }
            });
        }
        // Mark the stream type currently in use; playback only offers fluent and clear
        int streamType = 0;
        // Stays false in playback, so the balance option shows only in live view on channels that
        // report extended-stream support.
        boolean isSupportExtenStream = false;
        if (channel != null) {
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                streamType = channel.getStreamType();
                isSupportExtenStream = channel.getIsSupportExtenStream();
                // In live view the clear label comes from the channel. In playback it is a fixed
                // string.
                mClearView.setText(channel.getClearMainStreamResName());
            } else {
                streamType = channel.getPlaybackStreamSel();
                mClearView.setText(Utility.getResString(R.string.common_clarity_stream_clear));
            }
        }

        mBalanceView.setVisibility(isSupportExtenStream ? View.VISIBLE : View.GONE);
        mFluentView.setSelected(streamType == 0);
        mBalanceView.setSelected(1 == streamType);
        mClearView.setSelected(2 == streamType);
        // default width and high
        mStreamModeContentView.measure(0, 0);
        // The y offset moves the popup above the button instead of below it. A 100 x 100 px button
        // with 300 x 240 px content at density 3 gives x = (100 - 300) / 2 = -100 and y = -(100 +
        // 240 + 18) = -358. That leaves the popup's bottom 18 px above the button's top.
        mStreamModePopupWindow.showAsDropDown(v, (v.getMeasuredWidth() - mStreamModeContentView.getMeasuredWidth()) / 2, -(v.getMeasuredHeight() + mStreamModeContentView.getMeasuredHeight() + Utility.dip2px(6)));
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            mPlayerStateProvider.reportEventFb("liveStreamMenu");
        } else {
            mPlayerStateProvider.reportPbEventFb("playbackStreamMenu");
        }
    }

    /**
     * Update highest, balance, fluent streaming layout state
     */
    public void updateStreamLayout() {
        Channel channel = mChannelProvider.getCurrentChannel();
        if (mPlayerStateProvider.getIsWorkingForPlayback()
                && channel != null
                && channel.getDevice() != null
                && !channel.getDevice().getIsSupportSubStreamPlayback()) {
             mStreamModeButton.setVisibility(View.GONE);
        } else {
            mStreamModeButton.setVisibility(View.VISIBLE);
            if (channel != null) {
                // A stream type outside 0 to 2 leaves this at 0, and that value is passed to
                // setImageResource.
                int body_id = 0;
                // check current stream type to set icon
                int streamType;
                if (mPlayerStateProvider.getIsWorkingForPlayback()) {
                    streamType = channel.getPlaybackStreamSel();
                } else {
                    streamType = channel.getStreamType();
                }

                boolean isNight = Utility.getIsNightMode();
                switch (streamType) {
                    case 0://Fluent
                        body_id = isNight ? R.drawable.liveview_display_low_dark : R.drawable.liveview_display_low;
                        break;
                    case 1://Balance
                        body_id = isNight ? R.drawable.liveview_display_mid_dark : R.drawable.liveview_display_mid;
                        break;
                    case 2://High definition
                        body_id = isNight ? R.drawable.liveview_display_high_dark : R.drawable.liveview_display_high;
                        break;
                    default:
                        break;
                }
                mStreamModeButton.setImageResource(body_id);
            }
        }
    }

    /**
     * Replaces any earlier delegate. Passing null turns off forwarding for the delegate-gated
     * handlers.
     */
    public void setBarDelegate(IPlayerBarDelegate delegate) {
        mBarDelegate = delegate;
    }

    /**
     * When status is true, any open popup is dismissed, since its position was computed for the
     * old layout. The stream icon is refreshed in every case.
     */
    public void onOrientationChanged(Boolean status) {
        if (status) {
            hidePopupWindows();
        }
        updateStreamLayout();
    }

    public void setTopPanelVisible(boolean visible) {
        mTopPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Outside live view both images are hidden. A null channel or device, or a channel other than
     * the current one, returns without changing the images. They are shown only for devices whose
     * P2P type is GO or GO_PT and that carry mobile network info.
     */
    public void updateMobileSignalStatus(Channel channel) {
        if (!mPlayerStateProvider.getIsWorkingForLive()) {
            mMobileModeImg.setVisibility(View.GONE);
            mSignalIntensityImg.setVisibility(View.GONE);
            return ;
        }

        if (null == channel) {
            Log.e(getClass().getName(), "(updateMobileSignalStatus) --- channel is null");
            return;
        }

        Device device = channel.getDevice();
        if (null == device) {
            Log.e(getClass().getName(), "(updateMobileSignalStatus) --- device is null");
            return;
        }

        // Reference comparison: an update for a channel that is no longer current is ignored, so
        // it cannot repaint the current channel's signal.
        if (channel != mChannelProvider.getCurrentChannel()) {
            return;
        }

        int modeRes;
        boolean isShow = ((BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO == device.getSongP2PType()
                                || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT == device.getSongP2PType())
                                && null != device.mMobileNetworkInfo);

        if (isShow) {
            if (device.mMobileNetworkInfo.eMode == MobileNetworkInfo.BC_3G4G_MODE_E.BC_MODE_2G) {
                modeRes = R.drawable.device_list_signal_2g;
            } else if (device.mMobileNetworkInfo.eMode == MobileNetworkInfo.BC_3G4G_MODE_E.BC_MODE_3G) {
                modeRes = R.drawable.device_list_signal_3g;
            } else {
                modeRes = R.drawable.device_list_signal_4g;
            }

            int imgRes;
            // Levels 1 to 5 map to their own bars, and any other level falls back to one bar. For
            // example, level 0 or 7 shows signal_1.
            switch (device.mMobileNetworkInfo.iSignalLevel) {
                case 1:
                    imgRes = R.drawable.device_list_signal_1;
                    break;
                case 2:
                    imgRes = R.drawable.device_list_signal_2;
                    break;
                case 3:
                    imgRes = R.drawable.device_list_signal_3;
                    break;
                case 4:
                    imgRes = R.drawable.device_list_signal_4;
                    break;
                case 5:
                    imgRes = R.drawable.device_list_signal_5;
                    break;
                default:
                    imgRes = R.drawable.device_list_signal_1;
                    break;
            }

            mSignalIntensityImg.setVisibility(View.VISIBLE);
            mSignalIntensityImg.setImageResource(imgRes);

            mMobileModeImg.setVisibility(View.VISIBLE);
            mMobileModeImg.setImageResource(modeRes);
        } else {
            mMobileModeImg.setVisibility(View.GONE);
            mSignalIntensityImg.setVisibility(View.GONE);
        }
    }

    /**
     * When zeroMode is true, the sound, capture and record buttons and the page indicator become
     * INVISIBLE but keep their layout space. When it is false, all four are forced VISIBLE,
     * including an indicator that updateIndicator had hidden, until the next update.
     */
    public void switchBaseMode(boolean zeroMode) {
        mSoundButton.setVisibility(zeroMode ? View.INVISIBLE : View.VISIBLE);
        mCaptureButton.setVisibility(zeroMode ? View.INVISIBLE : View.VISIBLE);
        mRecordButton.setVisibility(zeroMode ? View.INVISIBLE : View.VISIBLE);
        mIndicate.setVisibility(zeroMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Changes only the button's selection; unlike a tap, it does not call the delegate.
     */
    public void updateFloodlightState(boolean targetState) {
        mFloodLight.setSelected(targetState);
    }

    /**
     * Callbacks the bar invokes on user actions. initSoundState is called from updateBarState with
     * the provider's sound flag, and btnLightClicked receives the floodlight button's new
     * selection.
     */
    public interface IPlayerBarDelegate {
        void btnPlayClicked();

        void btnSoundClicked();

        void btnRecordClicked();

        void btnCaptureClicked();

        void fullscreenClick();

        void btnFluentClicked();

        void btnBalanceClicked();

        void btnClearClicked();

        void initSoundState(boolean t);

        void btnLightClicked(boolean isOn);

        void btnTriggerAlarmClick();
    }
}

package com.android.bc.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.bc.BaseActivity;
import com.android.bc.PlayerActivity;
import com.android.bc.R;
import com.android.bc.ShareVideoActivity;
import com.android.bc.album.PictureViewerFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackController;
import com.android.bc.realplay.PreviewController;
import com.android.bc.util.Utility;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * @desc BCPlayerFragment, fragment of player
 */
public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider, IPlayerStateProvider,
        NetworkChangeReceiver.NetworkObserver, PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate,
        ModeChangeListener {

    private Handler mUIHandler;

    //working mode
    private PLAYER_MODE.SUB_CONSOLE_MODE mConsoleMode = PLAYER_MODE.SUB_CONSOLE_MODE.LIVE;

    //channel status
    private final BaseChannelStatusObserver mBaseChannelStatusObserver = new BaseChannelStatusObserver();

    //Current channels controller
    private IPlayerChannelsController mCurrentChannelsController;
    //downcast, to prevent loss
    private PreviewController mPreviewController;
    private PlaybackController mPlaybackController;

    //player SDK controller
    private BCPlayerController mPlayerController;
    private UpdatePreviewListFragmentDelegate mUpdatePreviewListFragmentDelegate;

    //close layout used in fullscreen mode
    private PlayerLandscapeLayoutController mLandscapeController;

    //captureController
    private BCCaptureController mCaptureController;

    //view
    private BCPlayerNavigatorBar mNavigatorBar;
    private BCPlayerBar mPlayerBar;

    //more menu
    private PipPopupWindow mMoreButtonPopupWindow;
    private PopupWindow mProgressPopupWindow;

    //tip
    private TextView mNetworkErrorTip;
    private LinearLayout mPreviewTipsLayout;
    private View mBlackColorMask;
    private PlayerOnlineTimeTip mTipView;
    private PlayerStreamTip mPlayerStreamTip;

    /**
     * screenToch Block MaskView
     */
    private RelativeLayout mScreenTouchBlockMask;
    /**
     * PipTipLayout
     */
    private RelativeLayout mPipScreenTouchBlockMask;
    //progress bar
    private BCSeekBar mPlayerProgressBar;
    //indicator line between the player view and playing progressBar
    private View mPlayerDivider;
    //go alarmLive Listener
    private GoAlarmLiveListener mAlarmLiveListener;
    //callback delegate
    private ICallbackDelegate mRecordCallbackDelegate;
    //A variable to record either UnsafeNetworkTip has been shown
    private boolean mIsUnsafeDialogAlreadyShown = false;


    @SuppressLint("ClickableViewAccessibility")
    private void findViews() {
        // Created before the view checks so that it exists even when findViews returns early;
        // addRecordEventListener registers the record callback only once this handler is set, so
        // findViews must run before setListener.
        mUIHandler = new Handler();

        View fragmentView = getView();
        FragmentManager fragmentManager = getFragmentManager();
        // Without a view or fragment manager every later field stays null, and anything that uses
        // them afterwards must tolerate that.
        if (fragmentManager == null || fragmentView == null) {
            return;
        }

        mNavigatorBar = (BCPlayerNavigatorBar) fragmentView.findViewById(R.id.player_navigator_bar);
        mNavigatorBar.setDatasProvider(this, this);

        // BCPlayerController
        mPlayerController = new BCPlayerController(fragmentView, new PlayerControllerDataSource(),
                new PlayerControllerDelegate());
        mPlayerController.setPlayerDelegate(new PlayerControllerDelegate());

        // capture controller
        mCaptureController = new BCCaptureController(getActivity(), mPlayerController);
        mCaptureController.setCallback(new BCCaptureController.CaptureClickCallback() {

            @Override
            public void onShareToWebClick(String path) {
                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live",
                        getIsWorkingForPlayback() ? "playbackRecordShareOurWebsite"
                                : "liveRecordShareOurWebsite");
                // Low-resolution clips are rejected before the share page opens. The capture view
                // is removed on both paths.
                if (!Utility.isHighQuality(path)) {
                    Utility.showToast(R.string.capture_video_share_to_web_function_low_resolution,
                            Toast.LENGTH_LONG);
                    mCaptureController.removeView();
                    return;
                }
                Intent intent = new Intent(getActivity(), ShareVideoActivity.class);
                intent.putExtra("SHARE_PATH", path);
                // Assumes a current channel exists while a capture is being shared.
                intent.putExtra("model", getCurrentChannel().getDevice().getModelNameForWebUrl());
                startActivity(intent);
                mCaptureController.removeView();
            }

            @Override
            public void onShareToOthers(String path, boolean isVideo) {
                reportEvent(getIsWorkingForPlayback() ? "Playback" : "Live",
                        getIsWorkingForPlayback() ? "playbackRecordShareOtherApp" : "liveRecordShareOtherApp");
                // remove the more view
                ViewGroup viewGroup = (ViewGroup) getView();
                // Removes the last child of the fragment's root view, so the capture overlay has
                // to be the most recently added child when this runs.
                viewGroup.removeView(viewGroup.getChildAt(viewGroup.getChildCount() - 1));
                Intent intent = new Intent();
                Uri uri;
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(isVideo ? "video/*" : "image/*");

                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    if (getActivity() == null) {
                        return;
                    }
                    uri = FileProvider.getUriForFile(getActivity(),
                            "com.mcu.unidensolo.fileProvider", new File(path));
                } else {
                    uri = Uri.fromFile(new File(path));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                getActivity().startActivity(Intent.createChooser(intent, "Share to"));
            }

            @Override
            public void goToAlbumFragment(String path) {
                // The capture view is removed before the album page opens.
                mCaptureController.removeView();
                goToSubFragment(PictureViewerFragment.newInstance(path));

                // keep the activity from handling configuration changes while the album page is shown
                if (BCPlayerFragment.this.getActivity() != null) {
                    ((PlayerActivity) BCPlayerFragment.this.getActivity()).setIsNeedToConfigurationChanged(false);
                }
            }
        });

        // BCPlayer-Bar
        mPlayerBar = new BCPlayerBar(fragmentView, this, this);
        mPlayerBar.setBarDelegate(new PlayerBarDelegate());

        mPreviewController = new PreviewController(fragmentView, this, this);
        mPlaybackController = new PlaybackController(fragmentView, this, this);
        // Starts on the preview controller, matching the LIVE default of mConsoleMode.
        mCurrentChannelsController = mPreviewController;
        mLandscapeController = new PlayerLandscapeLayoutController(fragmentView, this, this);
        mLandscapeController.setLandscapeViewsDelegate(new PlayerLandscapeImpl());

        //Network TIPS
        mNetworkErrorTip = (TextView)fragmentView.findViewById(R.id.player_network_tip);
        mPreviewTipsLayout = (LinearLayout)fragmentView.findViewById(R.id.preview_tips_layout);
        mBlackColorMask = fragmentView.findViewById(R.id.black_color_mask);


        mPreviewTipsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The tips layout hides on the first touch down. Returning false lets the touch
                // reach the views beneath.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPreviewTipsLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mTipView = new PlayerOnlineTimeTip(fragmentView);

        //Navigation Bar button event
        mNavigatorBar.setOnClickListener(new BCPlayerNavigatorBar.OnClickListener() {
            @Override
            public void leftButtonClicked(View view) {
                reportEvent("liveBackToDeviceList");
                // The device is kept from closing before returning to the device list.
                if (mUpdatePreviewListFragmentDelegate != null) {
                    mUpdatePreviewListFragmentDelegate.disallowCloseDevice();
                }
                gotoMainActivity();
            }

            @Override
            public void rightButtonClicked(View view) {
                reportEvent("liveSelectChannel");
                // The popup is created once. Its playback flag and PiP button are refreshed on
                // every open.
                if (mMoreButtonPopupWindow == null) {
                    mMoreButtonPopupWindow = new PipPopupWindow(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                mMoreButtonPopupWindow.setIsPlayback(getIsWorkingForPlayback());
                mMoreButtonPopupWindow.showPipButtonAccordingToChannelSizeAndAndroidVersion();
                // The negative y offset pulls the dropdown up by 10 dp so it overlaps the button.
                mMoreButtonPopupWindow.showAsDropDown(mNavigatorBar.getRightButton(), 0, (int) - Utility.dip2px(10));
            }

            @Override
            public void settingButtonClicked(View view) {
                if (getCurrentChannel() != null) {
                    if (mNavigatorBar.hasSettingsRedDot()) {
                        // Marks the time-lapse red dot as seen once settings open while it is
                        // showing.
                        Utility.setShareFileData(GlobalApplication.getInstance(), "TIME_LAPSE_RED_DOT_SHOWN",
                                true);
                    }
                    goRemoteConfigForDevice(getCurrentChannel().getDevice());
                }
            }
        });

        //Block mask
        mScreenTouchBlockMask = (RelativeLayout)fragmentView.findViewById(R.id.screen_mask);
        mPipScreenTouchBlockMask = (RelativeLayout)fragmentView.findViewById(R.id.pip_tips_screen_mask);
        mScreenTouchBlockMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so nothing under the mask receives input while it is
                // visible.
                return true;
            }
        });
        mPipScreenTouchBlockMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The first touch dismisses the PiP tip and is consumed rather than passed
                // through.
                mPipScreenTouchBlockMask.setVisibility(View.GONE);
                return true;
            }
        });

        mPlayerStreamTip = new PlayerStreamTip(fragmentView);
        mPlayerStreamTip.setTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportEvent("liveReminderPoorNetworkSwitch");
                mPlayerStreamTip.hideTip();
                // The tip is hidden before the stream change request is forwarded to the preview
                // controller.
                mPreviewController.onStreamTipClicked();
            }
        });

        mPlayerStreamTip.setOnCloseTipListener(new PlayerStreamTip.OnCloseTipListener() {
            @Override
            public void onClose(View view) {
                reportEvent("liveReminderPoorNetworkClose");
            }
        });

        //player progress bar
        mPlayerDivider = fragmentView.findViewById(R.id.player_divider_line);
        mPlayerProgressBar = (BCSeekBar)fragmentView.findViewById(R.id.player_seek_bar);
        //Once laid out, align the seek bar with the bottom of the divider line
        ViewTreeObserver viewTreeObserver = mPlayerProgressBar.getViewTreeObserver();
        // The listener keeps firing until the divider has a bottom and the seek bar has a size,
        // then it removes itself. The seek bar is moved so its progress track's bottom meets the
        // divider's bottom.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int divLineY = mPlayerDivider.getBottom();
                if (divLineY != 0) {
                    int seekHeight = mPlayerProgressBar.getHeight();
                    int seekWidth = mPlayerProgressBar.getWidth();

                    if (seekHeight != 0 && seekWidth != 0) {
                        mPlayerProgressBar.setY(divLineY - mPlayerProgressBar.getProgressViewBottom());
                        mPlayerProgressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        mPlayerProgressBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
                // Progress runs from 0 to 100 and maps linearly onto the file's span. For example,
                // a file from 10:00:00 to 10:30:00 spans 1,800,000 ms, and progress 25 adds
                // 450,000 ms to give 10:07:30.
                final int maxProgress = 100;
                RemoteFileInfo mCurrentFile = mPlaybackController.getCurrentFile();
                if (mCurrentFile == null) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- currentFile is null");
                    return;
                }

                Calendar startTime = mCurrentFile.getFileStartTime();
                Calendar endTime = mCurrentFile.getFileEndTime();

                // Cloned so that adding the offset does not shift the file's own start time.
                Calendar seekCalendar = (Calendar) startTime.clone();
                seekCalendar.add(Calendar.MILLISECOND,
                        (int) ((endTime.getTimeInMillis() - startTime.getTimeInMillis())
                                * (progress / (float) maxProgress)));
                // The seek time is applied before any popup checks, so seeking still works when
                // the popup is missing or not yet measured.
                mPlaybackController.setCurrentTime(seekCalendar);

                if (mProgressPopupWindow == null) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- null == mProgressPopupWindow");
                    return;
                }
                View contentView = mProgressPopupWindow.getContentView();
                if (contentView == null) {
                    Log.e(getClass().getName(), "(onProgressChanged) --- contentView is null");
                    return;
                }
                // A zero width means the popup layout has not been measured yet. Showing it now
                // would compute a wrong offset, so only the time text update is skipped.
                if (contentView.getMeasuredWidth() == 0) {
                    return;
                }
                TextView currentProgress = (TextView) contentView.findViewById(R.id.current_progress);
                if (!mProgressPopupWindow.isShowing()) {
                    // The popup is centred over the seek bar. showAsDropDown places it below the
                    // anchor, so the y offset subtracts the bar height, the popup height and a
                    // 20-unit gap to lift it above the bar.
                    mProgressPopupWindow.showAsDropDown(mPlayerProgressBar,
                            (mPlayerProgressBar.getMeasuredWidth() - contentView.getMeasuredWidth()) / 2,
                            -(int)Utility.dip2sp(20) - contentView.getMeasuredHeight()
                                    - mPlayerProgressBar.getMeasuredHeight());
                }
                if (currentProgress != null) {
                    // Each field is zero-padded to two digits on a 24-hour clock, so 9 h 5 min 3 s
                    // shows as "09:05:03".
                    DecimalFormat decimalFormat = new DecimalFormat("00");
                    int hour = seekCalendar.get(Calendar.HOUR_OF_DAY);
                    int minute = seekCalendar.get(Calendar.MINUTE);
                    int second = seekCalendar.get(Calendar.SECOND);
                    String s = decimalFormat.format(hour)
                            + ":" + decimalFormat.format(minute)
                            + ":" + decimalFormat.format(second);
                    currentProgress.setText(s);
                }
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
                // The seek state is flagged before the popup is built. The popup is created once
                // and reused on later drags.
                mPlaybackController.onSeekStateChanged(true, mPlaybackController.getCurrentTime());
                if (mProgressPopupWindow == null) {
                    View popLayout = View.inflate(getContext(), R.layout.current_progress_layout, null);
                    mProgressPopupWindow = new PopupWindow(popLayout,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mProgressPopupWindow.setBackgroundDrawable(new ColorDrawable());
                    // Measuring with unspecified specs gives the popup a size before it is first
                    // shown; onProgressChanged relies on that size.
                    popLayout.measure(0, 0);
                    mProgressPopupWindow.setTouchable(true);
                    mProgressPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Outside touches are swallowed only while the window is not
                            // focusable. It is created focusable here.
                            return event.getAction() == MotionEvent.ACTION_OUTSIDE
                                    && !mProgressPopupWindow.isFocusable();
                        }
                    });
                }

            }

            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                mPlaybackController.onSeekStateChanged(false, mPlaybackController.getCurrentTime());
                if (mProgressPopupWindow != null) {
                    mProgressPopupWindow.dismiss();
                }
            }
        });

    }

    /**
     * @desc setting DayNight mode
     */
    private void setDayNightMode(final int mode) {
        // With no current channel nothing is sent to the device.
        final Channel channel = getCurrentChannel();
        if (channel == null) {
            Log.e(getClass().getName(), "(setDayNightMode) --- channel is null");
            return;
        }
        // The command is sent only after the device opens. The channel's local mode changes only
        // on the success callback, so errors, wrong passwords, failures and timeouts leave it as
        // it was.
        channel.getDevice().openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                channel.remoteSetChannelIspDayNightMode(mode);
                UIHandler
                        .getInstance()
                        .addCallback(BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, channel, new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object object, int i) {
                                channel.setDayNightMode(mode);
                            }

                            @Override
                            public void failCallback(Object object, int i) {

                            }

                            @Override
                            public void timeoutCallback(Object object, int i) {

                            }
                        });
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onWrongPassword() {
            }
        });
    }

    private void gotoMainActivity() {
        PlayerActivity activity = (PlayerActivity) getActivity();
        if (activity != null) {
            // Switches back to live and resets page flags before the activity navigates away.
            gotoLive();
            onWillGoToOtherPage();
            activity.gotoMainActivity();
        }
    }

    private void onWillGoToOtherPage() {
        // Cleared so the unsafe network tip can show again after returning.
        mIsUnsafeDialogAlreadyShown = false;
    }


    private class GoAlarmLiveListener implements BaseActivity.GoToAlarmLiveListener {
        @Override
        public void onWillGoToPlayerForAlarmLive() {
            // will go to player from alarmList, so hide PopupWindow
            mPlayerBar.hidePopupWindows();
        }
    }

    private void setListener() {
        // Assumes the fragment is attached to a BaseActivity at this point.
        BaseActivity activity = (BaseActivity) getActivity();
        mAlarmLiveListener = new GoAlarmLiveListener();
        activity.addGoToAlarmLiveListener(mAlarmLiveListener);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mHddCallbackDelegate);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE,
                mBaseChannelStatusObserver);
        addRecordEventListener();
    }

    private void addRecordEventListener() {
        // The delegate is built once and reused if this method runs again.
        if (mRecordCallbackDelegate == null) {
            mRecordCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object object, int i) {
                    // 点击录像弹出提示
                    if (getIsInLandscape()) {
                        // In landscape the popup's y position depends on mode: screen height minus
                        // 210 dp for live, minus 250 dp for playback. Portrait uses a fixed 350
                        // dp. For example, a 1920 px screen at density 3 gives 1920 - 630 = 1290
                        // px for live.
                        float bottom = getIsWorkingForLive()
                                ? (GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(210))
                                : (GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(250));
                        // The callback object is taken to be the recorded file's path.
                        showRecordPopup(Utility.dip2px(10), bottom, (String)object);
                    } else {
                        showRecordPopup(Utility.dip2px(10), Utility.dip2px(350), (String)object);
                    }
                    if (getIsWorkingForLive()){
                        reportEvent("liveRecordSucceed");
                    }else {
                        reportPbEventFb("playbackRecordSucceed");
                    }

                    // Insert the recorded file path and the device model into the DB
                    Channel channel = getCurrentChannel();
                    if (channel != null) {
                        DBManager.getInstance().addFileInfoByTypeAndPath(
                                channel.getDevice().getModelNameForWebUrl(), (String)object);
                    }
                    // The media scan notice comes after the DB insert and runs even when no
                    // channel is current.
                    Utility.notifyFileSysUpdate(getContext(), (String)object);
                }

                @Override
                public void failCallback(Object object, int i) {
                }

                @Override
                public void timeoutCallback(Object object, int i) {
                }
            };
        }

        if (mUIHandler != null) {
            UIHandler.getInstance()
                    .addCallbackToAll(BC_CMD_E.E_BC_CMD_RECORD_INFO, mRecordCallbackDelegate);
        }
    }


    /**
     * @desc callback when console mode changed
     * @param lastConsoleMode the last console-mode
     * @param consoleMode the new console-mode
     */
    @Override
    public void onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE lastConsoleMode,
                                     PLAYER_MODE.SUB_CONSOLE_MODE consoleMode) {
        mConsoleMode = consoleMode;
        // The previous controller is kept so the UI refresh below runs only on a real switch.
        IPlayerChannelsController lastChannelsController = mCurrentChannelsController;

        //Switch channels controller to playback
        if (PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK == consoleMode) {
            //update controller state
            mCurrentChannelsController = mPlaybackController;
            // Live channels are closed and the layout is forced to a single screen before playback
            // takes over.
            mPreviewController.closeAllChannels();
            setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        } else {

            //update controller state
            mCurrentChannelsController = mPreviewController;
            // Playback is stopped before live channels are handled again.
            mPlaybackController.closePlaybackAction();

            // Channels are reconnected only while the fragment is visible. If a cellular data
            // reminder is pending, they are handled without an active connection.
            if (isFragmentVisible()) {
                // 用于控制是否连接视频
                boolean isActiveConnect = !CellularDataReminder.getInstance().shouldRemindCellularData();
                mPreviewController.handleAllChannels(isActiveConnect);
            }
        }

        // Switching between two non-playback modes keeps the preview controller and skips this
        // refresh. The settings button is hidden during playback.
        if (!lastChannelsController.equals(mCurrentChannelsController)) {
            //update playerBar Btn & playerBarState
            mPlayerController.updateAllCells();
            mPlayerBar.updateBarState();
            mNavigatorBar.updateNavigatorTitle();
            mNavigatorBar.setSettingVisible(!getIsWorkingForPlayback());
        }

    }


}

/*
 * Drives the full-screen landscape overlay of a player that serves both live view and recorded
 * playback: a shared top toolbar, a lazily inflated live or playback control layer, a
 * pan-tilt-zoom panel and several popup menus. The constructor binds only the top bar; the live or
 * playback layer is inflated into the landscape container the first time showPopViews runs in that
 * mode, so the fields for those views stay null until then. Button clicks funnel through one click
 * listener, which forwards actions to the ILandscapeViewsDelegate or the player state provider and
 * reads the current channel from the channel provider. A shared Handler hides every overlay five
 * seconds after the last touch-up, and touch-aware layouts cancel or restart that timer. In
 * playback, a FilesUIDelegate registered with the playback controller provider while in landscape
 * pushes file list, selection, refresh state and play time into the views.
 */
package com.android.bc.player;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.ListenTouchLinearLayout;
import com.android.bc.component.LoadingImage;
import com.android.bc.component.PTZDirectionControlView;
import com.android.bc.component.PTZZoomView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PLAYBACK_DEF;
import com.android.bc.playback.PlaybackController;
import com.android.bc.playback.PlaybackHorizonFileTableAdapter;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The player landscape layout - LIVE & Playback
 */
public class PlayerLandscapeLayoutController {

    private static final String TAG = "PreviewLandScapeToolBar";
    /**
     * Delay in milliseconds (5 × 1000 = 5000) before HideToolBarRunnable hides the overlay;
     * restartHideToolBarWithDelayRunnable and each touch-up inside a listening layout schedule it
     * again from zero.
     */
    private static final int TOOL_BAR_HIDE_TIME = 5 * 1000;

    /**
     * One listener shared by every ListenTouchLinearLayout so any touch on the controls holds back
     * auto-hide. It reads mHandler and mHideToolBarRunnable, which are initialised further down,
     * but only when a touch arrives, which is after construction finishes.
     */
    ShowToolBarOnAnyTouchListener mShowToolListener = new ShowToolBarOnAnyTouchListener();

    /**
     * Single click listener for every toolbar, live, playback and PTZ button; it dispatches on the
     * view id, so a new button only needs a matching case there.
     */
    ToolBarButtonClickListener clickListener = new ToolBarButtonClickListener();

    // The common views
    private FrameLayout mLandscapeContainer;
    /**
     * Parent that View.inflate attaches the live and playback layers to; their getParent() being
     * non-null is how showPopViews decides whether it can reuse them.
     */
    private final ViewGroup mRealContainer;
    private View mContentView;
    private ListenTouchLinearLayout mFirstMenuLayoutTop;// The top layout of tool bar
    private View mLandscapeBackButton;// The button of exit
    private View mSoundButton;
    private ImageView mPbStreamBtn;
    private ImageView mReplaySpeedBtn;

    private View mScreenModeButton;
    private View mFileListEntryBtn;
    private TextView mCameraName;

    // The preview views
    private RelativeLayout mPreviewLandscapeLayout;
    private ListenTouchLinearLayout mLiveFirstMenuLayout;

    private View mLiveAllPlayButton;
    private ImageView mLiveStreamButton;
    private View mLiveCaptureButton;
    private View mLiveRecordButton;
    private View mLivePTZButton;

    /**
     * Inflated on first use and then added to or removed from mLandscapeContainer rather than
     * hidden, so having a parent equal to that container is what marks the PTZ menu as shown.
     */
    private View mPTZContainerLayout;
    private View mZoomAndFocusLayout;
    private PTZDirectionControlView mLivePTView;
    private View mLandZoomButton;
    private View mLandFocusButton;

    // The playback views
    private RelativeLayout mPlaybackLandscapeLayout;
    private ListenTouchLinearLayout mPlaybackPauseAndPlayLayout;
    private ListenTouchLinearLayout mPlaybackRecordLayout;// The record button of horizontal play
    private ListenTouchLinearLayout mPlaybackCaptureLayout;// The capture button of horizontal play
    private View mPlaybackCaptureButton;
    private View mPlaybackRecordButton;
    private View mPlaybackPauseAndPlayButton;// The playback pause start button
    /**
     * Area beside the slid-in file list; clicking it slides the list back out.
     */
    private View mPlaybackFileListOutsideZone;
    private ListenTouchLinearLayout mPlaybackFileListLayout;
    private View mPlaybackPopLayout;
    private LinearLayout mFileProgressLayout;
    private TextView mFileCurrentTimeTv;
    private TextView mFileTotalTimeTv;
    private BCSeekBar mPlayingProgressBar;
    private TextView mNoFileTv;
    private LoadingImage mLoadingFileImg;
    private RecyclerView mFileTableView;
    private PlaybackHorizonFileTableAdapter mFileTableAdapter;
    /**
     * Created together with the playback layer; updateFileViewMode registers it with the playback
     * controller provider in landscape and removes it otherwise.
     */
    private FilesUIDelegate mFilesUIDelegate;
    /**
     * Both slide animations are built once, with the list width measured at that first call, and
     * then reused for every later show or hide.
     */
    private TranslateAnimation mShowFileListAnimation;
    private TranslateAnimation mHideFileListAnimation;
    /**
     * Refresh mode last drawn into the file list; updateFileStates skips a mode equal to this one,
     * and setting it to null forces the next state to be drawn.
     */
    private PlaybackController.REFRESH_MODE mFileStateMode = PlaybackController.REFRESH_MODE.DEFAULT;

    // The popup windows
    private ICallbackDelegate mGetIspCallback;
    private ICallbackDelegate mSetDayNightModeCallback;
    /**
     * The screen-mode, live-stream and zoom/focus popups are rebuilt on every open, while the
     * playback-stream and replay-speed popups are built once and reused.
     */
    private PopupWindow mLiveStreamModePopupWindow;
    private View mReplaySpeedContentView;
    private PopupWindow mReplaySpeedPopupWindow;
    private View mColorModeContentView;
    private PopupWindow mColorModePopupWindow;
    private View mOriginalSpeedBtn;
    private View mHalfSpeedBtn;
    private View mQuarterSpeedBtn;
    private View mTwoTimesSpeedBtn;
    private View mFourTimesSpeedBtn;
    private View mEightTimesSpeedBtn;
    private View mSixteenTimesSpeedBtn;
    private PopupWindow mPbStreamModePopupWindow;
    private ILandscapeViewsDelegate mLandscapeViewsDelegate;
    private PopupWindow mScreenModePopupWindow;
    private PopupWindow mZoomOrFocusPopupWindow;
    private View mPbStreamPopLayout;// Use to set playback stream.

    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Tracks whether the overlay is currently shown, so a second tap on the same cell in
     * onCellClick can toggle it off.
     */
    private boolean mIsPopViewsShow;
    private IPlayerChannelProvider mPlayerChannelProvider;
    private PlaybackControllerProvider mPlaybackControllerProvider;
    private IPlayerStateProvider mPlayerStateProvider;

    /**
     * The view passed in must contain player_landscape_layout with a landscape_container inside
     * it, or the findViewById casts below yield null and initPlayerViews fails. The playback
     * controller provider is read once here and reused by most playback methods.
     */
    public PlayerLandscapeLayoutController(View view, IPlayerChannelProvider channelProvider, IPlayerStateProvider stateProvider) {
        mPlayerChannelProvider = channelProvider;
        mPlayerStateProvider = stateProvider;
        mPlaybackControllerProvider = mPlayerStateProvider.getPlaybackControllerProvider();
        mContentView = view;
        mLandscapeContainer = (FrameLayout) view.findViewById(R.id.player_landscape_layout);
        mRealContainer = (ViewGroup) mLandscapeContainer.findViewById(R.id.landscape_container);
        initPlayerViews();
    }

    /**
     * Binds only the top toolbar shared by live and playback; the mode-specific buttons are bound
     * later, when their layer is first inflated.
     */
    private void initPlayerViews() {

        mLandscapeBackButton = mLandscapeContainer.findViewById(R.id.landscape_back_button);
        mCameraName = (TextView) mLandscapeContainer.findViewById(R.id.camera_name);
        mScreenModeButton = mLandscapeContainer.findViewById(R.id.landscape_screen_mode_button);
        mFileListEntryBtn = mLandscapeContainer.findViewById(R.id.landscape_file_entry_button);
        mSoundButton = mLandscapeContainer.findViewById(R.id.landscape_sound_button);
        mPbStreamBtn = (ImageView) mLandscapeContainer.findViewById(R.id.landscape_pb_stream_button);
        mFirstMenuLayoutTop = (ListenTouchLinearLayout) mLandscapeContainer.findViewById(R.id.first_menu_layout_top);
        mReplaySpeedBtn = (ImageView) mLandscapeContainer.findViewById(R.id.landscape_pb_speed_button);

        mSoundButton.setOnClickListener(clickListener);
        // The top bar restarts the auto-hide timer on touch, just like the live and playback
        // layers do.
        mFirstMenuLayoutTop.setOnDispatchTouchListener(mShowToolListener);

        mScreenModeButton.setOnClickListener(clickListener);
        mLandscapeBackButton.setOnClickListener(clickListener);
        mFileListEntryBtn.setOnClickListener(clickListener);
        mPbStreamBtn.setOnClickListener(clickListener);
        mReplaySpeedBtn.setOnClickListener(clickListener);
    }


    /**
     * Picks the title from the current channel and its device. Example: a device that is neither
     * IPC nor base station, with channel id 0, formats live_player_cell_normal with 0 + 1 = 1 and
     * the device name. A base-station channel named "Door" on device "Hub" shows "Door(Hub)". A
     * missing channel or device falls back to the no-channel string.
     */
    public void updateCameraName() {
        Channel currChannel = mPlayerChannelProvider.getCurrentChannel();
        if (null == currChannel) {
            mCameraName.setText(R.string.live_player_cell_no_channel);
        } else {
            Device currDevice = currChannel.getDevice();
            if (null == currDevice) {
                mCameraName.setText(R.string.live_player_cell_no_channel);
            } else {
                String channelName;
                if (currDevice.getIsIPCDevice()) {
                    channelName = currDevice.getDeviceName();
                } else if (currDevice.getIsBaseStationDevice()) {
                    String resCommonString = "%s(%s)";
                    channelName = String.format(resCommonString, currChannel.getName(), currDevice.getName());
                } else {
                    String resCommonString = Utility.getResString(R.string.live_player_cell_normal);
                    channelName =
                            String.format(resCommonString, currChannel.getChannelId() + 1,
                                    currDevice.getDeviceName());
                }
                mCameraName.setText(channelName);
            }
        }
    }

    /**
     * Clears the shown flag, dismisses every popup and hides the top bar and both mode layers. In
     * playback it hides only mPlaybackPopLayout, leaving mPlaybackLandscapeLayout visible, which
     * is why the file-entry click can hide the toolbars and still slide the file list in. A hide
     * already queued on mHandler is left in place.
     */
    public void hidePopViews() {
        mIsPopViewsShow = false;
        hidePopupWindows();
        mFirstMenuLayoutTop.setVisibility(View.GONE);
        // LIVE & Playback
        if(mPreviewLandscapeLayout != null){
            mPreviewLandscapeLayout.setVisibility(View.GONE);
        }
        if(mPlaybackPopLayout != null){
            mPlaybackPopLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing outside landscape. Otherwise it hides the other mode's layer, reuses this
     * mode's layer while it is still attached, or inflates and binds it again, then shows the top
     * bar and starts the five-second auto-hide.
     */
    public void showPopViews() {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }

        mIsPopViewsShow = true;
        // LIVE & Playback
        boolean isLive = mPlayerStateProvider.getIsWorkingForLive();
        if(isLive){
            if(mPlaybackLandscapeLayout != null){
                mPlaybackLandscapeLayout.setVisibility(View.GONE);
            }
            // A layer that exists but was detached from its parent is treated like one that was
            // never inflated and is inflated again, which rebinds every field that points into it.
            if (mPreviewLandscapeLayout != null && mPreviewLandscapeLayout.getParent() != null) {
                mPreviewLandscapeLayout.setVisibility(View.VISIBLE);
            } else {
                // With a root given, View.inflate attaches the new layout to mRealContainer and
                // returns that container, so the lookup by id finds the freshly added layer inside
                // it.
                View previewLandscapeLayout = View.inflate(mContentView.getContext(), R.layout.preview_landscape_layout, mRealContainer);
                mPreviewLandscapeLayout = (RelativeLayout) previewLandscapeLayout.findViewById(R.id.preview_landscape_layout);
                initPreviewChildViews(previewLandscapeLayout);
            }
        }else{
            if(mPreviewLandscapeLayout != null){
                mPreviewLandscapeLayout.setVisibility(View.GONE);
            }
            if(mPlaybackLandscapeLayout != null && mPlaybackLandscapeLayout.getParent() != null){
                mPlaybackLandscapeLayout.setVisibility(View.VISIBLE);
            }else{
                View playbackLandscapeLayout = View.inflate(mContentView.getContext(), R.layout.playback_landscape_layout, mRealContainer);
                mPlaybackLandscapeLayout = (RelativeLayout) playbackLandscapeLayout.findViewById(R.id.playback_landscape_layout);
                initPlaybackChildViews(playbackLandscapeLayout);
            }
            // Each time the playback layer is shown, the file list starts out hidden, and the
            // layout manager, file content, progress bar and play button are refreshed from the
            // playback controller provider in that order, so the selection scroll runs against the
            // new layout manager.
            if(mPlaybackPopLayout != null){
                mPlaybackPopLayout.setVisibility(View.VISIBLE);
            }
            if (mPlaybackFileListLayout != null) {
                mPlaybackFileListLayout.setVisibility(View.GONE);
            }
            initFileTableLayoutManager();
            updateFileViewContent();
            updateProgressVisibility();
            updatePlaybackPlayButtonState();
        }

        mFirstMenuLayoutTop.setVisibility(View.VISIBLE);
        restartHideToolBarWithDelayRunnable();
    }

    /**
     * Registers the file delegate on entering landscape and removes it on leaving, so playback
     * callbacks only reach these views while they are shown. onOrientationChanged calls
     * showPopViews first, which is what creates mFilesUIDelegate before it is added here.
     */
    private void updateFileViewMode(boolean landscapeState) {
        PlaybackControllerProvider controllerProvider = mPlaybackControllerProvider;
        if (landscapeState) {
            controllerProvider.addFileDelegate(mFilesUIDelegate);
            if (mFileTableView != null) {
                mFileTableView.setVisibility(View.VISIBLE);
            }
        } else {
            controllerProvider.removeFileDelegate(mFilesUIDelegate);
        }
        updateProgressVisibility();
    }

    /**
     * Update view file information
     */
    private void updateFileViewContent() {
        // Update file display in table view
        updateViewFiles(mPlaybackControllerProvider.getShowingFileList(), mPlaybackControllerProvider.getPickedDate());
        // Update selected file in table view
        updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());
        // Update play progress bar and current time
        updateViewCurrentTime(mPlaybackControllerProvider.getCurrentTime());
    }

    /**
     * Hands the list and the current file to the adapter and redraws it. A null or empty list
     * swaps the table for the "no video found" text and hides the loading image; a non-empty list
     * shows the table and hides the text.
     */
    private void updateViewFiles(List<RemoteFileInfo> showingFileList, Calendar date) {

        if (mFileTableAdapter == null) {
            Log.e(getClass().getName(), "(updateViewFiles) --- mFileTableAdapter is null");
        } else {
            mFileTableAdapter.setModel(showingFileList, mPlaybackControllerProvider.getCurrentFile());
            mFileTableAdapter.notifyDataSetChanged();
            if (showingFileList != null && showingFileList.size() != 0) {
                Log.d(TAG, "updateViewFiles: gone");
                mNoFileTv.setVisibility(View.GONE);
                mFileTableView.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "updateViewFiles: visible");
                mNoFileTv.setVisibility(View.VISIBLE);
                mNoFileTv.setText(R.string.common_no_video_found);
                mLoadingFileImg.setVisibility(View.INVISIBLE);
                mFileTableView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Removes both callback fields from UIHandler under the command id passed here, so callbacks
     * for the removed delegates no longer reach this object after teardown.
     */
    public void onDestroy() {
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_CAMERA, mGetIspCallback);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_CAMERA, mSetDayNightModeCallback);
    }

    /**
     * Initialize layout manager of mFileTableView, which depends on the Device information
     */
    public void initFileTableLayoutManager() {
        // Runs only when the table, channel and device all exist. Example: a device that reports
        // playback-cover support gets a single-column LinearLayoutManager, and any other device
        // gets a three-column grid. It is called on every show, so switching channels picks the
        // right layout.
        if (mFileTableView != null && mPlayerChannelProvider != null && mPlayerChannelProvider.getCurrentChannel() != null && mPlayerChannelProvider.getCurrentChannel().getDevice() != null) {
            if (mPlayerChannelProvider.getCurrentChannel().getDevice().getIsSupportPlaybackCover()) {
                mFileTableView.setLayoutManager(new LinearLayoutManager(mPlayerStateProvider.getPlayerContext()));
            } else {
                mFileTableView.setLayoutManager(new GridLayoutManager(mPlayerStateProvider.getPlayerContext(), 3));
            }
        }
    }

    /**
     * Get the state of files and update display
     */
    private void updateFileStates(PlaybackController.REFRESH_MODE newMode) {
        // Equal modes return early so repeated refresh callbacks do not restart the loading
        // animation.
        if (mFileStateMode == newMode) {
            return;
        }
        if (null == mNoFileTv || null == mLoadingFileImg || null == mPlaybackFileListLayout) {
            Log.e(getClass().getName(), "(updateFileStates) --- null == mNoFileTv || null == mLoadingFileImg");
            return;
        }
        // While the file list is hidden nothing changes, and mFileStateMode is not updated either,
        // so the same mode can still be drawn later. The show animation also resets the mode to
        // null so the current state is drawn when the list appears.
        if (mPlaybackFileListLayout.getVisibility() == View.VISIBLE) {
            switch (newMode) {
                case REFRESHING: {
                    mNoFileTv.setVisibility(View.GONE);
                    mLoadingFileImg.setVisibility(View.VISIBLE);
                    mLoadingFileImg.startAnimation();
                    mFileTableView.setVisibility(View.INVISIBLE);
                    break;
                }
                case REFRESH_SUCCEED: {
                    // A successful refresh that returned no files shows the no-file text instead
                    // of an empty table.
                    if (mPlaybackControllerProvider.getShowingFileList() == null || mPlaybackControllerProvider.getShowingFileList().size() == 0) {
                        mNoFileTv.setVisibility(View.VISIBLE);
                        mLoadingFileImg.setVisibility(View.GONE);
                        mFileTableView.setVisibility(View.GONE);
                    } else {
                        mNoFileTv.setVisibility(View.GONE);
                        mLoadingFileImg.setVisibility(View.GONE);
                        mFileTableView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case REFRESH_FAILED: {
                    mFileTableView.setVisibility(View.INVISIBLE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mNoFileTv.setVisibility(View.VISIBLE);
                    mNoFileTv.setText(R.string.common_refresh_free_load_failed);
                    break;
                }
                case NO_FILE: {
                    mNoFileTv.setVisibility(View.VISIBLE);
                    mNoFileTv.setText(R.string.remote_playback_menu_download_not_selecte_file_tip);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mFileTableView.setVisibility(View.INVISIBLE);
                    break;
                }
                case DEFAULT:
                default: {
                    mNoFileTv.setVisibility(View.GONE);
                    mLoadingFileImg.setVisibility(View.GONE);
                    mFileTableView.setVisibility(View.INVISIBLE);
                    break;
                }
            }
            mFileStateMode = newMode;
        }
    }

    /**
     * Update selected file to view in the file table view
     */
    private void updateFileTableSelectedFile(RemoteFileInfo selectedFile) {
        // Marks the file as selected in the adapter, then scrolls to the adapter's selected index.
        // The scroll and the progress visibility update are skipped while no layout manager has
        // been set.
        if (mFileTableView == null || mFileTableAdapter == null) {
            Log.e(getClass().getName(), "(updateFileTableSelectedFile) --- mFileTableView or mFileTableAdapter is null");
            return;
        }
        mFileTableAdapter.updateSelectedFile(selectedFile);
        RecyclerView.LayoutManager layoutManager = mFileTableView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(mFileTableAdapter.getSelectedIndex());
            updateProgressVisibility();
        }
    }

    /**
     * Show the bottom progress toolbar only in landscape with a current file
     */
    private void updateProgressVisibility() {
        // Nothing happens before the playback layer has been inflated. After that the bar shows
        // only in landscape and only while the provider has a current file.
        if (mFileProgressLayout != null) {
            if (!mPlayerStateProvider.getIsInLandscape()) {
                mFileProgressLayout.setVisibility(View.INVISIBLE);
                return;
            }
            if (mPlaybackControllerProvider.getCurrentFile() == null) {
                mFileProgressLayout.setVisibility(View.INVISIBLE);
            } else {
                mFileProgressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Update progress bar and current time to view
     */
    private void updateViewCurrentTime(Calendar currentTime) {
        // The seek bar is driven by the provider's progress value, not by the time argument; the
        // text is recomputed separately from the current file and time.
        if (mPlayingProgressBar != null) {
            mPlayingProgressBar.setProgress(mPlaybackControllerProvider.getCurrentFilePlayProgress());
        }
        updateViewCurrentTimeText();
    }

    /**
     * Formats both times as minutes and seconds relative to the file start. Example: a file
     * running 10:00:00 to 10:05:30 gives 330000 ms, so 5 minutes and 30 seconds, shown as "05:30".
     * A current time of 10:01:07 gives 67000 ms, shown as "01:07". Minutes never wrap into hours,
     * so a 90-minute file shows "90:00".
     */
    private void updateViewCurrentTimeText() {
        RemoteFileInfo selectedFile = mPlaybackControllerProvider.getCurrentFile();
        Calendar currentTime = mPlaybackControllerProvider.getCurrentTime();
        if (selectedFile == null || currentTime == null) {
            Log.e(getClass().getName(), "(updateViewCurrentTime) --- currentFile or currentTime is null");
            return;
        }
        if (mFileCurrentTimeTv == null) {
            Log.e(getClass().getName(), "(updateViewCurrentTime) --- mCurrentTime is null");
            return;
        }
        if (mFileTotalTimeTv == null) {
            Log.e(getClass().getName(), "(updateViewCurrentTime) --- mTotalTime is null");
            return;
        }

        Calendar startTime = selectedFile.getFileStartTime();
        Calendar stopTime = selectedFile.getFileEndTime();
        long totalTimeValue = stopTime.getTimeInMillis() - startTime.getTimeInMillis();
        long currTimeValue = currentTime.getTimeInMillis() - startTime.getTimeInMillis();

        // The "00" pattern pads each part to at least two digits and lets larger values grow, for
        // example 5 becomes "05" and 123 stays "123".
        DecimalFormat df = new DecimalFormat("00");

        long totalMin = totalTimeValue / (1000 * 60);
        long totalSecond = totalTimeValue / 1000 % 60;
        long currMin = currTimeValue / (1000 * 60);
        long currentSecond = currTimeValue / 1000 % 60;

        mFileCurrentTimeTv.setText(df.format(currMin) + ":" + df.format(currentSecond));
        mFileTotalTimeTv.setText(df.format(totalMin) + ":" + df.format(totalSecond));
    }

    /**
     * Binds the playback layer's controls, progress bar and file list, and builds a fresh adapter
     * and FilesUIDelegate. It runs every time showPopViews inflates the playback layer again.
     */
    private void initPlaybackChildViews(View playbackLandscapeLayout) {
        mPlaybackPopLayout = playbackLandscapeLayout.findViewById(R.id.playback_pop_layout);
        mPlaybackPauseAndPlayButton = playbackLandscapeLayout.findViewById(R.id.playback_landscape_play);
        mPlaybackRecordButton = playbackLandscapeLayout.findViewById(R.id.playback_landscape_record);
        mPlaybackCaptureButton = playbackLandscapeLayout.findViewById(R.id.playback_landscape_capture);
        mPlaybackFileListLayout = (ListenTouchLinearLayout) playbackLandscapeLayout.findViewById(R.id.playback_landscape_file_list_layout);
        mPlaybackPauseAndPlayLayout = (ListenTouchLinearLayout) playbackLandscapeLayout.findViewById(R.id.pb_play_layout);
        mPlaybackCaptureLayout = (ListenTouchLinearLayout) playbackLandscapeLayout.findViewById(R.id.pb_capture_layout);
        mPlaybackRecordLayout = (ListenTouchLinearLayout) playbackLandscapeLayout.findViewById(R.id.pb_record_layout);
        mPlaybackFileListOutsideZone = playbackLandscapeLayout.findViewById(R.id.playback_landscape_file_list_outside_zone);
        // progress
        mFileProgressLayout = (LinearLayout) playbackLandscapeLayout.findViewById(R.id.file_progress_layout);
        mFileProgressLayout.setBackgroundResource(R.drawable.playback_horizon_seek_bar_bg);
        mFileCurrentTimeTv = (TextView) playbackLandscapeLayout.findViewById(R.id.current_time);
        mFileTotalTimeTv = (TextView) playbackLandscapeLayout.findViewById(R.id.total_time);
        mPlayingProgressBar = (BCSeekBar) playbackLandscapeLayout.findViewById(R.id.landscape_progress_bar);
        mPlayingProgressBar.setUnpressedRollerHeight(Utility.dip2px(20.0f));
        // file list
        mNoFileTv = (TextView) playbackLandscapeLayout.findViewById(R.id.no_file_tv);
        mLoadingFileImg = (LoadingImage) playbackLandscapeLayout.findViewById(R.id.loading_file_btn);
        mLoadingFileImg.setLoadImgRes(R.drawable.player_progress);
        mFileTableView = (RecyclerView) playbackLandscapeLayout.findViewById(R.id.file_list_view);
        // Without an item animator, the full notifyDataSetChanged and selection updates redraw
        // rows directly instead of cross-fading them.
        mFileTableView.setItemAnimator(null);
        mFileTableAdapter = new PlaybackHorizonFileTableAdapter(mPlayerStateProvider.getPlayerContext());
        mFileTableView.setAdapter(mFileTableAdapter);
        mFileTableAdapter.setOnItemClickListener(new PlaybackHorizonFileTableAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // A tap selects the file by adapter position both in the playback controller and
                // in the adapter highlight.
                mPlaybackControllerProvider.setSelectedFile(position);
                mFileTableAdapter.updateSelectedFile(position);
            }
        });
        mFilesUIDelegate = new FilesUIDelegate();
        setListener(false);
    }

    /**
     * Binds the live buttons and the touch-aware first menu, then wires their listeners through
     * setListener(true).
     */
    private void initPreviewChildViews(View previewLandscapeLayout) {
        mLiveCaptureButton = previewLandscapeLayout.findViewById(R.id.preview_landscape_capture_button);
        mLiveAllPlayButton = previewLandscapeLayout.findViewById(R.id.preview_landscape_play_button);
        mLiveStreamButton = (ImageView) previewLandscapeLayout.findViewById(R.id.preview_landscape_stream_mode_button);
        mLiveRecordButton = previewLandscapeLayout.findViewById(R.id.preview_landscape_record_button);
        mLivePTZButton = previewLandscapeLayout.findViewById(R.id.landscape_ptz_menu_button);
        mLiveFirstMenuLayout = (ListenTouchLinearLayout) previewLandscapeLayout.findViewById(R.id.first_menu_layout);
        setListener(true);
    }

    /**
     * Setting the view listener
     */
    private void setListener(boolean isPreview) {
        // The playback branch dereferences every playback field it touches, so it may only run
        // after initPlaybackChildViews has bound them.
        if (isPreview) {
            initPreviewEvents();
        } else {
            mPlaybackPauseAndPlayButton.setOnClickListener(clickListener);
            mPlaybackRecordButton.setOnClickListener(clickListener);
            mPlaybackCaptureButton.setOnClickListener(clickListener);
            mPlaybackFileListOutsideZone.setOnClickListener(clickListener);
            mPlaybackPauseAndPlayLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlaybackCaptureLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlaybackRecordLayout.setOnDispatchTouchListener(mShowToolListener);
            mPlayingProgressBar.setOnSeekBarChangeListener(new ProgressBarListener());
        }
    }

    private void initPreviewEvents() {
        mLiveCaptureButton.setOnClickListener(clickListener);
        mLiveAllPlayButton.setOnClickListener(clickListener);
        mLiveStreamButton.setOnClickListener(clickListener);
        mLiveRecordButton.setOnClickListener(clickListener);
        mLivePTZButton.setOnClickListener(clickListener);
        mLiveFirstMenuLayout.setOnDispatchTouchListener(mShowToolListener);
    }

    /**
     * The cell click callback
     */
    public void onCellClick(boolean isNewSelectedCell) {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }
        if (isNewSelectedCell) {
            showPopViews();
        } else {
            if (mIsPopViewsShow) {
                hidePopViews();
            } else {
                showPopViews();
            }
        }
    }

    /**
     * Update the tool bar buttons state
     */
    public void updateViews() {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            hidePopViews();
            updateProgressVisibility();
            if (mLandscapeContainer != null) {
                mLandscapeContainer.setVisibility(View.GONE);
            }
            return;
        } else {
            if (mLandscapeContainer != null) {
                mLandscapeContainer.setVisibility(View.VISIBLE);
            }
        }
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            updateScreenModeButton(mPlayerChannelProvider.getChannels().size() > 1);
            updateAllPlayState();
            updateSoundButtonState();
            updateRecordButtonState();
            updateLiveStreamButtonState();
        } else {
            updateScreenModeButton(false);
            updateAllPlayState();
            updateSoundButtonState();
            updateRecordButtonState();
        }
        updatePTZView();
        updateFileListEntryState();
        updateSpeedBtn();
        updatePbStreamBtn();
    }

    /**
     * The speed button shows only while playback is active for a channel that has a device; its
     * icon then follows the provider's current speed.
     */
    private void updateSpeedBtn() {
        if (null == mReplaySpeedBtn) {
            Log.e(getClass().getName(), "(updateFileListEntryState) ---mFileListEntryBtn is null");
            return;
        } else {
            Channel curChannel = mPlayerChannelProvider.getCurrentChannel();
            if (curChannel != null) {
                Device nativeDevice = curChannel.getDevice();
                if (nativeDevice != null && mPlayerStateProvider.getIsWorkingForPlayback()) {
                    mReplaySpeedBtn.setVisibility(View.VISIBLE);
                    updateSpeedBtnUi(mPlaybackControllerProvider.getPlaybackSpeed());
                } else {
                    mReplaySpeedBtn.setVisibility(View.GONE);
                }
            } else {
                mReplaySpeedBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The playback-stream button shows only in playback, and only for a device that supports
     * sub-stream playback. A playback stream selection of 2 shows the drawable named for 1080p;
     * any other value shows the default stream selector.
     */
    private void updatePbStreamBtn() {
        if (null == mPbStreamBtn) {
            Log.e(getClass().getName(), "(updatePbStreamBtn) --- mPbStreamBtn is null");
            return;
        } else {
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                mPbStreamBtn.setVisibility(View.GONE);
            } else {
                Channel curChannel = mPlayerChannelProvider.getCurrentChannel();
                if (curChannel != null) {
                    Device nativeDevice = curChannel.getDevice();
                    if (nativeDevice != null && nativeDevice.getIsSupportSubStreamPlayback()) {
                        mPbStreamBtn.setVisibility(View.VISIBLE);
                        if (curChannel.getPlaybackStreamSel() == 2) {
                            mPbStreamBtn.setImageResource(R.drawable.playback_quality_1080p_horizontal);
                        } else {
                            mPbStreamBtn.setImageResource(R.drawable.landscape_stream_selector);
                        }
                    } else {
                        mPbStreamBtn.setVisibility(View.GONE);
                    }
                } else {
                    mPbStreamBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * switch stream
     */
    private void updateLiveStreamButtonState() {
        // The icon follows the channel's stream type. For a type outside the three cases, resId
        // stays 0 and is passed as is.
        if (null == mLiveStreamButton) {
            Log.e(getClass().getName(), "(updateLiveStreamButtonState) --- mLiveStreamButton is null");
        } else {
            Channel currChannel = mPlayerChannelProvider.getCurrentChannel();
            if (currChannel != null) {
                int resId = 0;
                switch (currChannel.getStreamType()) {
                    case Channel.CHANNEL_STREAM_FLUENT:
                        resId = R.drawable.liveview_display_low_full;
                        break;
                    case Channel.CHANNEL_STREAM_BALANCE:
                        resId = R.drawable.liveview_display_mid_full;
                        break;
                    case Channel.CHANNEL_STREAM_CLEAR:
                        resId = R.drawable.liveview_display_high_full;
                        break;
                }
                mLiveStreamButton.setImageResource(resId);
            }
        }
    }

    /**
     * open file list
     */
    private void updateFileListEntryState() {
        if (null == mFileListEntryBtn) {
            Log.e(getClass().getName(), "(updateFileListEntryState) ---mFileListEntryBtn is null");
            return;
        }
        // The file-list entry button exists only for playback and is hidden in live view.
        mFileListEntryBtn.setVisibility(mPlayerStateProvider.getIsWorkingForLive() ? View.GONE : View.VISIBLE);
    }

    /**
     * On entering landscape, the layer is shown first so its views exist before updateViews sets
     * their states. In playback the file delegate is then registered in landscape and removed in
     * portrait.
     */
    public void onOrientationChanged(boolean isLandscape) {
        if (isLandscape) {
            showPopViews();
            updateCameraName();
        }
        updateViews();
        if (!mPlayerStateProvider.getIsWorkingForLive()) {
            if (isLandscape) {
                updateFileViewMode(true);
            } else {
                updateFileViewMode(false);
            }
        }
    }

    private void updatePTZView() {
        boolean isShowPTZLandMenu = mPlayerStateProvider.getIsWorkingForPTZ();
        updatePTZMenuLayout(isShowPTZLandMenu);
    }

    /**
     * The PTZ button's selected state mirrors the requested menu state. The button itself shows
     * only when the device grants admin permission and the channel has a camera that supports
     * pan-tilt or zoom-and-focus. The menu is then attached or detached to match the request.
     */
    private void updatePTZMenuLayout(boolean isShowPTZLandMenu) {
        if (null == mLivePTZButton) {
            Log.e(getClass().getName(), "(updatePTZMenuLayout) --- mLivePTZButton is null");
            return;
        }
        mLivePTZButton.setSelected(isShowPTZLandMenu);
        boolean isShowPTView = false;
        boolean isShowZoomAndFocus = false;
        Channel currChannel = mPlayerChannelProvider.getCurrentChannel();
        if (currChannel != null && currChannel.getDevice() != null && currChannel.getDevice().getHasAdminPermission()) {
            if(currChannel.getIsSupportPT() && currChannel.getIsHasCamera()) {
                isShowPTView = true;
            }
            if(currChannel.getIsSupportZoomAndFocus() && currChannel.getIsHasCamera()) {
                isShowZoomAndFocus = true;
            }
        }
        mLivePTZButton.setVisibility(isShowPTView || isShowZoomAndFocus ? View.VISIBLE : View.GONE);
        if (isShowPTZLandMenu) {
            showPTZLandscapeMenu();
        } else {
            hidePTZLandscapeMenu();
        }
    }

    /**
     * The menu counts as shown only while it is attached to mLandscapeContainer itself, not merely
     * to some parent.
     */
    private boolean isPTZLandscapeMenuShown() {
        return null != mPTZContainerLayout
                && null != mPTZContainerLayout.getParent()
                && mLandscapeContainer == mPTZContainerLayout.getParent();
    }

    /**
     * Inflated once without a parent and attached to mLandscapeContainer, which places it outside
     * the mode layers in mRealContainer. Direction presses go to the PTZ action handler and a
     * touch-up sends a stop, so releasing the pad ends the movement.
     */
    private void showPTZLandscapeMenu() {
        if (null == mPTZContainerLayout) {
            mPTZContainerLayout = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_landscape_ptz_layout, null);
            mZoomAndFocusLayout = mPTZContainerLayout.findViewById(R.id.landscape_zoom_and_focus_layout);
            mLivePTView = (PTZDirectionControlView) mPTZContainerLayout.findViewById(R.id.preview_landscape_pt_view);
            mLivePTView.setBackgroundResource(R.drawable.landscape_ptz_direction_bg);
            mLandZoomButton = mPTZContainerLayout.findViewById(R.id.landscape_zoom);
            mLandFocusButton = mPTZContainerLayout.findViewById(R.id.landscape_focus);
            mLandZoomButton.setOnClickListener(clickListener);
            mLandFocusButton.setOnClickListener(clickListener);
            mLivePTView.setIPTZDirectionDelegate(new PTZDirectionControlView.IPTZDirectionDelegate(){

                @Override
                public void ptzDirAction(PTZ_ACTION ptzAction) {
                    PTZActionHandler actionHandler = mPlayerStateProvider.getPTZActionHandler();
                    actionHandler.OnDirectionAction(ptzAction);
                }

                @Override
                public void touchDown() {

                }

                @Override
                public void touchUp() {
                    PTZActionHandler actionHandler = mPlayerStateProvider.getPTZActionHandler();
                    actionHandler.onStopAction();
                }
            });
        }
        // Every time the menu is shown, the direction pad and the zoom/focus controls are
        // re-checked against the current channel using the same admin and camera rules as the PTZ
        // button.
        if (null != mPTZContainerLayout) {
            if (null == mPTZContainerLayout.getParent()) {
                mLandscapeContainer.addView(mPTZContainerLayout);
            }
            boolean isShowPTView = false;
            boolean isShowZoomAndFocus = false;
            Channel currChannel = mPlayerChannelProvider.getCurrentChannel();
            if (currChannel != null && currChannel.getDevice() != null && currChannel.getDevice().getHasAdminPermission()) {
                if(currChannel.getIsSupportPT() && currChannel.getIsHasCamera()) {
                    isShowPTView = true;
                }
                if(currChannel.getIsSupportZoomAndFocus() && currChannel.getIsHasCamera()) {
                    isShowZoomAndFocus = true;
                }
            }
            mLivePTView.setVisibility(isShowPTView ? View.VISIBLE : View.GONE);
            mZoomAndFocusLayout.setVisibility(isShowZoomAndFocus ? View.VISIBLE : View.GONE);
        }
    }

    private void hidePTZLandscapeMenu() {
        if (isPTZLandscapeMenuShown()) {
            mLandscapeContainer.removeView(mPTZContainerLayout);
        }
    }

    /**
     * Only the current mode's record button is updated, selected when the channel reports live or
     * playback recording; a null channel leaves it unselected.
     */
    public void updateRecordButtonState() {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }
        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            if (mLiveRecordButton != null) {
                mLiveRecordButton.setSelected(channel != null && channel.getIsLiveRecord());
            }
        } else {
            if (mPlaybackRecordButton != null) {
                mPlaybackRecordButton.setSelected(channel != null && channel.getIsPlaybackRecord());
            }
        }
    }

    /**
     * In live view the play button is selected when the provider reports all live streams closed;
     * in playback the work passes to updatePlaybackPlayButtonState.
     */
    public void updateAllPlayState() {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            if (mLiveAllPlayButton != null) {
                mLiveAllPlayButton.setSelected(mPlayerStateProvider.getIsAllLiveClose() );
            }
        } else {
            updatePlaybackPlayButtonState();
        }
    }

    /**
     * The pause/play control shows only once the channel's playback status is an open success, and
     * the button is selected while the playback state is paused.
     */
    private void updatePlaybackPlayButtonState() {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }

        Channel channel = mPlayerChannelProvider.getCurrentChannel();
        if (channel == null) {
            return;
        }
        if (mPlaybackPauseAndPlayLayout != null) {
            mPlaybackPauseAndPlayLayout.setVisibility(Channel.PLAYBACK_STATUS_OPEN_SUCCESS == channel.getPlaybackStatus() ? View.VISIBLE : View.GONE);
        }
        if (mPlaybackPauseAndPlayButton != null) {
            mPlaybackPauseAndPlayButton.setSelected(PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == channel.getPlaybackStateJni());
        }
    }

    public void updateSoundButtonState() {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }
        if (null == mSoundButton) {
            Log.e(getClass().getName(), "(updateSoundButtonState) --- mSoundButton is null");
            return;
        }
        mSoundButton.setSelected(mPlayerStateProvider.isSoundOn());
    }

    /**
     * Lets the screen-mode button appear or disappear when the channel count crosses one while in
     * landscape.
     */
    public void onChannelCountChanged(int newChannelCount) {
        if (!mPlayerStateProvider.getIsInLandscape()) {
            return;
        }
        updateScreenModeButton(newChannelCount > 1);
    }

    private void updateScreenModeButton(boolean isShowScreenModeButton) {
        if (mScreenModeButton != null) {
            mScreenModeButton.setVisibility(isShowScreenModeButton? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Slides the playback file list in from the right or out again; a call matching the current
     * visibility does nothing. Visibility becomes VISIBLE when the show animation starts and GONE
     * when the hide animation ends. A running animation of the same direction is not restarted.
     */
    private void setIsShowFileList(boolean isShow) {
        if (null == mPlaybackFileListLayout) {
            Log.e(getClass().getName(), "(setIsShowFileList) --- mPlaybackFileListLayout is null");
            return;
        }
        boolean isShowBefore = mPlaybackFileListLayout.getVisibility() == View.VISIBLE;
        if (isShow == isShowBefore) {
            return;
        }
        // Before the first layout the measured size is zero, so measure(0, 0) (an unspecified
        // spec) sizes the list to its content to get the slide distance.
        if (mPlaybackFileListLayout.getMeasuredWidth() == 0 || mPlaybackFileListLayout.getMeasuredHeight() == 0) {
            mPlaybackFileListLayout.measure(0, 0);
        }
        final int width = mPlaybackFileListLayout.getMeasuredWidth();
        if (isShow) {
            if (mShowFileListAnimation == null) {
                // Example: with a measured width of 300 px the list starts 300 px to the right and
                // moves to 0 over 500 ms. The hide animation runs the same distance in the
                // opposite direction.
                mShowFileListAnimation = new TranslateAnimation(width, 0, 0, 0);
                mShowFileListAnimation.setDuration(500);
                mShowFileListAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mPlaybackFileListLayout.setVisibility(View.VISIBLE);
                        // The list was not visible when earlier refresh states arrived, so the
                        // stored mode is cleared to force the current state to be drawn.
                        mFileStateMode = null;
                        updateFileStates(mPlaybackControllerProvider.getFileRefreshState());
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            if (!mShowFileListAnimation.hasStarted() || mShowFileListAnimation.hasEnded()) {
                mPlaybackFileListLayout.startAnimation(mShowFileListAnimation);
            }
        } else {
            if (mHideFileListAnimation == null) {
                mHideFileListAnimation = new TranslateAnimation(0, width, 0, 0);
                mHideFileListAnimation.setDuration(500);
                mHideFileListAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mPlaybackFileListLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            if (!mHideFileListAnimation.hasStarted() || mHideFileListAnimation.hasEnded()) {
                mPlaybackFileListLayout.startAnimation(mHideFileListAnimation);
            }
        }
    }

    /**
     * The target state is the opposite of whether the PTZ menu is attached. While a talk session
     * is open, the player mode is not switched to PTZ or live, but the menu is still attached or
     * detached. The event is reported only when opening.
     */
    private void onPTZMenuButtonClick(View lockButton) {
        final boolean showPTZ = !this.isPTZLandscapeMenuShown();// the state to switch to
        Channel currChannel = mPlayerChannelProvider.getCurrentChannel();
        if (currChannel != null) {
            if (BC_TALK_STATE_E.OPENSUCCESS != currChannel.getTalkStateFromSDK()) {
                if(showPTZ){
                    mPlayerStateProvider.gotoPTZ();
                }else {
                    mPlayerStateProvider.gotoLive();
                }
            }
            if (showPTZ) {
                mPlayerStateProvider.reportEventFb("liveFullPtz");
            }
            updatePTZMenuLayout(showPTZ);
        }
    }

    /**
     * Show the horizontal screen mode popup window screen mode switch
     */
    private void onScreenModeClick(View screenModeButton) {
        mPlayerStateProvider.reportEventFb("liveFullscreenMode");

        View screen_mode_pop_layout = View.inflate(mPlayerStateProvider.getPlayerActivity(),
                R.layout.preview_screen_mode_horizon_pop_layout, null);
        ImageView oneImageView = (ImageView) screen_mode_pop_layout.findViewById(R.id.one_screen_mode);
        ImageView fourImageView = (ImageView) screen_mode_pop_layout.findViewById(R.id.four_screen_mode);
        ImageView nineImageView = (ImageView) screen_mode_pop_layout.findViewById(R.id.nine_screen_mode);
        ImageView sixteenImageView = (ImageView) screen_mode_pop_layout.findViewById(R.id.sixteen_screen_mode);
        int visibleCellsNumber = mPlayerChannelProvider.getChannels().size();
        if (visibleCellsNumber <= 1) {
            fourImageView.setVisibility(View.GONE);
            nineImageView.setVisibility(View.GONE);
            sixteenImageView.setVisibility(View.GONE);
        } else if (visibleCellsNumber <= 4) {
            nineImageView.setVisibility(View.GONE);
            sixteenImageView.setVisibility(View.GONE);
        } else if (visibleCellsNumber <= 9) {
            sixteenImageView.setVisibility(View.GONE);
        }
        PLAYER_DEF.SCREEN_MODE currentScreenMode = mPlayerStateProvider.getScreenMode();
        switch (currentScreenMode) {
            case ONE: {
                oneImageView.setSelected(true);
                break;
            }
            case FOUR: {
                fourImageView.setSelected(true);
                break;
            }
            case NINE: {
                nineImageView.setSelected(true);
                break;
            }
            case SIXTEEN: {
                sixteenImageView.setSelected(true);
                break;
            }
            default:
                Log.e(TAG, "(onLiveStreamModeClick) --- error ");
                break;
        }

        mScreenModePopupWindow = new PopupWindow(screen_mode_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mScreenModePopupWindow.setBackgroundDrawable(new ColorDrawable());
        screen_mode_pop_layout.measure(0, 0);
        mScreenModePopupWindow.setTouchable(true);
        mScreenModePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The window is created focusable, so this interceptor returns false and outside
                // touches fall through to PopupWindow's default handling, which with a background
                // drawable set dismisses the popup.
                return (event.getAction() == MotionEvent.ACTION_OUTSIDE && !mScreenModePopupWindow.isFocusable());
            }
        });
        ScreenModeClickListener listener = new ScreenModeClickListener();
        oneImageView.setOnClickListener(listener);
        fourImageView.setOnClickListener(listener);
        nineImageView.setOnClickListener(listener);
        sixteenImageView.setOnClickListener(listener);
        // The x offset centres the popup under the button. Example: an 80 px button with a 200 px
        // popup gives (80 − 200) / 2 = −60. The popup was measured just above so that this width
        // is known before it is shown.
        mScreenModePopupWindow.showAsDropDown(screenModeButton, (screenModeButton.getMeasuredWidth() - screen_mode_pop_layout.getMeasuredWidth()) / 2, Utility.dip2sp(20f));
    }

    /**
     * Opens only while a views delegate is set and a channel exists, because the options call the
     * delegate. Outside live view, the stream type stays 0 and the balance option stays hidden.
     */
    private void onLiveStreamModeClick(View liveStreamModeButton) {
        if (mLandscapeViewsDelegate == null) {
            Log.e(TAG, "(onLiveStreamModeClick) --- mLandscapeViewsDelegate is null");
            return;
        }
        Channel curChannel = mPlayerChannelProvider.getCurrentChannel();
        if (curChannel == null) {
            return;
        }
        View stream_mode_pop_layout = View.inflate(mPlayerStateProvider.getPlayerContext(),
                R.layout.preview_stream_mode_pop_layout, null);
        TextView fluentButton = (TextView) stream_mode_pop_layout.findViewById(R.id.fluent_button);
        TextView balanceButton = (TextView) stream_mode_pop_layout.findViewById(R.id.balance_button);
        TextView clearButton = (TextView) stream_mode_pop_layout.findViewById(R.id.clear_button);

        int currLiveStreamType = 0;
        boolean isSupportExtenStream = false;
        if (mPlayerStateProvider.getIsWorkingForLive()) {
            currLiveStreamType = curChannel.getStreamType();
            isSupportExtenStream = curChannel.getIsSupportExtenStream();
        }

        if (isSupportExtenStream) {
            balanceButton.setVisibility(View.VISIBLE);
        } else {
            balanceButton.setVisibility(View.GONE);
        }

        switch (currLiveStreamType) {
            case Channel.CHANNEL_STREAM_FLUENT:
                fluentButton.setSelected(true);
                break;
            case Channel.CHANNEL_STREAM_BALANCE:
                balanceButton.setSelected(true);
                break;
            case Channel.CHANNEL_STREAM_CLEAR:
                clearButton.setSelected(true);
                break;
            default:
                Log.e(TAG, "(onLiveStreamModeClick) --- error ");
                break;
        }

        // The clear option's label comes from the channel, so it can name the main stream's
        // resolution.
        clearButton.setText(curChannel.getClearMainStreamResName());
        mLiveStreamModePopupWindow = new PopupWindow(stream_mode_pop_layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mLiveStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
        stream_mode_pop_layout.measure(0, 0);
        mLiveStreamModePopupWindow.setTouchable(true);
        mLiveStreamModePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        && !mLiveStreamModePopupWindow.isFocusable());
            }
        });
        StreamModeClickListener listener = new StreamModeClickListener();
        fluentButton.setOnClickListener(listener);
        balanceButton.setOnClickListener(listener);
        clearButton.setOnClickListener(listener);
        // The negative y offset lifts the popup above the button. Example: popup 150 px, button 48
        // px, spacing 30 px gives −228. Dropped from the button's bottom edge, that puts the
        // popup's bottom 30 px above the button's top.
        mLiveStreamModePopupWindow.showAsDropDown(liveStreamModeButton, (liveStreamModeButton.getMeasuredWidth() - stream_mode_pop_layout.getMeasuredWidth()) / 2, -(Utility.dip2sp(20f) + stream_mode_pop_layout.getMeasuredHeight() + liveStreamModeButton
                .getMeasuredHeight()));
        mPlayerStateProvider.reportEventFb("liveFullStreamMenu");
    }

    /**
     * Reuses one cached layout and popup, dismissing a showing one before showing it again, so
     * both selections are cleared and re-marked each time. Selection 0 marks fluent, 2 marks
     * clear, and any other value is logged with neither marked. The balance option is always
     * hidden here.
     */
    private void onPbStreamModeClick(View lockButton) {
        if (mLandscapeViewsDelegate == null) {
            Log.e(TAG, "(onLiveStreamModeClick) --- mLandscapeViewsDelegate is null");
            return;
        }
        Channel curChannel = mPlayerChannelProvider.getCurrentChannel();
        if (curChannel == null) {
            return;
        }
        if (null == mPbStreamPopLayout) {
            mPbStreamPopLayout = View.inflate(mPlayerStateProvider.getPlayerContext(), R.layout.pb_horizon_stream_mode_pop_layout, null);
            mPbStreamPopLayout.measure(0, 0);
        }
        TextView fluentButton = (TextView) mPbStreamPopLayout.findViewById(R.id.fluent_button);
        TextView balanceButton = (TextView) mPbStreamPopLayout.findViewById(R.id.balance_button);
        TextView clearButton = (TextView) mPbStreamPopLayout.findViewById(R.id.clear_button);
        balanceButton.setVisibility(View.GONE);
        int currLiveStreamType = curChannel.getPlaybackStreamSel();
        fluentButton.setSelected(false);
        clearButton.setSelected(false);
        if (currLiveStreamType == 0) {
            fluentButton.setSelected(true);
        } else if(currLiveStreamType == 2) {
            clearButton.setSelected(true);
        } else {
            Log.e(TAG, "(onLiveStreamModeClick) --- error ");
        }
        // The outside-touch interceptor and background are set only when the window is first
        // built, since the same window object is kept for later opens.
        if (null == mPbStreamModePopupWindow) {
            mPbStreamModePopupWindow = new PopupWindow(mPbStreamPopLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPbStreamModePopupWindow.setBackgroundDrawable(new ColorDrawable());
            mPbStreamModePopupWindow.setTouchable(true);
            mPbStreamModePopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return (event.getAction() == MotionEvent.ACTION_OUTSIDE
                            && !mPbStreamModePopupWindow.isFocusable());
                }
            });
        } else if (mPbStreamModePopupWindow.isShowing()) {
            mPbStreamModePopupWindow.dismiss();
        }
        StreamModeClickListener streamModeClickListener = new StreamModeClickListener();
        fluentButton.setOnClickListener(streamModeClickListener);
        balanceButton.setOnClickListener(streamModeClickListener);
        clearButton.setOnClickListener(streamModeClickListener);
        mPbStreamModePopupWindow.showAsDropDown(lockButton, (lockButton.getMeasuredWidth() - mPbStreamPopLayout.getMeasuredWidth()) / 2, Utility.dip2sp(20f));
        mPlayerStateProvider.reportPbEventFb("playbackFullStreamMenu");
    }

    /**
     * Shows a zoom or focus stepper over the clicked button, which is hidden until the popup is
     * dismissed. Holding plus or minus starts zoom in/out or focus add/reduce depending on the
     * button id, and releasing sends a stop. The popup root must be a ListenTouchLinearLayout,
     * since it is cast to one so touches inside it hold back auto-hide.
     */
    private void showZoomOrFocusPopupWindow(final View button) {
        View popLayout = View.inflate(mPlayerStateProvider.getPlayerActivity(), R.layout.preview_landscape_zoom_layout, null);
        mZoomOrFocusPopupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popLayout.measure(0, 0);
        mZoomOrFocusPopupWindow.setTouchable(true);
        mZoomOrFocusPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (event.getAction() == MotionEvent.ACTION_OUTSIDE
                        && !mZoomOrFocusPopupWindow.isFocusable());
            }
        });
        // Dismissal restores the hidden button and clears the field, so hidePopupWindows will not
        // try to dismiss it again.
        mZoomOrFocusPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                button.setVisibility(View.VISIBLE);
                mZoomOrFocusPopupWindow = null;
            }
        });
        ((ListenTouchLinearLayout) popLayout).setOnDispatchTouchListener(mShowToolListener);
        PTZZoomView ptzZoomView = (PTZZoomView) popLayout.findViewById(R.id.landscape_ptz_zoom_view);
        if (null != ptzZoomView) {
            ptzZoomView.setAddButtonBackgroundResource(R.drawable.landscape_add_selector);
            ptzZoomView.setMinusButonBackgroundResource(R.drawable.landscape_minus_selector);
            ptzZoomView.setListener(new PTZZoomView.Listener() {
                // The PTZ action handler is read once, when the listener is created, and reused
                // for every press.
                final PTZActionHandler actionHandler = mPlayerStateProvider.getPTZActionHandler();
                @Override
                public void onAddDown() {
                    if (R.id.landscape_zoom == button.getId()) {
                        actionHandler.onZoomInAction();
                    } else {
                        actionHandler.onFocusAddAction();
                    }
                }

                @Override
                public void onAddUp() {
                    actionHandler.onStopAction();
                }

                @Override
                public void onMinusDown() {
                    if (R.id.landscape_zoom == button.getId()) {
                        actionHandler.onZoomOutAction();
                    } else {
                        actionHandler.onFocusReduceAction();
                    }
                }

                @Override
                public void onMinusUp() {
                    actionHandler.onStopAction();
                }
            });
        }
        button.setVisibility(View.INVISIBLE);
        // The y offset of minus the button height puts the popup's top at the button's top, so it
        // covers the spot where the button was.
        mZoomOrFocusPopupWindow.showAsDropDown(button, 0, -button.getMeasuredHeight());
    }

    /**
     * Dismisses whichever popups are showing. Popups never created stay null and are skipped.
     */
    public void hidePopupWindows() {

        if (mLiveStreamModePopupWindow != null && mLiveStreamModePopupWindow.isShowing()) {
            mLiveStreamModePopupWindow.dismiss();
        }
        if (mScreenModePopupWindow != null && mScreenModePopupWindow.isShowing()) {
            mScreenModePopupWindow.dismiss();
        }
        if (mZoomOrFocusPopupWindow != null && mZoomOrFocusPopupWindow.isShowing()) {
            mZoomOrFocusPopupWindow.dismiss();
        }
        if (mPbStreamModePopupWindow != null && mPbStreamModePopupWindow.isShowing()) {
            mPbStreamModePopupWindow.dismiss();
        }
        if (mReplaySpeedPopupWindow != null && mReplaySpeedPopupWindow.isShowing()) {
            mReplaySpeedPopupWindow.dismiss();
        }
        if (mColorModePopupWindow != null && mColorModePopupWindow.isShowing()) {
            mColorModePopupWindow.dismiss();
        }
    }

    /**
     * Posted by mHandler after the auto-hide delay; it simply hides every overlay.
     */
    public class HideToolBarRunnable implements Runnable {
        @Override
        public void run() {
            hidePopViews();
        }
    }

    public class ToolBarButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.landscape_back_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.backClick();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.landscape_sound_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnSoundClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.landscape_pb_stream_button:
                    onPbStreamModeClick(v);
                    break;
                case R.id.landscape_screen_mode_button:
                    onScreenModeClick(v);
                    break;
                case R.id.landscape_pb_speed_button:
                    onReplaySpeedClick(v);
                    break;
                // The file list opens only when the current device supports playback; the toolbars
                // are hidden first so they do not overlap the sliding list.
                case R.id.landscape_file_entry_button: {
                    Channel curChannel = mPlayerChannelProvider.getCurrentChannel();
                    if (null != curChannel && null != curChannel.getDevice() && curChannel.getDevice().getIsSupportPlayback()) {
                        hidePopViews();
                        setIsShowFileList(true);
                    }
                    break;
                }
                case R.id.preview_landscape_play_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnPlayClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.playback_landscape_file_list_outside_zone: {
                    setIsShowFileList(false);
                    break;
                }
                case R.id.preview_landscape_capture_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnCaptureClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.preview_landscape_record_button: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnRecordClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.preview_landscape_stream_mode_button: {
                    onLiveStreamModeClick(v);
                    break;
                }
                case R.id.landscape_ptz_menu_button: {
                    onPTZMenuButtonClick(v);
                    break;
                }
                case R.id.landscape_zoom:
                case R.id.landscape_focus: {
                    showZoomOrFocusPopupWindow(v);
                    break;
                }
                // The paused state is read before btnPlayClicked, so the decision uses the state
                // at the moment of the click. When the click resumes a paused file, the overlay
                // hides so the video is unobstructed.
                case R.id.playback_landscape_play: {
                    if (mLandscapeViewsDelegate != null) {
                        Channel curChannel = mPlayerChannelProvider.getCurrentChannel();
                        boolean currStateIsPaused = curChannel != null
                                && PLAYBACK_DEF.PLAYBACK_STATE.BCSDK_MEDIA_STATE_PAUSED == curChannel.getPlaybackStateJni();
                        mLandscapeViewsDelegate.btnPlayClicked();
                        if (currStateIsPaused) {
                            hidePopViews();
                        }
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.playback_landscape_record: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnRecordClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                case R.id.playback_landscape_capture: {
                    if (mLandscapeViewsDelegate != null) {
                        mLandscapeViewsDelegate.btnCaptureClicked();
                    } else {
                        Log.e(TAG, "(onClick) --- mPreviewToolbarDelegate is null");
                    }
                    break;
                }
                default: {
                    Log.e(TAG, "(onClick) --- id is not found");
                    break;
                }
            }
        }
    }

    /**
     * ACTION_DOWN cancels any pending hide so the overlay stays up during a touch, and ACTION_UP
     * schedules a fresh hide five seconds later. Other actions leave the timer as it is.
     */
    private class ShowToolBarOnAnyTouchListener implements ListenTouchLinearLayout.OnDispatchTouchEventListener {
        @Override
        public void onDispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHandler.removeCallbacks(mHideToolBarRunnable);
                    break;
                case MotionEvent.ACTION_UP:
                    mHandler.postDelayed(mHideToolBarRunnable, TOOL_BAR_HIDE_TIME);
                    break;
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the controller must be created on a thread with a Looper, normally the main thread.
     */
    private Handler mHandler = new Handler();

    private HideToolBarRunnable mHideToolBarRunnable = new HideToolBarRunnable();

    /**
     * Removing before posting keeps at most one hide queued, so each call pushes the hide a full
     * five seconds into the future.
     */
    private void restartHideToolBarWithDelayRunnable() {
        mHandler.removeCallbacks(mHideToolBarRunnable);
        mHandler.postDelayed(mHideToolBarRunnable, TOOL_BAR_HIDE_TIME);
    }

    /**
     * Shows the overlay first, which also restarts the auto-hide timer, then dismisses the popup
     * and applies the chosen mode through the state provider.
     */
    private class ScreenModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showPopViews();
            hidePopupWindows();
            switch (v.getId()) {
                case R.id.one_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    break;
                }
                case R.id.four_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
                    break;
                }
                case R.id.nine_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.NINE);
                    break;
                }
                case R.id.sixteen_screen_mode: {
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.SIXTEEN);
                    break;
                }
            }
        }

    }

    /**
     * Shared by the live and playback stream popups. Both open only when the views delegate is
     * non-null, which the calls below rely on. After forwarding the choice, it refreshes whichever
     * stream button matches the current mode.
     */
    private class StreamModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showPopViews();
            hidePopupWindows();
            switch (v.getId()) {
                case R.id.fluent_button: {
                    mLandscapeViewsDelegate.btnFluentClicked();
                    break;
                }
                case R.id.balance_button: {
                    mLandscapeViewsDelegate.btnBalanceClicked();
                    break;
                }
                case R.id.clear_button: {
                    mLandscapeViewsDelegate.btnClearClicked();
                    break;
                }
                default:
                    break;
            }
            if (mPlayerStateProvider.getIsWorkingForLive()) {
                updateLiveStreamButtonState();
            } else {
                updatePbStreamBtn();
            }
        }
    }

    /**
     * Maps the bar's 0–100 progress to a time inside the current file and pushes it to the
     * provider while updating the time text.
     */
    private class ProgressBarListener implements BCSeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(BCSeekBar bcSeekBar, int progress, boolean b) {
            RemoteFileInfo currentFile = mPlaybackControllerProvider.getCurrentFile();
            if (currentFile == null) {
                Log.e(getClass().getName(), "(onProgressChanged) --- currentFile is null");
                return;
            }
            Calendar fileStartTime = currentFile.getFileStartTime();
            Calendar fileEndTime = currentFile.getFileEndTime();
            Calendar selectedTime = (Calendar) fileStartTime.clone();
            Log.d(getClass().getName(), "fortest (onProgressChanged) --- progress = " + progress);
            // Example: a 10-minute file (600000 ms) at progress 25 lands 600000 × 0.25 = 150000 ms
            // after the start. The float product is narrowed to int, so an offset above
            // Integer.MAX_VALUE milliseconds would be clamped to that value.
            selectedTime.add(Calendar.MILLISECOND,
                    (int) ((fileEndTime.getTimeInMillis() - fileStartTime.getTimeInMillis()) * (progress / 100.0f)));
            mPlaybackControllerProvider.setCurrentTime(selectedTime);
            updateViewCurrentTimeText();
        }

        @Override
        public void onStartTrackingTouch(BCSeekBar bcSeekBar) {
            // Seek start and end are reported with the provider's current time, so the controller
            // can tell a drag in progress from the moment the finger lifts.
            mPlaybackControllerProvider.onSeekStateChanged(true, mPlaybackControllerProvider.getCurrentTime());
        }

        @Override
        public void onStopTrackingTouch(BCSeekBar bcSeekBar) {
            mPlaybackControllerProvider.onSeekStateChanged(false, mPlaybackControllerProvider.getCurrentTime());
        }
    }

    /**
     * Receives file and time updates from the playback controller while registered, and routes
     * each one to the matching view update in this class.
     */
    class FilesUIDelegate implements PlaybackController.IFilesUIDelegate {

        @Override
        public void onUpdateCurrentTime(Calendar currentTime, int fileProgress) {
            updateViewCurrentTime(currentTime);
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo selectedFile) {
            updateFileTableSelectedFile(selectedFile);
        }

        @Override
        public void onUpdateFilesInfo(List<RemoteFileInfo> showingFileList, List<RemoteFileInfo> timingRecordScope, Calendar date, boolean isAutoSearch) {
            // After a new list arrives, the selection is re-applied so the highlighted row and
            // scroll position follow the provider's current file.
            updateViewFiles(showingFileList, date);
            updateFileTableSelectedFile(mPlaybackControllerProvider.getCurrentFile());
        }

        @Override
        public void onFileStateChanged(PlaybackController.REFRESH_MODE newRefreshState) {
            updateFileStates(newRefreshState);
        }

        @Override
        public void onCurrentFileChange(RemoteFileInfo selectedFile, boolean isCoverPlaying) {
            updateFileTableSelectedFile(selectedFile);
        }


    }

    /**
     * Builds the speed popup once, on first use, with one listener per speed. Each open re-shows
     * the speed-up options only when the device supports them and re-marks the option equal to the
     * current speed. Nothing opens without a channel, and a missing device is logged.
     */
    private void onReplaySpeedClick(View replaySpeedButton) {
        Channel curChannel = mPlayerChannelProvider.getCurrentChannel();
        if ( curChannel != null ) {
            Device device = curChannel.getDevice();
            if(device == null) {
                Log.e(getClass().getName(), "(onReplaySpeedClick) --- device is null");
                return;
            }
            if (null == mReplaySpeedPopupWindow) {
                mReplaySpeedContentView = View.inflate(mPlayerStateProvider.getPlayerContext(),
                        R.layout.hor_replay_speed_pop_layout, null);
                mOriginalSpeedBtn = mReplaySpeedContentView.findViewById(R.id.original_speed_button);
                mHalfSpeedBtn = mReplaySpeedContentView.findViewById(R.id.half_speed_button);
                mQuarterSpeedBtn = mReplaySpeedContentView.findViewById(R.id.quarter_speed_button);
                mTwoTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.two_times_speed_button);
                mFourTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.four_times_speed_button);
                mEightTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.eight_times_speed_button);
                mSixteenTimesSpeedBtn = mReplaySpeedContentView.findViewById(R.id.sixteen_times_speed_button);

                mReplaySpeedPopupWindow = new PopupWindow(mReplaySpeedContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mReplaySpeedPopupWindow.setBackgroundDrawable(new ColorDrawable());
                mReplaySpeedPopupWindow.setTouchable(true);
                mOriginalSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullOriginalSpeed");
                        hidePopupWindows();
                        setReplaySpeed(1);
                    }
                });
                mHalfSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullHalfSpeed");
                        hidePopupWindows();
                        setReplaySpeed(0.5f);
                    }
                });
                mQuarterSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullQuarterSpeed");
                        hidePopupWindows();
                        setReplaySpeed(0.25f);
                    }
                });
                mTwoTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullTwoTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(2);
                    }
                });
                mFourTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullFourTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(4);
                    }
                });
                mEightTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullFourTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(8);
                    }
                });
                mSixteenTimesSpeedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPlayerStateProvider.reportPbEventFb("playbackFullFourTimesSpeed");
                        hidePopupWindows();
                        setReplaySpeed(16);
                    }
                });
            }
            // The speed is read through the state provider's controller provider rather than the
            // cached field.
            float currSpeed = mPlayerStateProvider.getPlaybackControllerProvider().getPlaybackSpeed();
            if(device.getIsSupportReplaySpeedUp()){
                mTwoTimesSpeedBtn.setVisibility(View.VISIBLE);
                mTwoTimesSpeedBtn.setSelected(currSpeed == 2);
                mFourTimesSpeedBtn.setVisibility(View.VISIBLE);
                mFourTimesSpeedBtn.setSelected(currSpeed == 4);
                mEightTimesSpeedBtn.setVisibility(View.VISIBLE);
                mEightTimesSpeedBtn.setSelected(currSpeed == 8);
                mSixteenTimesSpeedBtn.setVisibility(View.VISIBLE);
                mSixteenTimesSpeedBtn.setSelected(currSpeed == 16);
            } else {
                mTwoTimesSpeedBtn.setVisibility(View.GONE);
                mFourTimesSpeedBtn.setVisibility(View.GONE);
                mEightTimesSpeedBtn.setVisibility(View.GONE);
                mSixteenTimesSpeedBtn.setVisibility(View.GONE);
            }
            mOriginalSpeedBtn.setSelected(currSpeed == 1);
            // The float speed is promoted to double for these checks. 0.5 and 0.25 are exact in
            // binary, so a speed set through setReplaySpeed compares equal.
            mHalfSpeedBtn.setSelected(currSpeed == 0.5);
            mQuarterSpeedBtn.setSelected(currSpeed == 0.25);
            mReplaySpeedContentView.measure(0, 0);
            // Anchored to mReplaySpeedBtn itself and centred on its laid-out width. Example: a 60
            // px button and a 120 px popup give (60 − 120) / 2 = −30, with a small gap of 6 dip
            // below the button.
            mReplaySpeedPopupWindow.showAsDropDown(mReplaySpeedBtn, (mReplaySpeedBtn.getWidth() - mReplaySpeedContentView
                    .getMeasuredWidth()) / 2, Utility.dip2px(6));
            mPlayerStateProvider.reportPbEventFb("playbackFullSpeedMenu");
        }
    }

    /**
     * The icon is updated before the controller is notified, so the button reflects the choice
     * even when no controller provider is available.
     */
    private void setReplaySpeed(float newSpeed) {
        updateSpeedBtnUi(newSpeed);
        if(mPlayerStateProvider.getPlaybackControllerProvider()!= null) {
            mPlayerStateProvider.getPlaybackControllerProvider().onSpeedChanged(newSpeed);
        }
    }

    /**
     * Any speed outside the listed values falls back to the 1x icon, for example a speed of 3.
     */
    private void updateSpeedBtnUi(float newSpeed) {
        if (newSpeed == 0.25) {
            mReplaySpeedBtn.setImageResource(R.drawable.s_playback_speed_025x_horizontal);
        } else if (newSpeed == 0.5) {
            mReplaySpeedBtn.setImageResource(R.drawable.s_playback_speed_05x_horizontal);
        } else if (newSpeed == 2) {
            mReplaySpeedBtn.setImageResource(R.drawable.s_playback_speed_2x_horizontal);
        } else if (newSpeed == 4) {
            mReplaySpeedBtn.setImageResource(R.drawable.s_playback_speed_4x_horizontal);
        } else if (newSpeed == 8) {
            mReplaySpeedBtn.setImageResource(R.drawable.s_playback_speed_8x_horizontal);
        } else if (newSpeed == 16) {
            mReplaySpeedBtn.setImageResource(R.drawable.s_playback_speed_16x_horizontal);
        } else {
            mReplaySpeedBtn.setImageResource(R.drawable.s_playback_speed_1x_horizontal);
        }
    }

    /**
     * Opens the channel's device asynchronously and, once it is open, sends the day/night mode
     * request. When the request is accepted, a callback stored in mSetDayNightModeCallback
     * replaces the previous one and is registered for this channel. Success stores the mode on the
     * channel. A null channel is logged and ignored.
     */
    private void setDayNightMode(final Channel channel, final int mode) {
        if (null == channel) {
            Log.e(getClass().getName(), "(setDayNightMode) --- channel is null");
            return;
        }
        channel.getDevice().openDeviceAsync(new Device.OpenResultCallback() {

            @Override
            public void onSuccess() {
                int reqResp = channel.remoteSetChannelIspDayNightMode(mode);
                if (!BC_RSP_CODE.isFailedNoCallback(reqResp)) {
                    if (null != mSetDayNightModeCallback) {
                        UIHandler.getInstance().removeCallbackToAll(mSetDayNightModeCallback);
                    }
                    mSetDayNightModeCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object bundle, int arg1) {
                            channel.setDayNightMode(mode);
                        }

                        @Override
                        public void failCallback(Object bundle, int arg1) {
                            if (bundle != mPlayerChannelProvider.getCurrentChannel()) {

                            }
                        }

                        @Override
                        public void timeoutCallback(Object bundle, int arg1) {
                            if (bundle != mPlayerChannelProvider.getCurrentChannel()) {

                            }
                        }
                    };
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_ISP_DAY_NIGHT_MODE, channel,
                            mSetDayNightModeCallback);
                }

            }

            @Override
            public void onError(int errorReason) {

            }

            @Override
            public void onWrongPassword() {

            }
        });
    }

    /**
     * Implemented by the screen that owns the player; it receives every user action this overlay
     * does not handle itself, including stream quality, play, capture and record.
     */
    public interface ILandscapeViewsDelegate {
        void btnSoundClicked();

        void btnFluentClicked();
        void btnBalanceClicked();
        void btnClearClicked();

        void backClick();
        void btnPlayClicked();
        void btnCaptureClicked();
        void btnRecordClicked();
    }

    /**
     * Must be set before the stream popups are used, since they refuse to open without it. The
     * other delegate-backed buttons only log when it is missing.
     */
    public void setLandscapeViewsDelegate(ILandscapeViewsDelegate landscapeViewsDelegate) {
        mLandscapeViewsDelegate = landscapeViewsDelegate;
    }

}

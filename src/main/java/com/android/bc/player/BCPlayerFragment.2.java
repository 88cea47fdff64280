package com.android.bc.player;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCSeekBar;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.playback.PlaybackController;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZController;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.realplay.PreviewController;
import com.android.bc.realplay.TalkController;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;
import java.util.List;

public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider,
        IPlayerStateProvider,
        NetworkChangeReceiver.NetworkObserver,
        PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate,
        ModeChangeListener {

    private static boolean mIsSoundOn = false;
    private BCAudioPlayer mAudioPlayer;
    private BCCaptureController mCaptureController;
    private IPlayerChannelsController mCurrentChannelsController;
    private boolean mIsSoundOpenBeforeTalk;
    private boolean mIsControlSoundByUser;

    private PlaybackController mPlaybackController;
    private BCPlayerBar mPlayerBar;
    private BCPlayerController mPlayerController;
    private View mPlayerDivider;
    private BCSeekBar mPlayerProgressBar;
    private PreviewController mPreviewController;
    private PLAYER_DEF.SCREEN_MODE mScreenModeBeforeFullScreen;
    private RelativeLayout mScreenTouchBlockMask;

    private Handler mUIHandler;
    private boolean mIsLandscape = false;

    private PLAYER_MODE.SUB_CONSOLE_MODE mConsoleMode = PLAYER_MODE.SUB_CONSOLE_MODE.LIVE;
    private PLAYER_MODE.LIVE_SUB_MODE mLiveMode = PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    private PLAYER_MODE.PLAYBACK_SUB_MODE mPlaybackMode = PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN;

    @Override
    public boolean getIsLiveInRoot() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.MAIN;
    }

    @Override
    public boolean getIsWorkingForPlayback() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK;
    }

    @Override
    public boolean getIsPlaybackInRoot() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK
                && mPlaybackMode == PLAYER_MODE.PLAYBACK_SUB_MODE.MAIN;
    }

    @Override
    public boolean getIsWorkingForClip() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.CLIP;
    }

    @Override
    public boolean getIsWorkingForTalk() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.TALK;
    }

    @Override
    public boolean getIsWorkingForPTZ() {
        return mConsoleMode == PLAYER_MODE.SUB_CONSOLE_MODE.LIVE && mLiveMode == PLAYER_MODE.LIVE_SUB_MODE.PTZ;
    }

    @Override
    public PLAYER_DEF.SCREEN_MODE getScreenMode() {
        return mPlayerController.getScreenMode();
    }

    @Override
    public void setScreenMode(PLAYER_DEF.SCREEN_MODE mode) {
        PLAYER_DEF.SCREEN_MODE oldMode = getScreenMode();
        if (oldMode != mode) {
            // Requests for the mode already in use return without any callbacks or saving.
            int channelCount = getChannels().size();
            // Channel count gates the layout: more than one cell needs more than 1 channel, more
            // than 4 cells needs more than 4, more than 9 needs more than 9. For example, 3
            // channels allow a 4-cell mode but not a 9-cell one. ONE skips the controller's veto
            // but still passes the count checks.
            if ((channelCount > 1 || mode.count <= 1) &&
                    (channelCount > 4 || mode.count <= 4) &&
                    (channelCount > 9 || mode.count <= 9) &&
                    (mCurrentChannelsController.acceptChangeScreenMode() || PLAYER_DEF.SCREEN_MODE.ONE == mode)) {
                if (PLAYER_DEF.SCREEN_MODE.ONE == mode) {
                    // Saves the layout in use before going full screen. Modes other than ONE leave
                    // this value unchanged.
                    mScreenModeBeforeFullScreen = oldMode;
                }
                // The order is will-change, apply, persist, did-change, so the channel controller
                // sees the old layout before the switch and the new one after it.
                mCurrentChannelsController.onScreenModeWillChange(oldMode, mode);
                if (mPlayerController != null) {
                    mPlayerController.setScreenMode(mode);
                }
                // This key is read back in initController to restore the layout.
                Utility.setShareFileData(getActivity(), "ChChoose_Mode", Integer.valueOf(mode.value));
                mCurrentChannelsController.onScreenModeDidChanged(oldMode, mode);
            }
        }
    }

    @Override
    public int getCurrentPageIndex() {
        return mPlayerController.getSelectedPageIndex();
    }

    @Override
    public int getCurrentPageCount() {
        return mPlayerController.getPagesCount();
    }

    @Override
    public int getCellsCountPerPage() {
        return mPlayerController.getCellsCountPerPage();
    }


    @Override
    public boolean isSoundOn() {
        // The flag is static, so every instance shares it. With a current channel, sound also
        // needs that channel's encode-audio setting.
        return getCurrentChannel() != null ? mIsSoundOn && getCurrentChannel().getDBChannelInfo().getIsEncodeAudio() : mIsSoundOn;
    }

    @Override
    public boolean getIsAllLiveClose() {

        Boolean getIsAllClose = true;
        int curPageIndex = getCurrentPageIndex();
        int cellsCountPerPage = getCellsCountPerPage();
        List<Channel> channels = getChannels();

        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            // Only channels on the shown page are checked, indices from page*cellsPerPage up to
            // but not including (page+1)*cellsPerPage. With page 1 and 4 cells that is indices 4
            // to 7. An empty list or page gives true.
            if (i >= curPageIndex * cellsCountPerPage && i < (curPageIndex + 1) * cellsCountPerPage) {
                int status = channel.getPreviewStatus();
                // Any of these preview statuses counts the page as not all closed and ends the
                // scan.
                if (-2 == status ||
                        -8 == status ||
                        -3 == status) {
                    getIsAllClose = false;
                    break;
                }
            }
        }

        return getIsAllClose;
    }

    @Override
    public void showPlayerTouchBlockMask() {
        mPlayerBar.hidePopupWindows();
        mScreenTouchBlockMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void playerBarSwitchBaseMode(boolean isStatus) {
        mPlayerBar.switchBaseMode(isStatus);
    }

    @Override
    public void hidePlayerTouchBlockMask() {
        mScreenTouchBlockMask.setVisibility(View.GONE);
    }

    @Override
    public void showPTZAnimation(PTZ_ACTION action) {
        mPlayerController.showPTZAnimation(action);
    }

    private ProgressDialog mProgressDialog;

    @Override
    public ProgressDialog getPlayerProgressBar() {
        // Built once and reused, with the cancel button hidden.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.hideCancelButton();
        }
        return mProgressDialog;
    }

    @Override
    public boolean getIsInLandscape() {
        return mIsLandscape;
    }

    @Override
    public PTZController getPTZActionHandler() {
        return mPreviewController.getPTZController();
    }

    @Override
    public ClipController getClipController() {
        return mPreviewController.getClipController();
    }

    @Override
    public TalkController getTalkController() {
        return mPreviewController.getTalkController();
    }

    @Override
    public void reportEventFb(String eventName) {
        reportEvent(eventName);
    }

    @Override
    public void reportPbEventFb(String eventName) {
        reportEvent("playerPlayback", eventName);
    }

    @Override
    public void onProgressVisibilityUpdated(boolean isProgressVisible) {

        if (isProgressVisible) {
            mPlayerDivider.setVisibility(View.INVISIBLE);
            // The bar is shown only in portrait. It starts at the current file progress when it
            // first becomes visible.
            if (mPlayerProgressBar.getVisibility() != View.VISIBLE && !getIsLandscape()) {
                mPlayerProgressBar.setVisibility(View.VISIBLE);
                mPlayerProgressBar.setProgress(mPlaybackController.getCurrentFilePlayProgress());
            }
        } else {
            mPlayerDivider.setVisibility(View.VISIBLE);
            mPlayerProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerProgressUpdated(int progress) {
        mPlayerProgressBar.setProgress(progress);
    }

    public int[] getProgressBarLocation() {
        int[] location = new int[2];
        mPlayerProgressBar.getLocationInWindow(location);
        // Returns {top, bottom} in window coordinates. A top of 500 and a height of 40 give {500,
        // 540}.
        int[] bounds = {location[1], location[1] + mPlayerProgressBar.getHeight()};
        return bounds;
    }

    @Override
    public void showCapturePopup(float x, float y, String savePath) {

        showCaptureOrRecordPopup(x, adjustTop(y), false, savePath);
    }

    private float adjustTop(float y) {
        Boolean isLandscape = getIsLandscape();
        // In portrait the given y is discarded. The popup is placed 10dp below the top of the
        // controller divider in window coordinates.
        if (!isLandscape) {
            View divide = getView().findViewById(R.id.controller_divider);
            int[] ints = new int[2];
            divide.getLocationInWindow(ints);
            y = ints[1] + Utility.getResDimention(R.dimen.dp_10);
        }
        return y;
    }

    @Override
    public void showRecordPopup(float x, float y, String savePath) {
        showCaptureOrRecordPopup(x, adjustTop(y), true, savePath);
    }

    @Override
    public PlaybackControllerProvider getPlaybackControllerProvider() {
        return mPlaybackController;
    }

    private void showCaptureOrRecordPopup(float x, float y, boolean isRecord, String savePath) {

        Channel channel = getCurrentChannel();
        if (channel != null) {
            YUVFrameData frameData = null;
            // A popup appears only when live preview status is -3 or playback status is 6, and a
            // bitmap exists. Otherwise the call does nothing.
            if (getIsWorkingForLive() && -3 == channel.getPreviewStatus()) {
                frameData = channel.getPreviewFrameData();
            } else if (getIsWorkingForPlayback() && 6 == channel.getPlaybackStatus()) {
                frameData = channel.getPlaybackFrameData();
            }

            if (frameData != null) {
                Bitmap bitmap = frameData.getBitmap();
                if (bitmap != null) {
                    if (isRecord) {
                        mCaptureController.showRecordPopup(
                                new BitmapDrawable(bitmap),
                                (ViewGroup) getView(),
                                x,
                                y,
                                savePath,
                                getIsWorkingForPlayback(),
                                getIsInLandscape()
                        );
                    } else {
                        mCaptureController.showCapturePopup(
                                new BitmapDrawable(bitmap),
                                (ViewGroup) getView(),
                                x,
                                y,
                                savePath
                        );
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkChanged(final BC_NET_TYPE netType) {
        // The refresh runs on mUIHandler's thread rather than the caller's. The channel controller
        // is updated before the cells redraw.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshNetWorkTipState();
                mCurrentChannelsController.onNetworkChanged(netType);

                // inform cells to update their status
                mPlayerController.updateAllCells();
            }
        });
    }

    ///////////////////// private /////////////////////

    private void initController() {

        mAudioPlayer = new BCAudioPlayer();

        // Restores the layout saved by setScreenMode, falling back to DEFAULT. mPlayerController
        // must already exist here.
        int iScreenMode = (Integer)
                Utility.getShareFileData(getContext(), "ChChoose_Mode", Integer.valueOf(PLAYER_DEF.SCREEN_MODE.DEFAULT.value));
        PLAYER_DEF.SCREEN_MODE screenMode = PLAYER_DEF.SCREEN_MODE.getEnumByValue(iScreenMode);
        // Applied directly, so the channel-count checks and controller callbacks of setScreenMode
        // are skipped.
        mPlayerController.setScreenMode(screenMode);
        // Leaving full screen returns to FOUR until a real previous mode is recorded.
        mScreenModeBeforeFullScreen = PLAYER_DEF.SCREEN_MODE.FOUR;

        mIsSoundOpenBeforeTalk = false;
        // Sound starts as under user control and not saved from before a talk session.
        mIsControlSoundByUser = true;

    }
}

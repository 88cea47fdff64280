/*
 * Exposes the player's context, activity and fragment, along with flags for its live, playback,
 * PTZ, talk and clip states. It also gives paging counts, the screen mode, and helpers that switch
 * modes or show popups, masks and progress. BCPlayerNavigatorBar reads getPlayerContext and skips
 * its title update when that returns null.
 */
package com.android.bc.player;

import android.app.Activity;
import android.content.Context;

import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ProgressDialog;
import com.android.bc.realplay.ClipController;
import com.android.bc.realplay.PTZActionHandler;
import com.android.bc.realplay.PTZ_ACTION;
import com.android.bc.realplay.TalkController;

public interface IPlayerStateProvider {

    ClipController getClipController();

    TalkController getTalkController();

    void reportEventFb(String name);

    /**
     * May return null; the navigator bar checks for this before building its title.
     */
    Context getPlayerContext();

    BCFragment getFragment();

    Activity getPlayerActivity();

    PLAYER_DEF.SCREEN_MODE getScreenMode();

    void setScreenMode(PLAYER_DEF.SCREEN_MODE screenMode);

    boolean getIsWorkingForLive();

    boolean getIsLiveInRoot();

    boolean getIsWorkingForPlayback();

    boolean getIsPlaybackInRoot();

    boolean getIsWorkingForPTZ();

    boolean getIsWorkingForTalk();

    boolean getIsWorkingForClip();

    boolean getIsInLandscape();

    void gotoDownload();

    void gotoLive();

    void gotoPTZ();

    PTZActionHandler getPTZActionHandler();

    PlaybackControllerProvider getPlaybackControllerProvider();

    boolean getIsAllLiveClose();

    /**
     * The page count, the page index and the cells per page describe how the player splits its
     * cells into pages.
     */
    int getCurrentPageCount();

    int getCurrentPageIndex();

    int getCellsCountPerPage();

    void showPTZAnimation(PTZ_ACTION action);

    /**
     * The capture popup receives screen dimensions and the record popup receives a starting cell
     * position; each also receives the saved file's path.
     */
    void showCapturePopup(float screenWidth, float screenHeight, String screenshotPath);

    void showRecordPopup(float startCellX, float startCellY, String recordFilePath);

    void hidePlayerTouchBlockMask();

    void showPlayerTouchBlockMask();

    void onPlayerProgressUpdated(int progress);

    void onProgressVisibilityUpdated(boolean isVisible);

    ProgressDialog getPlayerProgressBar();

    boolean isSoundOn();

    void playerBarSwitchBaseMode(boolean baseMode);

    void reportPbEventFb(String activelySearch);
}

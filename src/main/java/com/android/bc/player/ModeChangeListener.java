package com.android.bc.player;

/**
 * Told when the player console switches between live and playback, and when live view enters or
 * leaves one of its sub-modes (PTZ, talk, clip).
 */
public interface ModeChangeListener {
    void onConsoleModeChanged(PLAYER_MODE.SUB_CONSOLE_MODE lastConsoleMode, PLAYER_MODE.SUB_CONSOLE_MODE consoleMode);

    void onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE oldLiveMode, PLAYER_MODE.LIVE_SUB_MODE newLiveMode);
}

/*
 * Groups the enums for the player's console mode and for the live and playback sub-modes.
 */
package com.android.bc.player;

public class PLAYER_MODE {
    public enum SUB_CONSOLE_MODE {
        LIVE,
        PLAYBACK
    }

    public enum LIVE_SUB_MODE {
        MAIN,
        PTZ,
        TALK,
        CLIP
    }

    public enum PLAYBACK_SUB_MODE {
        MAIN,
        DOWNLOAD
    }
}

/*
 * Holds the cell status values and the grid screen modes.
 */
package com.android.bc.bcplayer;

@SuppressWarnings("unused")
public class PLAYER_DEF {

    public enum CELL_STATUS {
        NONE,
        OPENING,
        OPEN_SUCCEED,
        OPEN_FAILED,
        CLOSED,
        VIDEO_LOST,
        CAMERA_UNBIND,
        PASSWORD_ERROR,
        UNINITIALIZED,
        LOGIN_FAILED,
        SYNC_COMPLETE;
    }

    /**
     * Each mode has a numeric id, a row count and a cell count equal to row times row. For
     * example, NINE has row 3 and count 9.
     */
    public enum SCREEN_MODE {
        ONE(0, 1, 1),
        FOUR(1, 2, 4),
        NINE(2, 3, 9),
        SIXTEEN(3, 4, 16),
        ;

        public static final SCREEN_MODE DEFAULT = ONE;
        public int value;
        public int row;
        public int count;

        SCREEN_MODE(int value, int row, int count) {
            this.value = value;
            this.row = row;
            this.count = count;
        }

        /**
         * Linear search by id. An unknown id such as 7 returns DEFAULT (ONE) rather than null.
         */
        public static SCREEN_MODE getEnumByValue(int value) {
            SCREEN_MODE ret = DEFAULT;
            for (SCREEN_MODE screenMode : SCREEN_MODE.values()) {
                if (value == screenMode.value) {
                    ret = screenMode;
                    break;
                }
            }
            return ret;
        }
    }
}

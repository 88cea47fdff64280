/*
 * Defines bit flags for the types of remote recording files and an enum of playback media states
 * with integer codes. The type flags combine with bitwise OR, so one int can ask for several types
 * at once.
 */
package com.android.bc.playback;

public class PLAYBACK_DEF {
    public static final int REMOTE_UNKNOWN_FILE_TYPE = 1 << 31;
    public static final int REMOTE_SCHEDULE_FILE_TYPE = 1 << 0;
    public static final int REMOTE_MANUAL_FILE_TYPE = 1 << 1;
    public static final int REMOTE_ALARM_FILE_TYPE = 1 << 2;
    public static final int REMOTE_IO_FILE_TYPE = 1 << 3;
    public static final int REMOTE_PEOPLE_FILE_TYPE = 1 << 4;
    public static final int REMOTE_FACE_FILE_TYPE = 1 << 5;
    public static final int REMOTE_VEHICLE_FILE_TYPE = 1 << 6;
    /**
     * The unknown flag is 1 << 31, which is 0x80000000, and its complement is 0x7FFFFFFF, so this
     * mask sets bits 0 to 30: all seven named types and the unused bits above them, but never the
     * unknown bit.
     */
    public static final int REMOTE_ALL_FILE_TYPE = 0xFFFFFFFF & (~REMOTE_UNKNOWN_FILE_TYPE);

    public enum PLAYBACK_STATE {
        BCSDK_MEDIA_STATE_NONE(0),
        BCSDK_MEDIA_STATE_OPENED(1),
        BCSDK_MEDIA_STATE_STARTED(2),
        BCSDK_MEDIA_STATE_PAUSED(3),
        BCSDK_MEDIA_STATE_CLOSED(4);

        private int mValue;

        PLAYBACK_STATE(int value) {
            mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }

        /**
         * Linear scan over the constants; a code with no constant, for example 5, returns null, so
         * callers must handle null.
         */
        public static PLAYBACK_STATE getEnumByValue(int value) {
            for (PLAYBACK_STATE command : values()) {
                if (command != null && value == command.getValue())
                    return command;
            }

            return null;
        }
    }

}

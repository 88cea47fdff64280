package com.android.bc.realplay;

/**
 * A PTZ command: the eight pan/tilt directions, zoom, focus, iris, auto scan, and stop. NONE
 * means no command (e.g. before the first touch).
 */
public enum PTZ_ACTION {
    NONE,
    STOP,
    DIR_UP,
    DIR_UP_RIGHT,
    DIR_RIGHT,
    DIR_DOWN_RIGHT,
    DIR_DOWN,
    DIR_DOWN_LEFT,
    DIR_LEFT,
    DIR_UP_LEFT,
    ZOOM_IN,
    ZOOM_OUT,
    FOCUS_ADD,
    FOCUS_REDUCE,
    IRIS_ADD,
    IRIS_REDUCE,
    AUTO_OPEN,
    AUTO_CLOSE
}

package com.android.bc.api;

/**
 * State of one command: nothing sent yet, or sent and waiting for its answer.
 */
public enum BC_CMD_STATE_E {
    BC_CMD_STATE_NONE(0),
    BC_CMD_STATE_WAITING(1);

    private int mValue;

    BC_CMD_STATE_E(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}

package com.android.bc.sdkdata.talk;

/**
 * State of a channel's two-way talk, as the SDK reports it.
 */
public enum BC_TALK_STATE_E {
    NOTREADY(-1),
    CLOSED(0),
    OPENING(1),
    OPENSUCCESS(2),
    OPENFAILED(3),
    OPENTIMEOUT(4);

    private int mValue;

    BC_TALK_STATE_E(int value) {
        mValue = value;
    }

    /**
     * Returns NOTREADY when no state carries the value.
     */
    public static BC_TALK_STATE_E getEnumByValue(int value) {
        for (BC_TALK_STATE_E state : values()) {
            if (value == state.getValue()) {
                return state;
            }
        }
        return NOTREADY;
    }

    public int getValue() {
        return mValue;
    }
}

package com.android.bc.api;

/**
 * P2P protocol of a UID as JniAPI.nativeGetDeviceUIDType reports it: BC for the maker's own P2P
 * only, SONG for a UID that speaks both protocols (dual protocol).
 */
public enum BC_P2P_TYPE_E {
    UNKNOWN(-1),
    BC(0),
    SONG(1);

    private int mValue;

    BC_P2P_TYPE_E(int value) {
        mValue = value;
    }

    /**
     * Returns UNKNOWN, never null, when no constant carries the value.
     */
    public static BC_P2P_TYPE_E getEnumByValue(int value) {
        BC_P2P_TYPE_E theType = UNKNOWN;
        for (BC_P2P_TYPE_E type : values()) {
            if (value == type.getValue()) {
                theType = type;
                break;
            }
        }
        return theType;
    }

    public int getValue() {
        return mValue;
    }
}

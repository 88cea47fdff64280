package com.android.bc.sdkdata.device;

/**
 * Return codes of the SDK calls and of their answers. A command call that returns a negative code
 * was not sent, so no answer will come for it.
 */
public enum BC_RSP_CODE {
    E_BC_RSP_OK(0),
    E_BC_RSP_INVALID(-1),
    E_BC_RSP_NOT_INIT(-2),
    E_BC_RSP_TIMEOUT(-3),
    E_BC_RSP_SYS_BUSY(-4),
    E_BC_SDK_BUSY(-5);

    private int mValue;

    BC_RSP_CODE(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * True when the command call failed at once, so no callback will arrive for it.
     */
    public static boolean isFailedNoCallback(int ret) {
        return ret < 0;
    }
}

package com.android.bc.realplay;

public class PREVIEW_DEF {

    /**
     * Whether the live stream lags: UNKNOW until the channel has measured it.
     */
    public enum DELAY_STATE {
        UNKNOW,
        NODELAY,
        DELAY
    }
}

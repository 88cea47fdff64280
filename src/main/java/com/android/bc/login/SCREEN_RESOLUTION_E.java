package com.android.bc.login;

/**
 * Screen resolution class of the phone, sent as "reso" with the board request.
 */
public enum SCREEN_RESOLUTION_E {
    RES_720P("720p"),
    RES_1080P("1080p"),
    RES_2K("2k"),
    RES_4K("4k");

    private String mValue;

    SCREEN_RESOLUTION_E(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}

/*
 * Holds shared integer length bounds for names, email fields, Wi-Fi credentials and device
 * passwords, with -1 reserved to mean no limit.
 */
package com.android.bc.util;

/**
 * Common length for all place.
 *
 * 
 */
public class LengthLimit {

    /**
     * Device name length
     */
    public static final int DEVICE_NAME_LENGTH = 31;

    /**
     * USERNAME name length
     */
    public static final int USERNAME_NAME_LENGTH = 31;

    /**
     * EMAIL Address Max Length
     */
    public static final int EMAIL_ADDRESS_MAX_LENGTH = 127;

    public static final int EMAIL_SERVER_TYPE_MAX_LENGTH = 127;

    public static final int EMAIL_NICKNAME_MAX_LENGTH = 31;

    /**
     * Wi-Fi bounds come in two pairs: 31 for the SSID and 64 for the password when QR scanning is
     * supported, and 127 for both otherwise.
     */
    public static final int WIFI_SSID_MAX_LENGTH_WHICH_SUPPORT_SCAN_QR = 31;

    public static final int WIFI_PASSWORD_MAX_LENGTH_WHICH_SUPPORT_SCAN_QR = 64;

    public static final int WIFI_SSID_MAX_LENGTH_WHICH_NOT_SUPPORT_SCAN_QR = 127;

    public static final int WIFI_PASSWORD_MAX_LENGTH_WHICH_NOT_SUPPORT_SCAN_QR = 127;

    /**
     * -1 means not limited
     */
    public static final int NOT_LIMITED = -1;

    /**
     * Device passwords have both a lower bound of 6 and an upper bound of 31.
     */
    public static final int DEVICE_PASSWORD_MIN_LENGTH = 6;

    public static final int DEVICE_PASSWORD_MAX_LENGTH = 31;

    public static final int NORMAL_LENGTH_31 = 31;

}

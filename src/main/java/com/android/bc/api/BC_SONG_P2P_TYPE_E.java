/*
 * Maps device P2P type codes to enum constants, each holding an integer value and a short
 * type-name string. Lookups by value or by stored name scan the constants in declaration order and
 * fall back to UNKNOWN. initEnumByName parses its own set of name strings and falls back to
 * OTHERS. The value and the name are mutable fields on shared enum constants, so a setter call
 * changes every later lookup in the process.
 */
package com.android.bc.api;

import android.util.Log;

public enum BC_SONG_P2P_TYPE_E {
    UNKNOWN(-1, "UNKNOWN"),// unknow P2P type
    NONE(0, "NONE"),// none P2P

    BC_SONG_P2P_TYPE_KEEN(1, "QR"),/* Keen Use P2P*/

    BC_SONG_P2P_TYPE_BATTERY_CARD(2, "CARD"),/* Battery Card Use P2P*/

    BC_SONG_P2P_TYPE_BASE(3, "BASE"),/* Base Station use P2P*/

    BC_SONG_P2P_TYPE_ARGUS_2(4, "ARGUS_PRO"),/*Argus 2 use P2P*/

    BC_SONG_P2P_TYPE_GO(5, "ARGUS_GO"),/*go use P2P*/

    BC_SONG_P2P_TYPE_ARGUS_PRO(6, "ARGUS_PRO2"),/*Argus Pro use P2P*/

    BC_SONG_P2P_TYPE_KEEN_2(7, "KEEN_2"),/*Keen 2 use P2P*/

    BC_SONG_P2P_TYPE_B16(8, "B16"),/* B16 use P2P*/

    BC_SONG_P2P_TYPE_GO_PT(9, "ARGUS_GO_PT"),/* ARGUS_GO_PT use P2P*/


    BC_SONG_P2P_TYPE_ARGUS_3(10, "ARGUS_3"),/*Argus 3 use P2P*/

    OTHERS(0xFF, "OTHERS");// undefined P2P type

    private int mValue;
    private String mUidTypeString;

    BC_SONG_P2P_TYPE_E(int value, String uidTypeName) {
        mValue = value;
        mUidTypeString = uidTypeName;
    }

    /**
     * Returns the first constant whose current value equals the argument, or UNKNOWN if none does.
     * For example, 0xFF gives OTHERS, 42 gives UNKNOWN, and -1 matches UNKNOWN itself.
     */
    public static BC_SONG_P2P_TYPE_E getEnumByValue(int value) {
        BC_SONG_P2P_TYPE_E theCMD = UNKNOWN;
        BC_SONG_P2P_TYPE_E[] commands = values();
        for (BC_SONG_P2P_TYPE_E cmd : commands) {
            if (value == cmd.getValue()) {
                theCMD = cmd;
                break;
            }
        }
        return theCMD;
    }

    /**
     * Compares against the stored type names, so "ARGUS_PRO" yields BC_SONG_P2P_TYPE_ARGUS_2 here.
     * A null name is logged and returns UNKNOWN.
     */
    public static BC_SONG_P2P_TYPE_E getEnumByName(String uidTypeName) {
        BC_SONG_P2P_TYPE_E theCMD = UNKNOWN;
        if (uidTypeName != null) {
            BC_SONG_P2P_TYPE_E[] commands = values();
            for (BC_SONG_P2P_TYPE_E cmd : commands) {
                if (uidTypeName.equals(cmd.getUidTypeName())) {
                    theCMD = cmd;
                    break;
                }
            }
        } else {
            Log.e("BC_SONG_P2P_TYPE_E", "(getEnumByName) --- is null");
        }

        return theCMD;
    }

    /**
     * Accepts a different vocabulary from getEnumByName. "ARGUS_PRO" gives
     * BC_SONG_P2P_TYPE_ARGUS_PRO here but BC_SONG_P2P_TYPE_ARGUS_2 through getEnumByName, and
     * "B_16" is accepted where the stored name is "B16". Any other string, including "UNKNOWN" and
     * "NONE", gives OTHERS. The name must be non-null, because equals is called on it.
     */
    public static BC_SONG_P2P_TYPE_E initEnumByName(String uidTypeName) {
        BC_SONG_P2P_TYPE_E thePType;

        if (uidTypeName.equals("QR")) {
            // Keen intercom device.
            thePType = BC_SONG_P2P_TYPE_KEEN;

        } else if (uidTypeName.equals("CARD")) {
            // Battery card.
            thePType = BC_SONG_P2P_TYPE_BATTERY_CARD;

        } else if (uidTypeName.equals("BASE")) {
            // Base Station.
            thePType = BC_SONG_P2P_TYPE_BASE;

        } else if (uidTypeName.equals("ARGUS_2")) {
            // Argus 2 device.
            thePType = BC_SONG_P2P_TYPE_ARGUS_2;

        } else if (uidTypeName.equals("GO")) {
            // Go device.
            thePType = BC_SONG_P2P_TYPE_GO;

        } else if (uidTypeName.equals("ARGUS_PRO")) {
            // Argus Pro device.
            thePType = BC_SONG_P2P_TYPE_ARGUS_PRO;

        } else if (uidTypeName.equals("KEEN_2")) {
            // Keen 2 device.
            thePType = BC_SONG_P2P_TYPE_KEEN_2;

        } else if (uidTypeName.equals("B_16")) {
            // B16 device.
            thePType = BC_SONG_P2P_TYPE_B16;

        } else if (uidTypeName.equals("GO_PT")) {
            // Go_PT device.
            thePType = BC_SONG_P2P_TYPE_GO_PT;

        } else if (uidTypeName.equals("ARGUS_3")) {
            // Argus 3 device.
            thePType = BC_SONG_P2P_TYPE_ARGUS_3;

        } else {
            // Other or unsupported device.
            thePType = OTHERS;
        }

        return thePType;
    }

    /**
     * Unmatched values resolve through UNKNOWN, so the result is the string "UNKNOWN" rather than
     * null.
     */
    public static String getNameByValue(int value) {
        BC_SONG_P2P_TYPE_E theCMD = getEnumByValue(value);
        return theCMD.getUidTypeName();
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Each constant exists once per process, so the new value is what getEnumByValue matches for
     * every caller afterwards.
     */
    public void setValue(int value) {
        this.mValue = value;
    }

    public String getUidTypeName() {
        return mUidTypeString;
    }

    /**
     * Changes the string that getEnumByName and getNameByValue see for this constant everywhere.
     */
    public void setName(String name) {
        this.mUidTypeString = name;
    }
}

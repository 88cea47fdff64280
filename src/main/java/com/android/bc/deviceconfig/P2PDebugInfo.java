/*
 * Holds P2P diagnosis results as plain mutable fields: three strings and a growing list of log
 * lines. Each field starts empty, so a getter returns null only if a setter was given null.
 */
package com.android.bc.deviceconfig;

import java.util.ArrayList;

/**
 * P2P diagnosis data, handed to the SDK (JniAPI.nativeGetP2PDebug, nativeGetP2PLogs,
 * nativeGetSongP2PGetDetail), which fills it through the setters.
 */
public class P2PDebugInfo {

    private String mVersion = "";
    private String mV6Check = "";
    private ArrayList<String> mLogs = new ArrayList<>();
    private String mSongP2pDetail = "";

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public String getV6Check() {
        return mV6Check;
    }

    public void setV6Check(String v6Check) {
        mV6Check = v6Check;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show here; addLog appends in
     * call order and keeps duplicates and nulls.
     */
    public ArrayList<String> getLogs() {
        return mLogs;
    }

    public void addLog(String log) {
        mLogs.add(log);
    }

    public String getSongP2pDetail() {
        return mSongP2pDetail;
    }

    public void setSongP2pDetail(String songP2pDetail) {
        mSongP2pDetail = songP2pDetail;
    }
}

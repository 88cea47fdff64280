package com.android.bc.remoteConfig;

/**
 * The device's FTP upload configuration, filled by Device.getFtpConfigCallback and edited in
 * place by the FTP setting pages before Device.applyFtpConfig sends it back.
 */
public class FTPConifgBean {
    public String server;
    public String username;
    public String password;
    public String remotedir;
    public int iPort;
    public boolean anonymous;
    public boolean bSupportTest;
    public int eTransportMode;
    public int iInterval;
    public int iSupportStreamType;
    public int iStreamType;
    public int iSupportInterval;
    public int iSupportTransportMode;
    /**
     * Maximum file size; -1 when the user leaves it empty.
     */
    public int iwFilelen;
    /**
     * The intervals the device offers, in seconds.
     */
    public int[] intervals;
    public int passwordMaxLen;
}

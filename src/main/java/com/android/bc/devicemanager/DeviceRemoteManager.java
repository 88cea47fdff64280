/*
 * Holds one device's remote configuration snapshots (recording, email, Wi-Fi, system, network,
 * upgrade, general and DST data) and turns stored values into display text. clone copies the
 * object and then replaces each of nine config objects, when present, with the result of its own
 * clone. The static helpers build localized strings for post-record time, record duration and
 * email interval.
 */
package com.android.bc.devicemanager;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.AutoUpgradeInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudConfigInfo;
import com.android.bc.sdkdata.remoteConfig.email.EmailInfo;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiSignalInfo;
import com.android.bc.sdkdata.remoteConfig.wifi.SynchronizeWifiRsp;
import com.android.bc.util.Utility;

public class DeviceRemoteManager implements Cloneable{

    /**
     * Post-record lengths in seconds: 10*60 = 600, 5*60 = 300, 2*60 = 120, and 60.
     */
    public static final int POS_RECORD_10 = 10 * 60;
    public static final int POS_RECORD_5 = 5 * 60;
    public static final int POS_RECORD_2 = 2 * 60;
    public static final int POS_RECORD_1 =     60;
    public static final int IPC_POS_RECORD_60 =     60;
    public static final int IPC_POS_RECORD_30 =     30;
    public static final int IPC_POS_RECORD_15 =     15;

    public static final int RECORD_DURATION_60 =     60;
    public static final int RECORD_DURATION_45 =     45;
    public static final int RECORD_DURATION_30 =     30;

    /**
     * Email intervals are counted in 10-second steps: 30/10 = 3, 60/10 = 6, 300/10 = 30, 600/10 =
     * 60, 1800/10 = 180. getEmailIntervalString maps exactly these five values back to text.
     */
    public static final int INTERVAL_30_SEC = 30 / 10;
    public static final int INTERVAL_1_MIN = 1 * 60 / 10;
    public static final int INTERVAL_5_MIN = 5 * 60 / 10;
    public static final int INTERVAL_10_MIN = 10 * 60 / 10;
    public static final int INTERVAL_30_MIN = 30 * 60 / 10;

    private static final String TAG = "DeviceRemoteManager";

    private Record         mRecord         = null;
    private EmailInfo      mEmailInfo      = null;
    private BCWifiInfo     mWifiInfo       = null;
    /**
     * simModuleInfo, cloudConfigInfo and synchronizeWifiRsp are not replaced in clone, so a copy
     * shares these same objects with the original.
     */
    public  SimModuleInfo  simModuleInfo;
    public CloudConfigInfo cloudConfigInfo;

    public  SynchronizeWifiRsp   synchronizeWifiRsp;

    private SystemInfo             mSystemInfo       = null;
    private NetworkStateInfo       mNetworkStateInfo = null;
    private AutoUpgradeInfo        mAutoUpgradeInfo  = null;
    private BCSYSGeneral           mSysGeneral       = null;
    private BCDSTData             mGeneralDSTData   = null;
    private BCWifiSignalInfo  mBCWifiSignalInfo   = null;


    public DeviceRemoteManager(){
        mSystemInfo       = null;
        mNetworkStateInfo = null;
        mAutoUpgradeInfo  = null;
        mSysGeneral       = null;
        mGeneralDSTData   = null;
        mBCWifiSignalInfo = null;
        synchronizeWifiRsp= null;
    }

    /**
     * super.clone makes a field-by-field copy; each non-null config object among the nine below is
     * then swapped for its own clone, and null ones stay null in the copy. A new config field
     * needs its own step here, or the copy will share it.
     */
    @Override
    public Object clone() {
        DeviceRemoteManager obj = null;
        try{
            obj = (DeviceRemoteManager)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }

        if (getRecord() != null) {
            obj.setRecord((Record) getRecord().clone());
        }

        if (getEmailInfo() != null) {
            obj.setEmailInfo((EmailInfo) getEmailInfo().clone());
        }

        if (getWifiInfo() != null) {
            obj.setWifiInfo((BCWifiInfo) getWifiInfo().clone());
        }

        if (getBCWifiSignalInfo() != null) {
            obj.setBCWifiSignalInfo((BCWifiSignalInfo) getBCWifiSignalInfo().clone());
        }

        if (getSystemInfo() != null) {
            obj.setSystemInfo((SystemInfo) getSystemInfo().clone());
        }

        if (getNetworkStateInfo() != null) {
            obj.setNetworkStateInfo((NetworkStateInfo) getNetworkStateInfo().clone());
        }

        if (getAutoUpgradeInfo() != null) {
            obj.setAutoUpgradeInfo((AutoUpgradeInfo) getAutoUpgradeInfo().clone());
        }

        if (getSysGeneral() != null) {
            obj.setSysGeneral((BCSYSGeneral) getSysGeneral().clone());
        }

        if (getGeneralDSTData() != null) {
            obj.setGeneralDSTData((BCDSTData) getGeneralDSTData().clone());
        }

        return obj;
    }

    /**
     * Getters and setters hand out and store references as they are, with no copying.
     */
    public Record getRecord() {
        return mRecord;
    }

    public void setRecord(Record record) {
        mRecord = record;
    }

    public EmailInfo getEmailInfo() {
        return mEmailInfo;
    }

    public void setEmailInfo(EmailInfo emailInfo) {
        mEmailInfo = emailInfo;
    }

    public BCWifiInfo getWifiInfo() {
        return mWifiInfo;
    }

    public void setWifiInfo(BCWifiInfo bcWifiInfo) {
        mWifiInfo = bcWifiInfo;
    }

    public SystemInfo getSystemInfo() {
        return mSystemInfo;
    }

    public void setSystemInfo(SystemInfo systemInfo) {
        this.mSystemInfo = systemInfo;
    }

    public NetworkStateInfo getNetworkStateInfo() {
        return mNetworkStateInfo;
    }

    public void setNetworkStateInfo(NetworkStateInfo networkStateInfo) {
        this.mNetworkStateInfo = networkStateInfo;
    }

    public AutoUpgradeInfo getAutoUpgradeInfo() {
        return mAutoUpgradeInfo;
    }

    public void setAutoUpgradeInfo(AutoUpgradeInfo autoUpgradeInfo) {
        mAutoUpgradeInfo = autoUpgradeInfo;
    }

    public BCSYSGeneral getSysGeneral() {
        return mSysGeneral;
    }

    public void setSysGeneral(BCSYSGeneral sysGeneral) {
        mSysGeneral = sysGeneral;
    }

    public BCDSTData getGeneralDSTData() {
        return mGeneralDSTData;
    }

    public void setGeneralDSTData(BCDSTData dstData) {
        mGeneralDSTData = dstData;
    }

    public BCWifiSignalInfo getBCWifiSignalInfo() {
        return mBCWifiSignalInfo;
    }

    public void setBCWifiSignalInfo(BCWifiSignalInfo BCWifiSignalInfo) {
        mBCWifiSignalInfo = BCWifiSignalInfo;
    }



    public static String getPostRecordString(Context context, int second) {
        // A null context logs an error and yields an empty string instead of formatting.
        if(context == null) {
            Log.e(TAG, "(getPostRecordString) --- context is null");
            return "";
        }
        return Utility.secondToTrueTime(context, second);
    }

    public static String getRecordDurString(int minute) {
        String recordStyleStr = "";
        // Uses the application's base context, so callers pass no context; the argument is printed
        // as given, so 45 gives "45", a space and the localized minute word.
        Context context = GlobalApplication.getInstance().getBaseContext();
        Resources res = context.getResources();
        String minuteString = res.getString(R.string.recording_page_minute);
        recordStyleStr = minute + " " + minuteString;

        return recordStyleStr;
    }

    public static String getEmailIntervalString(int interval) {
        String intervalString = "";
        Context context = GlobalApplication.getInstance().getBaseContext();
        Resources res = context.getResources();
        String minuteString = res.getString(R.string.email_settings_page_minute);
        String secondString = res.getString(R.string.email_settings_page_second);

        // Example: 30 (INTERVAL_5_MIN) becomes "5", a space and the minute word, and 3 becomes
        // "30" with the second word. Any other value, such as 12, logs an error and returns the
        // empty string.
        switch (interval){
            case INTERVAL_30_SEC:
                intervalString = 30 + " " + secondString;
                break;
            case INTERVAL_1_MIN:
                intervalString = 1 + " " + minuteString;
                break;
            case INTERVAL_5_MIN:
                intervalString = 5 + " " + minuteString;
                break;
            case INTERVAL_10_MIN:
                intervalString = 10 + " " + minuteString;
                break;
            case INTERVAL_30_MIN:
                intervalString = 30 + " " + minuteString;
                break;
            default:
                Log.e(TAG, "(getEmailIntervalString) --- error type");
                break;
        }

        return  intervalString;
    }
}

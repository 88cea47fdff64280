/*
 * Static helpers that fix the client identity and build storage paths, a broadcast action, a
 * database name and a share-file name from ProductRelatedInfo.SUB_FILE_NAME. getAppName returns
 * one constant, and the getIs...Client checks and getIsPTZControlSpeed all test it. Changing that
 * return value therefore switches every client-dependent branch at once. When the sub file name is
 * empty, most of the name builders log an error and fall back to an empty suffix or an empty
 * string.
 */
package com.android.bc.info;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

public class AppClient {

    public final static String TAG = "AppClient";
    /**
     * The private constructor keeps the class used only through its static members.
     */
    private AppClient() {
    }

    public static final String APP_NAME_IVIEW = "iView NVR";
    public static final String APP_NAME_REOLINK = "Vendorcam";
    public static final String APP_NAME_QCAM = "QCam Link";
    public static final String APP_NAME_SWANN = "ExampleView Connect";
    public static final String APP_NAME_GAVIEW = "GAView";
    public static final String APP_NAME_XENTA = "Xenta";
    public static final String APP_NAME_AMCREST = "Demo Connect";
    public static final String APP_NAME_STREAMVIEW = "StreamView";
    public static final String APP_NAME_APP_CAM_SOLO = "AppCam Solo";
    public static final String APP_NAME_OHTER = "APP NAME OHTER";
    public static final String APP_NAME_ALWAYS_SAFE = "AlwaysSafe";
    public static final String APP_NAME_UNIDEN_SOLO = "Sample Cam";

    /**
     * Because this is fixed to APP_NAME_UNIDEN_SOLO, getIsUnidenClient is true and the Reolink and
     * AlwaysSafe checks are false.
     */
    public static String getAppName() {
        return AppClient.APP_NAME_UNIDEN_SOLO;
    }

    public static String getHTTPPushServerIp() {
        return PushManager.getPushAdapter().getPushUrl();
    }

    /**
     * This is true only for the AlwaysSafe client, so with the current app name it returns false.
     */
    public static Boolean getIsPTZControlSpeed() {
        Boolean isPTZControlSpped = false;
        if (AppClient.getIsAlawysSafeClient()) {
            isPTZControlSpped = true;
        }
        return isPTZControlSpped;
    }

    /**
     * Wraps the name in slashes, so SampleCam gives /SampleCam/. An empty name yields "", and
     * callers then get their bare root.
     */
    private static String getAppPath() {
        String path = "";
        String subFileName = ProductRelatedInfo.SUB_FILE_NAME;
        if (!TextUtils.isEmpty(subFileName)) {
            path = "/" + subFileName + "/";
        }
        return path;
    }

    public static String getAppSDcardRootPath() {
        // The external storage File is turned into text and then joined with the folder suffix,
        // giving <root>/SampleCam/.
        return Environment.getExternalStorageDirectory() + getAppPath();
    }

    public static String getShowingPath() {
        // Puts the same suffix after the common_storage_fold string resource instead of a real
        // filesystem root.
        return Utility.getResString(R.string.common_storage_fold) + getAppPath();
    }

    public static String getAndroidDataAppPath() {
        String path = "";
        String subFileName = ProductRelatedInfo.SUB_FILE_NAME;
        // An empty name logs an error and leaves the suffix empty, so the result is the external
        // files directory itself.
        if (0 == subFileName.length()) {
            Log.e(TAG, "get app sub file name error");
        } else {
            path = "/" + subFileName + "/";
        }
        return GlobalApplication.getInstance().getExternalFilesDir(null) + path;
    }

    public static String getBroadcastName() {
        String broadCastString = "";
        String subFileName = ProductRelatedInfo.SUB_FILE_NAME;
        if (subFileName == null || subFileName.length() == 0) {
            Log.e(TAG, "get app sub file name error");
        } else {
            // With SampleCam this gives com.mcu.SampleCam.alarm.action.
            broadCastString = "com.mcu." + subFileName + ".alarm.action";
        }
        return broadCastString;
    }

    public static String getDBName() {
        String dbName = "";
        String subFileName = ProductRelatedInfo.SUB_FILE_NAME;
        if (subFileName == null || subFileName.length() == 0) {
            Log.e(TAG, "get app sub file name error");
        } else {
            // With SampleCam this gives SampleCam.db.
            dbName = subFileName + ".db";
        }
        return dbName;
    }

    public static String getShareFileName() {
        String subFileName = "";
        String mainName = ProductRelatedInfo.SUB_FILE_NAME;
        if (mainName == null || mainName.length() == 0) {
            Log.e(TAG, "get app sub file name error");
        } else {
            // With SampleCam this gives share_SampleCam.
            subFileName = "share_" + mainName;
        }
        return subFileName;
    }

    /**
     * With the current fixed app name this is false.
     */
    public static boolean getIsReolinkClient() {
        return AppClient.getAppName().equals(AppClient.APP_NAME_REOLINK);
    }

    public static boolean getIsAlawysSafeClient() {
        return AppClient.getAppName().equals(AppClient.APP_NAME_ALWAYS_SAFE);
    }

    public static boolean getIsUnidenClient() {
        return AppClient.getAppName().equals(AppClient.APP_NAME_UNIDEN_SOLO);
    }

}

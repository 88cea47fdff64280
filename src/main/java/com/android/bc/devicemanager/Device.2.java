package com.android.bc.devicemanager;

import static com.android.bc.api.BC_CMD_E.*;

import android.os.Parcel;
import android.os.Parcelable;
import com.android.bc.api.JniApiUtility;
import com.android.bc.global.GlobalAppManager;

// The static initializer registers the JNI callback method names for each command; CREATOR
// rebuilds a Device from a parcel by looking it up through GlobalAppManager.
public class Device implements Parcelable, Cloneable, OnlineMonitored {

    /**
     * Android finds this field by name when unparceling a Device, so it must stay public, static
     * and named CREATOR.
     */
    public final static Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {

        @Override
        public Device[] newArray(int size) {
            // This follows the Parcelable contract: it returns an array of the requested size with
            // every element null, and the elements are filled separately.
            return new Device[size];
        }

        @Override
        public Device createFromParcel(Parcel source) {
            // Only the device ID travels through the parcel, so this returns the instance
            // GlobalAppManager holds for that ID rather than a new object. Any state set on the
            // sending side is not carried in the parcel. Whatever writes a Device into a parcel
            // must put its ID first, as an int, or the wrong device is looked up.
            return GlobalAppManager.getInstance().getDeviceByDeviceID(source.readInt());
        }
    };

    static {
        // This block runs once, when the Device class is first initialized, so these commands are
        // mapped to handlers only after something has touched Device. The handler names are plain
        // strings. Renaming or removing one of the named methods is not caught by the compiler and
        // breaks the binding for its command. Each command constant appears only once in this
        // list.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CONNECTION_STATE_CHANGE, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LOGIN, Device.class, "deviceLoginCallback");
        // Logout, camera state and encoding profile results share deviceStateCallback with
        // connection state changes. That handler must therefore accept all four commands.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LOGOUT, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_RECONNECT, Device.class, "deviceReconnectCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_CAMERA_STATE, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ENC_PROFILE, Device.class, "deviceStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ABILITY, Device.class, "abilityCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_ALARM_REPORT, Device.class, "deviceAlarmReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_FLOODLIGHT_STAT, Device.class, "floodlightReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_VERSION, Device.class, "systemCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_IFRAME_PREVIEW, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_IFRAME_REPLAY, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ADVRECORD, Device.class, "getRecordConfigCallback");
        // Set, test and action commands like this one share commonNotifyCallback. A command whose
        // reply carries data to parse gets a method of its own, as the matching GET command above
        // does.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_ADVRECORD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AUTOREBOOT_CFG, Device.class, "getAutoRebootCfgCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL, Device.class, "getEmailConfigCallBack");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_EMAILTEST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SYS, Device.class, "generalStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SYS, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DEVICE_NAME, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_DST, Device.class, "dstStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_DST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_HDD_CFG, Device.class, "getHddCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_INIT_HDD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_UID, Device.class, "getUIDInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AP_MODE_INFO, Device.class, "getApModeInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_DEVICE_EXCEPTION, Device.class, "reportDeviceExceptionCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PTOP_CFG, Device.class, "getP2PCfgCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RFSENSOR, Device.class, "rfSensorCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_INFO, Device.class, "getWifiInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_INFO_UID_LIST_CALLBACK, Device.class, "wifiUdidListCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_WIFI_INFO, Device.class, "setWifiInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_WIFI_TEST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_WIFI_SIGNAL, Device.class, "getWifiSignalCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_GET_BIND_INFO, Device.class, "getBindInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_UNBIND, Device.class, "baseUnbindCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_ONLINE_UPDATE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_LOCAL, Device.class, "networkStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RF_CFG, Device.class, "deviceRfGetCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RF_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_AUTO_UPDATE, Device.class, "autoUpdateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_AUTO_UPDATE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ONLINE_NEW_FIRMWARE, Device.class, "hasNewFirmwareCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_ONLINE_UPDATE_STATUS, Device.class, "upgradeStatusCallback");
        // This constant lacks the E_BC_CMD_ prefix but comes from the same BC_CMD_E static import
        // as the rest.
        JniApiUtility.addJNICallBackMethod(JNI_LIST_MULTI_CAMERA_UPDATE_STATUS_CALLBACK, Device.class, "updateCameraListStatusElementCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RFSENSOR, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_RESTORE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECFILEDATE, Device.class, "getRecordFileDaysCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_USERCFG, Device.class, "deviceGetUserInfoItemCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FORCE_PASSWORD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REBOOT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_START_ALARM_REPORT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_STOP_ALARM_REPORT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_PUSH_ADD, Device.class, "pushOpenCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RF_ALARM_STATUS, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_LOGIN_INFO_CHANGE, Device.class, "loginInfoChangeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_DOWNLOAD_CUT, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_DOWNLOAD_CUT_PROGRESS, Device.class, "downloadCutProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_REPORT_ONLINE_DEVICE, Device.class, "baseReportOnlineDeviceCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_GET_WIFI_QRCODE, Device.class, "getBaseWifiQrCodeCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BASE_DELETE_ONLINE_DEVICE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_BATTERY_INFO_LIST, Device.class, "autoReportChargeInfoCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_3G_4G_INFO, Device.class, "getMobileNetworkCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_REPORT_3G_4G_INFO, Device.class, "autoReportMobileNetworkCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CLOUD_INFO, Device.class, "cloudAccountCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_BIND_CLOUD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_CLOUD_CFG, Device.class, "cloudConfigCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_CLOUD_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_NAS_BIND, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SIM_MODULE_INFO, Device.class, "simModuleGetCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SIM_MODULE_INFO, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_UPGRADE, Device.class, "commonNotifyCallback");
        // The start command reports through commonNotifyCallback. Its progress reports arrive
        // under a separate command with their own handler. Cut download and time-lapse download
        // follow the same pairing.
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_UPGRADE_PROGRESS, Device.class, "firmwareUpdateProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SIGNATURE_LOGIN_CFG, Device.class, "getSignatureStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, Device.class, "setSignatureStateCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_USERCFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTPCFG, Device.class, "getFtpConfigCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTPCFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_FTP_TEST, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_WITHOUT_INTERATION_REPORT, Device.class, "timeWithoutInterationReportCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_BUZZER_ENABLE, Device.class, "getBuzzerEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_RECORD_ENABLE, Device.class, "getRecordEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_PUSH_ENABLE, Device.class, "getPushEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_EMAIL_ENABLE, Device.class, "getEmailEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_FTP_ENABLE, Device.class, "getFtpEnableCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_BUZZER_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_RECORD_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_PUSH_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_EMAIL_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_FTP_ENABLE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DOWNLOAD, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_DOWNLOAD_PROGRESS, Device.class, "timeLapseDownloadProgressCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_FIlE_DELETE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_TASK_DELETE, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_TIMELAPSE_FILE_COVER, Device.class, "onTimeLapseVideoCoversCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_SMB_CFG, Device.class, "getSambaCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_SET_SMB_CFG, Device.class, "commonNotifyCallback");
        JniApiUtility.addJNICallBackMethod(E_BC_CMD_GET_NAS_CFG, Device.class, "getNasCfgCallback");
    }

}

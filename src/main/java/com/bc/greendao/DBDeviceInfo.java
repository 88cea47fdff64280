/*
 * Holds the stored state of one device as a flat record: connection details such as address, port,
 * uid, login name and password, push settings, capability flags, firmware and upgrade paths, and
 * several time values. Values arrive either through the all-field constructor, which assigns each
 * argument to the field declared in the same position, or through per-field setters after the
 * no-arg or id-only constructor. Each getter hands its field back unchanged. Every field is a
 * String or boxed primitive, so any of them can be null, and nothing here validates or defaults a
 * value. clone() gives a field-by-field copy whose fields can be reassigned without touching the
 * original.
 */
package com.bc.greendao;

import java.io.Serializable;

//device info
public class DBDeviceInfo implements Serializable, Cloneable {
    /**
     * Boxed, so an object built with the no-arg constructor has a null id until setId or the full
     * constructor assigns it.
     */
    private Long id;
    private String deviceName;
    private String deviceIp;
    private String devicePort;
    private String deviceUid;
    private String deviceEmail;
    private String deviceUserName;
    /**
     * A plain-text String in a non-transient field, so Java serialization of this object writes it
     * out, and clone() carries the same reference into the copy.
     */
    private String devicePassword;
    /**
     * No range rule here: zero, negative and null counts are all stored exactly as given.
     */
    private Integer channelCount;
    /**
     * Integer code that this class never interprets; the same holds for armType and pushType
     * below, which are only stored and returned.
     */
    private Integer loginType;
    /**
     * Three states rather than two: TRUE, FALSE, or null when nothing has assigned it yet.
     */
    private Boolean isPushOn;
    private Integer armType;
    private Integer pushType;
    private String pushUID;
    private Integer pushHandle;
    private String pushUIDKey;
    private String deviceType;
    private Integer tokenRefreshRsp;
    /**
     * The capability flags begin here, and each is null on a fresh object. A reader therefore
     * cannot tell unsupported from never set unless it checks for null separately.
     */
    private Boolean isSupportRF;
    private Boolean isSupportPush;
    private Boolean isSupportWifi;
    private Integer rfVersion;
    private Boolean isSupportReplay;
    private Boolean isSupportAutoUpdate;
    private Boolean isSupportAudioTask;
    private Boolean isSupportEmailTask;
    private Boolean isSupportPushTask;
    private Boolean isSupportWifiTest;
    private Boolean isSupportTimeFormat;

    private Boolean isSupportSDCard;
    /**
     * Nothing ties this to isWifiIpc: isWifiIpc can be TRUE while this is FALSE or null, since
     * each has its own setter and constructor slot.
     */
    private Boolean isIpc;
    private Boolean isWifiIpc;
    private Boolean isHasAdminPermission;

    /**
     * Held as text, so the codes in its trailing comment compare as the strings "0" and "1";
     * "0".equals(Integer.valueOf(0)) is false.
     */
    private String deviceUidType; //UIDType 0:IOT  1:P2P
    private Boolean isSupportPlayback;
    private Boolean isRfAlarmOpen;
    /**
     * Boxed Long with no unit or range enforced here; it stays null until assigned.
     */
    private Long batteryPageLastReadTime;
    private Boolean isSupportTalk;
    private Boolean isHasAbilityData;

    private Integer deviceBatteryLifeForLive;
    private Boolean isShowSetupWizard;
    private Boolean isSupportQRCode;
    private Boolean isBatteryDevice;
    private Boolean isSupportSubStreamPlayback;
    /**
     * The capitalised name is kept as is in the accessors. Its setter parameter has the same name,
     * so the assignment there needs this. to reach the field.
     */
    private String HardwareVerString;
    private Boolean isSupportHdd;
    private Boolean isSupportRecordConfig;
    private Boolean isSupportVideoStandardConfig;
    private Boolean isSupportReboot;
    private Boolean isSupportRecordSchedule;
    private Boolean isSupportReplaySpeedUp;
    /**
     * Free text that nothing here parses, so ordering versions with String.compareTo is lexical:
     * "1.10" sorts before "1.9".
     */
    private String firmwareVersion;
    private String model;// 产品型号
    //云存储
    private Boolean isSupportCloud;
    private Boolean isCloudBind;
    private String supportCloudNewFirmwareUrl;
    private Boolean isSupportInitAp;    // 是否支持AP配网
    private Boolean isSupportQrCodeSyncAp;  // 是否支持二维码同步AP配网

    private Boolean isSupportNasBind;// 是否支持NAS绑定

    //NVR推送所需要的一些变量
    private String FCMPushToken;// FCM 推送的Token
    /**
     * Non-transient like devicePassword, so it is included when the object is serialized and
     * shared by reference with any clone.
     */
    private String pushSecretKey;// 推送的密钥秘钥
    private Boolean pushSuggestOpenNextTime;// 用来做弹窗提示，判断用户是否打开推送
    private Integer rfNumbers;// 下拉刷新时无法动态更新的433的数量

    private String remoteUid;
    /**通道映射*/
    private String indexMap;
    /**当前是否订阅了云服务*/
    private Boolean isCloudServiceActive;
    /**当前设备是否支持 Homekit实体键*/
    private Boolean isSupportSmartHome;
    /**当前Homekit 开关状态*/
    private Boolean isSmartHomeOpen;
    /**指纹开关状态*/
    private Boolean isSignatureOpen;
    /**是否支持指纹*/
    private Boolean isSupportSignature;
    private String smartHomeFeatures;
    /**
     * This path and urgentUploadUpdateFilePath are independent strings; no code here keeps them
     * different or clears one when the other changes.
     */
    private String ignoreUrgentUploadUpdateFilePath;    // 忽略 上一次紧急升级文件路径
    private String urgentUploadUpdateFilePath;   // 紧急升级 文件路径
    private Boolean isNewFirmwareSupportSmartHome;// 最新固件是否支持Homekit实体键
    //NVR 另外的一些需求
    private String fwVersionBeforeUpgrade;    // 旧版本的固件版本号
    private Boolean isSupportChinese;// 当前设备是否支持中文

    private String devicePushServer;
    private Boolean isHaveShowEmailTips;

    private Boolean isSupportPlaybackCover;
    private Long DeviceAddTime;
    /**
     * Separate from DeviceAddTime: the constructor fills each from its own argument, and neither
     * setter updates the other.
     */
    private Long DeviceFakeAddTime;

    //记录账户注册时间
    private Long createAt;

    // Profile
    private String profileDeviceInfo;

    /**
     * The *Enable flags here are distinct from the *Task flags above, for example
     * isSupportBuzzerEnable versus isSupportBuzzerTask; each is set and read on its own.
     */
    private Boolean isSupportRecordEnable;
    private Boolean isSupportFtpEnable;
    private Boolean isSupportEmailEnable;
    private Boolean isSupportPushEnable;
    private Boolean isSupportBuzzerEnable;
    private Boolean isSupportBuzzerTask;
    private Boolean isSupportWire;
    /**
     * Last field and last constructor parameter. A new field added after it needs a matching new
     * last parameter and assignment to keep the positional order.
     */
    private Integer wifiSignal;

    /**
     * Arguments map to fields purely by position, in the order the fields are declared. Many
     * neighbours share a type, so swapping two Boolean or String arguments still compiles and
     * silently stores each value in the other's field. Reorder parameters only together with every
     * call site.
     */
    public DBDeviceInfo(Long id, String deviceName,
            String deviceIp, String devicePort,
            String deviceUid, String deviceEmail, String deviceUserName,
            String devicePassword, Integer channelCount, Integer loginType,
            Boolean isPushOn, Integer armType, Integer pushType, String pushUID,
            Integer pushHandle, String pushUIDKey, String deviceType,
            Integer tokenRefreshRsp, Boolean isSupportRF, Boolean isSupportPush,
            Boolean isSupportWifi, Integer rfVersion, Boolean isSupportReplay,
            Boolean isSupportAutoUpdate, Boolean isSupportAudioTask,
            Boolean isSupportEmailTask, Boolean isSupportPushTask,
            Boolean isSupportWifiTest, Boolean isSupportTimeFormat,
            Boolean isSupportSDCard, Boolean isIpc, Boolean isWifiIpc,
            Boolean isHasAdminPermission, String deviceUidType,
            Boolean isSupportPlayback, Boolean isRfAlarmOpen,
            Long batteryPageLastReadTime, Boolean isSupportTalk,
            Boolean isHasAbilityData, Integer deviceBatteryLifeForLive,
            Boolean isShowSetupWizard, Boolean isSupportQRCode,
            Boolean isBatteryDevice, Boolean isSupportSubStreamPlayback,
            String HardwareVerString, Boolean isSupportHdd,
            Boolean isSupportRecordConfig, Boolean isSupportVideoStandardConfig,
            Boolean isSupportReboot, Boolean isSupportRecordSchedule,
            Boolean isSupportReplaySpeedUp, String firmwareVersion, String model,
            Boolean isSupportCloud, Boolean isCloudBind,
            String supportCloudNewFirmwareUrl, Boolean isSupportInitAp,
            Boolean isSupportQrCodeSyncAp, Boolean isSupportNasBind,
            String FCMPushToken, String pushSecretKey,
            Boolean pushSuggestOpenNextTime, Integer rfNumbers, String remoteUid,
            String indexMap, Boolean isCloudServiceActive,
            Boolean isSupportSmartHome, Boolean isSmartHomeOpen,
            Boolean isSignatureOpen, Boolean isSupportSignature,
            String smartHomeFeatures, String ignoreUrgentUploadUpdateFilePath,
            String urgentUploadUpdateFilePath,
            Boolean isNewFirmwareSupportSmartHome, String fwVersionBeforeUpgrade,
            Boolean isSupportChinese, String devicePushServer,
            Boolean isHaveShowEmailTips, Boolean isSupportPlaybackCover,
            Long DeviceAddTime, Long DeviceFakeAddTime, Long createAt,
            String profileDeviceInfo, Boolean isSupportRecordEnable,
            Boolean isSupportFtpEnable, Boolean isSupportEmailEnable,
            Boolean isSupportPushEnable, Boolean isSupportBuzzerEnable,
            Boolean isSupportBuzzerTask, Boolean isSupportWire, Integer wifiSignal) {
        // Plain reference copies are enough because every argument is a String or boxed primitive,
        // which cannot be mutated. The caller therefore cannot later change this object's state
        // through the values it passed.
        this.id = id;
        this.deviceName = deviceName;
        this.deviceIp = deviceIp;
        this.devicePort = devicePort;
        this.deviceUid = deviceUid;
        this.deviceEmail = deviceEmail;
        this.deviceUserName = deviceUserName;
        this.devicePassword = devicePassword;
        this.channelCount = channelCount;
        this.loginType = loginType;
        this.isPushOn = isPushOn;
        this.armType = armType;
        this.pushType = pushType;
        this.pushUID = pushUID;
        this.pushHandle = pushHandle;
        this.pushUIDKey = pushUIDKey;
        this.deviceType = deviceType;
        this.tokenRefreshRsp = tokenRefreshRsp;
        this.isSupportRF = isSupportRF;
        this.isSupportPush = isSupportPush;
        this.isSupportWifi = isSupportWifi;
        this.rfVersion = rfVersion;
        this.isSupportReplay = isSupportReplay;
        this.isSupportAutoUpdate = isSupportAutoUpdate;
        this.isSupportAudioTask = isSupportAudioTask;
        this.isSupportEmailTask = isSupportEmailTask;
        this.isSupportPushTask = isSupportPushTask;
        this.isSupportWifiTest = isSupportWifiTest;
        this.isSupportTimeFormat = isSupportTimeFormat;
        this.isSupportSDCard = isSupportSDCard;
        this.isIpc = isIpc;
        this.isWifiIpc = isWifiIpc;
        this.isHasAdminPermission = isHasAdminPermission;
        this.deviceUidType = deviceUidType;
        this.isSupportPlayback = isSupportPlayback;
        this.isRfAlarmOpen = isRfAlarmOpen;
        this.batteryPageLastReadTime = batteryPageLastReadTime;
        this.isSupportTalk = isSupportTalk;
        this.isHasAbilityData = isHasAbilityData;
        this.deviceBatteryLifeForLive = deviceBatteryLifeForLive;
        this.isShowSetupWizard = isShowSetupWizard;
        this.isSupportQRCode = isSupportQRCode;
        this.isBatteryDevice = isBatteryDevice;
        this.isSupportSubStreamPlayback = isSupportSubStreamPlayback;
        this.HardwareVerString = HardwareVerString;
        this.isSupportHdd = isSupportHdd;
        this.isSupportRecordConfig = isSupportRecordConfig;
        this.isSupportVideoStandardConfig = isSupportVideoStandardConfig;
        this.isSupportReboot = isSupportReboot;
        this.isSupportRecordSchedule = isSupportRecordSchedule;
        this.isSupportReplaySpeedUp = isSupportReplaySpeedUp;
        this.firmwareVersion = firmwareVersion;
        this.model = model;
        this.isSupportCloud = isSupportCloud;
        this.isCloudBind = isCloudBind;
        this.supportCloudNewFirmwareUrl = supportCloudNewFirmwareUrl;
        this.isSupportInitAp = isSupportInitAp;
        this.isSupportQrCodeSyncAp = isSupportQrCodeSyncAp;
        this.isSupportNasBind = isSupportNasBind;
        this.FCMPushToken = FCMPushToken;
        this.pushSecretKey = pushSecretKey;
        this.pushSuggestOpenNextTime = pushSuggestOpenNextTime;
        this.rfNumbers = rfNumbers;
        this.remoteUid = remoteUid;
        this.indexMap = indexMap;
        this.isCloudServiceActive = isCloudServiceActive;
        this.isSupportSmartHome = isSupportSmartHome;
        this.isSmartHomeOpen = isSmartHomeOpen;
        this.isSignatureOpen = isSignatureOpen;
        this.isSupportSignature = isSupportSignature;
        this.smartHomeFeatures = smartHomeFeatures;
        this.ignoreUrgentUploadUpdateFilePath = ignoreUrgentUploadUpdateFilePath;
        this.urgentUploadUpdateFilePath = urgentUploadUpdateFilePath;
        this.isNewFirmwareSupportSmartHome = isNewFirmwareSupportSmartHome;
        this.fwVersionBeforeUpgrade = fwVersionBeforeUpgrade;
        this.isSupportChinese = isSupportChinese;
        this.devicePushServer = devicePushServer;
        this.isHaveShowEmailTips = isHaveShowEmailTips;
        this.isSupportPlaybackCover = isSupportPlaybackCover;
        this.DeviceAddTime = DeviceAddTime;
        this.DeviceFakeAddTime = DeviceFakeAddTime;
        this.createAt = createAt;
        this.profileDeviceInfo = profileDeviceInfo;
        this.isSupportRecordEnable = isSupportRecordEnable;
        this.isSupportFtpEnable = isSupportFtpEnable;
        this.isSupportEmailEnable = isSupportEmailEnable;
        this.isSupportPushEnable = isSupportPushEnable;
        this.isSupportBuzzerEnable = isSupportBuzzerEnable;
        this.isSupportBuzzerTask = isSupportBuzzerTask;
        this.isSupportWire = isSupportWire;
        this.wifiSignal = wifiSignal;
    }

    /**
     * Leaves every field null, id included. Java deserialization does not run this constructor,
     * because the first non-serializable superclass is Object, so restored fields come only from
     * the stream.
     */
    public DBDeviceInfo() {
    }

    /**
     * Only id is set. Example: new DBDeviceInfo(5L) returns 5 from getId() and null from
     * getDeviceName(), getIsPushOn() and every other getter.
     */
    public DBDeviceInfo(Long id) {
        this.id = id;
    }

    /**
     * Field-by-field copy from Object.clone(). All fields hold Strings or boxed primitives, which
     * cannot change, so reassigning a field on the copy leaves the original alone. With the
     * original named "A", copy.setDeviceName("B") still leaves the original returning "A". The
     * return type is Object, so callers cast the result to DBDeviceInfo.
     */
    @Override
    public Object clone() {
        // Stays null if the catch path runs, and is then returned as is.
        Object stu = null;
        try {
            // DBDeviceInfo implements Cloneable, and subclasses inherit that, so Object.clone()
            // does not throw CloneNotSupportedException here; the catch only prints a stack trace.
            stu = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stu;
    }

    /**
     * Returns the stored Long. Compare two ids with equals, since == compares references and can
     * be false for equal values outside the small cached range, such as 1000.
     */
    public Long getId() {
        return id;
    }

    /**
     * No check: setId(null) returns the object to the unset id of the no-arg constructor.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Any String, including null or empty, is stored unchanged; no trimming happens here.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    /**
     * The address and the port below are stored as separate Strings with no format check;
     * combining them is left to callers.
     */
    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public String getDevicePort() {
        return devicePort;
    }

    /**
     * The port is a String, so setDevicePort("8080") stores text. A caller needing a number must
     * parse it, and an empty or non-numeric value then throws NumberFormatException.
     */
    public void setDevicePort(String devicePort) {
        this.devicePort = devicePort;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    /**
     * Returned as stored; no address format check is made anywhere in this class.
     */
    public String getDeviceEmail() {
        return deviceEmail;
    }

    public void setDeviceEmail(String deviceEmail) {
        this.deviceEmail = deviceEmail;
    }

    public String getDeviceUserName() {
        return deviceUserName;
    }

    public void setDeviceUserName(String deviceUserName) {
        this.deviceUserName = deviceUserName;
    }

    /**
     * Returns the stored reference. Strings cannot be mutated, so a caller cannot alter the stored
     * password through it, only replace it via the setter.
     */
    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    /**
     * Unboxing a null count, as in i < info.getChannelCount(), throws NullPointerException; a
     * count of 0 simply yields zero loop passes.
     */
    public Integer getChannelCount() {
        return channelCount;
    }

    /**
     * No bounds check: setChannelCount(-1) is stored and later returned as -1.
     */
    public void setChannelCount(Integer channelCount) {
        this.channelCount = channelCount;
    }

    /**
     * Returns the code exactly as stored. While it is null, switch (info.getLoginType()) throws
     * NullPointerException.
     */
    public Integer getLoginType() {
        return this.loginType;
    }

    public void setLoginType(Integer loginType) {
        this.loginType = loginType;
    }

    /**
     * Returns the raw Boolean. if (info.getIsPushOn()) throws NullPointerException when it is
     * null, while Boolean.TRUE.equals(info.getIsPushOn()) reads null as false.
     */
    public Boolean getIsPushOn() {
        return this.isPushOn;
    }

    /**
     * Accepts null, which puts the flag back into the same unset state as a fresh object.
     */
    public void setIsPushOn(Boolean isPushOn) {
        this.isPushOn = isPushOn;
    }

    public Integer getArmType() {
        return this.armType;
    }

    public void setArmType(Integer armType) {
        this.armType = armType;
    }

    public Integer getPushType() {
        return this.pushType;
    }

    public void setPushType(Integer pushType) {
        this.pushType = pushType;
    }

    /**
     * Separate from deviceUid and remoteUid; each uid field has its own setter, and nothing keeps
     * them equal.
     */
    public String getPushUID() {
        return this.pushUID;
    }

    public void setPushUID(String pushUID) {
        this.pushUID = pushUID;
    }

    /**
     * Boxed, so unboxing it to int while unset throws NullPointerException.
     */
    public Integer getPushHandle() {
        return this.pushHandle;
    }

    public void setPushHandle(Integer pushHandle) {
        this.pushHandle = pushHandle;
    }

    public String getPushUIDKey() {
        return this.pushUIDKey;
    }

    public void setPushUIDKey(String pushUIDKey) {
        this.pushUIDKey = pushUIDKey;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getTokenRefreshRsp() {
        return this.tokenRefreshRsp;
    }

    public void setTokenRefreshRsp(Integer tokenRefreshRsp) {
        this.tokenRefreshRsp = tokenRefreshRsp;
    }

    /**
     * Same null rule as every Boolean getter in this class: the value comes back exactly as
     * stored, with no default applied.
     */
    public Boolean getIsSupportRF() {
        return this.isSupportRF;
    }

    public void setIsSupportRF(Boolean isSupportRF) {
        this.isSupportRF = isSupportRF;
    }

    public Boolean getIsSupportPush() {
        return this.isSupportPush;
    }

    public void setIsSupportPush(Boolean isSupportPush) {
        this.isSupportPush = isSupportPush;
    }

    public Boolean getIsSupportWifi() {
        return this.isSupportWifi;
    }

    public void setIsSupportWifi(Boolean isSupportWifi) {
        this.isSupportWifi = isSupportWifi;
    }

    /**
     * Boxed code stored as passed. Comparing it with == against another Integer compares
     * references, so use equals, or unbox after a null check.
     */
    public Integer getRfVersion() {
        return this.rfVersion;
    }

    public void setRfVersion(Integer rfVersion) {
        this.rfVersion = rfVersion;
    }

    public Boolean getIsSupportReplay() {
        return this.isSupportReplay;
    }

    public void setIsSupportReplay(Boolean isSupportReplay) {
        this.isSupportReplay = isSupportReplay;
    }

    public Boolean getIsSupportAutoUpdate() {
        return this.isSupportAutoUpdate;
    }

    public void setIsSupportAutoUpdate(Boolean isSupportAutoUpdate) {
        this.isSupportAutoUpdate = isSupportAutoUpdate;
    }

    public Boolean getIsSupportAudioTask() {
        return this.isSupportAudioTask;
    }

    public void setIsSupportAudioTask(Boolean isSupportAudioTask) {
        this.isSupportAudioTask = isSupportAudioTask;
    }

    public Boolean getIsSupportEmailTask() {
        return this.isSupportEmailTask;
    }

    public void setIsSupportEmailTask(Boolean isSupportEmailTask) {
        this.isSupportEmailTask = isSupportEmailTask;
    }

    public Boolean getIsSupportPushTask() {
        return this.isSupportPushTask;
    }

    public void setIsSupportPushTask(Boolean isSupportPushTask) {
        this.isSupportPushTask = isSupportPushTask;
    }

    public Boolean getIsSupportWifiTest() {
        return this.isSupportWifiTest;
    }

    public void setIsSupportWifiTest(Boolean isSupportWifiTest) {
        this.isSupportWifiTest = isSupportWifiTest;
    }

    public Boolean getIsSupportTimeFormat() {
        return this.isSupportTimeFormat;
    }

    public void setIsSupportTimeFormat(Boolean isSupportTimeFormat) {
        this.isSupportTimeFormat = isSupportTimeFormat;
    }

    public Boolean getIsSupportSDCard() {
        return this.isSupportSDCard;
    }

    public void setIsSupportSDCard(Boolean isSupportSDCard) {
        this.isSupportSDCard = isSupportSDCard;
    }

    public Boolean getIsIpc() {
        return this.isIpc;
    }

    public void setIsIpc(Boolean isIpc) {
        this.isIpc = isIpc;
    }

    /**
     * Read independently of getIsIpc; a caller that needs both conditions must test both.
     */
    public Boolean getIsWifiIpc() {
        return this.isWifiIpc;
    }

    public void setIsWifiIpc(Boolean isWifiIpc) {
        this.isWifiIpc = isWifiIpc;
    }

    public Boolean getIsHasAdminPermission() {
        return this.isHasAdminPermission;
    }

    public void setIsHasAdminPermission(Boolean isHasAdminPermission) {
        this.isHasAdminPermission = isHasAdminPermission;
    }

    /**
     * Returns the text code; a switch on it throws NullPointerException while it is null.
     */
    public String getDeviceUidType() {
        return this.deviceUidType;
    }

    public void setDeviceUidType(String deviceUidType) {
        this.deviceUidType = deviceUidType;
    }

    public Boolean getIsSupportPlayback() {
        return this.isSupportPlayback;
    }

    public void setIsSupportPlayback(Boolean isSupportPlayback) {
        this.isSupportPlayback = isSupportPlayback;
    }

    public Boolean getIsRfAlarmOpen() {
        return this.isRfAlarmOpen;
    }

    public void setIsRfAlarmOpen(Boolean isRfAlarmOpen) {
        this.isRfAlarmOpen = isRfAlarmOpen;
    }

    /**
     * Null until set; arithmetic such as now - info.getBatteryPageLastReadTime() unboxes and
     * throws NullPointerException in that state.
     */
    public Long getBatteryPageLastReadTime() {
        return this.batteryPageLastReadTime;
    }

    public void setBatteryPageLastReadTime(Long batteryPageLastReadTime) {
        this.batteryPageLastReadTime = batteryPageLastReadTime;
    }

    public Boolean getIsSupportTalk() {
        return this.isSupportTalk;
    }

    public void setIsSupportTalk(Boolean isSupportTalk) {
        this.isSupportTalk = isSupportTalk;
    }

    public Boolean getIsHasAbilityData() {
        return this.isHasAbilityData;
    }

    public void setIsHasAbilityData(Boolean isHasAbilityData) {
        this.isHasAbilityData = isHasAbilityData;
    }

    /**
     * Null until set; no unit or bound is enforced here.
     */
    public Integer getDeviceBatteryLifeForLive() {
        return this.deviceBatteryLifeForLive;
    }

    public void setDeviceBatteryLifeForLive(Integer deviceBatteryLifeForLive) {
        this.deviceBatteryLifeForLive = deviceBatteryLifeForLive;
    }

    public Boolean getIsShowSetupWizard() {
        return this.isShowSetupWizard;
    }

    public void setIsShowSetupWizard(Boolean isShowSetupWizard) {
        this.isShowSetupWizard = isShowSetupWizard;
    }

    public Boolean getIsSupportQRCode() {
        return this.isSupportQRCode;
    }

    public void setIsSupportQRCode(Boolean isSupportQRCode) {
        this.isSupportQRCode = isSupportQRCode;
    }

    public Boolean getIsBatteryDevice() {
        return this.isBatteryDevice;
    }

    public void setIsBatteryDevice(Boolean isBatteryDevice) {
        this.isBatteryDevice = isBatteryDevice;
    }

    public Boolean getIsSupportSubStreamPlayback() {
        return this.isSupportSubStreamPlayback;
    }

    public void setIsSupportSubStreamPlayback(Boolean isSupportSubStreamPlayback) {
        this.isSupportSubStreamPlayback = isSupportSubStreamPlayback;
    }

    public String getHardwareVerString() {
        return this.HardwareVerString;
    }

    public void setHardwareVerString(String HardwareVerString) {
        this.HardwareVerString = HardwareVerString;
    }

    public Boolean getIsSupportHdd() {
        return this.isSupportHdd;
    }

    public void setIsSupportHdd(Boolean isSupportHdd) {
        this.isSupportHdd = isSupportHdd;
    }

    public Boolean getIsSupportRecordConfig() {
        return this.isSupportRecordConfig;
    }

    public void setIsSupportRecordConfig(Boolean isSupportRecordConfig) {
        this.isSupportRecordConfig = isSupportRecordConfig;
    }

    public Boolean getIsSupportVideoStandardConfig() {
        return this.isSupportVideoStandardConfig;
    }

    public void setIsSupportVideoStandardConfig(Boolean isSupportVideoStandardConfig) {
        this.isSupportVideoStandardConfig = isSupportVideoStandardConfig;
    }

    public Boolean getIsSupportReboot() {
        return this.isSupportReboot;
    }

    public void setIsSupportReboot(Boolean isSupportReboot) {
        this.isSupportReboot = isSupportReboot;
    }

    public Boolean getIsSupportRecordSchedule() {
        return this.isSupportRecordSchedule;
    }

    public void setIsSupportRecordSchedule(Boolean isSupportRecordSchedule) {
        this.isSupportRecordSchedule = isSupportRecordSchedule;
    }

    public Boolean getIsSupportReplaySpeedUp() {
        return this.isSupportReplaySpeedUp;
    }

    public void setIsSupportReplaySpeedUp(Boolean isSupportReplaySpeedUp) {
        this.isSupportReplaySpeedUp = isSupportReplaySpeedUp;
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    /**
     * Overwrites with no record of the prior value, and fwVersionBeforeUpgrade is not filled in by
     * this setter. To keep the old version, read getFirmwareVersion() before calling this.
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Independent of getIsCloudBind and getIsCloudServiceActive. This class keeps no rule such as
     * bound implying supported, so each must be read separately.
     */
    public Boolean getIsSupportCloud() {
        return this.isSupportCloud;
    }

    public void setIsSupportCloud(Boolean isSupportCloud) {
        this.isSupportCloud = isSupportCloud;
    }

    public Boolean getIsCloudBind() {
        return this.isCloudBind;
    }

    public void setIsCloudBind(Boolean isCloudBind) {
        this.isCloudBind = isCloudBind;
    }

    /**
     * Returned as stored; nothing here checks that it is a well-formed URL.
     */
    public String getSupportCloudNewFirmwareUrl() {
        return this.supportCloudNewFirmwareUrl;
    }

    public void setSupportCloudNewFirmwareUrl(String supportCloudNewFirmwareUrl) {
        this.supportCloudNewFirmwareUrl = supportCloudNewFirmwareUrl;
    }

    public Boolean getIsSupportInitAp() {
        return this.isSupportInitAp;
    }

    public void setIsSupportInitAp(Boolean isSupportInitAp) {
        this.isSupportInitAp = isSupportInitAp;
    }

    public Boolean getIsSupportQrCodeSyncAp() {
        return this.isSupportQrCodeSyncAp;
    }

    public void setIsSupportQrCodeSyncAp(Boolean isSupportQrCodeSyncAp) {
        this.isSupportQrCodeSyncAp = isSupportQrCodeSyncAp;
    }

    public Boolean getIsSupportNasBind() {
        return this.isSupportNasBind;
    }

    public void setIsSupportNasBind(Boolean isSupportNasBind) {
        this.isSupportNasBind = isSupportNasBind;
    }

    public String getFCMPushToken() {
        return this.FCMPushToken;
    }

    public void setFCMPushToken(String FCMPushToken) {
        this.FCMPushToken = FCMPushToken;
    }

    /**
     * Returns the same String reference held by this object and by any clone made from it.
     */
    public String getPushSecretKey() {
        return this.pushSecretKey;
    }

    public void setPushSecretKey(String pushSecretKey) {
        this.pushSecretKey = pushSecretKey;
    }

    public Boolean getPushSuggestOpenNextTime() {
        return this.pushSuggestOpenNextTime;
    }

    public void setPushSuggestOpenNextTime(Boolean pushSuggestOpenNextTime) {
        this.pushSuggestOpenNextTime = pushSuggestOpenNextTime;
    }

    public Integer getRfNumbers() {
        return this.rfNumbers;
    }

    /**
     * Stored as given; a negative or null count is not rejected.
     */
    public void setRfNumbers(Integer rfNumbers) {
        this.rfNumbers = rfNumbers;
    }

    public String getRemoteUid() {
        return this.remoteUid;
    }

    public void setRemoteUid(String remoteUid) {
        this.remoteUid = remoteUid;
    }

    /**
     * Returns the raw String; this class does no parsing of the mapping it holds.
     */
    public String getIndexMap() {
        return this.indexMap;
    }

    public void setIndexMap(String indexMap) {
        this.indexMap = indexMap;
    }

    public Boolean getIsCloudServiceActive() {
        return this.isCloudServiceActive;
    }

    public void setIsCloudServiceActive(Boolean isCloudServiceActive) {
        this.isCloudServiceActive = isCloudServiceActive;
    }

    public Boolean getIsSupportSmartHome() {
        return this.isSupportSmartHome;
    }

    public void setIsSupportSmartHome(Boolean isSupportSmartHome) {
        this.isSupportSmartHome = isSupportSmartHome;
    }

    public Boolean getIsSmartHomeOpen() {
        return this.isSmartHomeOpen;
    }

    /**
     * Independent of isSupportSmartHome and isNewFirmwareSupportSmartHome; no setter here updates
     * another flag.
     */
    public void setIsSmartHomeOpen(Boolean isSmartHomeOpen) {
        this.isSmartHomeOpen = isSmartHomeOpen;
    }

    public Boolean getIsSignatureOpen() {
        return this.isSignatureOpen;
    }

    public void setIsSignatureOpen(Boolean isSignatureOpen) {
        this.isSignatureOpen = isSignatureOpen;
    }

    public Boolean getIsSupportSignature() {
        return this.isSupportSignature;
    }

    /**
     * Does not change isSignatureOpen. The open state may be TRUE while support is FALSE or null,
     * since nothing here links the two.
     */
    public void setIsSupportSignature(Boolean isSupportSignature) {
        this.isSupportSignature = isSupportSignature;
    }

    public String getSmartHomeFeatures() {
        return this.smartHomeFeatures;
    }

    public void setSmartHomeFeatures(String smartHomeFeatures) {
        this.smartHomeFeatures = smartHomeFeatures;
    }

    public String getIgnoreUrgentUploadUpdateFilePath() {
        return this.ignoreUrgentUploadUpdateFilePath;
    }

    public void setIgnoreUrgentUploadUpdateFilePath(String ignoreUrgentUploadUpdateFilePath) {
        this.ignoreUrgentUploadUpdateFilePath = ignoreUrgentUploadUpdateFilePath;
    }

    public String getUrgentUploadUpdateFilePath() {
        return this.urgentUploadUpdateFilePath;
    }

    /**
     * Replaces only this path; ignoreUrgentUploadUpdateFilePath is left as it was.
     */
    public void setUrgentUploadUpdateFilePath(String urgentUploadUpdateFilePath) {
        this.urgentUploadUpdateFilePath = urgentUploadUpdateFilePath;
    }

    public Boolean getIsNewFirmwareSupportSmartHome() {
        return this.isNewFirmwareSupportSmartHome;
    }

    public void setIsNewFirmwareSupportSmartHome(Boolean isNewFirmwareSupportSmartHome) {
        this.isNewFirmwareSupportSmartHome = isNewFirmwareSupportSmartHome;
    }

    public String getFwVersionBeforeUpgrade() {
        return this.fwVersionBeforeUpgrade;
    }

    /**
     * Takes any String; it is never derived from firmwareVersion, so the caller supplies the old
     * value itself.
     */
    public void setFwVersionBeforeUpgrade(String fwVersionBeforeUpgrade) {
        this.fwVersionBeforeUpgrade = fwVersionBeforeUpgrade;
    }

    public Boolean getIsSupportChinese() {
        return this.isSupportChinese;
    }

    public void setIsSupportChinese(Boolean isSupportChinese) {
        this.isSupportChinese = isSupportChinese;
    }

    public String getDevicePushServer() {
        return this.devicePushServer;
    }

    public void setDevicePushServer(String devicePushServer) {
        this.devicePushServer = devicePushServer;
    }

    public Boolean getIsHaveShowEmailTips() {
        return this.isHaveShowEmailTips;
    }

    public void setIsHaveShowEmailTips(Boolean isHaveShowEmailTips) {
        this.isHaveShowEmailTips = isHaveShowEmailTips;
    }

    public Boolean getIsSupportPlaybackCover() {
        return this.isSupportPlaybackCover;
    }

    public void setIsSupportPlaybackCover(Boolean isSupportPlaybackCover) {
        this.isSupportPlaybackCover = isSupportPlaybackCover;
    }

    public Long getDeviceAddTime() {
        return this.DeviceAddTime;
    }

    /**
     * The parameter shares the field's capitalised name, so this. is what directs the assignment
     * to the field rather than back to the parameter.
     */
    public void setDeviceAddTime(Long DeviceAddTime) {
        this.DeviceAddTime = DeviceAddTime;
    }

    public Long getDeviceFakeAddTime() {
        return this.DeviceFakeAddTime;
    }

    public void setDeviceFakeAddTime(Long DeviceFakeAddTime) {
        this.DeviceFakeAddTime = DeviceFakeAddTime;
    }

    /**
     * Boxed Long, null until set; no unit is fixed in this class.
     */
    public Long getCreateAt() {
        return this.createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    public String getProfileDeviceInfo() {
        return this.profileDeviceInfo;
    }

    /**
     * Stored as one String; this class neither splits nor validates its content.
     */
    public void setProfileDeviceInfo(String profileDeviceInfo) {
        this.profileDeviceInfo = profileDeviceInfo;
    }

    public Boolean getIsSupportRecordEnable() {
        return this.isSupportRecordEnable;
    }

    public void setIsSupportRecordEnable(Boolean isSupportRecordEnable) {
        this.isSupportRecordEnable = isSupportRecordEnable;
    }

    public Boolean getIsSupportFtpEnable() {
        return this.isSupportFtpEnable;
    }

    public void setIsSupportFtpEnable(Boolean isSupportFtpEnable) {
        this.isSupportFtpEnable = isSupportFtpEnable;
    }

    public Boolean getIsSupportEmailEnable() {
        return this.isSupportEmailEnable;
    }

    public void setIsSupportEmailEnable(Boolean isSupportEmailEnable) {
        this.isSupportEmailEnable = isSupportEmailEnable;
    }

    /**
     * Distinct from getIsSupportPush and getIsSupportPushTask; the three are stored in separate
     * fields and read on their own.
     */
    public Boolean getIsSupportPushEnable() {
        return this.isSupportPushEnable;
    }

    public void setIsSupportPushEnable(Boolean isSupportPushEnable) {
        this.isSupportPushEnable = isSupportPushEnable;
    }

    public Boolean getIsSupportBuzzerEnable() {
        return this.isSupportBuzzerEnable;
    }

    public void setIsSupportBuzzerEnable(Boolean isSupportBuzzerEnable) {
        this.isSupportBuzzerEnable = isSupportBuzzerEnable;
    }

    public Boolean getIsSupportBuzzerTask() {
        return this.isSupportBuzzerTask;
    }

    /**
     * Independent of setIsSupportBuzzerEnable; setting one flag never changes the other.
     */
    public void setIsSupportBuzzerTask(Boolean isSupportBuzzerTask) {
        this.isSupportBuzzerTask = isSupportBuzzerTask;
    }

    public Boolean getIsSupportWire() {
        return this.isSupportWire;
    }

    public void setIsSupportWire(Boolean isSupportWire) {
        this.isSupportWire = isSupportWire;
    }

    /**
     * Null until set; a comparison such as info.getWifiSignal() > threshold unboxes and throws
     * NullPointerException in that state.
     */
    public Integer getWifiSignal() {
        return this.wifiSignal;
    }

    /**
     * No clamping: any Integer, negative values included, is stored unchanged, and null clears it.
     */
    public void setWifiSignal(Integer wifiSignal) {
        this.wifiSignal = wifiSignal;
    }

}

/*
 * Holds one channel's stored settings and capability flags as a plain bean that greenDAO persists,
 * keyed by a nullable Long id and tied to a device by a primitive deviceID. DaoSession registers
 * the class with DBChannelInfoDao, so instances are read and written through that DAO. Apart from
 * the constructors and clone, which makes a field-by-field shallow copy, every method only stores
 * or returns a single field. The class keeps no rules between fields and shares no state.
 */
package com.bc.greendao;

import java.io.Serializable;

/**
 * Implements Cloneable so that Object.clone in clone() copies instead of throwing. Every field
 * type is long, a boxed number, Boolean or String, all of which are Serializable, so Java
 * serialization of an instance needs no extra handling.
 */
public class DBChannelInfo implements Serializable, Cloneable{
    /**
     * Primary key; stays null after the no-argument constructor and gets a value only through the
     * one-argument or full constructor, or setId.
     */
    private Long id;
    /**
     * The only primitive field: it defaults to 0 rather than null, so a zero here cannot be told
     * apart from a value never set, and getDeviceID never returns null.
     */
    private long deviceID;
    /**
     * Like every other non-key field from here on, a boxed type or String, so null marks a value
     * never set; reading it into an int or boolean unboxes it and throws NullPointerException on
     * null.
     */
    private Integer channelIndex;
    private String osdName;
    private Integer isSel;
    private Integer isAlarmSel;
    private Integer streamSel;
    /**
     * Capability flags are held as Boolean rather than boolean, so each has three states: true,
     * false and null. Code such as if (info.getIsSupportPtzPreset()) fails on null, while
     * Boolean.TRUE.equals(info.getIsSupportPtzPreset()) treats null as false.
     */
    private Boolean isSupportPtzPreset;
    private Boolean isSupportPt;
    private Boolean isSupportZoomAndFocus;
    private Boolean isSupportLEDCtr;
    private Boolean isSupportCropSnap;
    private Boolean isSupportCameraMode;
    private Boolean isSupportAudio;
    private Boolean isSupportExtenStream;
    private Boolean isSupportExtenStreamCfg;
    private Boolean isSupportClip;
    private Integer playbackStreamSel;
    private Boolean isUserDeselected;
    private Boolean isSupportIndicatorLight;
    private Boolean isSupportTalk;
    private Boolean isOnlineChannelOfBase;
    /**
     * String fields are stored exactly as given; no setter trims, checks or defaults them, so an
     * empty string and null stay distinct values.
     */
    private String baseOnlineChannelUID;
    private String baseOnlineChannelName;
    /**
     * Long rather than long, so it can be null; no unit or range is enforced here.
     */
    private Long excessPIREventLastReadTime;
    private Boolean isBaseChannelPIROpen;
    private Boolean isSupportMotion;
    private Boolean isCharge;
    private Boolean supportDayNightType;
    private Integer songUidType;
    private Integer channelRfVersion;
    private Integer channelRfNum;
    private Boolean isBatteryCamera;
    private Integer batteryPercent;
    private Integer batteryPluginType;
    private Integer dayNightType;
    private Integer batteryDurationForLive;
    private Boolean isSupportAudioAlarmEnable;
    private Boolean isSupportAudioAlarmSchedule;
    private Boolean isSupportPtAuto;
    private Boolean isSupportManualAlarm;
    private Boolean isSupportCruise;
    private String  clearStreamRes;
    private Boolean supportMDTriggerAudio;
    private Boolean supportCustomRingtone;
    private Boolean isVideoLoss;
    private Boolean isSupportFloodLight;
    private Boolean isSupportDayNightThreshold;
    private Boolean isSupportZoomAndFocusSlider;
    private Boolean isHaveReportCruiseInfo;
    private Boolean isEncodeAudio;
    private Integer numberOfUsingCruise;
    private Boolean isHaveCollectPlaybackFileCountInfo;
    private Boolean isSupportAi;
    private Boolean isSupportAiPeople;
    private Boolean isSupportAiVehicle;
    private Boolean isSupportAiFace;
    private Boolean isSupportAiAnimal;

    /**
     * Leaves every boxed and String field null and deviceID at 0; setters then fill in values one
     * by one.
     */
    public DBChannelInfo() {
    }

    /**
     * Sets only the key; every other field stays as the no-argument constructor leaves it.
     */
    public DBChannelInfo(Long id) {
        this.id = id;
    }

    /**
     * Takes one argument per field, in the same order the fields are declared, and stores each
     * unchanged. Many neighbouring parameters share a type (long runs of Boolean, several
     * Integer), so swapping two arguments still compiles and silently writes a value into the
     * wrong field. When adding a field, add the parameter and its assignment in matching
     * positions.
     */
    public DBChannelInfo(Long id, long deviceID, Integer channelIndex, String osdName, Integer isSel, Integer isAlarmSel,
                         Integer streamSel, Boolean isSupportPtzPreset, Boolean isSupportPt, Boolean isSupportZoomAndFocus,
                         Boolean isSupportLEDCtr, Boolean isSupportCropSnap, Boolean isSupportCameraMode, Boolean isSupportAudio,
                         Boolean isSupportExtenStream, Boolean isSupportExtenStreamCfg, Boolean isSupportClip, Integer playbackStreamSel,
                         Boolean isUserDeselected, Boolean isSupportIndicatorLight, Boolean isSupportTalk, Boolean isOnlineChannelOfBase,
                         String baseOnlineChannelUID, String baseOnlineChannelName, Long excessPIREventLastReadTime, Boolean isBaseChannelPIROpen,
                         Boolean isSupportMotion, Boolean isCharge, Boolean supportDayNightType, Integer songUidType,Integer channelRfVersion,
                         Integer channelRfNum, Boolean isBatteryCamera, Integer batteryPercent, Integer batteryPluginType,
						 Integer dayNightType, Integer batteryDurationForLive, Boolean isSupportAudioAlarmEnable,
                         Boolean isSupportAudioAlarmSchedule, Boolean isSupportPtAuto, Boolean isSupportManualAlarm, Boolean isSupportCruise,
                         String clearStreamRes, Boolean supportMDTriggerAudio, Boolean supportCustomRingtone, Boolean isVideoLoss, Boolean isSupportFloodLight, Boolean isSupportDayNightThreshold,
                         Boolean isSupportZoomAndFocusSlider, Boolean isHaveReportCruiseInfo, Boolean isEncodeAudio, Integer numberOfUsingCruise, Boolean isHaveCollectPlaybackFileCountInfo,
                         Boolean isSupportAi, Boolean isSupportAiPeople, Boolean isSupportAiVehicle, Boolean isSupportAiFace, Boolean isSupportAiAnimal) {
        // Plain reference assignment: Strings and boxed values are immutable, so the new object
        // cannot be changed later through the caller's arguments.
        this.id = id;
        this.deviceID = deviceID;
        this.channelIndex = channelIndex;
        this.osdName = osdName;
        this.isSel = isSel;
        this.isAlarmSel = isAlarmSel;
        this.streamSel = streamSel;
        this.isSupportPtzPreset = isSupportPtzPreset;
        this.isSupportPt = isSupportPt;
        this.isSupportZoomAndFocus = isSupportZoomAndFocus;
        this.isSupportLEDCtr = isSupportLEDCtr;
        this.isSupportCropSnap = isSupportCropSnap;
        this.isSupportCameraMode = isSupportCameraMode;
        this.isSupportAudio = isSupportAudio;
        this.isSupportExtenStream = isSupportExtenStream;
        this.isSupportExtenStreamCfg = isSupportExtenStreamCfg;
        this.isSupportClip = isSupportClip;
        this.playbackStreamSel = playbackStreamSel;

        this.isUserDeselected = isUserDeselected;

        this.isSupportIndicatorLight = isSupportIndicatorLight;
        this.isSupportTalk = isSupportTalk;
        this.isOnlineChannelOfBase = isOnlineChannelOfBase;
        this.baseOnlineChannelUID = baseOnlineChannelUID;
        this.baseOnlineChannelName = baseOnlineChannelName;
        this.excessPIREventLastReadTime = excessPIREventLastReadTime;
        this.isBaseChannelPIROpen = isBaseChannelPIROpen;
        this.isSupportMotion = isSupportMotion;
        this.isCharge = isCharge;
        this.supportDayNightType = supportDayNightType;
        this.songUidType = songUidType;
        this.channelRfVersion = channelRfVersion;
        this.channelRfNum = channelRfNum;
        this.isBatteryCamera = isBatteryCamera;
        this.batteryPercent = batteryPercent;
        this.batteryPluginType = batteryPluginType;
        this.dayNightType = dayNightType;
        this.batteryDurationForLive = batteryDurationForLive;
        this.isSupportAudioAlarmEnable = isSupportAudioAlarmEnable;
        this.isSupportAudioAlarmSchedule = isSupportAudioAlarmSchedule;
        this.isSupportPtAuto = isSupportPtAuto;
        this.isSupportManualAlarm = isSupportManualAlarm;
        this.isSupportCruise = isSupportCruise;
        this.clearStreamRes = clearStreamRes;
        this.supportMDTriggerAudio = supportMDTriggerAudio;
        this.supportCustomRingtone = supportCustomRingtone;
		this.isVideoLoss = isVideoLoss;
        this.isSupportFloodLight = isSupportFloodLight;
        this.isSupportDayNightThreshold = isSupportDayNightThreshold;
        this.isSupportZoomAndFocusSlider = isSupportZoomAndFocusSlider;
        this.isHaveReportCruiseInfo = isHaveReportCruiseInfo;
        this.isEncodeAudio = isEncodeAudio;
        this.numberOfUsingCruise = numberOfUsingCruise;
        this.isHaveCollectPlaybackFileCountInfo = isHaveCollectPlaybackFileCountInfo;
        this.isSupportAi = isSupportAi;
        this.isSupportAiPeople = isSupportAiPeople;
        this.isSupportAiVehicle = isSupportAiVehicle;
        this.isSupportAiFace = isSupportAiFace;
        this.isSupportAiAnimal = isSupportAiAnimal;
    }

    /**
     * Returns a shallow copy made by Object.clone, which copies each field's value or reference.
     * Because every field is a primitive, an immutable box or a String, setters on the copy never
     * alter the original, and the reverse holds too. The return type is Object, so callers cast
     * the result to DBChannelInfo.
     */
    @Override
    public Object clone() {
        // Starts as null and stays null only if super.clone throws.
        Object obj = null;
        try {
            // Succeeds because the class implements Cloneable; without that interface Object.clone
            // throws CloneNotSupportedException.
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            // The exception is only printed, not rethrown, so in that case the method returns null
            // instead of failing.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null for an object built with the no-argument constructor until setId is called.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns 0 when no device id was ever set.
     */
    public long getDeviceID() {
        return deviceID;
    }

    /**
     * Accepts any long, including 0 and negative values; nothing here checks it against stored
     * devices.
     */
    public void setDeviceID(long deviceID) {
        this.deviceID = deviceID;
    }

    public Integer getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(Integer channelIndex) {
        this.channelIndex = channelIndex;
    }

    public String getOsdName() {
        return osdName;
    }

    public void setOsdName(String osdName) {
        this.osdName = osdName;
    }

    /**
     * Returns the stored Integer as is, possibly null; assign it to an int only after a null
     * check.
     */
    public Integer getIsSel() {
        return isSel;
    }

    public void setIsSel(Integer isSel) {
        this.isSel = isSel;
    }

    public Integer getIsAlarmSel() {
        return isAlarmSel;
    }

    public void setIsAlarmSel(Integer isAlarmSel) {
        this.isAlarmSel = isAlarmSel;
    }

    public Integer getStreamSel() {
        return streamSel;
    }

    public void setStreamSel(Integer streamSel) {
        this.streamSel = streamSel;
    }

    /**
     * Like every Boolean getter in this class, returns the raw field, so null comes back when the
     * flag was never set.
     */
    public Boolean getIsSupportPtzPreset() {
        return isSupportPtzPreset;
    }

    public void setIsSupportPtzPreset(Boolean isSupportPtzPreset) {
        this.isSupportPtzPreset = isSupportPtzPreset;
    }

    public Boolean getIsSupportPt() {
        return isSupportPt;
    }

    public void setIsSupportPt(Boolean isSupportPt) {
        this.isSupportPt = isSupportPt;
    }

    public Boolean getIsSupportZoomAndFocus() {
        return isSupportZoomAndFocus;
    }

    public void setIsSupportZoomAndFocus(Boolean isSupportZoomAndFocus) {
        this.isSupportZoomAndFocus = isSupportZoomAndFocus;
    }

    public Boolean getIsSupportLEDCtr() {
        return isSupportLEDCtr;
    }

    public void setIsSupportLEDCtr(Boolean isSupportLEDCtr) {
        this.isSupportLEDCtr = isSupportLEDCtr;
    }

    public Boolean getIsSupportCropSnap() {
        return isSupportCropSnap;
    }

    public void setIsSupportCropSnap(Boolean isSupportCropSnap) {
        this.isSupportCropSnap = isSupportCropSnap;
    }

    public Boolean getIsSupportCameraMode() {
        return isSupportCameraMode;
    }

    public void setIsSupportCameraMode(Boolean isSupportCameraMode) {
        this.isSupportCameraMode = isSupportCameraMode;
    }

    public Boolean getIsSupportAudio() {
        return isSupportAudio;
    }

    public void setIsSupportAudio(Boolean isSupportAudio) {
        this.isSupportAudio = isSupportAudio;
    }

    public Boolean getIsSupportExtenStream() {
        return isSupportExtenStream;
    }

    public void setIsSupportExtenStream(Boolean isSupportExtenStream) {
        this.isSupportExtenStream = isSupportExtenStream;
    }

    public Boolean getIsSupportExtenStreamCfg() {
        return isSupportExtenStreamCfg;
    }

    public void setIsSupportExtenStreamCfg(Boolean isSupportExtenStreamCfg) {
        this.isSupportExtenStreamCfg = isSupportExtenStreamCfg;
    }

    public Boolean getIsSupportClip() {
        return isSupportClip;
    }

    public void setIsSupportClip(Boolean isSupportClip) {
        this.isSupportClip = isSupportClip;
    }

    public Integer getPlaybackStreamSel() {
        return playbackStreamSel;
    }

    public void setPlaybackStreamSel(Integer playbackStreamSel) {
        this.playbackStreamSel = playbackStreamSel;
    }

    public Boolean getIsUserDeselected() {
        return isUserDeselected;
    }

    public void setIsUserDeselected(Boolean isUserDeselected) {
        this.isUserDeselected = isUserDeselected;
    }

    public Boolean getIsSupportIndicatorLight() {
        return isSupportIndicatorLight;
    }

    public void setIsSupportIndicatorLight(Boolean isSupportIndicatorLight) {
        this.isSupportIndicatorLight = isSupportIndicatorLight;
    }

    public Boolean getIsSupportTalk() {
        return isSupportTalk;
    }

    public void setIsSupportTalk(Boolean isSupportTalk) {
        this.isSupportTalk = isSupportTalk;
    }

    public Boolean getIsOnlineChannelOfBase() {
        return isOnlineChannelOfBase;
    }

    public void setIsOnlineChannelOfBase(Boolean isOnlineChannelOfBase) {
        this.isOnlineChannelOfBase = isOnlineChannelOfBase;
    }

    public String getBaseOnlineChannelUID() {
        return baseOnlineChannelUID;
    }

    public void setBaseOnlineChannelUID(String baseOnlineChannelUID) {
        this.baseOnlineChannelUID = baseOnlineChannelUID;
    }

    public String getBaseOnlineChannelName() {
        return baseOnlineChannelName;
    }

    public void setBaseOnlineChannelName(String baseOnlineChannelName) {
        this.baseOnlineChannelName = baseOnlineChannelName;
    }

    /**
     * Returns null when no value was stored; no conversion or unit is applied.
     */
    public Long getExcessPIREventLastReadTime() {
        return excessPIREventLastReadTime;
    }

    public void setExcessPIREventLastReadTime(Long excessPIREventLastReadTime) {
        this.excessPIREventLastReadTime = excessPIREventLastReadTime;
    }

    public Boolean getIsBaseChannelPIROpen() {
        return isBaseChannelPIROpen;
    }

    public void setIsBaseChannelPIROpen(Boolean isBaseChannelPIROpen) {
        this.isBaseChannelPIROpen = isBaseChannelPIROpen;
    }

    public Boolean getIsSupportMotion() {
        return isSupportMotion;
    }

    public void setIsSupportMotion(Boolean isSupportMotion) {
        this.isSupportMotion = isSupportMotion;
    }

    public Boolean getIsCharge() {
        return isCharge;
    }

    public void setIsCharge(Boolean isCharge) {
        this.isCharge = isCharge;
    }

    /**
     * Named without Is because its field has no is prefix; getSupportMDTriggerAudio and
     * getSupportCustomRingtone follow the same pattern, so look for both spellings when searching
     * for a flag's accessor.
     */
    public Boolean getSupportDayNightType() {
        return supportDayNightType;
    }

    public void setSupportDayNightType(Boolean supportDayNightType) {
        this.supportDayNightType = supportDayNightType;
    }

    public Integer getSongUidType() {
        return songUidType;
    }

    public void setSongUidType(Integer songUidType) {
        this.songUidType = songUidType;
    }

    public Integer getChannelRfVersion() {
        return channelRfVersion;
    }
    public void setChannelRfVersion(Integer channelRfVersion) {
        this.channelRfVersion = channelRfVersion;
    }

    public Integer getChannelRfNum() {
        return channelRfNum;
    }

    public void setChannelRfNum(Integer channelRfNum) {
        this.channelRfNum = channelRfNum;
    }

    public Boolean getIsBatteryCamera() {
        return isBatteryCamera;
    }

    public void setIsBatteryCamera(Boolean isBatteryCamera) {
        this.isBatteryCamera = isBatteryCamera;
    }

    public Integer getBatteryPercent() {
        return batteryPercent;
    }

    public void setBatteryPercent(Integer batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public Integer getBatteryPluginType() {
        return batteryPluginType;
    }

    public void setBatteryPluginType(Integer batteryPluginType) {
        this.batteryPluginType = batteryPluginType;
    }

    public Integer getDayNightType() {
        return dayNightType;
    }

    public void setDayNightType(Integer dayNightType) {
        this.dayNightType = dayNightType;
    }

    public Integer getBatteryDurationForLive() {
        return batteryDurationForLive;
    }

    public void setBatteryDurationForLive(Integer batteryDurationForLive) {
        this.batteryDurationForLive = batteryDurationForLive;
    }

    public Boolean getIsSupportAudioAlarmEnable() {
        return isSupportAudioAlarmEnable;
    }

    public void setIsSupportAudioAlarmEnable(Boolean isSupportAudioAlarmEnable) {
        this.isSupportAudioAlarmEnable = isSupportAudioAlarmEnable;
    }

    public Boolean getIsSupportAudioAlarmSchedule() {
        return isSupportAudioAlarmSchedule;
    }

    public void setIsSupportAudioAlarmSchedule(Boolean isSupportAudioAlarmSchedule) {
        this.isSupportAudioAlarmSchedule = isSupportAudioAlarmSchedule;
    }

    public Boolean getIsSupportPtAuto() {
        return isSupportPtAuto;
    }

    public void setIsSupportPtAuto(Boolean isSupportPtAuto) {
        this.isSupportPtAuto = isSupportPtAuto;
    }

    public Boolean getIsSupportManualAlarm() {
        return isSupportManualAlarm;
    }

    public void setIsSupportManualAlarm(Boolean isSupportManualAlarm) {
        this.isSupportManualAlarm = isSupportManualAlarm;
    }

    public Boolean getIsSupportCruise() {
        return isSupportCruise;
    }

    /**
     * The parameter name differs from the field name, which is why the assignment can drop this.
     * If the parameter were renamed to isSupportCruise, the unqualified assignment would set the
     * parameter to itself and leave the field unchanged.
     */
    public void setIsSupportCruise(Boolean supportCruise) {
        isSupportCruise = supportCruise;
    }

    public String getClearStreamRes() {
        return clearStreamRes;
    }

    public void setClearStreamRes(String clearStreamRes) {
        this.clearStreamRes = clearStreamRes;
    }

    public Boolean getSupportMDTriggerAudio() {
        return supportMDTriggerAudio;
    }

    public void setSupportMDTriggerAudio(Boolean supportMDTriggerAudio) {
        this.supportMDTriggerAudio = supportMDTriggerAudio;
    }

    public Boolean getSupportCustomRingtone() {
        return supportCustomRingtone;
    }

    public void setSupportCustomRingtone(Boolean supportCustomRingtone) {
        this.supportCustomRingtone = supportCustomRingtone;
    }

    public Boolean getIsVideoLoss() {
        return isVideoLoss;
    }

    /**
     * Same pattern as setIsSupportCruise: the field is reached without this. only because the
     * parameter is named videoLoss.
     */
    public void setIsVideoLoss(Boolean videoLoss) {
        isVideoLoss = videoLoss;
    }

    public Boolean getIsSupportFloodLight() {
        return isSupportFloodLight;
    }

    public void setIsSupportFloodLight(Boolean supportFloodLight) {
        isSupportFloodLight = supportFloodLight;
    }

    public Boolean getIsSupportDayNightThreshold() {
        return isSupportDayNightThreshold;
    }

    public void setIsSupportDayNightThreshold(Boolean supportDayNightThreshold) {
        isSupportDayNightThreshold = supportDayNightThreshold;
    }

    public Boolean getIsSupportZoomAndFocusSlider() {
        return isSupportZoomAndFocusSlider;
    }

    public void setIsSupportZoomAndFocusSlider(Boolean supportZoomAndFocusSlider) {
        isSupportZoomAndFocusSlider = supportZoomAndFocusSlider;
    }

    public Boolean getIsHaveReportCruiseInfo() {
        return isHaveReportCruiseInfo;
    }

    public void setIsHaveReportCruiseInfo(Boolean haveReportCruiseInfo) {
        isHaveReportCruiseInfo = haveReportCruiseInfo;
    }

    public Boolean getIsEncodeAudio() {
        return isEncodeAudio;
    }

    public void setIsEncodeAudio(Boolean encodeAudio) {
        isEncodeAudio = encodeAudio;
    }

    /**
     * Returns the stored count unchanged; nothing here keeps it in step with isSupportCruise or
     * any other field.
     */
    public Integer getNumberOfUsingCruise() {
        return numberOfUsingCruise;
    }

    public void setNumberOfUsingCruise(Integer numberOfUsingCruise) {
        this.numberOfUsingCruise = numberOfUsingCruise;
    }

    public Boolean getIsHaveCollectPlaybackFileCountInfo() {
        return isHaveCollectPlaybackFileCountInfo;
    }

    public void setIsHaveCollectPlaybackFileCountInfo(Boolean haveCollectPlaybackFileCountInfo) {
        isHaveCollectPlaybackFileCountInfo = haveCollectPlaybackFileCountInfo;
    }

    public Boolean getIsSupportAi() {
        return isSupportAi;
    }

    /**
     * Stores only the general flag; the four isSupportAi flags that follow are set separately, and
     * nothing here makes them agree with it.
     */
    public void setIsSupportAi(Boolean supportAi) {
        isSupportAi = supportAi;
    }

    public Boolean getIsSupportAiPeople() {
        return isSupportAiPeople;
    }

    public void setIsSupportAiPeople(Boolean supportAiPeople) {
        isSupportAiPeople = supportAiPeople;
    }

    public Boolean getIsSupportAiVehicle() {
        return isSupportAiVehicle;
    }

    public void setIsSupportAiVehicle(Boolean supportAiVehicle) {
        isSupportAiVehicle = supportAiVehicle;
    }

    public Boolean getIsSupportAiFace() {
        return isSupportAiFace;
    }

    public void setIsSupportAiFace(Boolean supportAiFace) {
        isSupportAiFace = supportAiFace;
    }

    public Boolean getIsSupportAiAnimal() {
        return isSupportAiAnimal;
    }

    /**
     * Last accessor; a new field needs its own getter and setter here as well as its place in the
     * field list and the full constructor.
     */
    public void setIsSupportAiAnimal(Boolean supportAiAnimal) {
        isSupportAiAnimal = supportAiAnimal;
    }
}

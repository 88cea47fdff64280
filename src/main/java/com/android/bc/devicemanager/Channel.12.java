package com.android.bc.devicemanager;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.BatteryInfo.BatteryInfo;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeProfile;
import com.android.bc.sdkdata.talk.TalkAbility;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Channel implements Parcelable, Cloneable, OnlineMonitored
{
    public class Shelter{
        public int x;
        public int y;
        public int width;
        public int height;
        Shelter(int x,int y,int width,int height) {
            this.x=x;
            this.y=y;
            this.width=width;
            this.height=height;
        }
    }
    //<editor-fold desc="Params">
    private DBChannelInfo mDBChannelInfo;
    private int mLastSteamType;
    private TalkAbility mTalkAbilityInfo;
    //</editor-fold>

    private DeviceOnlineInfo mOnlineInfo;

    private BatteryInfo mBatteryInfo;

    private boolean mIsLowPowerWithoutCharge;

    private PlaybackSearchInfo mPlaybackSearchInfo;
    private AlarmInScheduleSearchInfo mAlarmBuffer;

    private PlaybackSearchInfo mFileBuffer;

    // picture in picture tag
    private boolean mIsPreviewOnPictureInPicture;

    private FtpTaskInfo ftpTaskInfoBean;
    private TimeLapseInfoData mTimeLapseInfo;

    /**
     * catch the error of calculating record file size
     *
     * @param startTime Calendar the select time range start
     * @param endTime   Calendar the select time range end
     * @return float total size of time range
     */
    public float getFileSizeBySelectedTimeRange(Calendar startTime, Calendar endTime) {
        // Adds up each recorded file's size in proportion to how much of it overlaps the
        // selection. Example: a 10:00–10:10 file (600000 ms) of size 120, with 10:05–10:20
        // selected, overlaps 300000 ms, so percent is 0.5 and it adds 60. A null or empty file
        // list gives 0.
        float totalFileSize = 0;
        List<RemoteFileInfo> files = getRemoteFiles();
        if (files == null || files.size() == 0) {
            return totalFileSize;
        }
        for (RemoteFileInfo fileInfo : files) {
            // each file not in selected time range
            if (!(endTime.compareTo(fileInfo.getFileStartTime()) > 0 && startTime.compareTo(fileInfo.getFileEndTime()) < 0)) {
                totalFileSize += 0;
                continue;
            }
            // count the file size by the percent of selected time range duration in to the whole duration
            Calendar fileSelectedStartTime = startTime.compareTo(fileInfo.getFileStartTime()) >= 0 ? startTime : fileInfo.getFileStartTime();
            Calendar fileSelectedEndTime = endTime.compareTo(fileInfo.getFileEndTime()) >= 0 ? fileInfo.getFileEndTime() : endTime;

            // error record file, the record file's info has time overflow, we just ignore it
            if (!(fileSelectedEndTime.compareTo(fileSelectedStartTime) > 0) || !(fileInfo.getFileEndTime().compareTo(fileInfo.getFileStartTime()) > 0))
            {
                totalFileSize += 0;
                continue;
            }

            long fileSelectedTimeRange = fileSelectedEndTime.getTimeInMillis() - fileSelectedStartTime.getTimeInMillis();
            long fileWholeTimeRange = fileInfo.getFileEndTime().getTimeInMillis() - fileInfo.getFileStartTime().getTimeInMillis();

            // Dividing by 1.0f first makes this float division. Long division would truncate, so
            // 300000 / 600000 would give 0 instead of 0.5.
            float percent = fileSelectedTimeRange / 1.0f / fileWholeTimeRange;
            totalFileSize += fileInfo.getFileSize() * percent;
            Log.d("Channel", "(getFileSizeBySelectedTimeRange) --- " +
                    "fileSelectedTimeRange = " + fileSelectedTimeRange + ";  " +
                    "fileWholeTimeRange  = " + fileWholeTimeRange + ";  " +
                    "percent = " + percent + ";  " +
                    "fileInfo.getFileSize() = " + fileInfo.getFileSize() + "selected file size = " + fileInfo.getFileSize() * percent);
        }
        return totalFileSize;
    }

    //<editor-fold desc="Implements">
    public void onDeviceNotConnected() {
        // 如果正在查询录像文件，则停止
        if (getIsSearchingFiles()) {
            clearRemoteFiles();
            UIHandler.getInstance().postMessage(this, BC_CMD_E.E_BC_CMD_SEARCH_RECFILES.getValue(), 0);
        }

        setIsSomethingMovingInLive(false, false, false);
    }

    private void clearRemoteFiles() {
        // The alarm buffer is cleared only when a playback search info exists.
        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.getRemoteFiles().clear();
            mAlarmBuffer.clear();
        }
    }
    //</editor-fold desc="Implements">

    //<editor-fold desc="Anti Flicker">
    public static Integer getSpAntiFlickerData(Context context) {
        // -1 is the default when nothing is stored and is returned as null. Storing -1 through
        // storeSpAntiFlicker therefore also reads back as null.
        Integer antiFlickerDataFromSP = ((Integer) Utility.getShareFileData(context, "ANTI_FLICKER_SP_KEY", -1));
        if (-1 == antiFlickerDataFromSP) {
            antiFlickerDataFromSP = null;
        }
        return antiFlickerDataFromSP;
    }

    public static void storeSpAntiFlicker(Context context, int antiFlick) {
        Utility.setShareFileData(context, "ANTI_FLICKER_SP_KEY", antiFlick);
    }
    //</editor-fold desc="Anti Flicker">

    //<editor-fold desc="Base Control">
    //<editor-fold desc="Base Binding">
    public Boolean getIsBaseBindingChannel() {
        return mDBChannelInfo.getIsOnlineChannelOfBase();
    }

    public void setIsBaseBindingChannel(Boolean isOnlineChannelOfBase) {
        mDBChannelInfo.setIsOnlineChannelOfBase(isOnlineChannelOfBase);
    }

    public String getBaseBindingChannelUID() {
        return mDBChannelInfo.getBaseOnlineChannelUID();
    }

    public void setBaseBindingChannelUID(String baseOnlineChannelUID) {
        mDBChannelInfo.setBaseOnlineChannelUID(baseOnlineChannelUID);
    }

    public String getBaseBindingChannelName() {
        return mDBChannelInfo.getBaseOnlineChannelName();
    }

    public void setBaseBindingChannelName(String baseOnlineChannelName) {
        mDBChannelInfo.setBaseOnlineChannelName(baseOnlineChannelName);
    }
    //</editor-fold desc="Base Binding">
    //</editor-fold desc="Base Control">

    //<editor-fold desc="Online Info">
    public boolean getIsBaseChannel() {
        Device device = getDevice();
        return device != null && device.getIsBaseStationDevice();
    }

    public void setOnlineInfo(DeviceOnlineInfo info) {
        this.mOnlineInfo = info;
    }

    @Override
    public DeviceOnlineInfo getOnlineInfo() {
        return mOnlineInfo;
    }

    @Override
    public String getName() {
        return getChannelName();
    }

    @Override
    public void close() {
        // 首先把延时计数清零
        getOnlineInfo().delayCloseTimes = 0;
        Device device = getDevice();
        if (null != device) {
            device.closeDeviceAsync();
        }
    }
    //</editor-fold desc="Online Info">

    //<editor-fold desc="Song UI Type">
    public boolean querySongUidType(){
        // True means only that the native request returned 0. A null or empty base UID sends
        // nothing and returns false.
        boolean isSendSuc = false;
        String baseOnlineChannelUID = mDBChannelInfo.getBaseOnlineChannelUID();
        if ((baseOnlineChannelUID!= null)&&(!baseOnlineChannelUID.isEmpty())) {
            int ret = JniAPI.nativeGetSongDeviceInfo(baseOnlineChannelUID, this);
            if (ret == 0) {
                isSendSuc = true;
            } else {
                isSendSuc = false;
            }
        }
        else{
            isSendSuc = false;
            Log.e(this.getClass().getName(),"(querySongUidType) --- baseOnlineChannelUID");
        }
        return isSendSuc;
    }
    //<editor-fold desc="Standard UI Type">
    public void songDeviceInfoCallback(int isSupportQRCode, int isBatteryDevice, int songP2PType){
        Log.d(this.getClass().getName()," (songDeviceInfoCallback) --- songP2PType = " + songP2PType + "; isBatteryDevice = " +isBatteryDevice +"; channel = "+getBaseBindingChannelUID() +"; id = "+ this.getChannelId());

        // The stored type is always updated, but the device is written to the database only when
        // the value actually changed.
        int songP2pOld = mDBChannelInfo.getSongUidType();
        //更新Channel的数据库
        mDBChannelInfo.setSongUidType(songP2PType);
        if(songP2pOld != songP2PType){
            Device device = this.getDevice();
            if (null != device) {
                //将UI标准的改变同步到数据库中
                GlobalAppManager.getInstance().updateDeviceInDB(device);
            }
        }
    }
    /**
     * Resets live, record and talk state and every capability flag to defaults, with battery
     * percent at 100. Only the in-memory DB entity changes; nothing here writes it to the
     * database. A device is required, because the snapshot cache clear is posted to it.
     */
    public void clearChannelData() {
        setPlaybackStreamSel(0);
        setStreamType(0);
        setIsSomethingMovingInLive(false, false, false);
        setIsPreviewRecord(false);
        setIsPlaybackRecord(false);
        mTalkAbilityInfo = new TalkAbility();
        mIsLowPowerWithoutCharge = false;

        // The alarm buffer is reset only alongside an existing playback search info.
        if (mPlaybackSearchInfo != null) {
            mPlaybackSearchInfo.setStatus(PlaybackSearchInfo.SEARCH_STATUS.NO_FILE);
            mPlaybackSearchInfo.setStreamType(2);
            mAlarmBuffer.clear();
        }

        mDBChannelInfo.setSongUidType(BC_SONG_P2P_TYPE_E.UNKNOWN.getValue());
        mDBChannelInfo.setChannelRfNum(0);
        mDBChannelInfo.setChannelRfVersion(0);
        mDBChannelInfo.setIsSupportCropSnap(false);
        mDBChannelInfo.setIsSupportPtzPreset(false);
        mDBChannelInfo.setIsSupportPt(false);
        mDBChannelInfo.setIsSupportLEDCtr(false);
        mDBChannelInfo.setIsSupportZoomAndFocus(false);
        mDBChannelInfo.setIsSupportExtenStream(false);
        mDBChannelInfo.setIsSupportExtenStreamCfg(false);
        mDBChannelInfo.setIsSupportCameraMode(false);
        mDBChannelInfo.setIsSupportAudio(false);
        mDBChannelInfo.setIsSupportClip(false);
        mDBChannelInfo.setIsSupportIndicatorLight(false);
        mDBChannelInfo.setIsSupportTalk(false);
        mDBChannelInfo.setIsSupportMotion(false);
        mDBChannelInfo.setIsCharge(false);
        mDBChannelInfo.setExcessPIREventLastReadTime(0L);
        mDBChannelInfo.setIsBaseChannelPIROpen(false);
        mDBChannelInfo.setIsBatteryCamera(false);
        mDBChannelInfo.setBatteryPercent(100);
        mDBChannelInfo.setBatteryPluginType(0);
        getDevice().post(new Runnable() {
            @Override
            public void run() {
                clearImageLoaderSnapCache(getChannelLiveSnapPath());
            }
        });
    }

    /**
     * With no device the result is UNKNOWN. Battery IPC devices report the type from the device;
     * all others use the value stored on the channel.
     */
    public BC_SONG_P2P_TYPE_E getSongUidType(){
        Device device = this.getDevice();
        if(device == null){
            return BC_SONG_P2P_TYPE_E.UNKNOWN;
        }else if(device.isBatteryDevice() && device.getIsIPCDevice()){
            return device.getSongP2PType();
        }else{
            int songTypeValue = mDBChannelInfo.getSongUidType();
            return BC_SONG_P2P_TYPE_E.getEnumByValue(songTypeValue);
        }
    }

    //</editor-fold desc="Standard UI Type">
    //</editor-fold desc="Song UI Type">

    //<editor-fold desc="Battery Charge Info">
    public BatteryInfo getBatteryInfo() {
        return mBatteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.mBatteryInfo = batteryInfo;
    }

    /**
     * Returns -1 when there is no device, otherwise the native call's result.
     */
    public int getBatteryInfoCfgJni(){
        Device device = getDevice();
        if (null == device) {
            Log.e("Channel", "(getBatteryInfoCfgJni) --- device is null");
            return -1;
        }
        return JniAPI.nativeRemoteGetBatteryInfo(device.getDeviceHandle(), getChannelId());
    }

    public boolean getIsChargeableCamera(){
        if(null == mDBChannelInfo){
            Log.e(this.getClass().getName(),"(getIsChargeableCamera) --- mDBChannelInfo is null");
            return false;
        }
        return mDBChannelInfo.getIsCharge();
    }

    public void batteryChargeInfoCallback(int cmd, int bcRspCode,
                                          int iVoltage, int iCurrent, int iTemperature, int iBatteryPercent,
                                          int iLowPowerFlag, int eChargeStatus, int eAdapterStatus,
                                          int eBatteryType, int iExceptionCode){
        // Read the old values before the update overwrites them, so the comparison below sees the
        // previous state.
        int oldPercent = this.getBatteryPercent();
        int oldPluginType = this.getBatteryPluginType();
        updateBatteryChargeSDKInfo(iVoltage,iCurrent,iTemperature,iBatteryPercent,iLowPowerFlag,eChargeStatus,eAdapterStatus,eBatteryType,iExceptionCode);

        // The database is written only when percent or adapter status changes. An out-of-range
        // percent still counts as changed here, even though the update does not store it.
        if((oldPercent != iBatteryPercent)||(oldPluginType != eAdapterStatus))
        {
            GlobalAppManager.getInstance().updateDeviceInDB(this.getDevice());
        }
        //发送消息
        UIHandler.getInstance().postMessage(this, cmd, bcRspCode);
        UIHandler.getInstance().postStateChangeMessage(BC_CMD_E.BATTERY_INFO_CHANGE.getValue());
    }

    public void updateBatteryChargeSDKInfo(int iVoltage, int iCurrent, int iTemperature, int iBatteryPercent,
                                            int iLowPowerFlag, int eChargeStatus, int eAdapterStatus,
                                            int eBatteryType, int iExceptionCode){
        if (mBatteryInfo == null) {
            mBatteryInfo = new BatteryInfo();
        }

        // save it
        mBatteryInfo.iVoltage = iVoltage;
        mBatteryInfo.iCurrent = iCurrent;
        mBatteryInfo.iTemperature = iTemperature;
        mBatteryInfo.iBatteryPercent = iBatteryPercent;
        mBatteryInfo.iLowPowerFlag = iLowPowerFlag;
        mBatteryInfo.eChargeStatus = eChargeStatus;
        mBatteryInfo.eAdapterStatus = eAdapterStatus;
        mBatteryInfo.eBatteryType = eBatteryType;
        mBatteryInfo.iExceptionCode = iExceptionCode;

        // Any nonzero exception code marks the battery as abnormal. Zero clears it.
        updateIsBatteryAbnormal(iExceptionCode != 0);

        Log.d(this.getClass().getName()," (updateBatteryChargeSDKInfo) --- iBatteryPercent = " + iBatteryPercent
                + ", getRequestBatteryUid = " + this.getRequestBatteryUid()
                + ",eAdapterStatus = "+eAdapterStatus
        );

        //设置电池电量和是否插电
        if(iBatteryPercent>=0 && iBatteryPercent<=100) {//防止百分比错乱
            setBatteryPercent(iBatteryPercent);
        }
        setBatteryPluginType(eAdapterStatus);

        // is charging
        boolean isCharging = (eBatteryType == 1)
                && (eChargeStatus == 1
                        || eChargeStatus == 2);
        setIsCharging(isCharging);

        // is low power
        boolean isLowPower = (iLowPowerFlag != 0);
        // True only when the low-power flag is set and the battery is not charging.
        boolean isLowPowerWithoutCharge = isLowPower && !isCharging;
        setLowPower(isLowPower);
        updateLowPowerWithoutCharge(isLowPowerWithoutCharge);
    }
    //</editor-fold desc="Battery Charge Info">

    //<editor-fold desc="Copy Information">
    /**
     * 拷贝对象能力信息
     * @param channel 待拷贝对象
     */
    public void copyAbilityInfo(Channel channel){
        if(channel == null){
            Log.e(this.getClass().getName(),"(copyAbilityInfo) --- channel is null");
            return;
        }
        // 拷贝mDBChannelInfo(数据库ORM对象)
        this.setDBChannelInfo((DBChannelInfo)channel.getDBChannelInfo().clone());

        //mTalkAbilityInfo(通道Talk能力)
        if(channel.getTalkAbilityInfo()!=null){
            this.setTalkAbilityInfo((TalkAbility)channel.getTalkAbilityInfo().clone());
        }

        // EncodeProfile 列表的各个能力
        ArrayList<EncodeProfile> encodeProfileArray = new ArrayList<>();
        for(int i=0;i< channel.getEncodeProfiles().size();i++){
            EncodeProfile source = channel.getEncodeProfiles().get(i);
            EncodeProfile destination = (EncodeProfile)source.clone();
            encodeProfileArray.add(destination);
        }
        this.setEncodeProfiles(encodeProfileArray);

        // 配置类ChannelRemoteManager
        if(channel.getChannelRemoteManager()!=null){
            this.setChannelRemoteManager((ChannelRemoteManager)channel.getChannelRemoteManager().clone());
        }
    }
    //</editor-fold desc="Copy Information">

    private void setFtpTaskInfoBean(FtpTaskInfo bean) {
        this.ftpTaskInfoBean = bean;
    }

    public FtpTaskInfo getFtpTaskInfoBean() {
        return ftpTaskInfoBean;
    }

    public void cachePlaybackFiles() {
        if(mFileBuffer != null) {
            mFileBuffer.cache(getDevice(), this);
        }
    }
    public void setPlaybackFiles(PlaybackSearchInfo cache) {
        mPlaybackSearchInfo = cache;
    }

    /**
     * True only when motion is supported, the device has no email task, ability info exists, and
     * the derived alarm type is 1 or 2.
     */
    public boolean getIsShowMdPushToggle() {
        boolean isShowFunction = false;
        Device selDevice = getDevice();
        if (null == selDevice) {
            Log.e("Channel", "(refreshDataAndItems) --- is null");
            return isShowFunction;
        }

        if (getIsSupportMotion()) {
            if (selDevice.isSupportEmailTask()) {
                isShowFunction = false;
            } else {
                if (selDevice.getDeviceAbilityInfo() != null) {
                    int pushAlarm = selDevice.getDeviceAbilityInfo().getPushAlarm();
                    int type = Utility.getDeviceAlarmType(pushAlarm, selDevice.getIsSupportRf(), selDevice.getIsSupportPush());
                    if (type == 0) {
                        isShowFunction = false;
                    } else if (1 == type || 2 == type) {
                        isShowFunction = true;
                    } else {
                        isShowFunction = false;
                    }

                } else {
                    isShowFunction = false;
                }
            }
        }
        return isShowFunction;
    }

    /**
     * Moves the buffer into use and empties it, so a later cachePlaybackFiles does nothing until a
     * new buffer is set.
     */
    public void consumePlaybackBuffer() {
        mPlaybackSearchInfo = mFileBuffer;
        mFileBuffer = null;
    }

    /**
     * Unlike consumePlaybackBuffer, this keeps mFileBuffer, so both fields refer to the same
     * object afterwards.
     */
    public void usePartialPlaybackFile() {
        mPlaybackSearchInfo = mFileBuffer;
    }

    /**
     * get alarm Search Finished flag
     *
     * @return true when the alarm search succeeded or found no file
     */
    public boolean isAlarmSearchFinished() {
        // A search that ended with no file also counts as finished. The alarm buffer must be set.
        return mAlarmBuffer.getStatus() == AlarmInScheduleSearchInfo.SEARCH_STATUS.SUCCEED
                || mAlarmBuffer.getStatus() == AlarmInScheduleSearchInfo.SEARCH_STATUS.NO_FILE;
    }

    public boolean isPreviewOnPictureInPicture() {
        return mIsPreviewOnPictureInPicture;
    }

    /**
     * Pushes the flag to the device and to the application-wide window state as well. Needs a
     * device.
     */
    public void setIsPreviewOnPictureInPicture(boolean mIsPreviewOnPictureInPicture) {
        this.mIsPreviewOnPictureInPicture = mIsPreviewOnPictureInPicture;
        getDevice().setIsPreviewOnPictureInPicture(mIsPreviewOnPictureInPicture);
        GlobalApplication.getInstance().setIsHasPipWindow(mIsPreviewOnPictureInPicture);
    }

    public void setLastSteamType(int type) {
        this.mLastSteamType = type;
    }

    public int getLastSteamType() {
        return this.mLastSteamType;
    }

    public Long getId() {
        return mDBChannelInfo.getId();
    }

    /**
     * Returns null, not an empty list, when the device has no day info for this channel. Entry i
     * of the type list is day i + 1 of the start date's month, and only entries greater than 0 are
     * listed. Example: a positive entry at index 4 yields day 5.
     */
    public List<CalendarDay> getRecordFileDayList() {
        List<CalendarDay> tmpDayList = new ArrayList<CalendarDay>();
        HashMap<Integer, ChannelRecordFileDayInfo> channelRecordFile = this.getDevice().getRecordFileDayInfo();
        ChannelRecordFileDayInfo channelRecordFileDayInfo = channelRecordFile.get(this.getChannelId());
        if (null == channelRecordFileDayInfo) {
            tmpDayList = null;
        } else {
            ArrayList<Integer> recordTypeList = channelRecordFileDayInfo.getRecordFileTypes();
            Calendar startDate = channelRecordFileDayInfo.getStartTime();
            for (int i = 0; i < recordTypeList.size(); i++) {
                if (recordTypeList.get(i) > 0) {
                    // Clone so setting the day does not alter the stored start time.
                    Calendar curDate = (Calendar) startDate.clone();
                    curDate.set(Calendar.DAY_OF_MONTH, i + 1);
                    CalendarDay day = CalendarDay.from(curDate);
                    tmpDayList.add(day);
                }
            }
        }
        return tmpDayList;
    }

    public boolean isSupportZoomAndFocusSliderDb(){
        if(mDBChannelInfo == null){
            Log.e(this.getClass().getName(),"(isSupportZoomAndFocusSliderDb) --- mDBChannelInfo is null");
            return false;
        }
        return mDBChannelInfo.getIsSupportZoomAndFocusSlider();
    }

    /**
     * Every setter in this group writes the device to the database immediately.
     */
    public void setIsHaveReportCruiseDataDB(boolean b){
        mDBChannelInfo.setIsHaveReportCruiseInfo(b);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsHaveReportCruiseDataDB(){
        return mDBChannelInfo.getIsHaveReportCruiseInfo();
    }

    public void setNumberOfUsingCruiseDB(int numberOfUsingCruise){
        mDBChannelInfo.setNumberOfUsingCruise(numberOfUsingCruise);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsHaveCollectedPlaybackFileCountInfo(){
        return mDBChannelInfo.getIsHaveCollectPlaybackFileCountInfo();
    }

    public void setIsHaveCollectedPlaybackFileCountInfo(boolean b){
        mDBChannelInfo.setIsHaveCollectPlaybackFileCountInfo(b);
        GlobalAppManager.getInstance().updateDeviceInDB(getDevice());
    }

    public boolean getIsSupportAi() {
        return mDBChannelInfo.getIsSupportAi();
    }

    /**
     * Asks the native layer on every call; nothing is cached here.
     */
    public boolean isSupportTimeLapse() {
        return JniAPI.nativeGetSupportTimeLapse(getDevice().getDeviceHandle(), getChannelId());
    }

    public boolean getIsSupportAiPeople() {
        return mDBChannelInfo.getIsSupportAiPeople();
    }

    public boolean getIsSupportAiVehicle() {
        return mDBChannelInfo.getIsSupportAiVehicle();
    }

    public boolean getIsSupportAiFace() {
        return mDBChannelInfo.getIsSupportAiFace();
    }

    public boolean getIsSupportAiAnimal() {
        return mDBChannelInfo.getIsSupportAiAnimal();
    }

    public int getNumberOfUsingCruiseDB() {
        return mDBChannelInfo.getNumberOfUsingCruise();
    }

    public TimeLapseInfoData getTimeLapseInfo() {
        return this.mTimeLapseInfo;
    }

    /**
     * Requires time-lapse info to have been set through setTimeLapseInfo.
     */
    public ArrayList<TimeLapseTaskData> getTimeLapseTaskData() {
        return mTimeLapseInfo.getTimeLapseTaskDataList();
    }

    public void setTimeLapseTaskData(ArrayList<TimeLapseTaskData> mTimeLapseTaskData) {
        mTimeLapseInfo.setTimeLapseTaskDataList(mTimeLapseTaskData);
    }

    public TimeLapseInfoData getTimeLapseData() {
        return this.mTimeLapseInfo;
    }

    public void setTimeLapseInfo(TimeLapseInfoData info) {
        this.mTimeLapseInfo = info;
    }
}

package com.android.bc.devicemanager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.remoteConfig.FTPConifgBean;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.device.DeviceAbilityInfo;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.MultiUpdateInfo;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.SoloUpdateStatusInfo;
import com.android.bc.sdkdata.remoteConfig.cloud.CloudAccountInfo;
import com.android.bc.util.Utility;
import com.bc.greendao.DBDeviceInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

// This file is one part of the Device class. It holds the cloning logic, the
// observer and command helpers, channel list and lookup methods, and a set of
// remote configuration getters and setters. The members it relies on from
// other parts of the class are listed below:
//   private DBDeviceInfo mDBDeviceInfo
//   public BC_DEVICE_STATE_E getDeviceState()
//   public Boolean getIsIPCDevice()
//   private Boolean getIsHasAdminPermissionFromSDK()
//   public FTPConifgBean getFtpConfigBean()
//   public int getDeviceHandle()
//   public void setDBDeviceInfo(DBDeviceInfo deviceInfo)
//   public int getDeviceId()
//   public String getPassword()
//   public String getUserName()
//   public void setDeviceType(String deviceType)
//   public boolean post(Runnable runnable)
//   public void setDeviceRemoteManager(DeviceRemoteManager deviceRemoteManager)
//   public void setDeviceAbilityInfo(DeviceAbilityInfo deviceAbilityInfo)
//   public void setCurPlaybackOpenTime(Calendar curPlaybackOpenCalendar)
//   public void setRecordFileDayInfo(HashMap<Integer, ChannelRecordFileDayInfo> recordFileDayInfo)
//   public boolean isBatteryDevice()
//   public boolean isSupportQRCode()
//   public void setUserList(ArrayList<BCUser> userList)
//   public RFDetector getRFDetector()
//   public void setRFDetector(RFDetector rFDetector)
//   public SoloUpdateStatusInfo getSoloUpdateStatusInfo()
//   public void setSoloUpdateStatusInfo(SoloUpdateStatusInfo soloUpdateStatusInfo)
//   public MultiUpdateInfo getMultiUpdateInfo()
//   public ArrayList<HDDInfo> getHDDList()
//   public void setHDDInfoList(ArrayList<HDDInfo> hdds)
//   public ArrayList<Channel> getBaseBindChannelList(boolean isSorted)
//   public boolean getIsBaseStationDevice()
//   private long getCreateAt()
//   private void setCreateAt(long when)
//   public NasConfig getIpcUploadBaseStreamInfo()
public class Device implements Parcelable, Cloneable, OnlineMonitored {
    /**
     * A device falls back to this type when its login info changes.
     */
    public static final String DEFAULT_DEVICE_TYPE = BC_DEVICE_TYPE_E.BC_DEVICE_TYPE_IPC.getName();

    @Override
    public Object clone() {
        Device deviceClone = null;
        try {
            // super.clone() copies every field by reference. Each step below replaces one shared
            // field with its own copy.
            deviceClone = (Device) super.clone();
            if (null == deviceClone) {
                Log.e("Device", "(clone) --- deviceClone is null");
                return null;
            }

            // Returning here leaves mDBDeviceInfo and every later field shared with this device.
            if (null == deviceClone.mDBDeviceInfo) {
                Log.e("Device", "(clone) --- mDBDeviceInfo is null");
                return deviceClone;
            }
            deviceClone.setDBDeviceInfo((DBDeviceInfo) mDBDeviceInfo.clone());

            if(getRFDetector() != null) {
                deviceClone.setRFDetector((RFDetector) getRFDetector().clone());
            }

            if(getSoloUpdateStatusInfo() != null) {
                deviceClone.setSoloUpdateStatusInfo((SoloUpdateStatusInfo) getSoloUpdateStatusInfo().clone());
            }

            if(getMultiUpdateInfo() != null) {
                deviceClone.mMultiUpdateInfo = (MultiUpdateInfo) getMultiUpdateInfo().clone();
            }

            if(mDeviceRemoteManager != null) {
                deviceClone.setDeviceRemoteManager((DeviceRemoteManager) mDeviceRemoteManager.clone());
            }

            // Returning here leaves the channel list, playback time, record file info, mobile
            // network info, HDD list and user list shared with this device.
            if (null == mDeviceAbilityInfo) {
                Log.e("Device", "(clone) --- mDeviceAbilityInfo is null");
                return deviceClone;
            }
            deviceClone.setDeviceAbilityInfo((DeviceAbilityInfo) mDeviceAbilityInfo.clone());

            // Clone channels
            ArrayList<Channel> tmpChannelList = new ArrayList<Channel>();
            mListChannelsLock.readLock().lock();
            for (int i = 0; i < mChannels.size(); ++i) {
                Channel channel = (Channel) mChannels.get(i).clone();
                tmpChannelList.add(channel);
            }
            mListChannelsLock.readLock().unlock();
            deviceClone.setChannelList(tmpChannelList);

            // Returning here leaves the record file info, mobile network info, HDD list and user
            // list shared with this device.
            if (null == mCurPlaybackOpenTime) {
                Log.e("Device", "(clone) --- mCurPlaybackOpenCalendar is null");
                return deviceClone;
            }
            deviceClone.setCurPlaybackOpenTime((Calendar) mCurPlaybackOpenTime.clone());

            if (null != mRecordFileDayInfo) {
                HashMap<Integer, ChannelRecordFileDayInfo> channelRecordFileDayInfoListClone = new HashMap<>();
                Iterator<Map.Entry<Integer, ChannelRecordFileDayInfo>> iterator = mRecordFileDayInfo.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ChannelRecordFileDayInfo> integerChannelRecordFileDayInfoEntry = iterator.next();
                    Integer key = integerChannelRecordFileDayInfoEntry.getKey();
                    ChannelRecordFileDayInfo val = integerChannelRecordFileDayInfoEntry.getValue();
                    ChannelRecordFileDayInfo cloneValue = (ChannelRecordFileDayInfo) val.clone();
                    channelRecordFileDayInfoListClone.put(key, cloneValue);
                }
                deviceClone.setRecordFileDayInfo(channelRecordFileDayInfoListClone);
            }

            if (mMobileNetworkInfo != null) {
                deviceClone.mMobileNetworkInfo = (MobileNetworkInfo)mMobileNetworkInfo.clone();
            }

            // The clone always gets a new HDD list, which is empty when this device has none.
            ArrayList<HDDInfo> cloneHdds = new ArrayList<>();
            ArrayList<HDDInfo> hdds = getHDDList();
            if (hdds != null) {
                for (int i = 0; i < hdds.size(); ++i) {
                    HDDInfo deviceHDD = (HDDInfo) hdds.get(i).clone();
                    cloneHdds.add(deviceHDD);
                }
            }

            deviceClone.setHDDInfoList(cloneHdds);

            if (mUserList != null) {
                ArrayList<BCUser> users = new ArrayList<>();
                for (int i = 0; i < mUserList.size(); i++) {
                    users.add((BCUser) mUserList.get(i).clone());
                }
                deviceClone.setUserList(users);
            }

        } catch (Exception e) {
            // On any failure the caller gets whatever was built so far: null if super.clone()
            // failed, otherwise a partly copied clone.
            e.printStackTrace();
        }
        return deviceClone;
    }

    private Handler mUiHandle = new Handler(Looper.getMainLooper());
    private DeviceObservable mObservable = new DeviceObservable(this);
    private DeviceAbilityInfo mDeviceAbilityInfo = new DeviceAbilityInfo();
    private ArrayList<Channel> mChannels = new ArrayList<Channel>();
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();

    private Calendar mCurPlaybackOpenTime = Calendar.getInstance();
    private int mDeviceHandle = -1;

    private HashMap<Integer, ChannelRecordFileDayInfo> mRecordFileDayInfo = new HashMap<>();

    private int[] mIndexArray;
    private HandlerThread mDeviceHandlerThread;
    private Handler mDeviceHandler;
    private DeviceRemoteManager mDeviceRemoteManager;

    private CloudAccountInfo mCloudAccountInfo;

    public MobileNetworkInfo mMobileNetworkInfo;

    private ArrayList<BCUser> mUserList;
    private FTPConifgBean ftpConfig;
    private MultiUpdateInfo mMultiUpdateInfo;
    private String mSupportBaseUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Only the device id goes into the parcel; no other device state is written.
        dest.writeInt(getDeviceId());
    }

    public void addObserver(DeviceObserver observer){
        mObservable.addObserver(observer);
    }

    public void deleteObserver(DeviceObserver observer){
        mObservable.deleteObserver(observer);
    }

    public void deleteObservers() {
        mObservable.deleteObservers();
    }

    /**
     * The thread is quit and the handler dropped, but mDeviceHandlerThread keeps its reference, so
     * a second call quits it again.
     */
    public void quitDeviceThread() {
        if(mDeviceHandlerThread != null) {
            mDeviceHandlerThread.quit();
            mDeviceHandler = null;
        }
    }

    /**
     * This is true only when all of these hold: the device is an IPC or base station device, the
     * product forces a change of unsafe passwords, the user name is admin in any letter case, and
     * the password matches the default ignoring case.
     */
    public Boolean getIsUnsafePassword() {
        Boolean isUnSample = false;
        if (getIsIPCDevice() || getIsBaseStationDevice()) {
            if (ProductRelatedInfo.IS_FORCE_CHANGE_UNSAFE_PASSWORD) {
                if("admin".equalsIgnoreCase(getUserName())) {
                    isUnSample = getDefaultPassword().equalsIgnoreCase(getPassword());
                }
            }
        }
        return isUnSample;
    }


    public String getDefaultPassword() {
        if (isBatteryDevice()) {
            return "";
        } else {
            return "";
        }
    }

    public static String getDefaultDeviceName() {
        String string = Utility.getResString(R.string.common_default_device_name);
        return string;
    }

    public void resetDeviceOnLoginInfoChanged() {
        // Dropping to zero channels also writes a count of 0 into mDBDeviceInfo before the record
        // is saved.
        setChannelCount(0);
        setDeviceType(Device.DEFAULT_DEVICE_TYPE);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void releaseDeviceRemoteExtensionInfoJni() {
        JniAPI.nativeReleaseRemoteExtensionInfo(getDeviceHandle());
    }

    public void clearRemoteManagerOfDeviceAndChannels() {
        setDeviceRemoteManager(new DeviceRemoteManager());
        // A read lock suffices because the list itself is unchanged; only each channel's remote
        // manager is replaced.
        mListChannelsLock.readLock().lock();
        for (int i = 0; i < mChannels.size(); ++i) {
            Channel channel = (Channel) mChannels.get(i);
            channel.setChannelRemoteManager(new ChannelRemoteManager());
        }
        mListChannelsLock.readLock().unlock();
    }

    public void initRemoteManagerOfDeviceAndChannels() {
        // 初始化或更新远程配置信息
        setDeviceRemoteManager(new DeviceRemoteManager());
        initRemoteManagerOfChannels();
    }

    public void initRemoteManagerOfChannels() {
        mListChannelsLock.readLock().lock();
        for (int i = 0; i < mChannels.size(); ++i) {
            Channel channel = (Channel) mChannels.get(i);
            channel.initRemoteCfgInfo();
        }
        mListChannelsLock.readLock().unlock();
    }

    public Boolean getIsAvailable() {
        int availableChannelCount;
        availableChannelCount = getAvailableChannelCount();

        return availableChannelCount > 0;
    }

    public ArrayList<Channel> getChannelListSorted() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        mListChannelsLock.readLock().lock();
        channels.addAll(mChannels);
        // mIndexArray[i] is the sorted position of unsorted channel i. It is ignored when null,
        // empty or longer than the channel list. With channels A, B, C and mIndexArray {2, 0, 1},
        // the result is B, C, A. Positions the array does not name keep the unsorted channel at
        // that index.
        if (null != mIndexArray && mIndexArray.length > 0 && mIndexArray.length <= mChannels.size()) {
            for (int i = 0; i < mIndexArray.length; ++i) {
                channels.set(mIndexArray[i], mChannels.get(i));
            }
        }
        mListChannelsLock.readLock().unlock();
        return channels;
    }

    public ArrayList<Channel> getChannelListUnsorted() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        mListChannelsLock.readLock().lock();
        channels.addAll(mChannels);
        mListChannelsLock.readLock().unlock();
        return channels;
    }

    public ArrayList<Channel> getAvailableChannelListSorted() {
        // Base stations expose only the channels bound to them.
        if (getIsBaseStationDevice()) {
            return getBaseBindChannelList(true);
        } else {
            return getChannelListSorted();
        }
    }

    public ArrayList<Channel> getAvailableChannelListUnSorted() {
        if (getIsBaseStationDevice()) {
            return getBaseBindChannelList(false);
        } else {
            return getChannelListUnsorted();
        }
    }

    /**
     * This scans the sorted available list and returns the first channel that has a camera and no
     * video loss. Returns null when the list is empty or no channel qualifies.
     */
    public Channel getFirstChannelWithCamera() {
        Channel firstChanWithCamera = null;
        ArrayList<Channel> availableChannelList = getAvailableChannelListSorted();
        if(null == availableChannelList || availableChannelList.size() == 0) {
            return null;
        }

        mListChannelsLock.readLock().lock();
        for (Channel channel : availableChannelList) {
            if (channel.getIsHasCamera() && !channel.getIsVideoLossDb()) {
                firstChanWithCamera = channel;
                break;
            }
        }
        mListChannelsLock.readLock().unlock();
        return firstChanWithCamera;
    }

    /**
     * Base stations count only their bound channels; other devices count every channel.
     */
    public int getAvailableChannelCount() {
        int availableChannelCount;
        if (getIsBaseStationDevice()) {
            availableChannelCount = getAvailableChannelListSorted().size();
        } else {
            availableChannelCount = getChannelCount();
        }
        return availableChannelCount;
    }

    private void setChannelList(ArrayList<Channel> channels) {
        mChannels = channels;
    }

    public int getChannelCount() {
        mListChannelsLock.readLock().lock();
        int count = mChannels.size();
        mListChannelsLock.readLock().unlock();
        return count;
    }

    /**
     * New channels get ids equal to their index. They are registered with the native layer only
     * once a device handle exists, meaning it is not -1. Shrinking drops channels from the end;
     * going from 4 to 2 removes indices 3 and 2. The count in mDBDeviceInfo is updated after the
     * lock is released.
     */
    public void setChannelCount(int channelCount) {
        mListChannelsLock.writeLock().lock();
        int oldChannelCount = mChannels.size();
        for (int i = oldChannelCount; i < channelCount; ++i) {
            Channel channel = new Channel(this, i);
            mChannels.add(channel);
            if (-1 != mDeviceHandle) {
                JniAPI.nativeSetChannelObj(this.mDeviceHandle, channel.getChannelId(), channel);
            }
        }
        while (mChannels.size() > channelCount) {
            mChannels.remove(mChannels.size() - 1);
        }
        mListChannelsLock.writeLock().unlock();
        mDBDeviceInfo.setChannelCount(channelCount);
    }

    public Channel getChannelAtIndexUnsorted(int index) {
        int size = getChannelCount();
        if(!Utility.isInList(index, size)){
            Log.e("Device", "(getChannelAtPosition) --- out of index, index : " + index);
            return null;
        }

        mListChannelsLock.readLock().lock();
        Channel channel = mChannels.get(index);
        mListChannelsLock.readLock().unlock();
        return channel;
    }

    public Channel getChannelAtIndexSorted(int index) {
        // This reverses the mapping in getChannelListSorted: it finds the unsorted channel whose
        // sorted position equals index. The mapping is used only when its length matches the
        // channel count exactly; otherwise index is read as an unsorted index. Returns null when
        // no entry maps to index.
        if(mIndexArray == null || mIndexArray.length != mChannels.size()){
            return mChannels.get(index);
        } else {
            for(int i = 0;i< mIndexArray.length;i++){
                if(mIndexArray[i] == index){
                    return mChannels.get(i);
                }
            }
        }
        return null;
    }

    public ArrayList<Channel> getSelectedChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();

        ArrayList<Channel> availableChannels = getAvailableChannelListSorted();
        for (Channel tmpChannel : availableChannels) {
            if (tmpChannel == null) {
                continue;
            }
            int isSelected = tmpChannel.getIsSelected();
            // Selection is an int flag, and only the value 1 counts as selected. Null entries are
            // skipped.
            if (isSelected == 1) {
                channels.add(tmpChannel);
            }
        }

        return channels;
    }

    public int getSelectedChannelCount() {
        ArrayList<Channel> channels;
        channels = getSelectedChannels();
        int count = 0;
        if (channels == null) {
            count = 0;
        } else {
            count = channels.size();
        }
        return count;
    }

    public Boolean openDevice() {
        // A return of 0 from the native open counts as success.
        int ret = JniAPI.nativeDeviceForceOpen(getDeviceHandle(), false);
        return ret == 0;
    }

    /**
     * The shorter overloads fill in defaults: this device as obj, 8 seconds, and a callback that
     * fires once.
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final Object obj, final ICallbackDelegate delegate) {
        postAsync(command, cmd, obj, delegate, 8, true);
    }

    /**
     *
     * @param command 需要发送的命令和错误回调
     * @param cmd 命令
     * @param delegate 每个命令的回调
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final ICallbackDelegate delegate) {
        postAsync(command, cmd, this, delegate, 8, true);
    }

    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final ICallbackDelegate delegate, final boolean once) {
        postAsync(command, cmd, this, delegate, 8, once);
    }

    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final Object obj, final ICallbackDelegate delegate, int timeoutSeconds) {
        postAsync(command, cmd, obj, delegate, timeoutSeconds, true);
    }

    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final ICallbackDelegate delegate, int timeoutSeconds) {
        postAsync(command, cmd, this, delegate, timeoutSeconds, true);
    }

    /**
     * This runs on the device's own post queue. Every call tries to open the device first, and the
     * command is sent only when the state is BC_DEVICE_STATE_OPEN_SUCCEED. If
     * BC_RSP_CODE.isFailedNoCallback rejects the result, or the device is not open, command.onFail
     * runs on the main looper. Otherwise the delegate is registered with UIHandler under cmd and
     * obj, with timeoutSeconds and isOnlyCallbackOnce.
     */
    public void postAsync(final DeviceCommand command, final BC_CMD_E cmd, final Object obj, final ICallbackDelegate delegate, int timeoutSeconds, final boolean isOnlyCallbackOnce) {
        post(new Runnable() {
            @Override
            public void run() {
                // 打通与设备的连接通道
                openDevice();
                // 获取当前状态
                final BC_DEVICE_STATE_E deviceState = getDeviceState();
                if (deviceState == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    final int ret = command.sendCommand();
                    if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                        UIHandler.getInstance().addCallback(cmd, obj, delegate, isOnlyCallbackOnce, timeoutSeconds);
                    } else {
                        mUiHandle.post(new Runnable() {
                            @Override
                            public void run() {
                                command.onFail(deviceState, ret);
                            }
                        });
                    }
                } else {
                    mUiHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            // A device that did not open reports E_BC_RSP_NOT_INIT instead of a
                            // code from the device.
                            command.onFail(deviceState, BC_RSP_CODE.E_BC_RSP_NOT_INIT.getValue());
                        }
                    });
                }
            }
        });
    }

    /**
     * sendCommand runs on the device's post queue and returns a response code. onFail runs on the
     * main looper.
     */
    public interface DeviceCommand {
        void onFail(BC_DEVICE_STATE_E deviceState, int ret);
        int sendCommand();
    }

    public void setCloudAccountInfo(CloudAccountInfo cloudAccountInfo) {
        mCloudAccountInfo = cloudAccountInfo;
    }

    public boolean getIsBindToAccountDb() {
        return mDBDeviceInfo.getIsCloudBind();
    }

    public void setIsBindToAccountDb(boolean isBind) {
        mDBDeviceInfo.setIsCloudBind(isBind);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    /**
     * Unlike getIsUnsafePassword, this check requires the user name to be exactly admin,
     * case-sensitive.
     */
    public boolean getIsSuperAdmin() {
       return getIsHasAdminPermissionFromSDK() && "admin".equals(getUserName());
    }

    public void setFtpConfig(FTPConifgBean ftpConfig){
        this.ftpConfig = ftpConfig;
    }

    public int testFtpConfig(){
        FTPConifgBean configBean = getFtpConfigBean();
        return JniAPI.nativeTestFtpConfig(getDeviceHandle(),configBean.server,configBean.username,configBean.password,configBean.remotedir,
                configBean.iPort,configBean.anonymous, configBean.eTransportMode,configBean.iInterval,configBean.iStreamType,configBean.iwFilelen);
    }

    /**
     * The array is kept as passed, not copied, so later changes by the caller affect sorting.
     */
    public void setIndexArray(int[] indexArray){
        mIndexArray = indexArray;
    }

    /**
     * The activation time is stored in the same field as the creation time.
     */
    public void setActivatedAt(long activatedAt) {
        setCreateAt(activatedAt);
    }

    public long getActivatedAt() {
        return getCreateAt();
    }

    /**
     * Only the in-memory record changes here. Unlike setIsBindToAccountDb, nothing is saved to the
     * database.
     */
    public void setSupportWire(boolean supportWire) {
        this.mDBDeviceInfo.setIsSupportWire(supportWire);
    }

    public boolean isSupportWireAndScanQr() {
        return mDBDeviceInfo.getIsSupportWire() && isSupportQRCode();
    }

    public int remoteGetBuzzerEnableInfo(){
        return JniAPI.nativeRemoteGetBuzzerEnable(getDeviceHandle());
    }
    public int remoteSetBuzzerEnable(boolean enable){
        // The native call takes -1 for on and 0 for off. Every remote setter below uses the same
        // mapping.
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetBuzzerEnable(getDeviceHandle(), val);
    }

    public int remoteGetRecordEnableInfoJni(){
        return JniAPI.nativeRemoteGetRecordEnable(getDeviceHandle());
    }
    public int remoteSetRecordEnableJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetRecordEnable(getDeviceHandle(), val);
    }

    public int remoteGetPushEnableInfoJni(){
        return JniAPI.nativeRemoteGetPushEnable(getDeviceHandle());
    }
    public int remoteSetPushEnableJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetPushEnable(getDeviceHandle(), val);
    }

    public int remoteGetEmailEnableInfoJni(){
        return JniAPI.nativeRemoteGetEmailEnable(getDeviceHandle());
    }
    public int remoteSetEmailEnableInfoJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetEmailEnable(getDeviceHandle(), val);
    }

    public int remoteGetFtpEnableInfo(){
        return JniAPI.nativeRemoteGetFtpEnable(getDeviceHandle());
    }
    public int remoteSetFtpEnableJni(boolean enable) {
        int val = enable ? -1 : 0;
        return JniAPI.nativeRemoteSetFtpEnable(getDeviceHandle(), val);
    }

    public boolean getTimelapseIsDownloading() {
        return JniAPI.nativeGetTimelapseIsDownloading(getDeviceHandle());
    }

    public boolean stopDownloadTimelapse () {
        return JniAPI.stopDownloadTimelapse(getDeviceHandle());
    }

    public int getRemoteConfigState(int channelId, int configId) {
        return JniAPI.nativeRemoteConfigState(getDeviceHandle(), channelId, configId);
    }


    public int remoteGetIpcUploadBaseStreamType() {
        return JniAPI.nativeGetNasCfg(getDeviceHandle());
    }

    public int remoteSetIpcUploadBaseStreamType(int streamType) {
        return JniAPI.nativeSetNasCfg(getDeviceHandle(), streamType);
    }

    /**
     * ability is a bit mask of the stream flags below. For example, 5 (1 | 4) supports main and
     * ext but not sub.
     */
    public static class NasConfig {
        public static int BC_NAS_CFG_STREAM_MAIN = 1;
        public static int BC_NAS_CFG_STREAM_SUB = 2;
        public static int BC_NAS_CFG_STREAM_EXT = 4;

        public int ability;
        public int streamType;

        public NasConfig(int ability, int streamType) {
            this.streamType = streamType;
            this.ability = ability;
        }

        public boolean isSupportMain() {
            return (ability & BC_NAS_CFG_STREAM_MAIN) > 0;
        }

        public boolean isSupportSub() {
            return (ability & BC_NAS_CFG_STREAM_SUB) > 0;
        }

        public boolean isSupportExt() {
            return (ability & BC_NAS_CFG_STREAM_EXT) > 0;
        }
    }

    public NasConfig getIpcUploadBaseStreamTypeInfo() {
        return getIpcUploadBaseStreamInfo();
    }

    public String getSupportBaseNewFirmwareUrl() {
        return null;
    }

    public void setSupportBaseNewFirmwareUrl(String supportBaseNewFirmwareUrl) {
        mSupportBaseUrl = supportBaseNewFirmwareUrl;
    }
}

package com.android.bc.devicemanager;

import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Model.TimeLapseDownloadInfo;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.google.android.gms.common.util.ArrayUtils;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class Device implements Parcelable, Cloneable, OnlineMonitored {

    private boolean mIsBuzzerEnable = false;
    private boolean mIsRecordEnable = false;
    private boolean mIsPushEnable = false;
    private boolean mIsEmailEnable = false;
    private boolean mIsFtpEnable = false;
    private boolean mIsPreviewOnPictureInPicture = false;

    private int mHddFormattingIndex = -1;

    private ArrayList<Channel> mChannels = new ArrayList<>();
    private ReentrantReadWriteLock mListChannelsLock = new ReentrantReadWriteLock();


    private TimeLapseDownloadInfo mTimeLapseDownloadInfo;
    private YUVFrameData timeLapseCoverTempYUV;
    private NasConfig mNasConfig;
    private NasConfig mIpcUploadBaseStreamInfo;
    public boolean isSambaEnable;

    public interface OpenResultCallback {
        void onSuccess();

        void onError(int bcErrorCode);

        void onWrongPassword();
    }

    private Map<Integer, String> mBaseBindUidMap;//<channelId,uid>

    /**
     * 基站上报连接的设备的回调，会返回当前基站下所有绑定的摄像头设备，并且区别绑定摄像头通道
     */
    public void baseReportOnlineDeviceCallback(int cmd, int respondCode, int onlineSize, int index, int channel, byte[] channelName, byte[] uid) {
        Log.d(getClass().getName(), "baseReportOnlineDeviceCallback: online channelSize = " + onlineSize + ";  baseChannelId = " + channel);

        // The snapshot is taken before any binding flags are reset below, so it holds the bindings
        // as they were before this report series and handleBindChannelChange can diff against
        // them.
        if (mBaseBindUidMap == null) {
            initBaseBindUidMap();
        }

        // A report arrives as a series of calls with index 0 to onlineSize-1. The first call, or
        // an empty report, clears every channel's binding so that channels missing from the new
        // series end up unbound.
        if (onlineSize == 0 || index == 0) {
            mListChannelsLock.readLock().lock();
            for (Channel channel1 : mChannels) {
                channel1.setIsBaseBindingChannel(false);
                channel1.setBaseBindingChannelUID("");
                channel1.setBaseBindingChannelName("");
            }
            mListChannelsLock.readLock().unlock();
        }

        // An empty report has no last index to wait for, so the diff runs right away.
        if (onlineSize == 0) {
            handleBindChannelChange();
        } else {
            try {
                // The bytes are decoded before the lock is taken, so a decoding exception leaves
                // no lock held.
                String channelNameString = new String(channelName, "utf-8");
                String uidString = new String(uid, "utf-8");
                mListChannelsLock.readLock().lock();
                // A channel index past the end of the list is dropped, and the read lock is
                // released before the early return.
                if (channel > mChannels.size() - 1) {
                    Log.e(getClass().getName(), "(baseReportOnlineDeviceCallback) --- illegal params");
                    mListChannelsLock.readLock().unlock();
                    return;
                }

                mChannels.get(channel).setBaseBindingChannelName(channelNameString);
                mChannels.get(channel).setBaseBindingChannelUID(uidString);
                mChannels.get(channel).setIsBaseBindingChannel(true);

                Log.d("Device", "(baseReportOnlineDeviceCallback) --- baseChannelNameString = " + channelNameString +
                        ";  baseChannelUidString = " + uidString);

                mListChannelsLock.readLock().unlock();

                //最后一个绑定通道上报后统一处理一次
                if (index == onlineSize - 1) {
                    handleBindChannelChange();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the channelId to bound UID baseline from the available channels in sorted order.
     * handleBindChannelChange reads mBaseBindUidMap without a null check, so this must run first.
     */
    private void initBaseBindUidMap() {
        mBaseBindUidMap = new LinkedHashMap<>();
        ArrayList<Channel> channelListSorted = getAvailableChannelListSorted();

        Map<Integer, String> baseBindUidMap = new LinkedHashMap<>();
        for (Channel channel : channelListSorted) {
            baseBindUidMap.put(channel.getChannelId(), channel.getBaseBindingChannelUID());
        }
        mBaseBindUidMap = baseBindUidMap;
    }

    /**
     * Compares the new channelId to UID bindings with the previous snapshot. It clears data of
     * channels whose binding vanished or changed, saves and notifies when the set changed, and
     * queues song-type queries.
     */
    private void handleBindChannelChange() {
        //需要查两个状态：1、绑定通道变化；2、新增通道；
        //以map方式区分，查到数据与map原始数据进行比较，key为channel值；
        Map<Integer, String> baseBindUidMap = new LinkedHashMap<>();
        ArrayList<Channel> channelListSorted = getAvailableChannelListSorted();
        List<Channel> queryTypeChannels = new ArrayList<>();

        for (Channel channel : channelListSorted) {
            baseBindUidMap.put(channel.getChannelId(), channel.getBaseBindingChannelUID());

            int key = channel.getChannelId();
            // A channel is queried when its song UID type is still UNKNOWN or NONE, when it is new
            // to the snapshot, or when its bound UID differs from the snapshot.
            if (channel.getSongUidType() == BC_SONG_P2P_TYPE_E.UNKNOWN || channel.getSongUidType() == BC_SONG_P2P_TYPE_E.NONE ||
                    !mBaseBindUidMap.containsKey(key) || !channel.getBaseBindingChannelUID().equals(mBaseBindUidMap.get(key))) {
                //songuidtype为unknown或none、新增通道、uid变化都需要查uid对应的songtype
                queryTypeChannels.add(channel);
                Log.d(getClass().getName(), " (handleBindChannelChange) --- query uid = " + channel.getBaseBindingChannelUID() + ";  type = " + channel.getSongUidType());
            }
        }

        //如果绑定的通道前后不一致，则直接清除原有通道数据；更新map值
        Map<Integer, String> oldBaseBindUidMap = mBaseBindUidMap;
        List<Channel> clearChannelData = new ArrayList<>();
        // Every old entry whose key is gone or whose UID differs has its channel data cleared, so
        // no data from a previous binding is kept.
        for (Iterator<Map.Entry<Integer, String>> iterator = oldBaseBindUidMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Integer, String> next = iterator.next();
            if (baseBindUidMap.get(next.getKey()) == null || !next.getValue().equals(baseBindUidMap.get(next.getKey()))) {
                //之前有的通道号在最新筛选的channel上被清除了，或是有uid变化
                clearChannelData.add(getChannelAtIndexUnsorted(next.getKey()));
            }
        }
        for (Channel channel : clearChannelData) {
            Log.d(getClass().getName(), "fortest (handleBindChannelChange) ---clearChannelData channel = " + channel.getChannelId());
            channel.clearChannelData();
        }
        // The snapshot is replaced only after both comparisons have their old reference in
        // oldBaseBindUidMap.
        mBaseBindUidMap = baseBindUidMap;

        //判断base绑定的通道是否变化
        boolean isBindCamerasChange = false;
        // With equal sizes, a match for every old entry means the maps are equal, because a new
        // key could only appear if an old one were missing.
        if (oldBaseBindUidMap.size() == baseBindUidMap.size()) {
            for (Iterator<Map.Entry<Integer, String>> iterator = oldBaseBindUidMap.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Integer, String> next = iterator.next();
                //对照原来的map的key和value在新的baseBindMap中是否存在，不存在则有变化
                if (baseBindUidMap.get(next.getKey()) == null || !next.getValue().equals(baseBindUidMap.get(next.getKey()))) {
                    isBindCamerasChange = true;
                    break;
                }
            }
        } else {
            isBindCamerasChange = true;
        }

        // The database write and the UI message happen only when the bound set changed.
        if (isBindCamerasChange) {
            GlobalAppManager.getInstance().updateDeviceInDB(this);//update local device info
            UIHandler.getInstance().postMessage(this, BC_CMD_E.E_BC_CMD_BASE_REPORT_ONLINE_DEVICE.getValue(), 0);
            Log.d(getClass().getName(), " (handleBindChannelChange) --- bind channel change");
        }

        // The song-type queries run in an AsyncTask so they stay off the calling thread.
        if (queryTypeChannels.size() > 0) {
            QuerySongUidTypeAsyncTask querySongUidTypeAsyncTask = new QuerySongUidTypeAsyncTask(queryTypeChannels);
            querySongUidTypeAsyncTask.execute();//提交任务
        }
    }

    /**
     * 返回base绑定的通道列表
     */
    public ArrayList<Channel> getBaseBindChannelList(boolean isSorted) {
        // Returns only channels flagged as base-bound, in the order of the chosen channel list.
        ArrayList<Channel> baseBindChannel = new ArrayList<>();
        ArrayList<Channel> listChannel;
        if (isSorted) {
            listChannel = getChannelListSorted();
        } else {
            listChannel = getChannelListUnsorted();
        }
        for (Channel channel : listChannel) {
            if (channel.getIsBaseBindingChannel()) {
                baseBindChannel.add(channel);
            }
        }
        return baseBindChannel;
    }

    public boolean getIsBaseStationDevice() {
        return BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName().equals(getDeviceType());
    }

    public boolean getIsSignatureOpen() {
        return mDBDeviceInfo.getIsSignatureOpen();
    }

    public void setIsSignatureOpenDb(boolean isSignatureOpen) {
        mDBDeviceInfo.setIsSignatureOpen(isSignatureOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public boolean getIsSupportSignatureOnDB() {
        return mDBDeviceInfo.getIsSupportSignature();
    }


    /**
     * 是否开启智能家居（数据库中缓存的值）
     */
    public boolean getIsSmartHomeOpenOnCloud() {
        return mDBDeviceInfo.getIsSmartHomeOpen();
    }

    public boolean getIsHaveShowEmailTipsOnDB() {
        return mDBDeviceInfo.getIsHaveShowEmailTips();
    }

    public void setIsHaveShowEmailTipsDb(boolean isHaveShowEmailTips) {
        mDBDeviceInfo.setIsHaveShowEmailTips(isHaveShowEmailTips);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void setIsSmartHomeOpenOnCloud(boolean isSmartHomeOpen) {
        mDBDeviceInfo.setIsSmartHomeOpen(isSmartHomeOpen);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public String getSmartHomeFeatures() {
        return mDBDeviceInfo.getSmartHomeFeatures();
    }

    public boolean isPreviewOnPictureInPicture() {
        return mIsPreviewOnPictureInPicture;
    }

    public void setIsPreviewOnPictureInPicture(boolean isPreviewOnPictureInPicture) {
        mIsPreviewOnPictureInPicture = isPreviewOnPictureInPicture;
    }

    public boolean getIsSupportPlaybackCover() {
        // Taken together this needs the stored support flag and an IPC device; the base-station
        // check adds nothing once getIsIPCDevice() holds.
        return mDBDeviceInfo.getIsSupportPlaybackCover() && getIsIPCDevice() && (getIsIPCDevice() || getIsBaseStationDevice());
    }

    public Long getDeviceAddTimeDB() {
        return mDBDeviceInfo.getDeviceAddTime();
    }

    public void setDeviceAddTimeDB(Long addTime) {
        mDBDeviceInfo.setDeviceAddTime(addTime);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public Long getFakeDeviceAddTimeDB() {
        return mDBDeviceInfo.getDeviceFakeAddTime();
    }

    public void setFakeDeviceAddTimeDB(Long fakeAddTime) {
        mDBDeviceInfo.setDeviceFakeAddTime(fakeAddTime);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    private long getCreateAt() {
        return mDBDeviceInfo.getCreateAt();
    }

    private void setCreateAt(long createAt) {
        mDBDeviceInfo.setCreateAt(createAt);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public void setProfileDeviceInfoDB(String profileDeviceInfo) {
        mDBDeviceInfo.setProfileDeviceInfo(profileDeviceInfo);
        GlobalAppManager.getInstance().updateDeviceInDB(this);
    }

    public String getProfileDeviceInfoDB() {
        return mDBDeviceInfo.getProfileDeviceInfo();
    }

    /**
     * Returns null when the stored JSON is null, empty or cannot be parsed, so callers must check
     * for null.
     */
    public ProfileDeviceInfoBean getProfileDeviceInfo() {
        ProfileDeviceInfoBean profileDeviceInfoBean = null;
        try {
            Gson gson = new Gson();
            profileDeviceInfoBean = gson.fromJson(getProfileDeviceInfoDB(), ProfileDeviceInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileDeviceInfoBean;
    }

    public boolean isSupportEmailEnable() {
        return mDBDeviceInfo.getIsSupportEmailEnable();
    }

    public boolean isSupportRecordEnable() {
        return mDBDeviceInfo.getIsSupportRecordEnable();
    }

    public boolean isSupportFtpEnable() {
        return mDBDeviceInfo.getIsSupportFtpEnable();
    }

    public boolean isSupportBuzzerEnable() {
        return mDBDeviceInfo.getIsSupportBuzzerEnable();
    }

    public boolean isSupportBuzzerTask() {
        return mDBDeviceInfo.getIsSupportBuzzerTask();
    }

    public boolean isSupportPushEnable() {
        return mDBDeviceInfo.getIsSupportPushEnable();
    }

    /**
     * Needs all three stored support flags and the SDK reporting an NVR.
     */
    public boolean isNewNvr() {
        return isSupportEmailEnable()
                && isSupportRecordEnable()
                && isSupportBuzzerEnable()
                && getIsNVRFromSDK();
    }

    public boolean getBuzzerEnable() {
        return mIsBuzzerEnable;
    }

    public void setBuzzerEnable(boolean isBuzzerEnable) {
        mIsBuzzerEnable = isBuzzerEnable;
    }

    public boolean getRecordEnable() {
        return mIsRecordEnable;
    }

    public void setRecordEnable(boolean isRecordEnable) {
        mIsRecordEnable = isRecordEnable;
    }

    public boolean isPushEnable() {
        return mIsPushEnable;
    }

    public void setIsPushEnable(boolean isPushEnable) {
        this.mIsPushEnable = isPushEnable;
    }

    public boolean isEmailEnable() {
        return mIsEmailEnable;
    }

    public void setIsEmailEnable(boolean isEmailEnable) {
        this.mIsEmailEnable = isEmailEnable;
    }

    public boolean isFtpEnable() {
        return mIsFtpEnable;
    }

    public void setIsFtpEnable(boolean isFtpEnable) {
        mIsFtpEnable = isFtpEnable;
    }

    public TimeLapseDownloadInfo getTimeLapseDownloadInfo() {
        return mTimeLapseDownloadInfo;
    }

    public void setTimeLapseDownloadInfo(TimeLapseDownloadInfo timeLapseDownloadInfo) {
        mTimeLapseDownloadInfo = timeLapseDownloadInfo;
    }

    public int downloadTimeLapseVideo(FileInfo fileInfo, String taskIndex) {
        String downloadFileName = fileInfo.getFileName();
        String downloadFileIdentity = fileInfo.getIdentity();
        long downloadFileSize = fileInfo.getFileSize();

        // The cache subfolder is the device id and task index joined by "_", for example device 5
        // and task "3" give "5_3".
        String cacheFilePath = fileInfo.getVideoCacheFilePath(false, getSubTimeLapseSubPath(taskIndex));

        int downloadResult = JniAPI.nativeDownloadTimeLapseFile(getDeviceHandle(), true,
                downloadFileName, downloadFileIdentity, downloadFileSize, fileInfo.getVideoDuration(),
                cacheFilePath);
        return downloadResult;
    }

    public String getSubTimeLapseSubPath(String downLoadsubPath) {
        return getDeviceId() + "_" + downLoadsubPath;
    }

    /**
     * isThumbnail picks the thumbnail's name, identity and size instead of the main file's. Videos
     * get a video cache path with an empty subfolder.
     */
    public int downloadTimeLapseFile(FileInfo fileInfo, boolean isVideo, boolean isThumbnail) {
        String downloadFileName = fileInfo.getFileName(isThumbnail);
        String downloadFileIdentity = fileInfo.getIdentity(isThumbnail);
        long downloadFileSize = fileInfo.getFileSize(isThumbnail);

        String cacheFilePath;
        if (isVideo) {
            cacheFilePath = fileInfo.getVideoCacheFilePath(isThumbnail, "");
        } else {
            cacheFilePath = fileInfo.getPictureCacheFilePath(isThumbnail);
        }

        int downloadResult = JniAPI.nativeDownloadTimeLapseFile(getDeviceHandle(), isVideo,
                downloadFileName, downloadFileIdentity, downloadFileSize, fileInfo.getVideoDuration(), cacheFilePath);

        return downloadResult;
    }

    public int getTimeLapseMp4Cover(String videoDownloadDirectory, String videoFileName, TimeLapseTaskData currentTimeLapseTask) {

        int covertResult = JniAPI.nativeGetVideoTimeLapseCovers(getDeviceHandle(), videoDownloadDirectory, videoFileName, currentTimeLapseTask);

        return covertResult;
    }

    /**
     * Builds four parallel arrays that must stay aligned by index. Each file adds one entry, plus
     * a second one if it has a thumbnail, which reuses the video duration. For example, two files
     * where one has a thumbnail give a count of 3.
     */
    public int deleteTimeLapseFileJni(ArrayList<FileInfo> fileDeleteArray, boolean deleteVideo) {
        ArrayList<Integer> durationArray = new ArrayList<>();
        ArrayList<Long> fileSizeArray = new ArrayList<>();
        ArrayList<String> identityArray = new ArrayList<>();
        ArrayList<String> fileNameArray = new ArrayList<>();
        for (int i = 0; i < fileDeleteArray.size(); i++) {
            durationArray.add(fileDeleteArray.get(i).getVideoDuration());
            fileSizeArray.add(fileDeleteArray.get(i).getFileSize());
            identityArray.add(fileDeleteArray.get(i).getIdentity());
            fileNameArray.add(fileDeleteArray.get(i).getFileName());
            if (fileDeleteArray.get(i).isIsHaveThumbnail()) {
                durationArray.add(fileDeleteArray.get(i).getVideoDuration());
                fileSizeArray.add(fileDeleteArray.get(i).getFileSize(true));
                identityArray.add(fileDeleteArray.get(i).getThumbnailId());
                fileNameArray.add(fileDeleteArray.get(i).getThumbnailName());
            }
        }

        // The sizes are unboxed into a long[] for the native call.
        long[] fileSizeArray_primityType = new long[fileSizeArray.size()];
        for (int i = 0; i < fileSizeArray.size(); i++) {
            fileSizeArray_primityType[i] = fileSizeArray.get(i);
        }

        int couldDeleteFileRetrurnValue = JniAPI.nativeDeleteTimeLapseFile(getDeviceHandle(), getDeviceUid(), deleteVideo, identityArray.size(), ArrayUtils.toPrimitiveArray(durationArray),
                fileSizeArray_primityType, identityArray.toArray(new String[identityArray.size()]), fileNameArray.toArray(new String[fileNameArray.size()]));
        return couldDeleteFileRetrurnValue;
    }

    public YUVFrameData getTimeLapseCoverTempYUV() {
        return timeLapseCoverTempYUV;
    }

    public void setTimeLapseCoverTempYUV(YUVFrameData timeLapseCoverTempYUV) {
        this.timeLapseCoverTempYUV = timeLapseCoverTempYUV;
    }

    /**
     * Only the latest cover frame is kept, and each callback overwrites the previous one before
     * the UI is told.
     */
    public void onTimeLapseVideoCoversCallback(int cmd, int repCode, boolean dataeof, byte[] y, byte[] uv, int width, int height, long stamp, long usrtag, int reprsoncode) {
        Log.d("Device", " check time onTimeLapseVideoCoversCallback: width = " + width + "height = " + height + "y length = " + y.length + "uv length = " + uv.length + " repCode = " + reprsoncode);
        YUVFrameData yuvData = new YUVFrameData(width, height);
        yuvData.setPts(stamp);
        yuvData.putYUVData(y, uv);

        timeLapseCoverTempYUV = yuvData;
        UIHandler.getInstance().postMessage(this, cmd, repCode);
    }

    public interface DeviceCommand {
        int sendCommand();

        /**
         * 命令失败时回调
         */
        void onFail(BC_DEVICE_STATE_E errorCode, int code);
    }


    public void getSambaCallback(int cmd, int repCode, int isSambaEnable) {
        Log.d("Device", "getSambaCallback: aaaa");
        // Only the value 1 counts as enabled; any other value gives false.
        this.isSambaEnable = isSambaEnable == 1 ? true : false;
        UIHandler.getInstance().postMessage(this, cmd, repCode);
    }

    public int deleteTimeLapseTask(boolean isVideo, String videoFileName, String taskPropBit) {
        int couldDeleteFileRetrurnValue = JniAPI.nativeDeleteTimeLapseTask(getDeviceHandle(), getDeviceUid(), isVideo, videoFileName, taskPropBit);
        return couldDeleteFileRetrurnValue;
    }

    public int stopTimeLapseDownload() {
        return JniAPI.nativeStopTimeLapseDownLoad(getDeviceHandle());
    }

    /*
     * 硬盘格式化的序号，默认是-1
     * */
    public int getHddFormattingIndex() {
        return mHddFormattingIndex;
    }

    public void setGetHddFormattingIndex(int getHddFormattingIndex) {
        this.mHddFormattingIndex = getHddFormattingIndex;
    }

    /**
     * nvr/rvr主码流、子码流、外码流等的备份录像配置能力和当前的配置
     */

    public static class NasConfig {

        /**
         * These are bit flags. For example, ability 0x0003 supports main and sub but not ext.
         */
        public static int BC_NAS_CFG_STREAM_MAIN = 0x0001;
        public static int BC_NAS_CFG_STREAM_SUB = 0x0002;
        public static int BC_NAS_CFG_STREAM_EXT = 0x0004;

        public int ability;    /**< NAS的能力，主子外等 */
        public int streamType;    /**< 码流配置。主子外*/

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


    public NasConfig getIpcUploadBaseStreamInfo() {
        return mNasConfig;
    }

    public void setIpcUploadBaseStreamInfo(NasConfig ipcUploadBaseStreamInfo) {
        mIpcUploadBaseStreamInfo = ipcUploadBaseStreamInfo;
    }

    /**
     * This is an inner class, so each task keeps a reference to its Device until it finishes.
     */
    public class QuerySongUidTypeAsyncTask extends AsyncTask<Integer, Integer, String> {
        List<Channel> channelList;

        public QuerySongUidTypeAsyncTask(List<Channel> channelList) {
            this.channelList = channelList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // A null or empty list does no work.
            if (channelList == null || channelList.size() == 0) {
                return "";
            }

            //只查询有绑定uid的通道
            for (Channel channel : channelList) {
                // Channels with no bound UID are skipped, since there is nothing to look up.
                if (channel.getBaseBindingChannelUID() == null || channel.getBaseBindingChannelUID().isEmpty()) {
                    continue;
                }
                channel.querySongUidType();
            }

            return "";
        }


        @Override
        protected void onPostExecute(String s) {
        }
    }
}

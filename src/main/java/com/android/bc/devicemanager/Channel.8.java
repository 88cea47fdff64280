package com.android.bc.devicemanager;

import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import com.android.bc.api.JniAPI;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.database.DBManager;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.CustomTimeLapseFragment;
import com.android.bc.remoteConfig.Model.TimeLapseInfoData;
import com.android.bc.remoteConfig.Model.TimeLapseTaskData;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BuzzerTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.FtpTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.bc.greendao.DBChannelInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * 设备通道类
 */
public class Channel implements Parcelable, Cloneable, OnlineMonitored {

    //通道类型（版本回调中返回的字符串）
    public String mChannelType;
    //定时摄像(相关)
    public TimeLapse mTimeLapse;

    //通道数据库信息
    private DBChannelInfo mDBChannelInfo;

    private TimeLapseInfoData mTimeLapseInfo;

    private ChannelRemoteManager mChannelRemoteManager;

    private YUVFrameData mPlaybackFrameData;
    private BCAudioData mPlaybackAudioData;
    private ChannelPlaybackObservable mPlaybackObservable;


    //回放视频同步锁
    private Object mPlaybackFrameLock;
    private Object mPlaybackAudioLock;

    // 回放视频分辨率和流库数保存 - 原始数据

    public void playbackDirectBufferCallback(int width, int height) {
        // Zero or negative sizes are ignored, so the current buffer stays registered with native
        // code.
        if (width <= 0 || height <= 0) {

            // 过滤无效重置分辨率
            return;
        }

       //第二个条件保证了只有当播放视频分辨率发变化时，实例mPlaybackFrameData才会重新创建
        if (mPlaybackFrameData == null || width != mPlaybackFrameData.getWidth() || height != mPlaybackFrameData.getHeight()) {

            // 初始化数据大小
            mPlaybackFrameData = new YUVFrameData(width, height);
            // The stream type is set before the object goes to native code, so native code never
            // sees the buffer without it.
            mPlaybackFrameData.setStreamType(getPlaybackStreamSel());

            // 保存到Native层
            JniAPI.nativeSetChannelPlaybackFrameObj(getDevice().getDeviceHandle(), getChannelId(), mPlaybackFrameData);
        }
    }

    /**
     * 播放帧数据回调
     *
     * @param haveNewFrame   是否需要拷贝新的帧数据
     * @param y              y
     * @param u              uv
     * @param yuvType        YUV类型
     * @param width          W
     * @param height         H
     * @param pts            时间戳
     */
    public void playbackFrameCallback(final boolean haveNewFrame, final byte[] y, final byte[] u, final int yuvType, final int width, final int height, final long pts) {
        Log.d("Channel", "playbackFrameCallback: aaaa");
        // 设置新的帧
        if (haveNewFrame && y != null && u != null) {

            // 保存帧数据
            synchronized (mPlaybackFrameLock) {

                // 是否初始化完成
                if (mPlaybackFrameData != null && width == mPlaybackFrameData.getWidth() && height == mPlaybackFrameData.getHeight()) {

                    // 更新帧数据
                    mPlaybackFrameData.putYUVData(y, u);

                } else {

                    // 初始化保存播放视频数据列表
                    mPlaybackFrameData = new YUVFrameData(width, height);
                    // The buffer is rebuilt whenever the frame size no longer matches. This keeps
                    // putYUVData from writing into a buffer of the wrong size.
                    mPlaybackFrameData.setStreamType(getPlaybackStreamSel());

                    mPlaybackFrameData.putYUVData(y, u);
                }
            }

        }//if (y != null)


        // When no new frame was copied, the previous pixels stay and only the YUV type and
        // timestamp change. This runs outside mPlaybackFrameLock.
        mPlaybackFrameData.setYUVType(yuvType);
        // 用于获取帧绘制时间
        mPlaybackFrameData.setPts(pts);


        // Observers are notified after pts is set, so they read a complete frame state.
        mPlaybackObservable.playbackVideoDataChanged();
    }

    /**
     * 播放音频数据回调
     *
     * @param frameData  音频数据
     * @param frameSize  音频数据大小
     * @param sampleRate 采样率
     * @param channel    channel
     */
    public void playbackAudioCallback(final byte[] frameData, final int frameSize, final int sampleRate, final int channel) {
        // 保存帧数据
        synchronized (mPlaybackAudioLock) {
            // The audio holder is created on the first callback, under the same lock that guards
            // its writes.
            if (mPlaybackAudioData == null) {
                mPlaybackAudioData = new BCAudioData();
            }

            // Only frameSize bytes of frameData are taken.
            mPlaybackAudioData.putDataWithByteBuffer(frameData, frameSize);

            //传递采样率
            mPlaybackAudioData.setSampleRate(sampleRate);

            //传递声道数channel
            mPlaybackAudioData.setChannels(channel);

        }

        // 通知播放

        mPlaybackObservable.playbackAudioDateChanged();

    }


    // 扩展属性 - OSD


    /**
     * 通道OSD回调
     */

    public void OSDCallback(int msgType, int msgId, byte[] channerNameBytes, boolean isDisPlayOsdName,
                            int nameLocaltion, boolean isDisPlayDate, int dateLocaltion, boolean isUseBackground, boolean watermark,
                            int watermarkLocaltion) {
        // If the bytes are null or cannot be decoded, the name stays empty, and that empty name is
        // still saved.
        String channelName = "";
        try {
            channelName = new String(channerNameBytes, "utf8");

        } catch (Exception e) {

        }

        //将名字保存到数据库当中
        setOsdName(channelName);


        // The OSD name has already been saved to the database above. Without a manager, though,
        // the rest is dropped and the UI is not notified.
        if (mChannelRemoteManager == null) {

            Log.e("Channel", "(OSDCallback) --- mChannelRemoteManager is null");

        } else {

            // 生成OSD数据
            if (mChannelRemoteManager.getOSDData() == null) {

                mChannelRemoteManager.setOSDData(new OSDData());
            }

            // 保存返回数据
            mChannelRemoteManager.getOSDData().setChannelName(channelName);
            mChannelRemoteManager.getOSDData().setIsDisplayName(isDisPlayOsdName);
            mChannelRemoteManager.getOSDData().setNamePosition(nameLocaltion);
            mChannelRemoteManager.getOSDData().setIsDisPlayDate(isDisPlayDate);
            mChannelRemoteManager.getOSDData().setDatePosition(dateLocaltion);
            mChannelRemoteManager.getOSDData().setIsUseBackground(isUseBackground);
            mChannelRemoteManager.getOSDData().setIsWaterMask(watermark);
            mChannelRemoteManager.getOSDData().setWaterMaskPosition(watermarkLocaltion);


            // 通知界面
            UIHandler.getInstance().postMessage(this, msgType, msgId);


        }
    }


    private String getOsdName() {

        // mDBChannelInfo must be set before any OSD callback arrives.
        return mDBChannelInfo.getOsdName();
    }


    /**
     * The database is written only when the name actually differs, which avoids a write on every
     * OSD callback.
     */
    private void setOsdName(String channelName) {

        // 如果有修改，新赋值并保存，否则不处理

        if (!mDBChannelInfo.getOsdName().equals(channelName)) {

            mDBChannelInfo.setOsdName(channelName);

            //将它写入到数据库当中
            try {
                // A failed write is ignored. The in-memory name has already changed, so the same
                // name will not trigger another write.
                DBManager.getInstance().updateChannelInfo(mDBChannelInfo);

            } catch (Exception e) {

            }
        }
    }



    /**
     * LED getLed状态回调
     *
     * @param msgId          msgId
     * @param errorId        errorId
     * @param version        version
     * @param irLedStatus    红外灯状态
     * @param mainLedStatus  指示灯状态
     */

    public void getLedCallback(int msgId, int errorId, int version, int irLedStatus, int mainLedStatus) {

        // Without a manager, the LED state is discarded and no UI message is posted.
        if (mChannelRemoteManager == null) {

            Log.e("Channel", "(getLedCallback) ---mChannelRemoteManager is null");

        } else {

            if (mChannelRemoteManager.getLedState() == null) {

                mChannelRemoteManager.setLedState(new LedState());

            }

            LedState ledInfo = mChannelRemoteManager.getLedState();

            // 保存先状态
            ledInfo.setInfraredLightState(irLedStatus);
            ledInfo.setVersion(version);
            ledInfo.setIndicatorLightState(mainLedStatus);

            // 通知界面
            UIHandler.getInstance().postMessage(this, msgId, errorId);

        }
    }


    /**
     * 获取设备动检状态回调
     *
     * @param enable             是否使能
     * @param isNew              是否新版本
     * @param defaultSensitivity 默认灵敏度
     * @param enables            各时段是否使能
     * @param priorities         各时段优先级
     * @param startHour          各时段开始小时
     * @param startMin           各时段开始分钟
     * @param endHour            各时段结束小时
     * @param endMin             各时段结束分钟
     * @param sensitivities      各时段灵敏度
     * @param timeTable          时间表
     * @param recordChannels     录像通道
     * @param isSendEmail        是否发送邮件
     * @param isAudioWarning     是否声音报警
     * @param isSendPush         是否推送
     * @param width              区域宽
     * @param height             区域高
     */
    public void mdCallback(int msgId, int errorId, boolean enable, boolean isNew, int defaultSensitivity, byte[] enables, byte[] priorities, byte[] startHour, byte[] startMin, byte[] endHour, byte[] endMin, byte[] sensitivities, int[] timeTable, byte[] recordChannels, boolean isSendEmail, boolean isAudioWarning, boolean isSendPush, int invalid, int usePIR, boolean[] scopes, int width, int height) {

        // Unlike the other callbacks, a missing manager is created here, so the motion data is
        // always stored and the UI is always notified.
        if (mChannelRemoteManager == null) {

            Log.e("Channel", "(mdCallback) --- mChannelRemoteManager is null");

            mChannelRemoteManager = new ChannelRemoteManager();
        }

        if (mChannelRemoteManager.getMDDetector() == null) {

            mChannelRemoteManager.setMDDetector(new MDetector());

        }

        // 获取动检状态
        MDetector detector = mChannelRemoteManager.getMDDetector();

        detector.setIsEnable(enable);

        detector.setIsSendEmail(isSendEmail);

        detector.setIsAudioWarning(isAudioWarning);

        detector.setIsSendPush(isSendPush);

        // 生成动检时段列表
        detector.getSensitivities().clear();

        // Only the shortest array's length is used, so arrays of unequal length cannot index out
        // of range. Example: lengths 4,4,4,4,4,3,4 give 3 periods.
        int sensitivityCount = Math.min(Math.min(Math.min(startHour.length, startMin.length), Math.min(endHour.length, endMin.length)),
                Math.min(sensitivities.length, Math.min(enables.length, priorities.length)));
        for (int i = 0; i < sensitivityCount; i++) {

            Sensitivity sensitivity = new Sensitivity();

            sensitivity.setStartHour(startHour[i]);

            sensitivity.setStartMin(startMin[i]);

            sensitivity.setEndHour(endHour[i]);

            sensitivity.setEndMin(endMin[i]);

            sensitivity.setSensitivity(sensitivities[i]);

            // Only the byte value 1 counts as enabled; every other value disables the period.
            sensitivity.setIsEnable(enables[i] == 1);

            sensitivity.setPriority(priorities[i]);

            detector.getSensitivities().add(sensitivity);
        }

        // 设置版本
        detector.setIsNewVersion(isNew);

        detector.setDefaultValue(defaultSensitivity);

        // 录像通道
        detector.setRecordChannels(recordChannels);

        detector.setTimeTable(timeTable);

        detector.setInvalid(invalid);

        detector.setUsePIR(usePIR);

        detector.setScopeMask(scopes);
        detector.setscopeWidth(width);
        detector.setscopeHeight(height);

        UIHandler.getInstance().postMessage(this, msgId, errorId);



    }

    /**
     * 获取邮件推送回调
     *
     * @param isEnable 是否使能
     */
    public void getEmailTaskCallback(int msgId, int errorId, boolean isEnable, int xmlVer, int[] timeTable, int alarmInTypes) {

        // Without a manager, the email settings are discarded and the UI gets no reply.
        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(getEmailTaskCallback) --- mChannelRemoteManager is null");
        } else {

            if (mChannelRemoteManager.getEmailTaskInfo() == null) {
                mChannelRemoteManager.setEmailTaskInfo(new EmailTaskInfo());
            }

            EmailTaskInfo emailTaskInfo = mChannelRemoteManager.getEmailTaskInfo();
            emailTaskInfo.setXmlVer(xmlVer);
            emailTaskInfo.setIsEnable(isEnable);
            emailTaskInfo.setTimeTable(timeTable);
            emailTaskInfo.setAlarmInTypes(alarmInTypes);

            Log.d("Channel", "getEmailTaskCallback: alarmInTypes = " + alarmInTypes);
            UIHandler.getInstance().postMessage(this, msgId, errorId);
        }

    }




    /**
     * 获取蜂鸣器推送配置回调
     *
     * @param isEnable     是否使能
     */
    public void getBuzzerTaskCallback(int msgId, int errorId, boolean isEnable, int[] timeTable, int alarmInTypes) {
        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(getEmailTaskCallback) --- mChannelRemoteManager is null");
        } else {
            if (mChannelRemoteManager.getBuzzerTaskInfo() == null) {
                mChannelRemoteManager.setBuzzerTaskInfo(new BuzzerTaskInfo());
            }
            BuzzerTaskInfo buzzerTaskInfo = mChannelRemoteManager.getBuzzerTaskInfo();
            buzzerTaskInfo.setIsEnable(isEnable);
            buzzerTaskInfo.setTimeTable(timeTable);
            buzzerTaskInfo.setAlarmInTypes(alarmInTypes);

            UIHandler.getInstance().postMessage(this, msgId, errorId);
        }
    }

    public void getFtpTaskCallback(int msgId, int errorId, boolean isEnable, int xmlVer, int[] timeTable) {


        // A new object is built on every reply, so no field from an earlier reply carries over.
        // This path does not use mChannelRemoteManager.
        FtpTaskInfo ftpTaskInfo = new FtpTaskInfo();
        ftpTaskInfo.setXmlVer(xmlVer);
        ftpTaskInfo.setIsEnable(isEnable);
        ftpTaskInfo.setTimeTable(timeTable);

        // 保存Ftp配置
        setFtpTaskInfoBean(ftpTaskInfo);
        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }



    /**
     * 获取推送配置回调
     *
     * @param isEnable 是否使能
     * @param alarmInTypes 报警输入类型
     */
    public void getPushTaskCallback(int msgId, int errorId, boolean isEnable, int version, int[] timeKey, int alarmInTypes) {
        if (mChannelRemoteManager == null) {
            Log.e("Channel", "(getPushTaskCallback) --- mChannelRemoteManager is null");
        } else {
            if (mChannelRemoteManager.getPushTaskInfo() == null) {
                mChannelRemoteManager.setPushTaskInfo(new PushTaskInfo());
            }

            PushTaskInfo pushTaskInfo = mChannelRemoteManager.getPushTaskInfo();
            // The version argument is stored as the XML version.
            pushTaskInfo.setXmlVer(version);
            pushTaskInfo.setIsEnable(isEnable);
            pushTaskInfo.setTimeTable(timeKey);
            pushTaskInfo.setAlarmInTypes(alarmInTypes);

            UIHandler.getInstance().postMessage(this, msgId, errorId);
        }
    }


    //获取通道版本号回调
    public void getChannelVersionCallback(int msgId, int errorId, String type) {

        //保存通道类型
        mChannelType = type;

        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }


    //获取特定通道的定时摄影配置
    public void timeLapseCallback(int msgId, int errorId, int channel, int number, int enable, int type, String id, String property, int streamType, int frameRate, int interval, int isNeverEnd,
                                  int fYear, int fMonth, int fDay, int fHour, int fMinute, int fSecond,
                                  int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond,
                                  int[] valid, int[] startHour, int[] startMinute, int[] startSecond, int[] endHour, int[] endMinute, int[] endSecond, boolean isOverlay, int maxFileNum) {
        // 将获取的定时摄影配置保存到定时摄影对象当中
        TimeLapse timeLapse = new TimeLapse();

        Calendar from = Calendar.getInstance();
        // Calendar months are zero-based and the device sends 1 to 12, so fMonth 3 becomes index
        // 2. The milliseconds keep the current time's value, since set() leaves them alone.
        from.set(fYear, fMonth - 1, fDay, fHour, fMinute, fSecond);
        Calendar to = Calendar.getInstance();
        to.set(nYear, nMonth - 1, nDay, nHour, nMinute, nSecond);

        ArrayList<TimeLapse.Duration> durationList = new ArrayList<>();
        // The shortest of the seven arrays sets the number of durations, so arrays of unequal
        // length cannot index out of range.
        int durationCount = Math.min(Math.min(Math.min(valid.length, startHour.length), Math.min(startMinute.length, startSecond.length)),
                Math.min(endHour.length, Math.min(endMinute.length, endSecond.length)));
        for (int i = 0; i < durationCount; i++) {
            // Only the value 1 marks a duration as valid.
            TimeLapse.Duration duration = new TimeLapse.Duration(startHour[i], startMinute[i], startSecond[i], endHour[i], endMinute[i], endSecond[i], valid[i] == 1);
            durationList.add(duration);
        }

        timeLapse.framRate = frameRate;
        timeLapse.number = number;
        timeLapse.from = from;
        timeLapse.to = to;
        timeLapse.durationList = durationList;
        timeLapse.isEnable = enable == 1;
        timeLapse.type = type;
        timeLapse.id = id;
        timeLapse.property = property;
        timeLapse.streamType = streamType;
        timeLapse.interval = interval;
        timeLapse.isNeverEnd = isNeverEnd == 1;
        timeLapse.overwrite = isOverlay;
        timeLapse.maxFileNum = maxFileNum;


        //对于定时摄影的配置，只存在于内存当中
        mTimeLapse = timeLapse;

        //发送信息更新UI
        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }

    // 获取定时摄影任务回调，接收所有的TimeLapseTaskData，加入到TimeLapseInfoData当中
    public void timeLapseTaskCallback(int msgId, int errorId, String id, String name, int type, int currentIndex) {
        if (mTimeLapseInfo == null) {
            mTimeLapseInfo = new TimeLapseInfoData();
        }

        // 判断一次回调的开始
        if (currentIndex == 0) {
            // Index 0 starts a new batch, so tasks from the previous query are discarded here.
            mTimeLapseInfo.getTimeLapseTaskDataList().clear();
        }

        // 判断一次回调的结束.如果结束，刷新UI
        if (type == -1 && TextUtils.isEmpty(id)) {

            // The end marker (type -1, empty id) is never stored. Reversing makes the list the
            // opposite of arrival order.
            Collections.reverse(mTimeLapseInfo.getTimeLapseTaskDataList());

            UIHandler.getInstance().postMessage(this, msgId, errorId);

        } else {

            Log.d("Channel", "timeLapseTaskCallback: add TimeLapseTaskData"
                    + " channel = " + this
                    + "&list = " + mTimeLapseInfo.getTimeLapseTaskDataList());
            // 保存定时摄影任务
            mTimeLapseInfo.getTimeLapseTaskDataList().add(new TimeLapseTaskData(id, name, type));
        }
    }

    // 获取定时摄影相册日期回调
    public void timeLapseDateSearchCallback(int msgId, int errorId, int year, int[] divideDate, boolean isFinish, String taskId) {
        // mTimeLapseInfo is created in timeLapseTaskCallback, which must run before this method.
        if (mTimeLapseInfo.getTimeLapseTaskDataList() != null) {
            // 通过对应的taskId找到对应的任务
            for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
                if (TextUtils.equals(task.getId(), taskId)) { // 清空之前的数据
                    // Every callback for this task replaces its dates, so only the latest batch is
                    // kept. isFinish then reverses that batch.
                    task.clearDateInfo();

                    // 通过divideDate，计算时间
                    for (int i = 0; i < 372 && i < divideDate.length; i++) {  // 12个月 * 31天
                        if (divideDate[i] != 0) { // 计算month
                            // Each month gets 31 slots whatever its real length, so 372 covers the
                            // year. Example: i = 40 gives month 1 (zero-based) and day 10.
                            int month = i / 31;
                            int day = i % 31 + 1; // 添加到id相符的定时摄影任务当中
                            task.addDateInfo(new TimeLapseTaskData.CalenderInfo(year, month, day));
                            Log.d("Channel", "timeLapseDateSearchCallback: " + year + "/" + month + "/" + day);
                        }
                    }

                    // 判断一次回调的结束
                    if (isFinish) {

                        Collections.reverse(task.getCalenderInfoList());
                        UIHandler.getInstance().postMessage(this, msgId, errorId);
                    }
                }
            }
        }
    }

    // 定时摄影查询回调
    public void timeLapseFileSearchCallback(int msgId, int errorId, int seq, int channel, int mSearchHandle, boolean isFinish, String devId, String taskId,
                                            boolean isMp4, int totalSize, int fromIndex, boolean hasThumb, int duration, int originalFileSize, String originalFileIdentity, String originalFileName,
                                            String thumbFileIdentity, String thumbFileName, int currentIndex, long thumbFileSize) {
        // 查询对应的定时摄影任务
        for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            if (TextUtils.equals(task.getId(), taskId)) {
                // 最后一个定时摄影任务的最后一个定时摄影查询的回调 或 查询失败
                if (-1 == seq) {
                    // A seq of -1 marks the last callback or a failed search. It posts nothing to
                    // the UI.
                    return;
                }

                // 根据是否为视频分别保存到当前的查询任务中的CalenderInfo 或 TimeLapseTaskData的fileInfoList中
                ArrayList<FileInfo> fileInfoList = null;
                if (isMp4) {
                    fileInfoList = task.getFileInfoList();
                } else if (seq < task.getCalenderInfoList().size()) {
                    fileInfoList = ((TimeLapseTaskData.CalenderInfo) task.getCalenderInfoList().get(seq)).getFileInfoList();
                }

                Log.d("Channel", "timeLapseFileSearchCallback: isFinish = " + isFinish + " isVideoType = " + isMp4 + " duration = " + duration);

                // 创建新的定时摄影文件信息
                FileInfo fileInfo = new FileInfo(
                        duration,
                        originalFileName, originalFileIdentity,
                        originalFileSize,
                        hasThumb,
                        thumbFileIdentity, thumbFileName, currentIndex, mSearchHandle,
                        thumbFileSize);

                // 无效位置、没有列表或已存在时结束
                if (currentIndex < 0 || fileInfoList == null || fileInfoList.contains(fileInfo)) {
                    // This break also skips the isFinish notification, so a final callback that is
                    // invalid or a duplicate posts no UI message.
                    break;
                }

                // 保存到列表
                if (isMp4) {
                    // Videos are inserted at currentIndex, shifting later entries. An index past
                    // the end is appended instead, which avoids IndexOutOfBoundsException.
                    if (currentIndex <= fileInfoList.size()) {
                        fileInfoList.add(currentIndex, fileInfo);
                    } else {
                        fileInfoList.add(fileInfo);
                    }
                } else {
                    if (currentIndex < fileInfoList.size()) {
                        // Photo results replace the null placeholders created in
                        // timeLapseFileSearchOpenCallback, so the list length stays the reported
                        // total.
                        fileInfoList.set(currentIndex, fileInfo);
                    } else {
                        fileInfoList.add(fileInfo);
                    }
                }

                // 判断一次回调的结束
                if (isFinish) {
                    Log.d("Channel", "timeLapseFileSearchCallback:  postMessage");
                    UIHandler.getInstance().postMessage(this, msgId, errorId);
                }
            }
        }
    }

    // 打开定时摄影查询回调，获取查询到的文件总个数
    public void timeLapseFileSearchOpenCallback(int msgId, int errorId, String id, int searchHandle, int videoFileTotalNum, int position) {
        // Only the first task with a matching id is handled; the break below ends the loop.
        for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            if (TextUtils.equals(task.getId(), id)) {
                // 保存查询句柄
                mTimeLapseInfo.setSearchHandle(searchHandle);

                // 保存总数
                if (position >= 0 && position < task.getCalenderInfoList().size()) {
                    TimeLapseTaskData.CalenderInfo calenderInfo = (TimeLapseTaskData.CalenderInfo) task.getCalenderInfoList().get(position);
                    calenderInfo.setFileTotalSize(videoFileTotalNum);
                    // 申请总容量的列表
                    if (calenderInfo.getFileInfoList() == null) {
                        // Math.max keeps the capacity non-negative, because ArrayList rejects a
                        // negative one. The null placeholders let photo results be placed by index
                        // in timeLapseFileSearchCallback.
                        calenderInfo.setFileInfoList(new ArrayList<>(Math.max(videoFileTotalNum, 0)));
                        for (int i = 0; i < videoFileTotalNum; i++) {
                            calenderInfo.getFileInfoList().add(null);
                        }
                    }

                    // The UI is notified only when position names an existing calendar day.
                    UIHandler.getInstance().postMessage(this, msgId, errorId);
                }
                break;
            }
        }
    }

    // 定时摄影下载回调
    public void timeLapseDownloadProgressCallback(int msgId, int errorId, boolean isMp4, String downloadfilename, long downloadOffSet, long filesize) {
        // The download progress values are not stored; only the message is forwarded.
        UIHandler.getInstance().postMessage(this, msgId, errorId);
    }

    // 获取定时摄影配置信息
    public int getTimeLapseConfig() {
        // Returns the native call's result code. The configuration itself arrives later through
        // timeLapseCallback.
        return JniAPI.nativeGetDeviceTimeLapse(getDevice().getDeviceHandle(), getChannelId());
    }

    // 设置定时摄影配置信息，设置到设备当中
    public int setTimeLapse(TimeLapse timeLapse, String DpSerName) {
        Calendar from = timeLapse.from;
        int fYear = from.get(Calendar.YEAR);
        // Converts back to the device's 1-based months, undoing the -1 applied in
        // timeLapseCallback.
        int fMonth = from.get(Calendar.MONTH) + 1;
        int fDay = from.get(Calendar.DAY_OF_MONTH);
        int fHour = from.get(Calendar.HOUR_OF_DAY);
        int fMinute = from.get(Calendar.MINUTE);
        int fSecond = from.get(Calendar.SECOND);

        Calendar to = timeLapse.to;
        int nYear = to.get(Calendar.YEAR);
        int nMonth = to.get(Calendar.MONTH) + 1;
        int nDay = to.get(Calendar.DAY_OF_MONTH);
        int nHour = to.get(Calendar.HOUR_OF_DAY);
        int nMinute = to.get(Calendar.MINUTE);
        int nSecond = to.get(Calendar.SECOND);

        int durationSize = timeLapse.durationList.size();
        // There are exactly four slots, so durationList may hold at most four entries; a fifth
        // would throw ArrayIndexOutOfBoundsException.
        int[] valid = new int[4];
        int[] startHour = new int[4];
        int[] startMinute = new int[4];
        int[] startSecond = new int[4];
        int[] endHour = new int[4];
        int[] endMinute = new int[4];
        int[] endSecond = new int[4];
        int i;
        for (i = 0; i < durationSize; i++) {
            valid[i] = timeLapse.durationList.get(i).valid ? 1 : 0;
            startHour[i] = timeLapse.durationList.get(i).startHour;
            startMinute[i] = timeLapse.durationList.get(i).startMinute;
            startSecond[i] = timeLapse.durationList.get(i).startSecond;
            endHour[i] = timeLapse.durationList.get(i).endHour;
            endMinute[i] = timeLapse.durationList.get(i).endMinute;
            endSecond[i] = timeLapse.durationList.get(i).endSecond;
        }
        // Slots past the list are sent as zero, which the device reads as invalid durations.
        for (; i < 4; i++) {
            valid[i] = 0;
            startHour[i] = 0;
            startMinute[i] = 0;
            startSecond[i] = 0;
            endHour[i] = 0;
            endMinute[i] = 0;
            endSecond[i] = 0;
        }

        // 非码流1且每天帧数小于最大照片数时为true
        boolean isTb = !(timeLapse.streamType == 1 || CustomTimeLapseFragment.getFrameCountADay(timeLapse) >= timeLapse.getMaxPhotoCount(getDevice()));


        // With an empty or null name, the property already on timeLapse is sent unchanged.
        if (!TextUtils.isEmpty(DpSerName)) {  // 生成property（开始时间秒数 + 名字）
            DpSerName = TimeLapse.convertName(DpSerName);
            // Example: a start time of 1700000000000 ms and a converted name "cam" give
            // "v1_1700000000_cam". Locale.US keeps the digits ASCII. This also overwrites the
            // caller's timeLapse.property.
            timeLapse.property = String.format(Locale.US, "v1_%d_%s", Long.valueOf(from.getTime().getTime() / 1000L), DpSerName);
        }
        return JniAPI.nativeRemoteSetTimelapseCfg(getDevice().getDeviceHandle(), getChannelId(), timeLapse.number, timeLapse.isEnable ? 1 : 0, timeLapse.type, timeLapse.id,
                timeLapse.property, timeLapse.streamType, timeLapse.framRate, timeLapse.interval, timeLapse.isNeverEnd ? 1 : 0,
                fYear, fMonth, fDay, fHour, fMinute, fSecond, nYear, nMonth, nDay, nHour, nMinute, nSecond, valid, startHour, startMinute, startSecond, endHour, endMinute, endSecond,
                timeLapse.overwrite ? 1 : 0, isTb);
    }

    // 定时摄影日历查询
    public int timeLapseDateSearch(String id, String properties, boolean isVideo) {
        return JniAPI.nativeTimelapseDateSearch(getDevice().getDeviceHandle(), getChannelId(), getDevice().getDeviceUid(), id, properties, isVideo);
    }



    // 设置传递的定时摄影任务实体
    public void setCurrentTimeLapseTask(TimeLapseTaskData task) {
        // mTimeLapseInfo must already exist, which means timeLapseTaskCallback has run.
        mTimeLapseInfo.setCurrentLapseTask(task);
    }

    // 定时摄影文件查询(videoFile)
    public int getVideoTimeLapseFileInfo(String id, int fYear, int fMonth, int fDay, int fHour, int fMinute, int fSecond, int nYear, int nMonth,
                                         int nDay, int nHour, int nMinute, int nSecond, int mResultNum) {
        // 清空当前查询任务的文件列表
        for (TimeLapseTaskData task : mTimeLapseInfo.getTimeLapseTaskDataList()) {
            if (TextUtils.equals(task.getId(), id)) {
                // The list is cleared before searching so that the file callbacks refill it from
                // empty. Every task with this id is cleared.
                task.getFileInfoList().clear();
            }
        }

        // 传递到Native层
        return JniAPI.nativeTimeLapseVideoFileSearch(getDevice().getDeviceHandle(), getChannelId(), getDevice().getDeviceUid(), id, fYear, fMonth, fDay, fHour, fMinute, fSecond, nYear, nMonth,
                nDay, nHour, nMinute, nSecond, mResultNum);
    }
}

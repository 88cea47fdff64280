/*
 * Declares the Java half of a JNI bridge: a static initializer loads a fixed set of shared
 * libraries, choosing between two builds of the last pair by the running Android API level, and
 * every other member is a static native method whose body lives in those libraries. No method has
 * a Java body and the class has no fields, so any state that spans calls, including whatever the
 * int first argument of most methods identifies, is kept on the native side. Arguments cross as
 * primitives, Strings, arrays and untyped Object references. The only call order enforced here is
 * that class initialization, and with it every library load, finishes before any native method can
 * run.
 */
package com.android.bc.api;

import android.os.Build;

import com.android.bc.devicemanager.Device;
import com.android.bc.playback.GetPlaybackCoversCallBack;

/**
 * Used only through static members; it declares no constructor and no fields, so an instance would
 * carry nothing of its own. Unless a library registers its methods explicitly when loaded, the
 * runtime looks up each native symbol on that method's first call, so a missing symbol shows up as
 * UnsatisfiedLinkError at that call rather than when the class loads.
 */
public class JniAPI {

    static {
        // Runs once, on the first use of JniAPI that triggers class initialization. If any
        // loadLibrary call throws, for example UnsatisfiedLinkError for a library that is not
        // packaged with the app, the remaining loads in this block are skipped, initialization
        // fails, and later uses of the class throw NoClassDefFoundError, so every native method
        // becomes unusable.
        System.loadLibrary("p2pc");
        // Libraries load strictly top to bottom. Where a later library links against an earlier
        // one, older Android dynamic linkers do not search the app's own library folder for that
        // dependency, so loading it first here is what lets the later load succeed; reordering
        // these lines can break such a load.
        System.loadLibrary("BCP2P_API");
        System.loadLibrary("IOTCAPIs");
        System.loadLibrary("RDTAPIs");
        // devices below Lollipop load the API 19 builds of the SDK
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Worked example: a device reporting SDK_INT 19 or 20 is below LOLLIPOP, which is 21,
            // so it takes this branch and loads SCSDK19 then JniAPI19; a device reporting 21 fails
            // the test and takes the else branch. Only one of the two pairs is ever loaded in a
            // process.
            System.loadLibrary("SCSDK19");
            System.loadLibrary("JniAPI19");
        } else {
            System.loadLibrary("SCSDK");
            // The Java declarations below are the same whichever branch ran, so both JniAPI builds
            // have to provide a symbol for each method called; a method present in only one build
            // fails with UnsatisfiedLinkError only on the API levels that load the other build.
            System.loadLibrary("JniAPI");
        }
    }

    /**
     * The byte count travels separately from the array, so it may be smaller than
     * decodeData.length; nothing on the Java side checks that length stays within the array, so
     * the caller must keep it in range.
     */
    public static native byte[] nativeDecodeUDPPacket(byte[] decodeData, int length);

    /**
     * Takes text and returns bytes, the reverse direction of nativeDecodeUDPPacket; no Java check
     * stops a null String from reaching native code.
     */
    public static native byte[] nativeEncodeUDPPacket(String data);

    /**
     * Takes a String and returns a byte array with no int handle argument, so its signature does
     * not depend on any device object having been set up.
     */
    public static native byte[] nativeXCUID2SongUID(String mxcuid);


    /**
     * Name: nativeJniInit
     * Description: 初始化sdk
     */
    public static native int nativeJniInit();

    /**
     * Name: nativeJniRelease
     * Description: 释放sdk
     */
    public static native void nativeJniRelease();

    /**
     * Name: nativeGetDevice
     * Description: 创建设备
     */
    public static native int nativeGetDevice();

    /**
     * Name: nativeGetTotalBitrate
     * Description: 获取总带宽
     */
    public static native int nativeGetTotalBitrate();

    /**
     * Name: nativeSetRecordFolder
     * Description: 设置默认录像路径
     */
    public static native int nativeSetRecordFolder(String recordFolder, long maxRecordTime, long maxIdleSizeTime);

    /**
     * Name: nativeDeleteDeviceObj
     * Description: 删除设备
     */
    public static native int nativeDeleteDeviceObj(int devicePointer);

    /**
     * Name: nativeSetDeviceObj
     * Description: 保存Java端设备对象的指针
     */
    public static native int nativeSetDeviceObj(int devicePointer, Object device);

    /**
     * Name: nativeAddDevice
     * Description: 添加设备
     */
    public static native int nativeAddDevice(Object device, String uid, boolean needAutoOpen, int loginType,
                                             String userName, String userPassword,
                                             int encryptType, String encryptPassword,
                                             String inServerAddr, String outServerAddr);

    /**
     * Name: nativeModifyDevice
     * Description: 修改设备属性
     */
    public static native int nativeModifyDevice(Object device, int devicePointer, String uid, boolean needAutoOpen, int loginType,
                                             String userName, String userPassword,
                                             int encryptType, String encryptPassword,
                                             String inServerAddr, String outServerAddr);

    /**
     * Name: nativeSetDeviceNeedAutoOpen
     * Description: 设置设备自动登录
     */
    public static native int nativeSetDeviceNeedAutoOpen(int devicePointer, boolean needAutoOpen);

    /**
     * Name: nativeSetDeviceMaxReconnectCount
     * Description: 设置设备允许的最大重连次数
     */
    public static native int nativeSetDeviceMaxReconnectCount(int devicePointer, int maxReconnectCount);

    /**
     * Name: nativeSetDeviceName
     * Description: 设置设备名字
     */
    public static native int nativeSetDeviceName(int devicePointer, String deviceName);

    /**
     * Name: nativeDeviceSearchOnce
     * Description: 单次搜索局域网内连接在线的设备
     * Return: 调用接口的执行结果值，用于debug
     */
    public static native int nativeDeviceSearchOnce(Object deviceList);

    /**
     * Name: nativeGetDeviceInfoXML
     * return: xml string
     */
    public static native String nativeGetDeviceInfoXML(int devicePointer);

    /**
     * Name: nativeGetDeviceAbilityXML
     * return: xml string
     */
    public static native String nativeGetDeviceAbilityXML(int devicePointer);

    /**
     * Name: nativeGetDeviceSupportXML
     * return: xml string
     */
    public static native String nativeGetDeviceSupportXML(int devicePointer);

    /**
     * Name: nativeGetDeviceEncProfileXML
     * return: xml string
     */
    public static native String nativeGetDeviceEncProfileXML(int devicePointer);

    /**
     * One of the few methods keyed by a uid String instead of an int handle; the Object argument
     * is untyped, so the compiler cannot check that callers pass the kind of object native code
     * expects, and a mismatch shows up only at run time.
     */
    public static native int nativeGetSongDeviceInfo(String uid, Object versionData);

    /**
     * Like nativeGetDeviceUIDType further down, this maps a uid String directly to an int with no
     * handle argument.
     */
    public static native int nativeGetSongUIDType(String uid);

    /**
     * Name: nativeSetChannelObj
     * Description: 保存Java端通道对象的指针
     */
    public static native int nativeSetChannelObj(int devicePointer, int channelNumber, Object channel);

    /**
     * Name: nativeDeleteChannelObj
     * Description: 删除通道
     */
    public static native int nativeDeleteChannelObj(int devicePointer, int channelNumber);

    /**
     * Takes an object, its int handle and a uid together; the Java side cannot check that the
     * three agree, so callers must supply matching values.
     */
    public static native int nativeDeleteChannelOfBase(Object device, int devicePointer, int channelNumber, String uid);

    /**
     * Paired by signature with nativeDeleteChannelPlaybackFrameObj, which takes the same handle
     * and channel number but no object; whether native code keeps the reference passed here after
     * the call returns is decided on the native side.
     */
    public static native int nativeSetChannelPlaybackFrameObj(int devicePointer, int channelNumber
            , Object playbackFrameObj);

    /**
     * Takes the handle and channel number only, the same first two arguments as the matching set
     * call.
     */
    public static native int nativeDeleteChannelPlaybackFrameObj(int devicePointer, int channelNumber);

    /**
     * The third argument is plain Object, so any reference compiles; nothing about its type is
     * checked until native code uses it.
     */
    public static native int nativeSetChannelPreviewFrameObj(int devicePointer, int channelNumber, Object channel);

    /**
     * Same two-argument shape as nativeDeleteChannelPlaybackFrameObj, for the preview counterpart
     * set above.
     */
    public static native int nativeDeleteChannelPreviewFrameObj(int devicePointer, int channelNumber);

    /**
     * Each end of the time range travels as six separate ints, year through second, the layout
     * shared by the search, download and timelapse methods below. This is the only parameter in
     * the class declared as GetPlaybackCoversCallBack, so here the compiler does check the
     * callback's type.
     */
    public static native int nativeGetCovers(int devicePointer, int channelNumber, GetPlaybackCoversCallBack fileCallback
            , int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond
            , int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond, String partPath);

    /**
     * Name: nativeDeviceForceOpen
     * Retrun: 调用接口的执行结果值，用于debug
     */
    public static native int nativeDeviceForceOpen(int devicePointer, boolean autoRetryEnable);

    /**
     * Name: nativeDeviceForceClose
     * Explain: 断开P2P或者IP的连接
     * Retrun: 调用接口的执行结果值，用于debug
     */
    public static native int nativeDeviceForceClose(int devicePointer);

    /**
     * Name: nativeBasePlaybackOpen
     * Explain: 打开优化后的录像播放
     */
    public static native int nativeBasePlaybackOpen(int devicePointer, int channelNumber, String passWord
            , String startTimeString, String endTimeString, String path, int historyFlag, float playbackSpeed);

    /**
     * Takes only the int handle and channel number, like the close, pause and stop calls after it;
     * no playback settings travel with these calls, so any that apply must already be held on the
     * native side.
     */
    public static native int nativePlaybackStart(int devicePointer, int channelNumber);

    public static native int nativePlaybackClose(int devicePointer, int channelNumber);

    public static native int nativePlaybackPause(int devicePointer, int channelNumber);

    public static native int nativePlaybackStop(int devicePointer, int channelNumber);

    /**
     * Unlike the search and download methods, the seek position stops at minutes: there is no
     * seconds argument, so this signature can only express a whole-minute position.
     */
    public static native int nativePlaybackSeek(int devicePointer, int channelNumber
            , int startYear, int startMonth, int startDay, int startHour, int startMinute);

    /**
     * Name: nativePlaybackMute
     * Description: 播放时静音
     */
    public static native int nativePlaybackMute(int devicePointer, int channelNumber, boolean mute);

    /**
     * tzOffset and isSDCard are plain ints, and isSDCard is an int flag rather than a boolean, so
     * any int value compiles; the two date blocks follow the same year-to-second order as
     * nativeGetCovers.
     */
    public static native int nativeRecordFilesSearch(int devicePointer, int channelNumber, String partPath, int tzOffset
            , int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond
            , int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond
            , int isSDCard);

    /**
     * Takes maxCnt where nativeRecordFilesSearch has partPath and isSDCard; as with every int
     * here, its valid range is set by native code and not checked in Java.
     */
    public static native int nativeAlarmFilesSearch(int devicePointer, int channelNumber, int tzOffset
            , int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond
            , int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond
            , int maxCnt);

    /**
     * daySearchAdd sits between partPath and the date fields; both are Strings, so swapping them
     * at a call site compiles without warning.
     */
    public static native int nativeTimeLapseVideoFileSearch(int devicePointer, int channelNumber, String partPath
            , String daySearchAdd
            , int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond
            , int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond
            , int maxCnt);

    /**
     * Name: nativeTimeLapsePhotoFileSearchOpen
     * Description: 时间轴相册照片文件查询打开
     */
    public static native int nativeTimeLapsePhotoFileSearchOpen(int devicePointer, int channelNumber, String partPath, String daySearchAdd
            , int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond
            , int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond
            , int maxCnt);

    /**
     * Carries partPath and maxCnt again but no date range, so only the handle, channel, path and
     * count reach native code for this call.
     */
    public static native int nativeCloseTimeLapsePhotoFileSearch(int devicePointer, int channelNumber, String partPath, int maxCnt);

    /**
     * dateFormat and uiFileType are raw ints whose meanings are fixed by native code; nothing on
     * the Java side limits their values.
     */
    public static native int nativeTimeLapsePhotoFileSearch(int devicePointer, int channelNumber, String filePath
            , String daySearchAdd, int isSDCard, int dateFormat, int uiFileType);

    /**
     * The start is a single long here instead of six split fields, and channelNumber comes after
     * it rather than right after the handle; JNI passes arguments by position, so callers must
     * follow exactly this order.
     */
    public static native int nativeDownloadTimeLapseFile(int devicePointer, boolean isAlarm, String partPath, String filePath,
                                                         long startTime, int channelNumber, String daySearchAdd);

    /**
     * iFileCount travels with four arrays that are read together; no Java code checks that
     * piChannels, plStartTimes, pcFileNames and pcFilePaths each hold at least iFileCount entries,
     * so callers must keep the count and the array lengths in step.
     */
    public static native int nativeDeleteTimeLapseFile(int devicePointer, String fileDate, boolean bAlarm,
                                                       int iFileCount, int[] piChannels, long[] plStartTimes,
                                                       String[] pcFileNames, String[] pcFilePaths);

    /**
     * Dates here are Strings, not split ints, so their text format is whatever native code parses;
     * isTL is a boolean here while nativeTimelapseTaskSearch takes an int of the same name.
     */
    public static native int nativeDeleteTimeLapseTask(int devicePointer, String filePath, boolean isTL,
                                                       String fileStartDate, String fileEndDate);

    /**
     * The first argument is an int like the other handles; the four trailing arguments are all
     * Strings, so putting them in the wrong order is not caught at compile time.
     */
    public static native int nativeUnBindInfo(int baseDevicePointer, int channelNumber, String loginUid
            , String loginName, String mEncPwd, String mPushId);

    /**
     * Name: nativeLiveOpen
     * Explain: 打开实时预览
     */
    public static native int nativeLiveOpen(int devicePointer, int channelNumber, int historyFlag);

    /**
     * Same shape as nativeLiveOpen without its historyFlag argument.
     */
    public static native int nativeLiveClose(int devicePointer, int channelNumber);

    /**
     * Name: nativeLiveMute
     * Description: 预览时静音
     */
    public static native int nativeLiveMute(int devicePointer, int channelNumber, boolean mute);

    /**
     * Stop takes no speed, while the eight direction calls below take ptzSpeed and the scan,
     * focus, zoom and iris calls take speedLevel; both are plain ints whose ranges are set by
     * native code.
     */
    public static native int nativePTZStop(int devicePointer, int channelNumber);

    public static native int nativePTZLeft(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZRight(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZUp(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZDown(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZUpLeft(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZDownLeft(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZUpRight(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZDownRight(int devicePointer, int channelNumber, int ptzSpeed);

    public static native int nativePTZScanAuto(int devicePointer, int channelNumber, int speedLevel);

    public static native int nativePTZFocusFar(int devicePointer, int channelNumber, int speedLevel);

    public static native int nativePTZFocusNear(int devicePointer, int channelNumber, int speedLevel);

    public static native int nativePTZZoomOut(int devicePointer, int channelNumber, int speedLevel);

    public static native int nativePTZZoomIn(int devicePointer, int channelNumber, int speedLevel);

    public static native int nativePTZIrisOpen(int devicePointer, int channelNumber, int speedLevel);

    public static native int nativePTZIrisClose(int devicePointer, int channelNumber, int speedLevel);

    /**
     * Five ints follow the handle and channel in a fixed order; because all are ints, putting
     * mSampleRates and EncBitWidth in each other's place compiles silently, so keep the order
     * mSampleRates, EncBitWidth, mChannel, codecType, iNetType.
     */
    public static native int nativeAudioTalkOpen(int devicePointer, int channelNumber, int mSampleRates, int EncBitWidth, int mChannel, int codecType, int iNetType);

    public static native int nativeAudioTalkClose(int devicePointer, int channelNumber);

    /**
     * length is passed apart from buffer, so it can be smaller than buffer.length and is not
     * checked against the array here. gain is a float; the only other float argument in the class
     * is playbackSpeed.
     */
    public static native int nativeAudioTalkSendStream(int devicePointer, int channelNumber, byte[] buffer, int length, float gain);

    /**
     * audioTask is an int array sent with a separate enable flag; the length native code reads
     * from it is not stated on the Java side.
     */
    public static native int nativeSetAudioTask(int devicePointer, int channelNumber, boolean enable, int[] audioTask);

    public static native int nativeGetAudioTask(int devicePointer, int channelNumber);

    /**
     * Name: nativeStartDevicesAutoOpen
     * Description: 开始设备自动登录
     */
    public static native int nativeStartDevicesAutoOpen(int autoOpenStartType);

    /**
     * Name: nativeStopDevicesAutoOpen
     * Description: 停止设备自动登录
     */
    public static native int nativeStopDevicesAutoOpen(boolean needReleaseDevice);

    /**
     * Returns a bare int with no Object argument, so whatever it reports has to fit that int; the
     * setter below takes a boolean instead.
     */
    public static native int nativeGetAutoUpdateState(int devicePointer);

    public static native int nativeSetAutoUpdateState(int devicePointer, boolean isChecked);

    /**
     * These getters take an untyped Object value or listener beside the handle and return an int.
     * Java passes object references, so native code can write results into that object or call
     * methods on it; the int return is a separate channel, and a wrong argument type fails only at
     * run time.
     */
    public static native int nativeGetDeviceType(int devicePointer, Object value);

    public static native int nativeGetDeviceState(int devicePointer, Object listener);

    public static native int nativeGetDevicePushType(int devicePointer, Object listener);

    public static native int nativeGetDeviceNorm(int devicePointer, Object listener);

    public static native int nativeGetDeviceChannelCount(int devicePointer, Object listener);

    public static native int nativeGetIsWifiIPC(int devicePointer, Object value);

    public static native int nativeGetIsNVR(int devicePointer, Object value);

    /**
     * No Object argument here, unlike its neighbours, so the returned int is the only result Java
     * sees.
     */
    public static native int nativeGetBaseVersion(int devicePointer);

    public static native int nativeGetRFVersion(int devicePointer, Object value);

    /**
     * rfID is the second argument here, while nativeGetBaseRfNumbers takes subID in the same
     * position; both are ints, so a call site cannot tell them apart by type.
     */
    public static native int nativeGetBaseRfVersion(int devicePointer, int rfID);

    public static native int nativeGetBaseRfNumbers(int devicePointer, int subID);

    public static native int nativeGetUserVersion(int devicePointer);

    public static native int nativeGetAlarmInPortCount(int devicePointer, Object listener);

    public static native int nativeGetAlarmOutPortCount(int devicePointer, Object listener);

    public static native int nativeGetDdnsVersion(int devicePointer, Object value);

    public static native int nativeGetSupportPush(int devicePointer, Object value);

    /**
     * Returns a boolean directly instead of an int plus an Object to fill.
     */
    public static native boolean nativeGetTimelapseIsDownloading(int devicePointer);

    /**
     * path and name are both Strings and must stay in that order; the trailing Object is untyped
     * as elsewhere.
     */
    public static native int nativeGetVideoTimeLapseCovers(int devicePointer, String path, String name, Object value);

    public static native int nativeStopTimeLapseDownLoad(int devicePointer);

    public static native int nativeGetIsLiveOpen(int devicePointer, int channelNumber, Object value);

    public static native int nativeGetIsPlaybackOpen(int devicePointer, int channelNumber, Object value);

    public static native int nativeGetPlaybackState(int devicePointer, int channelNumber, Object value);

    public static native int nativeGetIsIPC(int devicePointer, Object value);

    public static native int nativeGetDeviceWifiInfo(int devicePointer);

    /**
     * Takes both an int playbackOrDownload and a boolean isDownload, and Java does nothing to
     * relate the two. path, partPath and passWord are three adjacent Strings whose order the
     * compiler cannot enforce.
     */
    public static native int nativeStartDownloadByTime(int devicePointer, int playbackOrDownload, String path, String partPath,
                                                       String passWord, boolean isDownload, int startYear, int startMonth, int startDay,
                                                       int startHour, int startMinute, int startSecond, int endYear, int endMonth,
                                                       int endDay, int endHour, int endMinute, int endSecond);

    /**
     * Returns a byte array; JNI allows native code to return null for an array type, so callers
     * cannot assume an array comes back.
     */
    public static native byte[] nativeStopDownload(int devicePointer);

    public static native boolean nativeGetIsDownloading(int devicePointer);

    public static native int nativeGetAudioTalkState(int devicePointer, int channelNumber, Object value);

    /**
     * Takes no arguments, so whatever it sets up is held entirely on the native side.
     */
    public static native int nativeSetRecordCallback();

    public static native int nativeStartLiveRecord(int devicePointer, int channelNumber);

    public static native int nativeStopLiveRecord(int devicePointer, int channelNumber);

    /**
     * Like the other Object-taking getters, the recording flag is exposed through an int return
     * plus an untyped object argument.
     */
    public static native int nativeGetIsLiveRecording(int devicePointer, int channelNumber, Object value);

    public static native int nativeStartPlaybackRecord(int devicePointer, int channelNumber);

    public static native int nativeStopPlaybackRecord(int devicePointer, int channelNumber);

    public static native int nativeGetIsPlaybackRecording(int devicePointer, int channelNumber, Object value);

    /**
     * Name: nativeGetHasAdminPermission
     * Description: 获取设备是否处于管理模式
     */
    public static native int nativeGetHasAdminPermission(int devicePointer, Object value);

    /**
     * Name: nativeGetDeviceCount
     * Description: 获取设备数量
     */
    public static native int nativeGetDeviceCount();

    /**
     * Name: nativeRemoveDevice
     * Description: 删除设备或者NVR
     */
    public static native int nativeRemoveDevice(int devicePointer);

    /**
     * Name: nativeRemoveAllDevices
     * Description: 删除所有设备
     */
    public static native int nativeRemoveAllDevices();

    /**
     * Unlike most methods the name has no native prefix; the JNI symbol is built from the Java
     * name, so renaming it here needs the same change on the native side unless the library
     * registers it explicitly. enable is an int, not a boolean.
     */
    public static native int banServer(int devicePointer, int enable);

    /**
     * Name: nativeGetDeviceIP
     * Description: 获取设备IP
     */
    public static native int nativeGetDeviceIP(int devicePointer, Object value);

    /**
     * hddListCount goes with hddListIndex and hddInitListType; no Java check ties it to their
     * lengths.
     */
    public static native int nativeInitHdd(int devicePointer, int[] hddListIndex, int hddListCount, int[] hddInitListType);

    public static native int nativeOnlineUpdate(int devicePointer, boolean isAppUpdate);

    public static native int nativeGetOnlineNewFwInfo(int devicePointer);

    public static native int nativeGetOnlineUpdateStatus(int devicePointer);

    public static native int nativeReleaseRemoteExtensionInfo(int devicePointer);

    public static native int nativeSetDeviceWifiInfo(int devicePointer, String ssid, String passWord);

    /**
     * Shares its first three arguments with nativeSetDeviceWifiInfo and adds four int settings;
     * nativeWifiTestAllParam has the identical argument list, so the two can be called with the
     * same values.
     */
    public static native int nativeSetDeviceWifiInfoAllParam(int devicePointer, String ssid, String passWord
            , int wifiMode, int authMode, int keyFormat, int encryptType);

    public static native int nativeWifiTestAllParam(int devicePointer, String ssid, String passWord
            , int wifiMode, int authMode, int keyFormat, int encryptType);

    public static native int nativeGetWifiSignal(int devicePointer);

    public static native int nativeGetIsVideoLoss(int devicePointer, int channelNumber, Object value);

    /**
     * A single flag with no handle argument, as is also true of nativeSetUseHardwareDecoder below.
     */
    public static native int nativeSetIsAppInBackground(boolean isInBackground);

    public static native int nativeSetUseHardwareDecoder(boolean useHardwareDecoder);

    /**
     * The callback target is a Class plus two Strings; since the method name and parameter text
     * are plain Strings, a typo is not caught by the compiler and surfaces only when native code
     * tries to use them.
     */
    public static native int nativeAddCallBackMethod(int devicePointer, Class classCallBack, String callBackName, String callBackParameter);

    /**
     * Width, height and an index are ints, followed by three untyped Objects; the compiler does
     * not check what kind of buffer each Object is.
     */
    public static native int nativeYUV420TORGB32(int yuvWidth, int yuvHeight, int index, Object y420sp, Object rgb32, Object faceInfo);

    /**
     * devCfg is an int and day a boolean; the three Strings come in the order filePath, partPath,
     * daySearchAdd.
     */
    public static native int nativeTimelapseDateSearch(int devicePointer, int devCfg, String filePath, String partPath, String daySearchAdd, boolean day);

    public static native int nativeTimelapseTaskSearch(int devicePointer, int isTL, String path);

    public static native int nativeGetBaseWifiQRCode(int devicePointer);

    public static native int nativeGetBindInfo(int devicePointer);

    public static native int nativeGetBaseRfAlarmCfg(int devicePointer, int rfID, int subID);

    /**
     * Eleven arguments follow the handle, mixing ints, booleans and one int array in a fixed
     * order; several booleans sit side by side, so swapping two of them compiles but changes what
     * native code receives.
     */
    public static native int nativeSetBaseChannelRfAlarmCfg(int devicePointer
            , int rfID, boolean enable, int recordStatus, boolean recordEnable, int recordChannels, boolean motionEnable
            , boolean snap, boolean push, boolean video, int[] snapSchedule
            , int snapChannels);
    /**
     * Takes both rfID and subID, while nativeSetRfAlarmStatus takes only rfID.
     */
    public static native int nativeSetBaseChannelRfAlarmStatus( int devicePointer, int rfID, int subID, boolean needAlarm);


    /**
     * `native static` and `static native` mean the same in Java; the modifier order changes
     * nothing. enableSchedules is an int array whose expected length is set by native code.
     */
    public native static int nativeSetBuzzerSchedule(int devicePointer, int iChannel, boolean enableSchedule, int[] enableSchedules);
    public native static boolean nativeGetIsCharge(int devicePointer, int iChannel);

    public native static int nativeRemoteStartAlarmReport(int nDevicePointer);
    public native static int nativeRemoteStopAlarmReport(int nDevicePointer);
    public native static int nativeGetRecordSchedule(int devicePointer, int channelNumber);
    /**
     * recordSchedules goes with an isChecked flag; the array length native code reads is not
     * stated here.
     */
    public native static int nativeSetRecordSchedule(int devicePointer
            , int channelNumber, boolean isChecked, int[] recordSchedules);
    public native static int nativeRemoteSetRecordSchedule(int devicePointer, int channelNumber, boolean isChecked);

    /**
     * Two ints sit between two booleans; keep the order is_record, preRecord, recordPack,
     * bOverWrite, since JNI binds by position.
     */
    public native static int nativeRemoteSetRecordGenCfg(int devicePointer
            , boolean is_record, int preRecord, int recordPack, boolean bOverWrite);

    /**
     * Here the boolean comes before channelNumber, the reverse of most methods, which put the
     * channel right after the handle; the same holds for nativeRemoteSetPreRecordOnly below.
     */
    public native static int nativeRemoteSetRecordOverWriteOnly(int devicePointer
            , boolean isChecked, int channelNumber);
    public native static int nativeRemoteSetPreRecordOnly(int devicePointer
            , boolean isChecked, int channelNumber);
    public native static int nativeRemoteSetRecordEnable(int devicePointer, int enable);
    /**
     * daySearchAdd precedes a full two-part date range in the usual year-to-second order.
     */
    public native static int nativeRemoteGetRecFileDaysByChannel(int devicePointer
            , int channelNumber, String daySearchAdd, int startYear, int startMonth, int startDay
            , int startHour, int startMinute, int startSecond, int endYear, int endMonth
            , int endDay, int endHour, int endMinute, int endSecond);

    /**
     * Name: nativeGetRfNumbers
     * Description: 获取共接设备变量
     */
    public static native int nativeGetRfNumbers(int devicePointer);
    public static native int nativeGetRfAlarmCfg(int devicePointer, int rfID);
    public static native int nativeSetRfAlarmCfg(int devicePointer
            , boolean record, int recordStatus, boolean recordEnable, int recordChannels
            , boolean snap, boolean snapEnable, boolean push, boolean pushEnable, int[] snapSchedule
            , int snapChannels, int snapLen, boolean video);
    public static native int nativeSetRfAlarmStatus(int devicePointer, int rfID, boolean needAlarm);

    public native static int nativeRemoteGetRecordEnable(int devicePointer);
    public native static int nativeRemoteGetRecordGenCfg(int devicePointer);
    public native static int nativeRemoteGetBuzzerTask(int nDevicePointer, int nChannelIndex);
    public native static int nativeRemoteGetBuzzerEnable(int nDevicePointer);
    public native static int nativeRemoteSetBuzzerEnable(int nDevicePointer, int iEnable);

    /// get and set aiCfg begin
    public native static int nativeRemoteGetAiCfg(int nRemoteHandle, int nIspChannel);
    /**
     * Settings cross as one String plus one int and three booleans; the String is not parsed or
     * validated on the Java side.
     */
    public native static int nativeRemoteSetAiCfgJni(int devicePointer, int channelNumber
            , String jsonObjectString, int typeI, boolean boolA
            , boolean boolB, boolean boolC);
    /// get and set aiCfg end

    public native static int nativeRemoteSetCropCfg(int nRemoteHandle, int nIspChannel
            , int iBeginX, int iBeginY, int iOriWidth, int iOriHeigh, int iEncWidth, int iEncHeigh);

    public native static int nativeRemoteCropSnap(int nRemoteHandle, int nChannelId, int iWidth
            , int iHeight, String pcFileName);
    public native static int nativeRemoteGetCropCfg(int nRemoteHandle, int nIspChannel);
    public native static int nativeRemoteSaveRingtone(int nDevicePointer, int nChannelIndex);
    public native static int nativeRemoteGetRingtoneCfg(int nDevicePointer, int nChannelIndex);
    public native static int nativeRemoteGetRingtoneFileInfo(int nDevicePointer, int nChannelIndex);
    /**
     * path and fileName are separate Strings in that order, so a swap compiles unnoticed.
     */
    public native static int nativeRemoteImportRingtone(int nDevicePointer, int nChannelIndex
            , String path, String fileName);
    public native static boolean nativeGetSupportCustomRingtone(int devicePointer, int channelNumber);
    public native static int nativeGetDeviceTimeLapse(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetRingtoneAbility(int devicePointer, int channelNumber);
    public native static int nativeRemoteSetRingtoneCfg(int devicePointer, int channelId, int iCmd, int volume);

    public native static int nativeStartZoomFocus(int devicePointer, int channelId, boolean isZoom, int Status);
    public native static int nativeGetZoomAndFocusInfo(int devicePointer, int channelId);

    public native static int nativeRemoteGetBatteryAnalysis(int DeviceHandle, int nChannel);
    public native static int nativeRemoteGetBatteryInfo(int DeviceHandle, int nChannel);
    public native static boolean nativeGetIsBatteryCamera(int DeviceHandle, int nChannel);
    public native static boolean nativeGetSupportMDTriggerRecord(int devicePointer, int channelId);
    public native static boolean nativeGetSupportMDTriggerAudio(int devicePointer, int channelId);
    public native static boolean nativeGetSupportAudioAlarmEnable(int devicePointer, int channelId);
    public native static boolean nativeGetSupportAudioAlarmSchedule(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspBrightFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspFlipFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportDateFormat(int devicePointer);
    public native static boolean nativeGetSupportVideoStandard(int devicePointer);
    public native static boolean nativeGetSupportChannelVersion(int devicePointer);
    /**
     * Keyed by a uid String with no handle, like nativeGetSongUIDType; nativeGetQueryUIDTypeRet
     * below takes no arguments at all.
     */
    public native static int nativeGetDeviceUIDType(String uid);
    public native static boolean nativeGetSupportDayNightMode(int devicePointer, int channelId);
    public native static boolean nativeGetSupportDayNightThreshold(int devicePointer, int channelId);
    public native static boolean nativeGetSupportInitAP(int devicePointer);
    public native static boolean nativeGetSupportSyncUTCTime(int devicePointer);
    public native static boolean nativeGetSupportAutoPt(int devicePointer, int channelId);
    public native static int nativeGetQueryUIDTypeRet();
    public native static int nativeSetDeviceTest(int devicePointer, String SSID, String SSID_PWD);
    public native static boolean nativeGetSupportIspWhiteBalance(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspSharpenFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspExposureMode(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspMirror(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspSatruationFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspContrastFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIspHueFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportIsp3dnr(int devicePointer, int channelId);
    public native static int nativeGetSupportHDD(int devicePointer, Object listener);
    public native static int nativeSetStandard(int devicePointer, int iCmd);
    public native static boolean nativeGetSupportUpgrade(int devicePointer);
    /**
     * A single int with no handle; its valid range is defined by native code.
     */
    public native static int nativeSetNetworkType(int netType);
    public native static boolean nativeGetSupportTimeLapse(int devicePointer, int channelId);
    public native static boolean nativeGetSupportAiFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportAiFaceFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportAiPeopleFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportAiVehicleFromSDK(int devicePointer, int channelId);
    public native static boolean nativeGetSupportAiAnimalFromSDK(int devicePointer, int channelId);
    /**
     * The only method in the class with a Device-typed parameter, so unlike the Object parameters
     * elsewhere the compiler checks this argument's type.
     */
    public native static boolean nativeGetSmarthomeAbility(int devicePointer, Device device);
    public native static int nativeGetDiagnoseConnectType();

    public native static int nativeGetP2PCfg(int devicePointer);
    /**
     * This and the next four calls take only an Object listener and no handle, so nothing in their
     * signatures ties them to one device object.
     */
    public native static int nativeGetP2PDebug(Object listener);
    public native static int nativeGetP2PLogs(Object listener);
    public native static int nativeGetSongP2PGetDetail(Object listener);
    public native static int nativeSongP2PDeviceSearchOnce(Object listener);
    public native static int nativeRemoveForceSearchDeviceCallback(Object listener);
    public native static boolean nativeGetSupportIspAntiFlick(int devicePointer, int channelId);
    public native static String nativeGetPushSecretCode(int devicePointer);
    public native static int nativeGetPushTask(int devicePointer, int channelNumber);
    public native static int nativeSetPushTask(int devicePointer
            , int channelNumber, boolean isChecked, int[] pushArray);
    public native static int nativeGetEncodeTable(int devicePointer, int channelId);

    /**
     * Starting takes a handle and an untyped result object, but nativeStopDeviceSearchLoop takes
     * no arguments, so a stop call cannot name a particular loop through its signature.
     */
    public native static int nativeStartDeviceSearchLoop(int devicePointer, Object SearchResultFun);
    public native static int nativeGetDeviceUIDInfos(int devicePointer);
    /**
     * length is a long, so sizes beyond the int range can be expressed.
     */
    public native static int nativeUpgradeFirmware(int devicePointer, String path, long length);
    public native static int nativeStopDeviceSearchLoop();
    public native static int nativeGetMobileNetworkCfg(int devicePointer);
    public native static int nativeFactoryDefault(int devicePointer);
    public native static boolean nativeGetIsSupportDeviceBuzzerTask(int devicePointer);
    public native static boolean nativeGetIsSupportDeviceBuzzerEnable(int devicePointer);
    public native static boolean nativeGetIsSupportDeviceEmailEnable(int devicePointer);
    public native static boolean nativeGetIsSupportDeviceFtpEnable(int devicePointer);
    public native static boolean nativeGetIsSupportDeviceRecordEnable(int devicePointer);
    public native static boolean nativeGetIsSupportDevicePushEnable(int devicePointer);

    public native static int nativeRemoteTestManualRingDown(int devicePointer, int channelId);
    public native static int nativeRemoteManualAlarm(int devicePointer, int channelId);

    public native static boolean nativeGetSupportMDWithPIR(int devicePointer, int channelId);
    public native static boolean nativeGetSupportManualRingDown(int devicePointer, int channelId);
    public native static boolean nativeGetSupportPushTask(int devicePointer);
    public native static boolean nativeGetSupportRecSchedule(int devicePointer);
    public native static boolean nativeGetSupportAlarmVideoMark(int devicePointer);

    /**
     * iPhotoCount travels with the asPhotoFile array; nothing here checks that the array holds
     * that many names. The boolean is the only status Java receives.
     */
    public native static boolean nativeMp4Merge(String[] asPhotoFile, int iPhotoCount, String sVideoPath
            , int nWidth, int nHeight);
    public native static int nativeGetPTZMode(int devicePointer, Object listener);
    public native static int nativeGetDeviceUID(int devicePointer, Object listener);

    public native static boolean nativeGetSupportServerControlStreamType(int devicePointer);
    public native static int nativeGetSupportWiFiCfg(int devicePointer, Object listener);
    public native static boolean nativeGetSupportMD(int devicePointer, int channelId);
    /**
     * All shelter settings are packed into one int array whose layout is defined on the native
     * side.
     */
    public native static int nativeRemoteSetShelter(int devicePointer
            , int channelNumber, int[] shelterParamArray);
    public native static int nativeRemoteGetShelter(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetSysGeneralCfg(int devicePointer);

    /**
     * The all-param variant below repeats these arguments but puts group where this one has role
     * and appends option1 and option2; all but deviceName are ints, so an argument shifted by one
     * position still compiles.
     */
    public native static int nativeSetSysGeneralCfg(int devicePointer
            , int password, int language, int videoStandard, int timeMode
            , int dateFormat, int dst, int timeZone, int alarmAudioEnable
            , int playBackMode, int role, String deviceName);
    public native static int nativeSetSysGeneralCfgAllParam(int devicePointer
            , int password, int language, int videoStandard, int timeMode
            , int dateFormat, int dst, int timeZone, int alarmAudioEnable
            , int playBackMode, int group, String deviceName, int option1, int option2);

    public native static int nativeGetDst(int devicePointer);
    /**
     * Each end of the range carries month, week, day, hour, minute and second, with no year, and
     * formatType comes last.
     */
    public native static int nativeRemoteSetDst(int devicePointer, int dstEnable
            , int startMonth, int startWeek, int startDay, int startHour, int startMinute, int startSecond
            , int endMonth, int endWeek, int endDay, int endHour, int endMinute, int endSecond, int formatType);
    /**
     * The four arm-state calls take only the handle; nativeGetArmType returns the state as a plain
     * int.
     */
    public native static int nativeSetOutArm(int devicePointer);
    public native static int nativeSetSleepArm(int devicePointer);
    public native static int nativeSetHomeArm(int devicePointer);
    public native static int nativeSetDisarm(int devicePointer);
    public native static int nativeGetArmType(int devicePointer);
    public native static int nativeRemoteGetSignatureLoginCfg(int devicePointer);
    public native static boolean nativeGetSupportCloudSignatureLoginCfg(int devicePointer);
    public native static int nativeRemoteSetSignatureLoginCfg(int devicePointer, boolean isEnable);
    public native static int nativeGetSupportAutoUpdate(int devicePointer, Object listener);
    public native static int nativeSetNasCfg(int devicePointer, int iCmd);
    public native static int nativeGetNasCfg(int devicePointer);

    public native static boolean nativeGetSupportRecSettings(int devicePointer);
    public native static boolean nativeGetSupportRecOverWriteCfg(int devicePointer);
    public native static boolean nativeGetSupportRecRecordExtensionTimeList(int devicePointer);
    public native static boolean nativeGetSupportRecRecordExtensionCfg(int devicePointer);
    public native static boolean nativeGetSupportRecPreRecordCfg(int devicePointer);
    public native static boolean nativeGetSupportRecPackDurationCfg(int devicePointer);

    public native static boolean nativeGetSupportOsdWaterMark(int devicePointer, int iChannel);
    public native static int nativeGetSupportLEDControl(int devicePointer, int iChannel, Object listener);
    public native static int nativeRemoteGetSimModuleInfo(int devicePointer);
    public native static int nativeRemoteSetSimModuleInfo(int devicePointer, String simInfo);
    public native static boolean nativeGetSupportOsdPadding(int devicePointer, int iChannel);
    public native static boolean nativeGetSupportShelterCfg(int devicePointer, int iChannel);
    public native static boolean nativeGetSupportIspBacklight(int devicePointer, int iChannel);

    public native static int nativeSetEmailTask(int iDevicePointer
            , int channelNumber, boolean isChecked, int[] pushArray);
    public native static int nativeGetEmailTask(int devicePointer, int channelNumber);
    public native static int nativeSetFtpTask(int devicePointer
            , int channelNumber, boolean isChecked, int[] pushArray);
    public native static int nativeGetFtpTask(int devicePointer, int channelNumber);

    public native static int nativeSetFloodlightManual(int devicePointer
            , int channelNumber, boolean iChecked, int newValue);
    public native static int nativeSetFloodlightTask(int devicePointer
            , int channelNumber, boolean isChecked, boolean iChecked);
    public native static int nativeGetFloodlightTask(int devicePointer, int channelNumber);

    public native static int nativeSetSambaInfo(int devicePointer, int iEnable);
    public native static int nativeGetSambaInfo(int devicePointer);
    public native static int nativeGetSupportPtzCruise(int devicePointer, int iChannel, Object listener);
    public native static int nativeGetSupportPtzPreset(int devicePointer, int channelNumber, Object listener);
    public native static int nativeGetSupportPtzSpeed(int devicePointer, int channelNumber, Object listener);
    /**
     * Four arrays are passed with no separate count; nothing in Java checks that they have equal
     * lengths, so callers must keep them index-aligned.
     */
    public native static int nativeSetUserCfg(int devicePointer, String[] userNames, String[] passwords
            , int[] userLevels, int[] userPermissions);
    public native static int nativeGetUserCfg(int devicePointer);
    public native static int nativeForceUserPassword(int devicePointer, String userName, String password);
    public native static int nativeSetAbilityAbout(int devicePointer, boolean withCAN, boolean isTestModel, int testChecksum);

    public native static int nativeGetDayNightThreshold(int devicePointer, int channelNumber);
    /**
     * mode and value are both ints after the channel, so their order is not enforced by type.
     */
    public native static int nativeSetDayNightThreshold(int devicePointer, int channelNumber, int mode, int value);
    public native static int nativeGetNetworkCfg(int devicePointer);
    public native static int nativeGetFTPConfig(int devicePointer);
    /**
     * nativeTestFtpConfig below has the identical argument list; with four adjacent Strings and
     * several adjacent ints, a misordered call compiles cleanly.
     */
    public native static int nativeSetFtpConfig(int devicePointer, String server, String userName, String password
            , String remoteDir, int port, boolean anonymous, int streamType, int maxFileSize, int transferMode, int interval);
    public native static int nativeTestFtpConfig(int devicePointer, String server, String userName, String password
            , String remoteDir, int port, boolean anonymous, int streamType, int maxFileSize, int transferMode, int interval);
    /**
     * Three receiver Strings follow senderAddress and password, so this signature carries up to
     * three recipients; every String argument is positional.
     */
    public native static int nativeSetDeviceEmailInfos(int devicePointer, boolean enable, String smtpServer, int smtpPort
            , String senderAddress, String password, String receiver1, String receiver2, String receiver3
            , int attachmentType, int interval, boolean sslEnable, int textType, String nickName);
    public native static int nativeSetDeviceIFramePreview(int devicePointer, boolean enable);
    public native static int nativeSetDeviceIFrameReplay(int devicePointer, boolean enable);

    public native static int nativeGetSupportAudio(int devicePointer, int channelNumber, Object listener);
    public native static int nativeGetSupportAutoFocus(int devicePointer, int channelNumber, Object listener);
    public native static int nativeGetSupportCameraMode(int devicePointer, int channelNumber, Object listener);
    public native static boolean nativeGetSupportChinese(int devicePointer);
    public native static boolean nativeGetSupportCloud(int devicePointer);
    public native static boolean nativeGetSupportCloudCfg(int devicePointer);
    public native static boolean nativeGetSupportCoverPreview(int devicePointer);
    public native static boolean nativeGetSupportCropSnap(int devicePointer, int channelNumber);
    public native static boolean nativeGetSupportEmailInterval(int devicePointer);
    public native static boolean nativeGetSupportEmailNickName(int devicePointer);
    public native static boolean nativeGetSupportEmailTask(int devicePointer);
    public native static int nativeGetSupportExtenStream(int devicePointer, int channelNumber, Object listener);
    public native static boolean nativeGetSupportExtenStreamCfg(int devicePointer, int channelNumber);
    public native static boolean nativeGetSupportFTP(int devicePointer);
    public native static boolean nativeGetSupportFTPExtensionStream(int devicePointer);
    public native static boolean nativeGetSupportFTPPicture(int devicePointer);
    public native static boolean nativeGetSupportFTPSubStream(int devicePointer);
    public native static boolean nativeGetSupportFTPTest(int devicePointer);
    public native static boolean nativeGetSupportFloodlight(int devicePointer, int channelNumber);
    public native static boolean nativeGetSupportFloodlightAutoByPreview(int devicePointer, int channelNumber);
    public native static int nativeGetSupportIFramePreview(int devicePointer, Object listener);
    public native static int nativeGetSupportIFrameReplay(int devicePointer, Object listener);
    public native static boolean nativeGetSupportIndicatorLight(int devicePointer, int channelNumber);
    public native static boolean nativeGetSupportNasBind(int devicePointer);
    public native static boolean nativeGetSupportNasBindStatusInfo(int devicePointer);
    public native static int nativeGetSupportONVIF(int devicePointer, Object listener);
    public native static int nativeGetSupportOutput(int devicePointer, Object listener);
    public native static int nativeGetSupportPTZSetting(int devicePointer, Object listener);
    public native static int nativeGetSupportPt(int devicePointer, int channelNumber, Object listener);
    public native static int nativeGetSupportRF(int devicePointer, Object listener);
    public native static int nativeGetSupportRTMP(int devicePointer, Object listener);
    public native static int nativeGetSupportRTSP(int devicePointer, Object listener);
    public native static boolean nativeGetSupportReboot(int devicePointer);
    public native static int nativeGetSupportReplay(int devicePointer, Object listener);
    public native static boolean nativeGetSupportReplaySpeed(int devicePointer);
    public native static int nativeGetSupportReplaySubStream(int devicePointer, Object listener);
    public native static int nativeGetSupportSDCard(int devicePointer, Object listener);
    public native static boolean nativeGetSupportSamba(int devicePointer, int channelNumber);
    public native static int nativeGetSupportSeek(int devicePointer, Object listener);
    public native static boolean nativeGetSupportShowQrcode(int devicePointer);
    public native static int nativeGetSupportTalk(int devicePointer, int channelNumber, Object listener);
    public native static int nativeGetSupportTimeFormat(int devicePointer, Object listener);
    public native static boolean nativeGetSupportTimingRecord(int devicePointer);
    public native static int nativeGetSupportVideoLost(int devicePointer, Object listener);
    public native static int nativeGetSupportWiFiTest(int devicePointer, Object listener);
    public native static int nativeGetSupportZoomAndFocus(int devicePointer, int channelNumber, Object listener);
    public native static int nativeGetSupportZoomAndFocusSlider(int devicePointer, int channelNumber, Object listener);

    /**
     * bindInfo is one String whose format is left to native code.
     */
    public native static int nativeRemoteBindCloud(int devicePointer, String bindInfo);
    public native static int nativeRemoteConfigState(int devicePointer, int cmd, int state);
    public native static int nativeRemoteCruiseInvoke(int devicePointer, int channelNumber);
    public native static int nativeRemoteCruiseStop(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetAutoRebootCfg(int devicePointer);
    public native static int nativeRemoteGetCameraCfg(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetChannelVersionInfo(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetCloudCfg(int devicePointer);
    public native static int nativeRemoteGetCloudInfo(int devicePointer);
    public native static int nativeRemoteGetCruises(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetDefaultIspCfg(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetEmailEnable(int devicePointer);
    public native static int nativeRemoteGetEncCfg(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetFtpEnable(int devicePointer);
    public native static int nativeRemoteGetHDDCfg(int devicePointer);
    public native static int nativeRemoteGetIspCfg(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetLedState(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetMailCfg(int devicePointer);
    public native static int nativeRemoteGetMotionCfg(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetOsdCfg(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetPresets(int devicePointer, int channelNumber);
    public native static int nativeRemoteGetPushEnable(int devicePointer);
    public native static int nativeRemoteGetVersionInfo(int devicePointer);
    public native static int nativeRemoteMuteAlarmAudio(int devicePointer, int channelNumber, boolean mute);
    public native static int nativeRemoteNasBind(int devicePointer, String serverAddr, String userName
            , String password, String path);
    public native static int nativeRemotePresetInvoke(int devicePointer, int channelNumber, int presetId);
    public native static int nativeRemotePushOpen(int devicePointer, String pushToken, String phoneType, String clientId);
    public native static int nativeRemoteReboot(int devicePointer);
    public native static int nativeRemoteRemovePreset(int devicePointer, int channelNumber, int presetId);
    /**
     * Twenty-five arguments follow the handle and channel, mixing long, int and boolean. An int
     * passed where a long is declared widens silently in Java, and swapping two longs such as
     * bright and contrast compiles unnoticed, so keep this exact order.
     */
    public native static int nativeRemoteSetAllIspCfg(int devicePointer, int channelNumber
            , long bright, long contrast, long saturation, long hue, long sharpen, int antiFlicker
            , boolean mirror, boolean flip, boolean nr3d, int exposureMode
            , long gainMin, long gainMax, long shutterMin, long shutterMax, long dayNightMode
            , int dayNightThreshold, int backLight, long backLightValue, long drcValue
            , int whiteBalance, int blueGainMode, long blueGain, long redGain
            , int irCutMode, long irCutValue);
    public native static int nativeRemoteSetAntiFlicker(int devicePointer, int channelNumber, int antiFlicker);
    public native static int nativeRemoteSetAudioTask(int devicePointer, int channelNumber, boolean enable);
    public native static int nativeRemoteSetCameraCfg(int devicePointer, int channelNumber, int cameraMode);
    public native static int nativeRemoteSetCloudCfg(int devicePointer, int[] cloudParams, boolean enable);
    /**
     * presetIds, speeds and times are arrays read together; nothing here checks that they have
     * equal lengths. cruiseName and cruiseIndex come last.
     */
    public native static int nativeRemoteSetCruises(int devicePointer, int channelNumber, int[] presetIds
            , int[] speeds, int[] times, String cruiseName, int cruiseIndex);
    public native static int nativeRemoteSetEmailEnable(int devicePointer, int enable);
    public native static int nativeRemoteSetEmailTask(int devicePointer, int channelNumber, boolean enable);
    /**
     * Three groups of six arguments share one order, for main, sub and exten in turn: audio flag,
     * resolution, frame rate, bitrate, encode profile and gop; frame rate and bitrate are longs,
     * the flag is a boolean, the rest are ints.
     */
    public native static int nativeRemoteSetEncCfg(int devicePointer, int channelNumber
            , boolean mainAudio, int mainResolution, long mainFrameRate, long mainBitrate, int mainEncodeProfile, int mainGop
            , boolean subAudio, int subResolution, long subFrameRate, long subBitrate, int subEncodeProfile, int subGop
            , boolean extenAudio, int extenResolution, long extenFrameRate, long extenBitrate, int extenEncodeProfile, int extenGop);
    public native static int nativeRemoteSetFtpEnable(int devicePointer, int enable);
    /**
     * Takes the first nine settings of nativeRemoteSetAllIspCfg, bright through nr3d, in the same
     * order and with the same types.
     */
    public native static int nativeRemoteSetIspCfg(int devicePointer, int channelNumber
            , long bright, long contrast, long saturation, long hue, long sharpen, int antiFlicker
            , boolean mirror, boolean flip, boolean nr3d);
    public native static int nativeRemoteSetIspDayNightMode(int devicePointer, int channelNumber, long dayNightMode);
    public native static int nativeRemoteSetLedState(int devicePointer, int channelNumber, int ledType, int ledState, int ledLevel);
    /**
     * sensitivityCount accompanies sensitivities and the hour and minute arrays; no array length
     * is checked here against it or against each other. motionArea is a byte array, and the call
     * ends with three flags and an int recordDelay.
     */
    public native static int nativeRemoteSetMotionCfg(int devicePointer, int channelNumber, boolean enable
            , boolean useSchedule, int sensitivityCount, int[] sensitivities, int[] startHours, int[] startMinutes
            , int[] endHours, int[] endMinutes, int[] schedules, int[] recordChannels, int[] alarmOutputs
            , byte[] motionArea, boolean recordEnable, boolean audioEnable, boolean pushEnable, int recordDelay);
    /**
     * The zone is a boolean array whose expected length is defined by native code.
     */
    public native static int nativeRemoteSetMotionZone(int devicePointer, int channelNumber, boolean[] zone);
    /**
     * The channel name goes as raw bytes rather than a String, so the caller chooses its text
     * encoding instead of leaving it to JNI string conversion.
     */
    public native static int nativeRemoteSetOsdCfg(int devicePointer, int channelNumber, byte[] channelName
            , boolean showName, int namePosition, boolean showTime, int timePosition
            , boolean showWaterMark, boolean padding);
    public native static int nativeRemoteSetPreset(int devicePointer, int channelNumber, int presetId, String presetName);
    public native static int nativeRemoteSetPushEnable(int devicePointer, int enable);
    /**
     * scheduleCount accompanies weekSchedule and the hour, minute, interval and resolution arrays;
     * nothing here checks their lengths against it, so callers must keep them consistent.
     */
    public native static int nativeRemoteSetTimelapseCfg(int devicePointer, int channelNumber, int enable
            , int taskType, int fileType, String taskName, String path
            , int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond
            , int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond
            , int interval, int resolution, int frameRate, int quality
            , int[] weekSchedule, int[] startHours, int[] startMinutes, int[] endHours, int[] endMinutes
            , int[] intervals, int[] resolutions, int scheduleCount, boolean overwrite);
    public native static int nativeRemoteSnap(int devicePointer, int channelNumber, String fileName);
    /**
     * utcTime is a long; its unit is fixed by native code.
     */
    public native static int nativeRemoteSyncUtcTime(int devicePointer, long utcTime);

    /**
     * Another name without the native prefix; it takes a single handle and returns a boolean,
     * whereas nativeStopTimeLapseDownLoad takes the same handle and returns an int.
     */
    public static native boolean stopDownloadTimelapse(int devicePointer);


}

/*
 * Drives picture cropping for the player's current channel and reports progress to observers as a
 * CLIP_STATE plus info and background change events. startCropAction checks camera and clip
 * support, then cropGetAction fetches a crop snapshot and the crop configuration on the device's
 * queue, startCropStreamAction restarts live view in cropping mode, and CropSnapThreadHelper
 * refreshes the snapshot every 5 seconds. SDK replies arrive through the two ICallbackDelegate
 * listeners that start registers and stop removes: the configuration reply sets LOAD_SUCCEED and
 * the snapshot reply signals a new background. setCropInfo sends the user's selection scaled to
 * main-stream pixels, and stopCropAction ends the refresh loop and restores normal live view.
 */
package com.android.bc.realplay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.live.crop.CropInfo;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class ClipController implements IPreviewChannelController {

    /**
     * Assigned only through setClipState, which notifies observers on every assignment, including
     * one that repeats the current value.
     */
    public enum CLIP_STATE{
        LOADING,      //获取中
        LOAD_SUCCEED, //获取成功
        LOAD_FAILED,  //获取失败
        NOT_SUPPORT,  //不支持画面裁剪
        UPGRADE       //设备需要升级
    }

    /**
     * Supplies the sound setting used to mute or unmute live audio each time a crop or normal
     * stream is restarted.
     */
    private IPlayerStateProvider mPlayerStateProvider;

    /**
     * Source of the current channel; every action and callback reads it again rather than caching
     * a channel, so switching channels redirects later work and makes replies for the old channel
     * be ignored.
     */
    private IPlayerChannelProvider mChannelProvider;

    public ClipController(IPlayerChannelProvider channelProvider, IPlayerStateProvider playerStateProvider){
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;

        init();
    }

    /**
     * Creates the snapshot helper once per controller; stopCropAction calls its stop directly, so
     * this must run before any crop action.
     */
    private void init(){
        mCropSnapThreadHelper = new CropSnapThreadHelper();
    }

    private static final String TAG = "ClipController";

    //裁剪状态
    private CLIP_STATE mClipState = CLIP_STATE.LOAD_FAILED;

    //监听者
    private ClipObservable mClipObservable    = new ClipObservable();;

    //SDK回调的监听者
    private ICallbackDelegate mClipCallbackDelegate;
    /**
     * Snapshot reply listener; rebuilt on every addCropListener call, unlike the configuration
     * listener, which is only created when absent.
     */
    private ICallbackDelegate mClipSnapCallbackDelegate;

    //裁剪快照线程帮助类
    private  CropSnapThreadHelper mCropSnapThreadHelper;

    /**
     * Must be called before crop actions so SDK replies reach this controller; without it
     * cropGetAction never leads to LOAD_SUCCEED.
     */
    public void start() {
        addCropListener();
    }

    /**
     * Unregisters both listeners and clears them so a later start registers fresh ones; it does
     * not stop the snapshot thread, which stopCropAction does.
     */
    public void stop() {
        removeCropListener();
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE type) {

    }

    @Override
    public void onDeviceAbilityChanged(Device device) {
        // Only an ability change on the current channel's own device matters; a change that still
        // reports clip support leaves the state as it is.
        Channel channel = mChannelProvider.getCurrentChannel();
        if(null != channel) {
            Device currentDevice = channel.getDevice();
            if(null != currentDevice && currentDevice.equals(device)) {
                boolean isSupportClip = channel.getIsSupportClip();
                if(!isSupportClip) {
                    // Unsupported devices are split the same way startCropAction splits them:
                    // those that can gain the feature by upgrade get UPGRADE, the rest
                    // NOT_SUPPORT.
                    if(device.isSupportClipUpgrade()) {
                        setClipState(CLIP_STATE.UPGRADE);
                    }
                    else {
                        setClipState(CLIP_STATE.NOT_SUPPORT);
                    }
                }
            }
        }
    }

    @Override
    public void onDeviceLoginStateChanged(Device device) {

    }

    @Override
    public void onCameraUnbind() {
        // Unbinding the camera ends crop availability whatever the previous state was.
        setClipState(CLIP_STATE.NOT_SUPPORT);
    }

    @Override
    public void onDestroy() {

    }

    //设置裁剪区域
    public void setCropInfo(int screenWidth, int screenHeight, int x, int y, int w, int h) {
        Log.d(TAG, "(setCropInfo) ---  width: " + screenWidth + " height: " + screenHeight + " left: " + x
                + " top: " + y + " w: " + w + " h: " + h );

        // Converts a selection given in screen pixels to main-stream pixels and sends it together
        // with the stream size; nothing is sent when the channel, its device or its CropInfo is
        // missing.
        Channel channel = mChannelProvider.getCurrentChannel();
        if(null != channel){
            Device device = channel.getDevice();
            if(null != device) {
                final CropInfo cropInfo = channel.getCropInfo();
                if(null != cropInfo){
                    final int totalWidth = cropInfo.mainStreamWidth;
                    final int totalHeight = cropInfo.mainStreamHeight;

                    // Scale factors are floats so fractions survive; with a 2560x1440 main stream
                    // shown in a 1280x720 view both are 2.0, so a selection at x=100 with w=300 is
                    // sent as 200 and 600.
                    final float widthMultiple =  totalWidth / (float)screenWidth;
                    final float heightMultiple =  totalHeight / (float)screenHeight;

                    final int cropLeft = x;
                    final int cropTop = y;
                    final int cropWidth = w;
                    final int cropHeight = h;
                    // Values are held in finals because the device runs the request later through
                    // post; each scaled value is truncated toward zero by the int cast.
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            channel.remoteSetCropCfgJni((int)(cropLeft * widthMultiple), (int)(cropTop * heightMultiple), (int)(cropWidth * widthMultiple)
                                    , (int)(cropHeight * heightMultiple), totalWidth, totalHeight);
                        }
                    });
                }
            }
        }
    }

    /**
     * Full fetch: sets LOADING and requests both a snapshot and the crop configuration.
     */
    public void cropGetAction() {
        cropGetAction(false);
    }

    //获取画面裁剪准备动作
    public void cropGetAction(final boolean isJustGetSnap) {
        // With isJustGetSnap true only the snapshot is refreshed and the state is not set to
        // LOADING, so periodic refreshes from the snapshot thread leave the state unchanged;
        // otherwise the configuration is requested too.
        final Channel channel = mChannelProvider.getCurrentChannel();
        if(null != channel){
            final Device device = channel.getDevice();
            if(null != device){
                // Unsupported channels only log here; the state is not changed.
                if(!channel.getIsSupportClip()) {
                    Log.e(TAG, "(cropGetAction) --- not support clip");
                }
                else {

                    if(!isJustGetSnap){
                        setClipState(CLIP_STATE.LOADING);
                    }

                    // The device is opened asynchronously, and the check below runs inside a
                    // posted runnable that reads the device state at the time it runs.
                    device.openDeviceAsync();
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean isSucess = true;
                            // Every failure path below ends in LOAD_FAILED; success sets no state
                            // here, because LOAD_SUCCEED comes from the E_BC_CMD_GET_CROP_CFG
                            // reply handled by the listener registered in addCropListener.
                            if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                                Log.d(TAG,"(cropGetAction) --- device open fail ...");
                                isSucess = false;
                            }
                            else {

                                boolean isFolderExist = true;
                                // The snapshot folder is created on demand; if the path is empty
                                // or mkdirs fails the whole fetch counts as failed.
                                String folderPath = getCropSnapFolder();
                                if(null == folderPath || folderPath.isEmpty()) {
                                    isFolderExist = false;
                                }
                                else {
                                    File folder = new File(folderPath);
                                    if(null == folder) {
                                        isFolderExist = false;
                                    }
                                    else {
                                        if(!folder.exists()) {
                                            if(folder.mkdirs()) {
                                                isFolderExist = true;
                                            }
                                            else {
                                                isFolderExist = false;
                                            }
                                        }
                                    }
                                }

                                if(!isFolderExist) {
                                    isSucess = false;
                                }
                                else {
                                    String cropSnapPath = getCropSnapPathForChannel(channel);
                                    if(null == cropSnapPath || cropSnapPath.isEmpty()) {
                                        isSucess = false;
                                    }
                                    else {
                                        // The previous snapshot at this path is deleted first, so
                                        // whatever file is there afterwards was written after this
                                        // request.
                                        File oldFile = new File(cropSnapPath);
                                        if(null != oldFile) {
                                            oldFile.delete();
                                        }
                                        int ret =  channel.remoteCropSnap(640, 360, cropSnapPath);
                                        // A negative return counts as failure except -113, which
                                        // this code treats like success; the configuration request
                                        // below uses the same rule.
                                        if(ret < 0 && ret != -113){
                                            isSucess = false;
                                        }
                                        else {

                                            // In snapshot-only mode the configuration is not
                                            // requested and the snapshot request alone decides
                                            // success.
                                            if(isJustGetSnap) {
                                                isSucess = true;
                                            }
                                            else {
                                                ret = channel.remoteGetCropCfgJni();
                                                if(ret < 0 &&  -113 != ret){
                                                    isSucess =false;
                                                }
                                                else {
                                                    isSucess =true;
                                                }
                                            }

                                        }

                                    }

                                }
                            }

                            // LOAD_FAILED is set from inside the device runnable, so observers are
                            // notified on whatever thread runs it.
                            if(!isSucess){
                                setClipState(CLIP_STATE.LOAD_FAILED);
                            }

                        }
                    } );

                }
            }
            else{
                Log.e(TAG,"(cropGetAction) --- error device");
            }
        }
        else {
            Log.e(TAG,"(cropGetAction) --- error channel");
        }
    }

    /**
     * Folder under the application snapshot cache; the trailing slash lets file names be appended
     * directly.
     */
    private String getCropSnapFolder() {
        return GlobalApplication.getInstance().getSnapCachePath() + "clip/";
    }

    /**
     * Builds the per-channel snapshot path from the device id and channel id; returns an empty
     * string when the channel or its device is null, which cropGetAction treats as failure.
     */
    public String getCropSnapPathForChannel(Channel channel) {
        String cropSnapPath = "";
        if(null == channel) {

        }
        else {
            Device device = channel.getDevice();
            if(null == device) {

            }
            else {
                String filePath = getCropSnapFolder() + device.getDeviceId() + "_" + channel.getChannelId() + "jpg";
                cropSnapPath = filePath;
            }
        }

        return cropSnapPath;
    }

    //开启裁剪流
    public void startCropStreamAction() {

        // Restarts live view on the current channel in cropping mode, skipping channels without
        // clip support and channels already on the crop stream whose preview is open or waiting
        // for stream.
        Channel channel = mChannelProvider.getCurrentChannel();
        if(null != channel){
            Device device = channel.getDevice();
            if(null != device){

                if(!channel.getIsSupportClip()) {  //不支持裁剪

                }
                else if(Channel.CHANNEL_STREAM_CROP == channel.getStreamType() && (Channel.PREVIEW_STATUS_OPEN_SUCCESS == channel.getPreviewStatus() || Channel.PREVIEW_STATUS_WAITING_STREAM == channel.getPreviewStatus())){  //既在裁剪，又保存流媒体服务中

                }

                else {
                    // The cropping flag is set before the cellular data check, so it stays set
                    // even when the stream is not started.
                    channel.setIsPreviewCropping(true);

                    boolean isCanStart = true;
                    // When the user must first be reminded about cellular data use, nothing is
                    // started here.
                    boolean isRemindCellularData = CellularDataReminder.getInstance().shouldRemindCellularData();
                    if(isRemindCellularData) {//需要提醒用户消耗流量
                        isCanStart =false;
                    }
                    else {
                        isCanStart =true;
                    }


                    if(isCanStart){

                        // Status goes to OPENING before any device work; each failure path below
                        // replaces it with OPEN_FAILED.
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);

                        if(channel.isLiveOpen()){

                            // A running live stream is stopped in a runnable queued ahead of the
                            // one that starts it again; it is rechecked inside because it may have
                            // closed in the meantime, and the 10 ms pause follows the stop.
                            device.post(new Runnable() {
                                @Override
                                public void run() {

                                    if(channel.isLiveOpen()) {
                                        channel.stopLive();
                                        Utility.threadSleep(10);
                                    }
                                }
                            });

                        }


                        final Channel finalChannel = channel;
                        device.openDeviceAsync();
                        device.post(new Runnable() {

                            @Override
                            public void run() {

                                // startLive only runs if the asynchronous open has succeeded by
                                // the time the runnable executes; on success live audio is muted
                                // unless the player's sound is on.
                                if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                                    if(channel.startLive()){
                                        channel.setLiveMute(!mPlayerStateProvider.isSoundOn());
                                    }
                                    else{
                                        finalChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                    }
                                }

                                else {

                                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);

                                }

                            }

                        } );
                    }
                }
            }
        }
    }

    //关闭裁剪快照流媒体服务
    private void stopCropStreamAction(Channel channel) {

            // Undoes startCropStreamAction for a channel on the crop stream: clears the cropping
            // flag, stops its live stream, and restarts live view only if it is still the current
            // channel.
            if(null != channel) {
                if(Channel.CHANNEL_STREAM_CROP == channel.getStreamType()) {

                    final Device device = channel.getDevice();
                    if (null != device) {

                        if (Channel.CHANNEL_STREAM_CROP == channel.getStreamType()) { //正在进行裁剪快照

                            channel.setIsPreviewCropping(false);

                            if(channel.isLiveOpen()){

                                final Channel finalChannel = channel;
                                device.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if(finalChannel.isLiveOpen()) {
                                            finalChannel.stopLive();
                                            Utility.threadSleep(10);
                                        }
                                    }
                                });

                            }


                            // A channel that is no longer current is left stopped; only the one
                            // being previewed is reopened.
                            final Channel currentChannel = mChannelProvider.getCurrentChannel();

                            if(null != currentChannel && currentChannel.equals(channel)) { //当前正在预览的通道

                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);

                                final Channel finalChannel = channel;
                                device.openDeviceAsync();
                                // Same open-then-start pattern as startCropStreamAction: live view
                                // restarts only if the device reached the open state, otherwise
                                // the status becomes OPEN_FAILED.
                                device.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {

                                            if(finalChannel.startLive()){
                                                finalChannel.setLiveMute(!mPlayerStateProvider.isSoundOn());
                                            }
                                            else{
                                                finalChannel .setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                            }
                                        }
                                        else{
                                            finalChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
    }

    //开始进行裁剪动作
    public void startCropAction() {

        // Checks run in order: no camera gives NOT_SUPPORT, no clip support gives UPGRADE or
        // NOT_SUPPORT by device capability, and otherwise the full fetch, the crop stream and the
        // snapshot thread start in that order.
        Channel channel = mChannelProvider.getCurrentChannel();
        if(null != channel) {

            Device device = channel.getDevice();

            if(null != device) {

                if (!channel.getIsHasCamera()) { //camera not exist
                    setClipState(CLIP_STATE.NOT_SUPPORT);
                }
                else if (!channel.getIsSupportClip()) {
                    if (device.isSupportClipUpgrade()) {
                        setClipState(CLIP_STATE.UPGRADE);
                    } else {
                        setClipState(CLIP_STATE.NOT_SUPPORT);
                    }
                }
                else {
                    cropGetAction();
                    startCropStreamAction();
                    mCropSnapThreadHelper.start();
                }

            }
        }
    }

    //停止进行裁剪动作
    public void stopCropAction(Channel channel) {
        // The snapshot loop is told to end before the crop stream is torn down.
        mCropSnapThreadHelper.stop();
        stopCropStreamAction(channel);
    }

    //停止进行裁剪动作
    public void stopCropAction() {
        // Does nothing when there is no current channel.
        Channel channel = mChannelProvider.getCurrentChannel();
        if(null != channel) {
            stopCropAction(channel);
        }
    }

    /**
     * Observers receive Bundles keyed by ClipObservable.CLIP_CHANGE_KEY; extending ClipObserver
     * decodes them into the three callbacks.
     */
    public void addObserver(IClipObserver observer){
        mClipObservable.addObserver(observer);
    }

    public void deleteObserver(IClipObserver observer){
        mClipObservable.deleteObserver(observer);
    }


    private void addCropListener() {

        //获取默认尺寸的裁剪信息
        if(null == mClipCallbackDelegate) {
            // Configuration reply listener; only replies whose channel is the current one,
            // compared by identity, change the state, and success also announces new crop info.
            mClipCallbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int param) {

                    if(callbackObj instanceof Channel){
                        Channel channel = (Channel)callbackObj;
                        Channel currentChannel = mChannelProvider.getCurrentChannel();
                        if(null != currentChannel && currentChannel == channel) {

                            setClipState(CLIP_STATE.LOAD_SUCCEED);

                            mClipObservable.clipInfoChanged();
                        }
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int param) {

                    if(callbackObj instanceof Channel){
                        Channel channel = (Channel)callbackObj;
                        Channel currentChannel = mChannelProvider.getCurrentChannel();
                        if(null != currentChannel && currentChannel == channel) {

                            setClipState(CLIP_STATE.LOAD_FAILED);
                        }
                    }

                }

                @Override
                public void timeoutCallback(Object callbackObj, int param) {

                    if(callbackObj instanceof Channel){
                        Channel channel = (Channel)callbackObj;
                        Channel currentChannel = mChannelProvider.getCurrentChannel();
                        if(null != currentChannel && currentChannel == channel) {

                            setClipState(CLIP_STATE.LOAD_FAILED);

                        }
                    }

                }
            };
        }

        //获取当前的裁剪快照
        if(null != mClipSnapCallbackDelegate) {
            // A previous snapshot listener is unregistered before being replaced, so repeated
            // start calls leave only the newest one registered.
            UIHandler.getInstance().removeCallbackToAll(mClipSnapCallbackDelegate);
        }
        mClipSnapCallbackDelegate = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int param) {

                if(callbackObj instanceof Channel){
                    Channel channel = (Channel)callbackObj;
                    Channel currentChannel = mChannelProvider.getCurrentChannel();
                    if(null != currentChannel && currentChannel == channel) {
                        // A snapshot reply for the current channel tells observers a new
                        // background snapshot is available; failures and timeouts only log.
                        mClipObservable.clipBackgroundChanged();

                        Log.d(TAG,"successCallback: success to get crop snap ...");

                    }
                }
            }

            @Override
            public void failCallback(Object callbackObj, int param) {
                Log.e(TAG, "(failCallback) --- failed to get crop snap ...");
            }

            @Override
            public void timeoutCallback(Object callbackObj, int param) {
                Log.e(TAG, "(failCallback) --- failed to get crop snap ...");
            }
        };

        // Both listeners are registered per command for all devices; replies from other channels
        // are filtered inside them.
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_GET_CROP_CFG, mClipCallbackDelegate);
        UIHandler.getInstance().addCallbackToAll(BC_CMD_E.E_BC_CMD_CROP_SNAP, mClipSnapCallbackDelegate);
    }

    /**
     * Calling this again, or before start, does nothing because both fields are then null.
     */
    private void removeCropListener() {
        if(null != mClipCallbackDelegate) {
            UIHandler.getInstance().removeCallbackToAll(mClipCallbackDelegate);
            mClipCallbackDelegate = null;
        }

        if(null != mClipSnapCallbackDelegate){
            UIHandler.getInstance().removeCallbackToAll(mClipSnapCallbackDelegate);
            mClipSnapCallbackDelegate = null;
        }
    }

    public CLIP_STATE getClipState() {
        return mClipState;
    }

    /**
     * Every call notifies observers, even when the state is unchanged, on the thread the caller is
     * running on.
     */
    private void setClipState(CLIP_STATE clipState) {
        Log.e(TAG, "(setClipState) --- " + clipState);
        mClipState = clipState;

        mClipObservable.clipStateChanged();
    }

    /**
     * Runs a background loop that calls cropGetAction(true) at most once per 5 seconds between
     * start and stop.
     */
    private class CropSnapThreadHelper {

        private Thread mSnapThread;

        /**
         * Loop condition; cleared by stop so a running loop exits at its next check.
         */
        private volatile boolean mIsContinue;

        /**
         * Incremented each time a thread runnable is built; a loop exits once its captured session
         * no longer matches, so a loop from an earlier start ends even after mIsContinue is set
         * true again.
         */
        private volatile int mSession = 0;

        private Runnable mLazyStartRunnable = null;

        /**
         * Main-looper handler used only for the delayed retry of start.
         */
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        public void start() {

            mIsContinue = true;

            // A thread is built only when none exists; stop clears the reference, so each start
            // after a stop builds a new thread with a new session.
            if(null == mSnapThread) {
                mSnapThread = new Thread(new Runnable() {

                    // Captured when the runnable is created, on the thread that calls start.
                    private int mCurrentSession = ++mSession;

                    @Override
                    public void run() {
                        long lastestCropSnapGetTime = 0;
                        while(mIsContinue && mCurrentSession == mSession) {

                            long currentTime = System.currentTimeMillis();
                            // Polls every 100 ms and fetches once 5000 ms have passed since the
                            // last fetch; the first pass fetches at once because the last time
                            // starts at 0, then at about 5000 ms, 10000 ms and so on.
                            if(currentTime - lastestCropSnapGetTime < 5000) {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            else {
                                lastestCropSnapGetTime = System.currentTimeMillis();
                                cropGetAction(true);
                            }
                        }
                    }
                });
            }

            // If Thread.start throws, for example on a thread that was already started, another
            // start call is scheduled 2000 ms later on the main looper; stop cancels that retry.
            try{
                mSnapThread.start();
            }catch (Exception ex) {
                ex.printStackTrace();

                mLazyStartRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mCropSnapThreadHelper.start();
                    }
                };

                Handler handler = mMainHandler;
                handler.postDelayed(mLazyStartRunnable, 2000);


            }
        }

        /**
         * Cancels a pending retry, ends the loop and drops the thread reference; it does not wait
         * for the thread to finish.
         */
        public void stop() {
            if(null != mLazyStartRunnable) {
                Handler handler = mMainHandler;
                handler.removeCallbacks(mLazyStartRunnable);
            }

            mLazyStartRunnable = null;
            mIsContinue = false;
            mSnapThread = null;
        }
    }

    /**
     * Turns the Bundle sent by ClipObservable into one of three callbacks; a null bundle, an
     * unknown key or another Observable produces no callback.
     */
    public static abstract class ClipObserver implements IClipObserver {

        @Override
        public void update(Observable observable, Object data) {
            if(observable instanceof ClipObservable) {
                ClipObservable clipObservable = (ClipObservable)observable;
                if(null != clipObservable ){

                    Bundle bundle = (Bundle)data;
                    if(null != bundle){
                        String key = bundle.getString(ClipObservable.CLIP_CHANGE_KEY);
                        if(null != key){
                            if(ClipObservable.CLIP_STATE_CHANGED.equals(key)) {
                                onClipStateChanged();
                            }
                            else if(ClipObservable.CLIP_INFO_CHANGED.equals(key)){
                                onClipInfoChanged();
                            }
                            else if(ClipObservable.CLIP_BACKGROUND_CHANGED.equals(key)) {
                                onClipBackgroundChanged();
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Observer contract used by addObserver; the three methods match the three ClipObservable
     * events.
     */
    public static interface IClipObserver extends Observer {

        void onClipStateChanged();

        void onClipInfoChanged();

        void onClipBackgroundChanged();

    }

    /**
     * Each event is sent as a new Bundle whose CLIP_CHANGE_KEY entry names it, and hasChanged is
     * forced true.
     */
    private static class ClipObservable extends Observable {

        public static final String CLIP_CHANGE_KEY       = "CLIP_CHANGE_KEY";
        public static final String CLIP_STATE_CHANGED      = "CLIP_STATE_CHANGED";
        public static final String CLIP_INFO_CHANGED       = "CLIP_INFO_CHANGED";
        public static final String CLIP_BACKGROUND_CHANGED = "CLIP_BACKGROUND_CHANGED";
        @Override
        public boolean hasChanged() {
            return true;
        }

        // java.util.Observable reads its own changed flag, not hasChanged(), so it is set here.
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }

        /**
         * Sent by setClipState.
         */
        public void clipStateChanged(){

            Bundle bundle = new Bundle();
            bundle.putString(CLIP_CHANGE_KEY, CLIP_STATE_CHANGED);


            notifyObservers(bundle);
        }

        /**
         * Sent when the crop configuration reply arrives for the current channel.
         */
        public void clipInfoChanged(){

            Bundle bundle = new Bundle();
            bundle.putString(CLIP_CHANGE_KEY, CLIP_INFO_CHANGED);


            notifyObservers(bundle);

        }

        /**
         * Sent when the crop snapshot reply arrives for the current channel.
         */
        public void clipBackgroundChanged(){

            Bundle bundle = new Bundle();
            bundle.putString(CLIP_CHANGE_KEY, CLIP_BACKGROUND_CHANGED);


            notifyObservers(bundle);

        }

    }
}

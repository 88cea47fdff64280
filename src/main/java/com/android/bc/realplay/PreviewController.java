/*
 * Starts and stops live streams for the channels of a paged grid, and handles the preview buttons:
 * play, capture, record, stream quality and manual alarm. The channel list comes from
 * IPlayerChannelProvider; page, screen mode, sound and sub-mode flags come from
 * IPlayerStateProvider. A channel runs when its list index lies between pageIndex*cellsPerPage and
 * (pageIndex+1)*cellsPerPage. Starting marks a channel opening, asks its device to open
 * asynchronously, then posts a task to the device that calls startLive if the device reached
 * OPEN_SUCCEED and marks the channel failed otherwise. The PTZ, clip and talk sub-controllers are
 * built here, and the one matching the live sub-mode receives forwarded network, ability, login
 * and unbind events.
 */
package com.android.bc.realplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.android.bc.R;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.SoundPlayManager;
import com.android.bc.player.IPlayerChannelProvider;
import com.android.bc.player.IPlayerChannelsController;
import com.android.bc.player.IPlayerStateProvider;
import com.android.bc.player.PLAYER_MODE;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Receives player callbacks for live preview and turns them into channel status changes plus
 * stream start or stop tasks posted to each channel's device.
 */
public class PreviewController implements IPlayerChannelsController {
    private static final String TAG = "PreviewController";
    /**
     * Created in init with the no-argument Handler constructor, which binds it to the looper of
     * the constructing thread, so the network-driven start and close calls run on that thread and
     * not on the callback's.
     */
    private Handler mUIHandler;
    private IPlayerChannelProvider mChannelProvider;
    /**
     * Holds the PTZ, clip or talk controller matching the live sub-mode, or null in MAIN; only
     * this one gets the forwarded network, ability, login and unbind events.
     */
    private IPreviewChannelController mCurrentChannelController;
    private TalkController mTalkController;
    private PTZController mPTZController;
    private ClipController mClipController;
    /**
     * Read fresh at each use for page index, cells per page, screen mode, the sound flag and which
     * sub-mode workflow is active, so page ranges always match the grid's current state.
     */
    private IPlayerStateProvider mPlayerStateProvider;

    /**
     * The three sub-controllers share the same providers. init must finish before any network
     * callback arrives, because onNetworkChanged posts through mUIHandler; building this object
     * off a looper thread would make that Handler construction fail.
     */
    public PreviewController(View inView, IPlayerChannelProvider channelProvider, IPlayerStateProvider playerStateProvider) {
        mChannelProvider = channelProvider;
        mPlayerStateProvider = playerStateProvider;

        mPTZController = new PTZController(channelProvider, playerStateProvider);
        mTalkController = new TalkController(channelProvider, playerStateProvider);
        mClipController = new ClipController(channelProvider, playerStateProvider);

        init();
    }

    private void init() {
        mUIHandler = new Handler();
    }

    /**
     * Does nothing when the sub-mode is unchanged. PTZ, CLIP and TALK select their sub-controller
     * and force the single-screen layout, because these tools act on one channel. MAIN clears the
     * selection, so events stop being forwarded. Any other value leaves the current controller as
     * it was.
     */
    public void onLiveModeChanged(PLAYER_MODE.LIVE_SUB_MODE mode, PLAYER_MODE.LIVE_SUB_MODE toMode) {
        //if there is change
        if (mode != toMode) {
            switch (toMode) {
                case MAIN:
                    mCurrentChannelController = null;
                    break;
                case PTZ:
                    mCurrentChannelController = mPTZController;
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    break;
                case CLIP:
                    mCurrentChannelController = mClipController;
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    break;
                case TALK:
                    mCurrentChannelController = mTalkController;
                    mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only a change from ONE to a multi-cell layout matters. An active clip, talk or PTZ session
     * returns to live first; talk is closed before gotoLive so the audio session ends before the
     * workflow resets. The else-if chain means that if the clip flag is set, the talk and PTZ
     * checks are skipped.
     */
    @Override
    public void onScreenModeWillChange(PLAYER_DEF.SCREEN_MODE fromMode, PLAYER_DEF.SCREEN_MODE toMode) {
        // Full -> Multi before change
        if (PLAYER_DEF.SCREEN_MODE.ONE == fromMode && PLAYER_DEF.SCREEN_MODE.ONE != toMode) {
            if (mPlayerStateProvider.getIsWorkingForClip()) {
                mPlayerStateProvider.gotoLive();
            } else if (mPlayerStateProvider.getIsWorkingForTalk()) {
                mTalkController.closeTalk();
                mPlayerStateProvider.gotoLive();
            } else if (mPlayerStateProvider.getIsWorkingForPTZ()) {
                mPlayerStateProvider.gotoLive();
            }
        }
    }

    /**
     * After leaving single-screen, the selected channel drops to the fluent stream;
     * streamChangeAction restarts it only if its stream type actually differs.
     */
    @Override
    public void onScreenModeDidChanged(PLAYER_DEF.SCREEN_MODE fromMode, PLAYER_DEF.SCREEN_MODE toMode) {
        // Full -> Multi after change
        if (PLAYER_DEF.SCREEN_MODE.ONE == fromMode && PLAYER_DEF.SCREEN_MODE.ONE != toMode) {
            streamChangeAction(Channel.CHANNEL_STREAM_FLUENT);
        }
    }

    /**
     * The crop is stopped on fromChannel before gotoLive resets the workflow. Then channels equal
     * to toChannel follow the global sound switch and every other channel is muted. Example: sound
     * on, selection moves to B in list A, B, C gives B unmuted and A and C muted.
     */
    @Override
    public void onSelectedChannelChanged(Channel fromChannel, Channel toChannel) {
        // stop current channel clip
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            mClipController.stopCropAction(fromChannel);
        }

        // reset to live workflow
        mPlayerStateProvider.gotoLive();

        // handle sound
        List<Channel> channelList = mChannelProvider.getChannels();
        for (Channel channel : channelList) {
            if (channel.equals(toChannel)) {
                channel.setLiveMute(!mPlayerStateProvider.isSoundOn());
            } else {
                channel.setLiveMute(true);
            }
        }
    }

    /**
     * When the cellular reminder would fire, handleAllChannels runs with isOpen false. Channels
     * that left the page are still stopped, but nothing starts until data use is allowed.
     */
    @Override
    public void onVisibleChannelsChanged() {
        // auto start all channels if meet the condition
        Log.d(TAG, "(onVisibleChannelsChanged) --- ");
        handleAllChannels(!CellularDataReminder.getInstance().shouldRemindCellularData());
    }

    /**
     * No network closes every channel. Cellular starts them only when the cellular reminder is not
     * pending and closes them otherwise. Wifi starts them. Unknown types are only logged. The
     * start and close work is posted rather than run inline, while the active sub-controller is
     * notified directly in every case, including the unknown type.
     */
    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
        switch (netType) {
            case BCSDK_NET_TYPE_NONE:
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "(run) --- closeAllChannels in NetworkObserver");
                        closeAllChannels();
                    }
                });
                break;
            case BCSDK_NET_TYPE_3G4G:
                if (CellularDataReminder.getInstance().shouldRemindCellularData()) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeAllChannels();
                        }
                    });
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startAllChannels();
                        }
                    });
                }
                break;
            case BCSDK_NET_TYPE_WIFI:
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "(run) --- startAllChannels in NetworkObserver");
                        startAllChannels();
                    }
                });
                break;
            default:
                Log.e(TAG, "(onNetworkChanged) --- error network type get ...");
                break;
        }
        if (mCurrentChannelController != null) {
            mCurrentChannelController.onNetworkChanged(netType);
        }
    }

    //when device change the ability, maybe some control will change its abilty
    @Override
    public void onDeviceAbilityChanged(Device device) {
        if (mCurrentChannelController != null) {
            mCurrentChannelController.onDeviceAbilityChanged(device);
        }
    }

    /**
     * A null device is ignored entirely. A device that finished opening gets its current-page
     * channels started, but only on wifi. Any state other than OPEN_SUCCEED or OPENING closes the
     * device's channels on all pages, provided some listed channel uses it. OPENING is left alone,
     * so a login in progress neither starts nor closes streams. The sub-controller is notified
     * afterwards whatever the state.
     */
    @Override
    public void onDeviceLoginStateChanged(Device device) {
        if (device != null) {
            boolean isDeviceInCurrentPage = getIsDeviceInCurrentPage(device);
            boolean isDeviceInPreview = getIsDeviceInPreview(device);

            BC_DEVICE_STATE_E deviceState = device.getDeviceState();
            // Wrapped in a one-element list because the start and close helpers take device lists.
            List<Device> devices = new ArrayList<>();
            devices.add(device);
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                if (isDeviceInCurrentPage) {
                    BC_NET_TYPE network = GlobalApplication.getInstance().getNetworkType();
                    // Only wifi auto-starts here; on any other network the channels keep their
                    // current status.
                    if(BC_NET_TYPE.BCSDK_NET_TYPE_WIFI == network) {
                        startChannelsOfDevices(devices);
                        Log.d(TAG, "onDeviceLoginStateChanged: ");
                    }
                }
            } else if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != deviceState){
                if (isDeviceInPreview) {
                    closeChannelsOfDevices(devices);
                }
            }

            if (mCurrentChannelController != null) {
                mCurrentChannelController.onDeviceLoginStateChanged(device);
            }
        }
    }

    /**
     * Only on wifi: channels of this device on the current page that are not already opening,
     * waiting or open get started again. On other networks the camera change is ignored here.
     */
    @Override
    public void onDeviceCameraStateChanged(Device device) {
        BC_NET_TYPE network = GlobalApplication.getInstance().getNetworkType();
        if(BC_NET_TYPE.BCSDK_NET_TYPE_WIFI == network) {
            ArrayList<Device> devices = new ArrayList<>();
            devices.add(device);
            Log.d(TAG, "onDeviceCameraStateChanged: ");
            startChannelsOfDevices(devices);
        }
    }

    /**
     * Only channels equal to the selected one follow newState; all others are forced mute, so
     * audio comes only from the selected channel.
     */
    @Override
    public void onSoundStateChanged(boolean newState) {
        // change selected channel mute button state
        Channel selectedChannel = mChannelProvider.getCurrentChannel();
        List<Channel> channelList = mChannelProvider.getChannels();
        for (int i = 0; i < channelList.size(); i++) {
            Channel channel = channelList.get(i);
            if (channel.equals(selectedChannel)) {
                channel.setLiveMute(!newState);
            } else {
                channel.setLiveMute(true);
            }
        }
    }

    /**
     * A toggle judged by the current page only. If no channel on it is opening, waiting or open,
     * everything starts, and startAllChannels ignores the cellular reminder. Otherwise all
     * channels on every page close, and battery devices are closed too, which closeAllChannels
     * alone does not do. The analytics key depends on isVertical.
     */
    @Override
    public void onBtnPlayClicked(boolean isVertical) {
        // judge is all close or not
        if (getIsAllClose()) {
            startAllChannels();
            String eventKey = isVertical ? "liveStartlive" : "liveFullStartlive";
            mPlayerStateProvider.reportEventFb(eventKey);
        } else {
            closeAllChannels();

            // close all battery powered devices
            GlobalAppManager.getInstance().closeAllBatteryDevices();

            String eventKey = isVertical ? "liveStoplive" : "liveFullStoplive";
            mPlayerStateProvider.reportEventFb(eventKey);
        }
    }

    /**
     * Saves a JPEG of the selected channel's live picture. It returns silently when the context is
     * missing, the channel has no camera, preview is not open-success, or no frame data has
     * arrived. A denied storage request shows the SD-card toast. A missing SD card, a null bitmap
     * or a write error shows the capture-failed toast. On success it plays the capture sound,
     * announces the file and shows a popup.
     */
    @Override
    public void onBtnCaptureClicked() {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            Log.e(TAG, "(onBtnCaptureClicked) --- error context !!!");
            return;
        }

        Channel selectedChannel = mChannelProvider.getCurrentChannel();
        if (selectedChannel != null && selectedChannel.getIsHasCamera()) {
            if (Channel.PREVIEW_STATUS_OPEN_SUCCESS == selectedChannel.getPreviewStatus()) {
                if (selectedChannel.getPreviewFrameData() == null) {
                    return;
                }

                boolean isCaptureSuccess = false;
                String captureFolder = GlobalApplication.getInstance().getAppUserCaptureFolder();
                String captureFilePath;
                // The request result is treated as storage availability; false stops here before
                // any file name is built.
                boolean isSDCardAvailable = PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
                if (!isSDCardAvailable) {
                    BCToast.showToast(context, R.string.common_capture_sdcard_unavailable);
                    return;
                }

                //for device name, remove : / and \ ...
                String deviceName = selectedChannel.getDevice().getDeviceName();
                deviceName = deviceName.replace(":", "_");
                deviceName = deviceName.replace("/", "_");
                deviceName = deviceName.replace("\\", "_");

                // Devices other than IPC devices add the channel name, so the file shows which
                // channel it came from. Example: device "Gate:1", channel "Cam/2", time 1700 gives
                // folder + "Gate_1_Cam_2_live_1700.jpg". Only slashes are replaced in the channel
                // name, not colons, and String.valueOf turns a null name into "null".
                if (!selectedChannel.getDevice().getIsIPCDevice()) {
                    String channelName = String.valueOf(selectedChannel.getChannelName()).replace("/", "_").replace("\\", "_");
                    captureFilePath = captureFolder + deviceName + "_" + channelName + "_live_" + System.currentTimeMillis() + ".jpg";
                } else {
                    captureFilePath = captureFolder + deviceName  + "_live_" + System.currentTimeMillis() + ".jpg";
                }

                // Without an SD card nothing is written and isCaptureSuccess stays false, which
                // leads to the failure toast below.
                if (GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext())) {
                    Utility.ensureDirectoryExist(captureFolder);
                    File saveFile = new File(captureFilePath);
                    Bitmap capture = null;
                    // An OutOfMemoryError while building the bitmap is caught and shown as a
                    // toast. capture stays null, so the write is skipped and the capture-failed
                    // toast follows as well.
                    try {
                        capture = selectedChannel.getLiveCaptureBitmap();
                    } catch (OutOfMemoryError error) {
                        String errMsg = context.getResources().getString(R.string.app_out_of_memory_error);
                        BCToast.showToast(context, errMsg);
                    }

                    if (capture != null) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(saveFile);
                            // Success is the compress result at quality 100; an exception while
                            // opening or writing counts as failure. The bitmap is recycled in
                            // finally in every case, so nothing may use it after this block.
                            boolean isCompressed = capture.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            isCaptureSuccess = isCompressed;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            isCaptureSuccess = false;
                        } catch (IOException e) {
                            e.printStackTrace();
                            isCaptureSuccess = false;
                        } finally {
                            capture.recycle();
                        }
                    }
                }

                // Popup placement: in landscape it sits 10dp from the left and 210dp above the
                // bottom of the screen height; in portrait its top is the dp_374 dimension.
                if (!isCaptureSuccess) {
                    BCToast.showToast(context, R.string.common_capture_failed);
                } else {
                    SoundPlayManager.getInstance().playCaptureSound();
                    Utility.notifyFileSysUpdate(mPlayerStateProvider.getPlayerContext(), captureFilePath);
                    if (mPlayerStateProvider.getIsInLandscape()) {
                        mPlayerStateProvider.showCapturePopup(Utility.dip2px(10), GlobalApplication.getInstance().getScreenHeight() - Utility.dip2px(210), captureFilePath);
                    } else {
                        mPlayerStateProvider.showCapturePopup(Utility.dip2px(10), Utility.getResDimention(R.dimen.dp_374), captureFilePath);
                    }
                }
            }
        }
    }

    /**
     * Toggles recording based on the selected channel's live-record flag. The analytics event is
     * sent only when starting, with a landscape or portrait key; nothing happens without a
     * selected channel.
     */
    @Override
    public void onBtnRecordClicked() {
        Channel selectedChannel = mChannelProvider.getCurrentChannel();
        if (selectedChannel != null) {
            if (selectedChannel.getIsLiveRecord()) {
                stopRecordAction();
            } else {
                if(mPlayerStateProvider != null){
                    if(mPlayerStateProvider.getIsInLandscape()){
                        mPlayerStateProvider.reportEventFb("liveFullStartRecord");
                    }else{
                        mPlayerStateProvider.reportEventFb("liveStartRecord");
                    }
                }
                startRecordAction();
            }
        }
    }

    /**
     * index is a position in the provider's full channel list. startChannel ignores channels
     * already opening, waiting or open, so repeated taps do not restart a running stream.
     */
    @Override
    public void onReconnectViewClick(int index) {
        Channel channel = mChannelProvider.getChannelAtIndex(index);
        if (channel != null) {
            startChannel(channel);
        }
    }

    /**
     * Opens the device first and triggers the alarm only in the success callback; errors and wrong
     * passwords are dropped without feedback. ctrlChannel is captured when clicked, so the alarm
     * goes to that channel even if the selection changes before the device opens.
     */
    @Override
    public void onManualAlarmClick() {
        final Channel ctrlChannel = mChannelProvider.getCurrentChannel();
        if (ctrlChannel != null) {
            Device device = ctrlChannel.getDevice();
            if (device == null) {
                Log.e(this.getClass().getName(), "(onManualAlarmClick) --- device is null");
            } else {
                device.openDeviceAsync(new Device.OpenResultCallback() {
                    @Override
                    public void onSuccess() {
                        ctrlChannel.manualAlarmJni();
                    }

                    @Override
                    public void onError(int errorCode) {
                        return;
                    }

                    @Override
                    public void onWrongPassword() {
                        return;
                    }
                });
            }
        }
    }

    /**
     * Leaves clip mode, then switches to fluent without forcing single-screen, because fluent is
     * also the stream multi-screen uses (see handleAllChannels).
     */
    @Override
    public void onBtnFluentClicked() {
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            mPlayerStateProvider.gotoLive();
        }
        streamChangeAction(Channel.CHANNEL_STREAM_FLUENT);
    }

    /**
     * The layout is forced to ONE before streamChangeAction runs. That method stores a choice as
     * the full-screen stream type only while the screen mode is ONE, so reversing the order would
     * lose the balance choice on the next full-screen start.
     */
    @Override
    public void onBtnBalanceClicked() {
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            mPlayerStateProvider.gotoLive();
        }
        if (PLAYER_DEF.SCREEN_MODE.ONE != mPlayerStateProvider.getScreenMode()) {
            mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        }
        streamChangeAction(Channel.CHANNEL_STREAM_BALANCE);
    }

    /**
     * Same order as balance: the screen mode must already be ONE when streamChangeAction runs, or
     * clear would not be saved as the full-screen stream type.
     */
    @Override
    public void onBtnClearClicked() {
        if (mPlayerStateProvider.getIsWorkingForClip()) {
            mPlayerStateProvider.gotoLive();
        }
        if (PLAYER_DEF.SCREEN_MODE.ONE != mPlayerStateProvider.getScreenMode()) {
            mPlayerStateProvider.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
        }
        streamChangeAction(Channel.CHANNEL_STREAM_CLEAR);
    }

    @Override
    public boolean acceptChangeScreenMode() {
        return true;
    }

    /**
     * Zoom is allowed only on a selected channel whose preview is fully open; opening or
     * waiting-for-stream states refuse it.
     */
    @Override
    public boolean acceptElectronicZoomIn() {
        Channel ctrlChannel = mChannelProvider.getCurrentChannel();
        return ctrlChannel != null && Channel.PREVIEW_STATUS_OPEN_SUCCESS == ctrlChannel.getPreviewStatus();
    }

    @Override
    public void onUnbindCamera() {
        if (mCurrentChannelController != null) {
            mCurrentChannelController.onCameraUnbind();
        }
    }

    /**
     * Releases only the three sub-controllers, in clip, talk, PTZ order; channel streams and
     * posted device tasks are not touched here.
     */
    @Override
    public void onDestroy() {
        mClipController.onDestroy();
        mTalkController.onDestroy();
        mPTZController.onDestroy();
    }
    //===============================================================
    //====================  Public Method  ==========================
    //===============================================================
    public void onStreamTipClicked() {
        // Steps the stream one level down. Balance goes to fluent. Clear goes to balance when the
        // channel supports an extended stream and straight to fluent otherwise. Fluent or any
        // other type does nothing. Only a selected channel with an open-success preview is
        // considered.
        Channel ctrlChannel = mChannelProvider.getCurrentChannel();
        if (ctrlChannel != null && Channel.PREVIEW_STATUS_OPEN_SUCCESS == ctrlChannel.getPreviewStatus()) {
            if (Channel.CHANNEL_STREAM_BALANCE == ctrlChannel.getStreamType()) {
                onBtnFluentClicked();
            } else if (Channel.CHANNEL_STREAM_CLEAR == ctrlChannel.getStreamType()) {
                if (ctrlChannel.getIsSupportExtenStream()) {
                    onBtnBalanceClicked();
                } else {
                    onBtnFluentClicked();
                }
            }
        }
    }

    /**
     * Starts every eligible channel on the current page regardless of the cellular reminder.
     */
    public void startAllChannels() {
        handleAllChannels(true);
    }

    /**
     * Three passes over the provider's list. First, sorting: camera-less channels get a
     * placeholder status; camera channels on the current page are queued to start, or to stop and
     * restart when the screen mode needs a different stream type; those off the page are queued to
     * stop. Second, stops run. Third, starts run only when isOpen is true.
     */
    public void handleAllChannels(boolean isOpen) {
        Log.d(TAG, "(handleAllChannels) --- preview start all channels");

        mChannelProvider.getCurrentChannel();
        int pageIndex = mPlayerStateProvider.getCurrentPageIndex();
        int gridViewChannelCount = mPlayerStateProvider.getCellsCountPerPage();
        ArrayList<Channel> startLiveChannels = new ArrayList<>();
        ArrayList<Channel> stopLiveChannels = new ArrayList<>();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            final Channel channel = channels.get(i);
            if (!channel.getIsHasCamera()) {
                if (channel.getIsBaseChannel()) {
                    // Base channels show video-lost when bound and camera-unbind otherwise; other
                    // camera-less channels always show video-lost.
                    channel.setPreviewStatus(channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND);
                } else {
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_VIDEO_LOST);
                }
            } else {
                // Channels of a device with a password error or a pending setup wizard go in
                // neither list, so they keep whatever status they had.
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR != channel.getDevice().getDeviceState() && !channel.getDevice().getIsShowSetupWizard()) {
                    //we should start or close base on this condition
                    if (i >= pageIndex * gridViewChannelCount && i < (pageIndex + 1) * gridViewChannelCount) {
                        //check if need to change stream
                        boolean isNeedChangeStream = false;

                        //set to full mode, main
                        if (PLAYER_DEF.SCREEN_MODE.ONE == mPlayerStateProvider.getScreenMode()) {
                            // In single-screen the channel returns to its saved full-screen stream
                            // type; in multi-screen every channel uses fluent. A change sets
                            // isNeedChangeStream so a running stream is restarted with the new
                            // type.
                            int oldStreamType = channel.getFullScreenStreamType();
                            if (oldStreamType != channel.getStreamType()) {
                                channel.setStreamType(oldStreamType);
                                isNeedChangeStream = true;
                            }
                        }
                        //change multi screen
                        else {
                            if (channel.getStreamType() != Channel.CHANNEL_STREAM_FLUENT) {
                                channel.setStreamType(Channel.CHANNEL_STREAM_FLUENT);
                                isNeedChangeStream = true;
                            }
                        }

                        //check if we can start
                        if (Channel.PREVIEW_STATUS_OPENING == channel.getPreviewStatus()
                                || Channel.PREVIEW_STATUS_WAITING_STREAM == channel.getPreviewStatus()
                                || Channel.PREVIEW_STATUS_OPEN_SUCCESS == channel.getPreviewStatus()) {
                            // A running channel with an unchanged stream is left alone. With a
                            // changed stream it goes into both lists, so it is stopped below and
                            // started again. A channel in any other status is simply started.
                            if (isNeedChangeStream) {
                                //we need stop this and start it again
                                stopLiveChannels.add(channel);
                                startLiveChannels.add(channel);
                                Log.d(TAG, "handleAllChannels: stop start " + channel.getDevice().getDeviceName());
                            }
                        } else {
                            startLiveChannels.add(channel);
                            Log.d(TAG, "handleAllChannels: start " + channel.getDevice().getDeviceName());
                        }
                    } else {
                        // Off-page example: pageIndex 1 with 4 cells keeps indices 4 to 7 on the
                        // page, so index 3 or 8 lands here.
                        stopLiveChannels.add(channel);
                        Log.d(TAG, "handleAllChannels: stop  " + channel.getDevice().getDeviceName());
                    }
                }
            }
        }

        // First stop something need to be stopped
        for (Channel channel : stopLiveChannels) {
            final Device device = channel.getDevice();
            if (device == null) {
                continue;
            }
            // Only running channels are stopped, and never one shown in picture-in-picture. The
            // status becomes CLOSE at once, while stopLive itself is posted to the device.
            if (Channel.PREVIEW_STATUS_OPENING == channel.getPreviewStatus()
                    || Channel.PREVIEW_STATUS_WAITING_STREAM == channel.getPreviewStatus()
                    || Channel.PREVIEW_STATUS_OPEN_SUCCESS == channel.getPreviewStatus()) {
                if (!channel.isPreviewOnPictureInPicture()) {
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            channel.stopLive();
                        }
                    });
                }
            }
            // A battery device is closed when this channel is only stopped, not restarted, and the
            // device is open or opening. A channel restarting for a stream change keeps the
            // connection.
            if (!startLiveChannels.contains(channel) && device.isBatteryDevice()) {
                //if the device not log on the camera, we can close it
                if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState() ||
                        BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == device.getDeviceState()){
                    device.closeDeviceAsync();
                }
            }
        }

        // Then start need to be started
        if (isOpen) {
            // With isOpen false the queued starts are dropped, so the call only stops channels.
            // Statuses are set to opening first so the grid shows progress before any device task
            // runs.
            for (Channel channel : startLiveChannels) {
                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
            }
            // Grouping by device gives one open request and one posted task per device, which
            // starts all of that device's queued channels.
            HashSet<Device> stopLiveDevices = GlobalAppManager.getDevicesForChannels(stopLiveChannels);
            HashSet<Device> startLiveDevices = GlobalAppManager.getDevicesForChannels(startLiveChannels);
            for (final Device device : startLiveDevices) {
                device.openDeviceAsync();
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        // When stopped the old live, should a little time to close
                        if (stopLiveDevices.contains(device)) {
                            // Devices with no channel stopped in this call start without the wait.
                            Utility.threadSleep(100);
                        }
                        // The state is read when the task runs. If the asynchronous open has not
                        // reached OPEN_SUCCEED by then, every queued channel of that device is
                        // marked failed rather than retried.
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                            for (Channel channel : startLiveChannels) {
                                if (channel.getDevice().equals(device)) {
                                    if (channel.startLive()) {
                                        // Sound is decided when the stream starts: only the
                                        // channel selected at that moment is unmuted, and only if
                                        // sound is on.
                                        boolean shouldOpenSound = mPlayerStateProvider.isSoundOn() && channel.equals(mChannelProvider.getCurrentChannel());
                                        channel.setLiveMute(!shouldOpenSound);
                                    } else {
                                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                    }
                                }
                            }
                        } else {
                            for (Channel channel : startLiveChannels) {
                                if (channel.getDevice().equals(device)) {
                                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the channels at indices pageIndex*cells up to but not including (pageIndex+1)*cells,
     * with no status filter. Example: page 2 with 9 cells gives indices 18 to 26, or fewer if the
     * list ends sooner.
     */
    public List<Channel> getCurrentPageChannels() {
        int pageIndex = mPlayerStateProvider.getCurrentPageIndex();
        int gridViewChannelCount = mPlayerStateProvider.getCellsCountPerPage();
        ArrayList<Channel> startLiveChannels = new ArrayList<>();
        List<Channel> allChannels = mChannelProvider.getChannels();
        for (int i = 0; i < allChannels.size(); i++) {
            final Channel channel = allChannels.get(i);
            if (i >= pageIndex * gridViewChannelCount && i < (pageIndex + 1) * gridViewChannelCount) {
                startLiveChannels.add(channel);
            }
        }

        return startLiveChannels;
    }

    /**
     * Stops every channel in the provider list, on all pages, except those whose channel or device
     * is in picture-in-picture. Statuses change immediately on the calling thread; stopLive calls
     * are posted once per device. Finally talk is closed if a selected channel with a device
     * exists, even when its own stream was kept for picture-in-picture.
     */
    public void closeAllChannels() {
        Log.d(TAG, "(closeAllChannels) --- preview close all channels");

        final List<Channel> controlChannels = mChannelProvider.getChannels();
        for (Channel channel : controlChannels) {
            if(channel.isPreviewOnPictureInPicture() || channel.getDevice().isPreviewOnPictureInPicture()){
                //when pip mode is on, do not stop live
                continue;
            }

            if (!channel.getIsHasCamera()) {
                if (channel.getIsBaseChannel()) {
                    channel.setPreviewStatus(channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND);
                } else {
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_VIDEO_LOST);
                }
            } else {
                channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
            }
        }

        // Each device gets one task. The task checks picture-in-picture again when it runs, so a
        // channel that entered it after posting is not stopped.
        HashSet<Device> devices = GlobalAppManager.getDevicesForChannels(controlChannels);
        for (final Device device : devices) {
            if(device.isPreviewOnPictureInPicture()){
                //when pip mode is on, do not stop live
                continue;
            }

            device.post(new Runnable() {
                @Override
                public void run() {
                    for (Channel channel : controlChannels) {
                        if (channel.getDevice().equals(device)) {
                            if(channel.isPreviewOnPictureInPicture() || channel.getDevice().isPreviewOnPictureInPicture()){
                                //when pip mode is on, do not stop live
                                continue;
                            }
                            Log.d(TAG, "run: stoplive "+channel.getDevice().getDeviceName()+" "+channel.getChannelName());
                            channel.stopLive();
                        }
                    }
                    Utility.threadSleep(10);
                }
            });
        }

        // Talk is closed here without checking whether the talk session belongs to a closed
        // channel.
        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null) {
            Device device = channel.getDevice();
            if (device != null) {
                mTalkController.closeTalk();
            }
        }
    }

    /**
     * Single-channel start path. It does nothing for null, for channels already opening, waiting
     * or open, or for a device with a password error. Otherwise it marks the channel opening,
     * requests the device open, and posts a task that starts live only if the device reached
     * OPEN_SUCCEED, else marks OPEN_FAILED. Unlike handleAllChannels, it does not adjust the
     * stream type.
     */
    public void startChannel (final Channel channel) {
        if (channel != null && Channel.PREVIEW_STATUS_OPENING != channel.getPreviewStatus() && Channel.PREVIEW_STATUS_WAITING_STREAM != channel.getPreviewStatus() && Channel.PREVIEW_STATUS_OPEN_SUCCESS != channel.getPreviewStatus()) {
            final Device device = channel.getDevice();
            if (device != null && BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR != device.getDeviceState()) {
                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                device.openDeviceAsync();
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                            if (channel.startLive()) {
                                boolean shouldOpenSound = mPlayerStateProvider.isSoundOn() && channel.equals(mChannelProvider.getCurrentChannel());
                                channel.setLiveMute(!shouldOpenSound);
                            } else {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        } else {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                    }
                });
            }
        }
    }

    public boolean getIsTalkSpeakerOpen() {
        return mTalkController.isSpeakerOpen();
    }

    //===============================================================
    //=========================  Getter  ============================
    //===============================================================
    public PTZController getPTZController() {
        return mPTZController;
    }

    public ClipController getClipController() {
        return mClipController;
    }

    public TalkController getTalkController() {
        return mTalkController;
    }

    //===============================================================
    //=======================  Private Method  ======================
    //===============================================================
    private Boolean getIsAllClose() {
        // Returns true unless some channel on the current page is opening, waiting for a stream or
        // open; off-page channels are ignored. An empty page, such as a page index past the end of
        // the list, returns true, so the play button starts rather than stops.
        Boolean isAllClose = true;
        int pageIndex = mPlayerStateProvider.getCurrentPageIndex();
        int gridViewChannelCount = mPlayerStateProvider.getCellsCountPerPage();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (i >= pageIndex * gridViewChannelCount && i < (pageIndex + 1) * gridViewChannelCount) {
                int liveStat = channel.getPreviewStatus();
                if (Channel.PREVIEW_STATUS_OPENING == liveStat
                        || Channel.PREVIEW_STATUS_WAITING_STREAM == liveStat
                        || Channel.PREVIEW_STATUS_OPEN_SUCCESS == liveStat) {
                    isAllClose = false;
                    break;
                }
            }
        }

        return isAllClose;
    }

    /**
     * Limited to the current page and to channels whose device is in the given list; channels
     * already running are not restarted. Camera-less channels on the page get their placeholder
     * status even when they belong to other devices. A null list is logged and ignored.
     */
    private void startChannelsOfDevices(List<Device> devices){
        if(devices == null){
            Log.e(TAG, "(closeChannelsOfDevice) --- devices is null");
            return;
        }

        mChannelProvider.getCurrentChannel();
        int pageIndex = mPlayerStateProvider.getCurrentPageIndex();
        int gridViewChannelCount = mPlayerStateProvider.getCellsCountPerPage();
        ArrayList<Channel> startLiveChannels = new ArrayList<>();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            //only channels of the current page are handled
            if (i >= pageIndex * gridViewChannelCount && i < (pageIndex + 1) * gridViewChannelCount) {
                final Channel channel = channels.get(i);
                if (!channel.getIsHasCamera()) {
                    if (channel.getIsBaseChannel()) {
                        channel.setPreviewStatus(channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND);
                    } else {
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_VIDEO_LOST);
                    }
                } else {
                    // Channels of a device with a password error are skipped before the membership
                    // test, which List.contains does with equals.
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR != channel.getDevice().getDeviceState()) {
                        if(!devices.contains(channel.getDevice())){
                            continue;
                        }
                        //check if in or not
                        if (Channel.PREVIEW_STATUS_OPENING != channel.getPreviewStatus()
                                && Channel.PREVIEW_STATUS_WAITING_STREAM != channel.getPreviewStatus()
                                && Channel.PREVIEW_STATUS_OPEN_SUCCESS != channel.getPreviewStatus()) {
                            startLiveChannels.add(channel);
                        }
                    }
                }
            }
        }
        Log.d(TAG, "(startChannelsOfDevices) --- preview start all channels count: "+startLiveChannels.size());
        // Unlike handleAllChannels, the stream type is set without comparing: the saved
        // full-screen type in ONE and fluent otherwise.
        for (Channel channel : startLiveChannels) {
            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);

            //set to full mode, main
            if (PLAYER_DEF.SCREEN_MODE.ONE == mPlayerStateProvider.getScreenMode()) {
                channel.setStreamType(channel.getFullScreenStreamType());
            }
            //change multi screen
            else {
                channel.setStreamType(Channel.CHANNEL_STREAM_FLUENT);
            }
        }

        HashSet<Device> startLiveDevices = GlobalAppManager.getDevicesForChannels(startLiveChannels);
        for (final Device device : startLiveDevices) {
            // Request start live
            device.openDeviceAsync();
            // No wait before starting, since this path stops nothing first; as elsewhere, a device
            // not yet open when the task runs fails all its queued channels.
            device.post(new Runnable() {
                @Override
                public void run() {
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                        for (Channel channel : startLiveChannels) {
                            if (channel.getDevice().equals(device)) {
                                if (channel.startLive()) {
                                    boolean shouldOpenSound = mPlayerStateProvider.isSoundOn() && channel.equals(mChannelProvider.getCurrentChannel());
                                    channel.setLiveMute(!shouldOpenSound);
                                } else {
                                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                }
                            }
                        }
                    } else {
                        for (Channel channel : startLiveChannels) {
                            if (channel.getDevice().equals(device)) {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes every channel, on any page, that belongs to the given devices. Statuses change
     * immediately except for channels in picture-in-picture. stopLive is posted per device and
     * skipped for devices in picture-in-picture. Talk is closed only when the selected channel is
     * among the closed ones, through closeTalkForChannel.
     */
    private void closeChannelsOfDevices(List<Device> devices) {
        if(devices == null){
            Log.e(TAG, "(closeChannelsOfDevice) --- devices is null");
            return;
        }
        final List<Channel> stopLiveChannels = new ArrayList<>();

        List<Channel> channels = mChannelProvider.getChannels();
        for (Channel channel : channels) {
            if (channel.getDevice() != null) {
                if (devices.contains(channel.getDevice())) {
                    stopLiveChannels.add(channel);
                }
            }
        }

        for (final Channel channel : stopLiveChannels) {
            if (!channel.isPreviewOnPictureInPicture()) {
                if (!channel.getIsHasCamera()) {
                    if (channel.getIsBaseChannel()) {
                        channel.setPreviewStatus(channel.getIsBaseBindingChannel() ? Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND);
                    } else {
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_VIDEO_LOST);
                    }
                } else {
                    channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                }
            }
        }

        //close
        for (final Device device : devices) {
            // Loops over the devices passed in, not those found in the channel list, so a listed
            // device without channels still gets a task that stops nothing.
            if (!device.isPreviewOnPictureInPicture()) {
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        for (Channel channel : stopLiveChannels) {
                            if (channel.getDevice().equals(device)) {
                                channel.stopLive();
                            }
                        }
                        Utility.threadSleep(10);
                    }
                });
            }
        }

        Channel channel = mChannelProvider.getCurrentChannel();
        if (channel != null && stopLiveChannels.contains(channel)) {
            mTalkController.closeTalkForChannel(channel);
        }
    }

    /**
     * Switches the selected channel to inStreamType and restarts it. It does nothing without a
     * selected channel, a device or a camera, or when the type is already current. CROP only sets
     * the cropping flag and keeps the stream type. Other types clear cropping and update the last
     * and current type, plus the full-screen type in ONE. Example: in ONE, going from fluent to
     * clear stores clear, so handleAllChannels reopens it as clear.
     */
    private void streamChangeAction(int inStreamType) {
        Channel ctrlChannel = mChannelProvider.getCurrentChannel();
        if (ctrlChannel == null) {
            Log.e(TAG, "(StreamChangeAction) --- controlChannel is null");
            return;
        }

        final Device device = ctrlChannel.getDevice();
        if (device != null && ctrlChannel.getIsHasCamera()) {
            //if current stream is equal to new stream, no need to change
            if (inStreamType != ctrlChannel.getStreamType()) {
                final int streamType = inStreamType;
                if (Channel.CHANNEL_STREAM_CROP == streamType) {
                    ctrlChannel.setIsPreviewCropping(true);
                } else {
                    ctrlChannel.setIsPreviewCropping(false);

                    //In full screen, save the stream type we change in here, when it is full mode, we will use it.
                    if (PLAYER_DEF.SCREEN_MODE.ONE == mPlayerStateProvider.getScreenMode()) {
                        ctrlChannel.setFullScreenStreamType(inStreamType);
                    }

                    ctrlChannel.setLastSteamType(streamType);
                    ctrlChannel.setStreamType(streamType);
                }

                // While the cellular reminder is pending, the new type is stored but the stream is
                // not restarted; it takes effect at the next start.
                boolean canOpenStream = !CellularDataReminder.getInstance().shouldRemindCellularData();

                if (canOpenStream) {
                    ctrlChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                    ctrlChannel.getDevice().openDeviceAsync();
                    ctrlChannel.getDevice().post(new Runnable() {
                        @Override
                        public void run() {
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                                // An open stream is stopped and 10 ms pass before startLive; a
                                // closed one is started directly. Either way the status ends as
                                // the startLive outcome or OPEN_FAILED.
                                if (ctrlChannel.isLiveOpen()) {
                                    ctrlChannel.stopLive();
                                    Utility.threadSleep(10);
                                }

                                if (ctrlChannel.startLive()) {
                                    boolean shouldOpenSound = mPlayerStateProvider.isSoundOn() && ctrlChannel.equals(mChannelProvider.getCurrentChannel());
                                    ctrlChannel.setLiveMute(!shouldOpenSound);
                                } else {
                                    ctrlChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                                }
                            } else {
                                ctrlChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Compares devices by reference over the current page range only; page 0 with 4 cells checks
     * indices 0 to 3. Null channels are skipped.
     */
    private boolean getIsDeviceInCurrentPage(Device device){
        boolean result = false;
        int pageIndex = mPlayerStateProvider.getCurrentPageIndex();
        int gridViewChannelCount = mPlayerStateProvider.getCellsCountPerPage();
        List<Channel> channels = mChannelProvider.getChannels();
        for (int i = 0; i < channels.size(); i++) {
            if (i >= pageIndex * gridViewChannelCount && i < (pageIndex + 1) * gridViewChannelCount) {
                Channel channel = channels.get(i);
                if(channel != null && channel.getDevice() == device){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Searches all channels on every page using equals; an empty list gives false.
     */
    private boolean getIsDeviceInPreview(Device device){
        boolean result = false;
        List<Channel> allChannelList = mChannelProvider.getChannels();
        for(Channel channel :allChannelList){
            if(channel.getDevice().equals(device)){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Checks, in order, the context, the storage permission and the SD card; the last two show the
     * same toast. It then makes sure the record folder exists. Recording starts only if the
     * selected channel's live stream is open: a failed start shows a toast, and a closed stream is
     * ignored silently.
     */
    private void startRecordAction() {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            Log.e(TAG, "(startRecordAction) --- error context !!!");
            return;
        }

        boolean isPermissionExist = PermissionUtils.requestPermission(mPlayerStateProvider.getPlayerActivity(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE, null);
        if (!isPermissionExist) {
            BCToast.showToast(context, R.string.common_capture_sdcard_unavailable);
            return;
        }
        if (!GlobalApplication.getInstance().getIsHaveSdCard(mPlayerStateProvider.getPlayerContext())) {
            BCToast.showToast(context, R.string.common_capture_sdcard_unavailable);
            return;
        }

        Utility.ensureDirectoryExist(GlobalApplication.getInstance().getAppRecordFolder());
        Channel selectedChannel = mChannelProvider.getCurrentChannel();
        if (selectedChannel != null && selectedChannel.isLiveOpen()) {
            //show a toast when the record could not be started
            if (!selectedChannel.startLiveRecord()) {
                String showString = context.getResources().getString(R.string.live_page_record_start_failed);
                BCToast.showToast(context, showString);
            }
        }
    }
    /**
     * Stop failures only report an analytics event; no toast is shown, and the preview-record flag
     * is already cleared by then.
     */
    private void stopRecordAction() {
        Context context = mPlayerStateProvider.getPlayerContext();
        if (context == null) {
            Log.e(TAG, "(startRecordAction) --- error context !!!");
            return;
        }

        Channel ctrlChannel = mChannelProvider.getCurrentChannel();
        if (ctrlChannel != null) {
            //Just use this value for record status change finish notification.
            ctrlChannel.setIsPreviewRecord(false);
            //Return value of stopLiveRecord is just used for operate result success
            Boolean isSuccess = ctrlChannel.stopLiveRecord();
            if (!isSuccess) {
                mPlayerStateProvider.reportEventFb("liveRecordFailed");
            }
        }
    }
}

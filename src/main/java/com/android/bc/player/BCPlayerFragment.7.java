package com.android.bc.player;

import android.os.Handler;
import android.util.Log;
import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.component.BCAudioPlayer;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.BCAudioData;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceOnlineInfo;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.playback.DownloadPlaybackController;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.realplay.PREVIEW_DEF;
import com.android.bc.realplay.PreviewController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.talk.BC_TALK_STATE_E;
import com.android.bc.util.Utility;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * The live preview view
 */
public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider, IPlayerStateProvider,
                    NetworkChangeReceiver.NetworkObserver, PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate, ModeChangeListener{

    private static String               TAG                         = BCPlayerFragment.class.getSimpleName();
    private Handler                     mUIHandler;
    /**
     * A channel's position in this list is the cell index passed to mPlayerController.
     */
    private ArrayList<Channel>          mControlChannels            = new ArrayList<Channel>();
    /**
     * Static, so every instance of this fragment shares one sound state.
     */
    private static boolean              mIsSoundOn                  = false;
    private BCAudioPlayer               mAudioPlayer;
    /**
     * Set to false when sound is switched on automatically for talk. It is read when talk ends to
     * decide whether to switch sound back off.
     */
    private boolean                     mIsControlSoundByUser;
    /**
     * Sound state captured at the last successful talk open.
     */
    private boolean                     mIsSoundOpenBeforeTalk;
    private IPlayerChannelsController   mCurrentChannelsController;
    private PlayerLandscapeLayoutController mLandscapeController;
    private BCPlayerNavigatorBar        mNavigatorBar;
    private BCPlayerBar                 mPlayerBar;
    private BCPlayerController          mPlayerController;
    private PlayerStreamTip             mPlayerStreamTip;
    private PreviewController           mPreviewController;
    private ConsolePreviewFragment      mConsolePreviewFragment     = new ConsolePreviewFragment();


    /*************************************************************************************
     *  Runnable when device play state changed
     *************************************************************************************/
    /**
     * When play state change will call runnable
     */
    private class PreviewStatusChangeRunnable implements Runnable{

        Channel     mChannel = null;
        /**
         * The constructor of PreviewStatusChangeRunnable
         * @param channel
         */
        public PreviewStatusChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- channel is null");
                return;
            }

            // The base channel's online info is refreshed before the live check, so it is stamped
            // even when the fragment is not in live.
            if(mChannel.getIsBaseChannel() && -3 == mChannel.getPreviewStatus()){
                mChannel.setOnlineInfo(new DeviceOnlineInfo(System.currentTimeMillis()));
            }
            if(!getIsWorkingForLive()){
                return;
            }
            // indexOf matches by equals. A channel not in mControlChannels is ignored, because its
            // index would not address any cell.
            int channelIndex = mControlChannels.indexOf(mChannel);
            if(-1 == channelIndex){
                return;
            }
            // Refresh preview
            mPlayerController.updateCellStatus(channelIndex);
            // Refresh play UI
            mPlayerBar.updateBarState();
            mLandscapeController.updateAllPlayState();
            mNavigatorBar.updateNavigatorTitle();

            Channel selectionChannel = getCurrentChannel();
            // This matches by equals. The talk and low battery handlers match the selected channel
            // by reference instead.
            if(null != selectionChannel && selectionChannel.equals(mChannel)) {
                if (-3 == mChannel.getPreviewStatus()) {
                    //show player tips while video is playing
                    mPlayerStreamTip.reset();
                } else {
                    //hide player tips otherwise
                    mPlayerStreamTip.hideTip();
                }
            }

        }
    };

    /**
     * When device preview video data change will call this runnable
     */
    private class PreviewVideoChangeRunnable implements Runnable{

        Channel                     mChannel;
        /**
         * The constructor.
         * @param channel
         */
        public PreviewVideoChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- bundle or mChannel is null");
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if(-1 == channelIndex){
                return;
            }
            // Status -8 becomes -3 as soon as a frame is present. This happens before
            // updateCellImageData, so the cell reads the updated status.
            if (-8 == mChannel.getPreviewStatus() &&
                    null != mChannel.getPreviewFrameData()) {
                mChannel.setPreviewStatus(-3);
            }
            mPlayerController.updateCellImageData(channelIndex);

            // The stream tip is handled only for the selected channel, and never for stream types
            // 0 or 4. The tip work is posted to mUIHandler.
            if(mChannel.equals(getCurrentChannel()) && 0 != mChannel.getStreamType()
                    && 4 != mChannel.getStreamType()){
                mUIHandler.post(new Runnable() {
                    public void run() {
                        PREVIEW_DEF.DELAY_STATE delayState = mChannel.getPreviewDelayState();
                        switch (delayState) {
                            case NODELAY:
                                mPlayerStreamTip.hideTip();
                                break;
                            case DELAY:{
                                String strMsg = Utility.getResString(R.string.live_page_toolbar_stream_fluent);
                                // Stream type 2 on a channel that supports the extended stream
                                // gets the balanced label. Every other delayed stream gets the
                                // fluent label.
                                if(2 == mChannel.getStreamType() && mChannel.getIsSupportExtenStream()){
                                    strMsg = Utility.getResString(R.string.live_page_toolbar_stream_balanced);
                                }
                                final String temp = strMsg;
                                String strTip = String.format(Utility.getResString(R.string.live_page_toolbar_stream_change_tip), temp);
                                final CharSequence complexTip = Utility.highlightPartOfTextView(strTip, strMsg, R.color.orange);
                                // When highlighting gives back null, no tip is shown and any
                                // current tip stays as it is.
                                if(null != complexTip){
                                    mPlayerStreamTip.showTip(complexTip);
                                }
                            }
                                break;
                            case UNKNOW:
                                break;
                            default:
                                Log.e(TAG, "(update) --- unknow delay state");
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * When device audio change will call this runnable
     */
    private class PreviewAudioChangeRunnable implements Runnable{

        Channel     mChannel = null;
        BCAudioData mAudioData = null;

        /**
         * The constructor of PreviewAudioChangeRunnable
         * @param channel
         */
        public PreviewAudioChangeRunnable(Channel channel){
            super();
            mChannel = channel;

            // The audio data is captured when the runnable is built, not when it runs. A channel
            // with no audio data leaves mAudioData null, and run() then drops the frame.
            BCAudioData audioData = mChannel.getPreviewAudioData();
            if (null != audioData) {
                mAudioData = (BCAudioData) audioData.clone();
            }
        }

        @Override
        public void run() {
            if(null == mChannel || null == mAudioData){
                return;
            }
            // Audio is pushed only while the fragment works for live and sound is on. Otherwise
            // the frame is discarded rather than queued.
            if(getIsWorkingForLive() && mIsSoundOn){
                boolean isTalkSpeakerOpen = mPreviewController.getIsTalkSpeakerOpen();
                if(BC_TALK_STATE_E.OPENSUCCESS == mChannel.getTalkStateFromSDK() && !isTalkSpeakerOpen){
                    // While talk is open and the talk speaker is not, this frame is pushed with
                    // stream type 0. In every other case it is pushed with stream type 3. The type
                    // is set on the captured object, not read back from the channel.
                    mAudioData.setStreamType(0);
                }else{
                    mAudioData.setStreamType(3);
                }
                mAudioPlayer.pushAudioData(mAudioData);
            }
        }
    };

    /**
     * When device preview stream change will call this runnable
     */
    private class PreviewStreamChangeRunnable implements Runnable{

        Channel     mChannel;
        /**
         * The constructor of PreviewStreamChangeRunnable
         * @param channel
         */
        public PreviewStreamChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- channel is null");
                return;
            }
            if(!mControlChannels.contains(mChannel)){
            }
        }
    };

    /**
     * When device record state change will call this runnable
     */
    private class PreviewRecordChangeRunnable implements Runnable{

        Channel     mChannel = null;
        /**
         * The constructor of PreviewRecordChangeRunnable
         * @param channel
         */
        public PreviewRecordChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            if(null == mChannel){
                Log.e(TAG, "(run) --- channel is null");
                return;
            }
            if(!getIsWorkingForLive()){
                return;
            }

            int channelIndex = mControlChannels.indexOf(mChannel);
            if(-1 == channelIndex){
                return;
            }

            //Refresh preview
            mPlayerController.updateCellRecordStatus(channelIndex);
            // Refresh record button state.
            mPlayerBar.updateRecordButtonState();
            mLandscapeController.updateRecordButtonState();
        }
    };

    /**
     * When device talk state change will call this runnable
     */
    private class DeviceTalkStateChangeRunnable implements Runnable{

        Channel     mChannel = null;
        /**
         * The constructor of DeviceTalkStateChangeRunnable
         * @param channel
         */
        public DeviceTalkStateChangeRunnable(Channel channel){
            super();
            mChannel = channel;
        }

        @Override
        public void run() {
            Log.e(TAG, "(run) --- DeviceTalkStateChangeRunnable null");
            if(null == mChannel){
                Log.e(TAG, "(run) --- mChannel null");
                return;
            }

            if(!getIsWorkingForLive()){
                return;
            }

            Channel selectedChannel = getCurrentChannel();
            if(null != selectedChannel && (selectedChannel == mChannel)){

                BC_TALK_STATE_E talkState = mChannel.getTalkStateFromSDK();
                // If talk is open, then open sound.
                if(BC_TALK_STATE_E.OPENSUCCESS == talkState){
                    // The sound state is recorded on every OPENSUCCESS so that a later non-success
                    // state can restore it. Sound switched on here is marked as not user
                    // controlled.
                    mIsSoundOpenBeforeTalk = mIsSoundOn;
                    if(!isSoundOn()){
                        setIsSoundOn(true);
                        mIsControlSoundByUser = false;
                    }
                }else if(BC_TALK_STATE_E.OPENING != talkState){
                    if(!mIsSoundOpenBeforeTalk && !mIsControlSoundByUser && isSoundOn()){
                        setIsSoundOn(false);
                    }

                }
            }

            // The cell index is found by reference. The talk status cell is refreshed even when
            // this channel is not the selected one.
            int index = -1;
            for(int i = 0; i < mControlChannels.size(); ++i){
                Channel selectChannel = mControlChannels.get(i);
                if(selectChannel == mChannel){
                    index = i;
                    break;
                }
            }

            if(index >= 0){
                //Refresh preview
                mPlayerController.updateCellTalkStatus(index);
            }
        }
    };

    /**
     * When device low battery error happen will call this runnable
     */
    private class BatteryLowDelegate implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int ret) {
            // The ret code is not used. Only the callback object decides what happens.
            if(null == callbackObj){
                Log.e(TAG, "(run) --- callbackObj null");
                return;
            }else if(callbackObj instanceof Channel) {

                Channel mChannel = (Channel) callbackObj;

                if(!getIsWorkingForLive()){
                    return;
                }

                Channel selectedChannel = getCurrentChannel();
                // Low battery status is refreshed only for the selected channel, matched by
                // reference. Callbacks for other channels are dropped.
                if(null != selectedChannel && (selectedChannel == mChannel)){

                    int index = -1;
                    for(int i = 0; i < mControlChannels.size(); ++i){
                        Channel selectChannel = mControlChannels.get(i);
                        if(selectChannel == mChannel){
                            index = i;
                            break;
                        }
                    }

                    if(index >= 0){
                        //Refresh preview
                        mPlayerController.updateCellLowBatteryStatus(index);
                    }
                }
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {

        }
    }

    /**
     * When device mobile info arrives will update the mobile signal status
     */
    private class MobileInfoListener implements ICallbackDelegate {

        @Override
        public void successCallback(Object callbackObj, int ret) {
            if (callbackObj instanceof Device) {
                if (getIsWorkingForLive()) {
                    Device device = (Device) callbackObj;
                    // A device with no available channels is skipped. Otherwise the first channel
                    // of the sorted list drives the mobile signal status.
                    int role = device.getAvailableChannelCount();
                    if (role == 0) {
                        return;
                    }
                    Channel baseChann = device.getAvailableChannelListSorted().get(0);
                    Log.d(getClass().getName(), "fortestMobile MobileInfoListener (successCallback) --- device = " + device.getDeviceUid());
                    mPlayerBar.updateMobileSignalStatus(baseChann);
                }
            }
        }

        @Override
        public void failCallback(Object callbackObj, int ret) {

        }

        @Override
        public void timeoutCallback(Object callbackObj, int ret) {

        }
    }

    /**
     * Forwards a device ability change to the channel controller and refreshes the views that
     * depend on that device.
     */
    private class DeviceAbilityChangeRunnable implements Runnable{

        Device      mDevice = null;
        /**
         * The constructor of DeviceAbilityChangeRunnable
         * @param device
         */
        public DeviceAbilityChangeRunnable(Device device){
            super();
            mDevice = device;
        }

        @Override
        public void run() {
            if(null == mDevice){
                Log.e(TAG, "(run) --- device is null");
                return;
            }

            // The SD card check and the controller notification run whether or not the fragment is
            // in live. Only reloading the console menus needs live.
            checkSdCardAndShowTips();

            mCurrentChannelsController.onDeviceAbilityChanged(mDevice);

            if(getIsWorkingForLive()){
                mConsolePreviewFragment.reloadMenus();
            }

            Channel selectedChannel = getCurrentChannel();
            if(null != selectedChannel){
                Device selectDevice = selectedChannel.getDevice();
                // Landscape views are rebuilt only when the selected channel belongs to this
                // device and the screen is in landscape.
                if(null != selectDevice && mDevice.equals(selectDevice) && getIsInLandscape()){
                    mLandscapeController.updateViews();
                }
            }
        }
    };

    /**
     * Forwards a device login state change to the channel controller and refreshes the console
     * menus and the navigator title.
     */
    private class DeviceLoginStateChangeRunnable implements Runnable{

        Device      mDevice = null;
        /**
         * The constructor of DeviceLoginStateChangeRunnable
         * @param device
         */
        DeviceLoginStateChangeRunnable(Device device){
            super();
            mDevice = device;

        }

        @Override
        public void run() {

            if(null == mDevice){
                Log.e(TAG, "(run) --- device is null");
                return;
            }

            if(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mDevice.getDeviceState()) {
                HashSet<Device> deviceSet = new HashSet<Device>();
                List<Channel> listVisbleChannels = getVisibleChannels();
                if(null != listVisbleChannels && listVisbleChannels.size() > 0){
                    for(Channel bcChannel : listVisbleChannels) {
                        if (null == bcChannel){
                            continue;
                        }

                        Device selectDevice = bcChannel.getDevice();

                        if(null == selectDevice){
                            continue;
                        }
                        deviceSet.add(selectDevice);
                    }
                }
            }

            // The controller is told of every login state change, not only of a successful open.
            mCurrentChannelsController.onDeviceLoginStateChanged(mDevice);


            if(getIsWorkingForLive()){
                mConsolePreviewFragment.reloadMenus();
            }

            mNavigatorBar.updateNavigatorTitle();
        }
    }

    /**
     * Forwards a device camera state change to the channel controller and refreshes the navigator
     * title.
     */
    private class DeviceCameraStateChangeRunnable implements Runnable{

        Device      mDevice = null;
        /**
         * The constructor of DeviceCameraStateChangeRunnable
         * @param device
         */
        DeviceCameraStateChangeRunnable(Device device){
            super();
            mDevice = device;

        }

        @Override
        public void run() {
            if(null == mDevice){
                Log.e(TAG, "(run) --- device is null");
                return;
            }

            mCurrentChannelsController.onDeviceCameraStateChanged(mDevice);

            // refresh nav bar
            mNavigatorBar.updateNavigatorTitle();
        }
    }

    /**
     * Supplies the download playback screen with the selected channel, the playback time, date and
     * file, and the current sound state.
     */
    class DownloadInitDataFetcherImpl implements DownloadPlaybackController.DownloadInitDataFetcher {

        @Override
        public Channel getSelectChannel() {
            return getCurrentChannel();
        }

        @Override
        public Calendar getSelectTimeOnEnterDownload() {
            return getPlaybackControllerProvider().getCurrentTime();
        }

        @Override
        public Calendar getCurrentDate() {
            return getPlaybackControllerProvider().getPickedDate();
        }

        @Override
        public boolean getIsPlayerSoundOn() {
            return isSoundOn();
        }

        @Override
        public RemoteFileInfo getFile() {
            return getPlaybackControllerProvider().getCurrentFile();
        }

        @Override
        public boolean isHaveFileList() {
            // This is true only when a provider exists and its showing file list is non-null and
            // has at least one entry.
            if( getPlaybackControllerProvider() != null
                    && getPlaybackControllerProvider().getShowingFileList() != null
                    && getPlaybackControllerProvider().getShowingFileList().size() > 0){
                return true;
            }
            return false;
        }
    }
}

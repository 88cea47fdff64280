/*
 * Shows a live preview grid of the selected device's channels and, when the next button is
 * pressed, writes the device's random Wi-Fi SSID and password to it. init clones the device's
 * Wi-Fi info into mWifiUiData and builds a BCPlayerController that pulls frames and cell states
 * from PlayerControllerDataSource. While the fragment is visible, the device and channel observers
 * hand events to mUIHandler, and the posted runnables reopen or close channels or refresh single
 * cells. setWifiInfo opens the device and issues the JNI set call on the device's queue, then
 * waits for the result through a UIHandler callback. On success the callback stores a copy of
 * mWifiUiData in the device's remote manager and moves to the next page.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCLoadButton;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.ChannelPreviewObserver;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.wifi.BCWifiInfo;
import com.android.bc.util.Utility;

public class InitSetWifiNVRApPwFragment extends InitStepBaseFragment
{
    /**
     * Working copy of the device's Wi-Fi settings. setWifiInfo overwrites its SSID and password,
     * and the success callback stores a further clone in the device's remote manager, so the
     * device's own copy changes only after the set command succeeds.
     */
    private BCWifiInfo mWifiUiData;

    // Android UI
    private TextView mStepTv;
    /**
     * Starts the Wi-Fi write; setIsLoading toggles its spinner together with touch blocking.
     */
    private BCLoadButton mNextBtn;
    /**
     * Stays null when init returns early. The visibility callbacks use that null to skip observer
     * registration and channel work.
     */
    private BCPlayerController mPlayerController;

    // Callback
    private PreviewObserver mPreviewObserver = new PreviewObserver();
    /**
     * Each observer is a single instance kept in a field, so the object passed to addObserver in
     * onFragmentVisible is the same one passed to deleteObserver in onFragmentInVisible.
     */
    private PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();
    /**
     * Created lazily on the first set call whose JNI return code is not treated as a failure, then
     * reused on every retry. It is null in onDestroy if no write got that far.
     */
    private ICallbackDelegate mSetWifiCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_nvr_wifi;
    }

    /**
     * Must run after init has looked up mNextBtn; an earlier call would dereference a null button.
     */
    protected void setListener()
    {
        mNextBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setWifiInfo();
            }
        });
    }

    /**
     * Returns before any view or player is built when the device, its remote manager, its Wi-Fi
     * info or the UDID list is missing. That leaves mPlayerController null, so the visibility
     * callbacks only call the base class.
     */
    @Override
    protected void init()
    {
        final View view = getView();
        if (mSelDevice == null
                || mSelDevice.getDeviceRemoteManager() == null
                || mSelDevice.getDeviceRemoteManager().getWifiInfo() == null
                || mSelDevice.getDeviceRemoteManager().getWifiInfo().getUdidList() == null)
        {
            Log.e(getClass().getName(), "(findContainerChildViews) --- illegal data");
            return;
        }

        // Data
        // Use a clone to keep the ui data separate
        mWifiUiData = (BCWifiInfo) mSelDevice.getDeviceRemoteManager().getWifiInfo().clone();

        mStepTv = (TextView) view.findViewById(R.id.step_tv);
        mStepTv.setText(getCurrentStepString());
        mNextBtn = (BCLoadButton) view.findViewById(R.id.next_btn);

        // Calculate player and video height
        final View playerContainer = view.findViewById(R.id.player_cells_container);

        // Sizes the player container to a 16:9 box once its width is known. On the first layout
        // pass with a positive width the height is set, for example 1080 px gives 1080 * 9 / 16 =
        // 607 px after integer division. The listener then removes itself, so later passes do not
        // resize again. Passes that report width 0 leave the listener registered.
        final  ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int viewWidth = playerContainer.getMeasuredWidth();
                if (viewWidth > 0) {
                    final int viewHeight = viewWidth * 9 / 16;
                    final ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
                    layoutParams.height = viewHeight;
                    playerContainer.setLayoutParams(layoutParams);
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Player
        mPlayerController = new BCPlayerController(view, new PlayerControllerDataSource(), new PlayerControllerDelegate());
        mPlayerController.setPlayerDelegate(new PlayerControllerDelegate());

        setListener();

        refreshDataAndItems();
        // The cell count comes from getCellsCount, which is the device's channel count.
        // updateAllCells then pulls each cell's frame and status from the data source.
        mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
        mPlayerController.updateAllCells();
    }

    /**
     * Observers are registered before channels are opened, so the status and frame changes caused
     * by openCurrentChannel reach the grid.
     */
    @Override
    protected void onFragmentVisible() {
        if (mPlayerController == null) {
            super.onFragmentVisible();
            return;
        }
        mSelDevice.addObserver(mDeviceObserver);
        for (Channel channel : mSelDevice.getChannelListUnsorted()) {
            channel.addObserver(mPreviewObserver);
        }
        openCurrentChannel();
        super.onFragmentVisible();
    }

    /**
     * Channel closing is posted to the device before the observers are removed. Observers are
     * removed from the same channel list that onFragmentVisible used to add them.
     */
    @Override
    protected void onFragmentInVisible() {
        if (mPlayerController == null) {
            super.onFragmentInVisible();
            return;
        }
        closeCurrentChannel();
        mSelDevice.deleteObserver(mDeviceObserver);
        for (Channel channel : mSelDevice.getChannelListUnsorted()) {
            channel.deleteObserver(mPreviewObserver);
        }
        super.onFragmentInVisible();
    }

    /**
     * Only checks that init produced the working copy; it logs and returns when mWifiUiData is
     * null.
     */
    protected void refreshDataAndItems()
    {
        if (mWifiUiData == null)
        {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- mWifiUiData is null");
            return;
        }

    }

    /**
     * Asks UIHandler to drop the Wi-Fi callback registered for this device by setWifiInfo, so no
     * response is delivered to it after destruction.
     */
    @Override
    public void onDestroy() {
        UIHandler.getInstance().removeCallback(mSelDevice, mSetWifiCallback);
        super.onDestroy();
    }

    /**
     * Runs in three stages. On the UI thread it fills the working copy with the device's random
     * SSID and password and blocks input. On the device's queue it opens the device and issues the
     * JNI set call. The final result then arrives through mSetWifiCallback on UIHandler. Every
     * failure path calls setIsLoading(false) before showSetupFailed, so the button spinner and
     * touch blocking are always released.
     */
    private void setWifiInfo()
    {
        if (mSelDevice == null)
        {
            Log.e(getClass().getName(), "(setWifiInfo) --- null == glDevice");
            return;
        }

        // Set ui data to sdk data
        mWifiUiData.setSSid(mSelDevice.getWifiNVRRandomSSID());
        mWifiUiData.setPassword(mSelDevice.getWifiNVRRandomPw());

        // Loading starts before the post, so touch events are blocked while the device work is
        // pending and the button cannot start a second write.
        setIsLoading(true);
        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                // The open runs synchronously on the device's queue, so the state read on the next
                // line reflects its outcome.
                mSelDevice.openDevice();
                if (mSelDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    // UI changes are sent back to the UI thread because this code runs on the
                    // device's queue.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setIsLoading(false);
                            showSetupFailed();
                        }
                    });
                } else {
                    BCWifiInfo wifiInfo = mWifiUiData;
                    int retJni = mSelDevice.remoteSetWifiInfoJni(wifiInfo.getSSid(), wifiInfo.getPassword(), wifiInfo.getMode(),
                            wifiInfo.getChannelIndex(), wifiInfo.getAuthmod(), wifiInfo.getEncryptType());
                    // A return code that isFailedNoCallback accepts is handled as an immediate
                    // failure. Any other code leads to the outcome being awaited through
                    // mSetWifiCallback.
                    if (BC_RSP_CODE.isFailedNoCallback(retJni))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setIsLoading(false);
                                showSetupFailed();
                            }
                        });
                    } else {
                        if (mSetWifiCallback == null)
                        {
                            mSetWifiCallback = new ICallbackDelegate()
                            {
                                @Override
                                public void successCallback(Object callbackObj, int seq)
                                {
                                    Log.d(getClass().getName(), "fortest (successCallback) --- ");
                                    // Responses are matched by identity against mSelDevice;
                                    // callbacks for any other object are ignored and leave loading
                                    // on.
                                    if (callbackObj == mSelDevice)
                                    {
                                        if (mSelDevice == null)
                                        {
                                            Log.e(getClass().getName(), "(initChannelViews) --- null == editDevice || null == glDevice");
                                            return;
                                        }

                                        // Set sdk data with a copy of the ui data
                                        BCWifiInfo wifInfoItem = (BCWifiInfo)mWifiUiData.clone();
                                        mSelDevice.getDeviceRemoteManager().setWifiInfo(wifInfoItem);
                                        setIsLoading(false);
                                        backToLastFragment();
                                        goNextPage();
                                    }
                                }
                                @Override
                                public void failCallback(Object callbackObj, int seq)
                                {
                                    Log.d(getClass().getName(), "fortest (failCallback) --- ");
                                    if (callbackObj == mSelDevice)
                                    {
                                        setIsLoading(false);
                                        showSetupFailed();
                                    }
                                }
                                @Override
                                public void timeoutCallback(Object callbackObj, int seq)
                                {
                                    Log.d(getClass().getName(), "fortest (timeoutCallback) --- ");
                                    if (callbackObj == mSelDevice)
                                    {
                                        setIsLoading(false);
                                        showSetupFailed();
                                    }
                                }
                            };
                        }
                        // Registers for the set-Wi-Fi command response keyed by mSelDevice. This
                        // happens on the device's queue, after the JNI call returned a code that
                        // was not treated as a failure.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_WIFI_INFO, mSelDevice, mSetWifiCallback, true, 30);
                    }
                }
            }
        });
    }

    /**
     * Keeps the button spinner and the base class's touch blocking in step: both are on or both
     * are off.
     */
    private void setIsLoading(boolean isLoading)
    {
        if (isLoading)
            mNextBtn.showLoading();
        else
            mNextBtn.stopLoading();

        // Set block events
        setIsBlockTouchEvent(isLoading);
    }

    /**
     * Feeds the grid from mSelDevice's unsorted channel list, so cell index i is channel i. Frames
     * come from each channel's preview buffer. No snapshots, record times, alarm, talk or
     * low-battery marks, state strings or selection border are shown.
     */
    private class PlayerControllerDataSource extends BCPlayerDataSource
    {
        @Override
        public int getCellsCount()
        {
            // A device with zero channels gives an empty grid.
            return mSelDevice.getChannelCount();
        }

        @Override
        public String getSnapPathAtIndex(int index) {
            return null;
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index)
        {
            // Stays null when no channel exists at the index, so the cell gets no frame.
            YUVFrameData yuvData = null;
            Channel channel = getChannelAtIndex(index);

            if (channel == null)
            {
                Log.e(getClass().getName(), "(getYUVDataAtIndex) --- channelchannel is null");
            }
            else
            {
                yuvData =  channel.getPreviewFrameData();
            }

            return yuvData;
        }

        /**
         * Maps device and channel state to a cell status. A device password error overrides every
         * channel status; otherwise the channel's preview status decides. For example, a channel
         * in PREVIEW_STATUS_OPEN_FAILED, which has no case of its own, falls to default: on a
         * device in BC_DEVICE_STATE_OPEN_TIME_OUT it yields LOGIN_FAILED, and on an open device it
         * yields OPEN_FAILED.
         */
        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index)
        {
            PLAYER_DEF.CELL_STATUS status = PLAYER_DEF.CELL_STATUS.NONE;

            Channel channel = getChannelAtIndex(index);
            if (channel == null)
            {
                Log.e(getClass().getName(), "(getYUVDataAtIndex) --- channelchannel is null");
            }
            else
            {
                Device device = channel.getDevice();
                // A channel without a device is treated as if its device were closed.
                BC_DEVICE_STATE_E deviceState = (null != device) ? device.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
                // video password error
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState)
                {
                    status = PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
                }
                // channel error
                else
                {
                    switch (channel.getPreviewStatus())
                    {
                        case Channel.PREVIEW_STATUS_NONE:
                            status = PLAYER_DEF.CELL_STATUS.NONE;
                            break;
                        case Channel.PREVIEW_STATUS_CLOSE:
                            status = PLAYER_DEF.CELL_STATUS.CLOSED;
                            break;
                        // loading stream, waiting for login, opening
                        case Channel.PREVIEW_STATUS_WAITING_STREAM:
                        case Channel.PREVIEW_STATUS_RECONNECT:
                        case Channel.PREVIEW_STATUS_OPENING:
                            status = PLAYER_DEF.CELL_STATUS.OPENING;
                            break;
                        case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                            status = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                            break;
                        // The position of default does not matter: VIDEO_LOST and CAMERA_UNBIND
                        // below still match their own cases.
                        default:
                            if (null != device
                                    && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState
                                        || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState))
                            {
                                status = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                                break;
                            }
                            status = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                            break;
                        case Channel.PREVIEW_STATUS_VIDEO_LOST:
                            status = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                            break;
                        case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                            status = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                            break;
                    }
                }
            }

            return status;
        }

        /**
         * Builds the text for a cell along the same lines as getCellStateAtIndex, but tolerates a
         * null channel, which is treated as closed. A password error shows a password-only message
         * for battery devices and a username-and-password message otherwise.
         */
        @Override
        public String getCellStateStringAtIndex(int index)
        {
            String stateString = "";

            Channel channel = getChannelAtIndex(index);
            Device device = (null != channel) ? channel.getDevice() : null;
            BC_DEVICE_STATE_E deviceState = (null != device) ? device.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            // video password error
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState)
            {
                if (null != device && device.isBatteryDevice())
                {
                    stateString =  Utility.getResString(R.string.common_login_passowrd_error);
                }
                else
                {
                    stateString =  Utility.getResString(R.string.live_player_cell_login_username_password_error);
                }
            }
            // channel error
            else
            {
                // A missing channel takes the CLOSE branch, so it shows the mobile-data warning or
                // an empty string.
                switch (null != channel ? channel.getPreviewStatus() : Channel.PREVIEW_STATUS_CLOSE)
                {
                    case Channel.PREVIEW_STATUS_CLOSE:
                        {
                            BC_NET_TYPE netType = GlobalApplication.getInstance().getNetworkType();
                            // For example, a closed channel on a 3G/4G connection gets the traffic
                            // warning, and on any other network type it gets no text.
                            if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == netType)
                            {
                                stateString =  Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                            }
                            else
                            {
                                stateString = "";
                            }
                        }
                        break;
                    case Channel.PREVIEW_STATUS_RECONNECT:
                        stateString = Utility.getResString(R.string.live_player_cell_login);
                        break;
                    // An opening channel reads as logging in while its device is still opening,
                    // and as opening once the device is past that state.
                    case Channel.PREVIEW_STATUS_OPENING:
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceState)
                        {
                            stateString = Utility.getResString(R.string.live_player_cell_login);
                            break;
                        }
                        stateString = Utility.getResString(R.string.live_player_cell_opening);
                        break;
                    case Channel.PREVIEW_STATUS_WAITING_STREAM:
                        stateString = Utility.getResString(R.string.live_player_cell_loading_stream);
                        break;
                    case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    case Channel.PREVIEW_STATUS_NONE:
                        stateString = "";
                        break;
                    case Channel.PREVIEW_STATUS_VIDEO_LOST:
                        stateString = Utility.getResString( R.string.live_player_cell_camera_lost);
                        break;
                    case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                        stateString = Utility.getResString( R.string.live_player_cell_camera_untied);
                        break;
                    // Covers every other status, such as OPEN_FAILED and OPEN_TIME_OUT. The text
                    // is the login failure only when the device open failed or timed out.
                    default:
                        if (null != channel
                                && null != device
                                && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceState
                                || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceState))
                        {
                            stateString = Utility.getResString( R.string.live_player_cell_login_failed);
                            break;
                        }
                        stateString = Utility.getResString( R.string.live_player_cell_open_failed);
                        break;
                }
            }

            return stateString;
        }

        @Override
        public boolean getIsShowSelectionBolder()
        {
            return false;
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index)
        {
            return false;
        }

        @Override
        public long getRecordMillisAtIndex(int index)
        {
            return 0;
        }

        @Override
        public boolean getIsShowStateString() {
            return false;
        }

        @Override
        public boolean getIsShowAlarmAtIndex(int index) {
            return false;
        }

        @Override
        public boolean getIsShowTalkAtIndex(int index) {
            return false;
        }

        @Override
        public boolean getIsShowLowBatteryAtIndex(int index) {
            return false;
        }
    }

    /**
     * Ignores paging, clicks, gestures and layout changes, and refuses electronic zoom. Only the
     * reconnect view triggers any work.
     */
    private class PlayerControllerDelegate implements IBCPlayerDelegate
    {
        @Override
        public void onPageScroll() {
        }

        @Override
        public void onPageChanged(int oldIndex, int newIndex) {
        }

        @Override
        public void playerCellDidSingleClick(int index) {
        }

        @Override
        public void playerCellDidDoubleClick(int index) {
        }

        @Override
        public void scrollLayoutZoomIn() {
        }

        @Override
        public void scrollLayoutZoomOut() {
        }

        @Override
        public void playerLayoutDidChange() {
        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {
        }

        @Override
        public void onPlayerScrollDown() {

        }

        @Override
        public boolean acceptElectronicZoomIn() {
            return false;
        }

        @Override
        public void onHddHelpButtonClick() {

        }

        /**
         * Retries one channel. It does nothing when the channel is missing, already opening,
         * waiting for a stream or open, when the device is null, or when the device has a password
         * error. Otherwise it marks the channel OPENING, requests an async open and posts a check
         * to the device's queue. That check starts a muted live stream if the device reports open,
         * and marks the channel OPEN_FAILED in every other case.
         */
        @Override
        public void reconnectViewClick(int position) {
            final Channel channel = getChannelAtIndex(position);
            // Skip while opening, loading stream or already open
            if ((channel == null)
                    || (Channel.PREVIEW_STATUS_OPENING == channel.getPreviewStatus())
                    || (Channel.PREVIEW_STATUS_WAITING_STREAM == channel.getPreviewStatus())
                    || (Channel.PREVIEW_STATUS_OPEN_SUCCESS == channel.getPreviewStatus()))
            {
                return;
            }

            final Device device = channel.getDevice();
            if ((device != null) && BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR != device.getDeviceState())
            {
                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                device.openDeviceAsync();
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted check can run after the fragment has been detached; in that
                        // case it leaves the channel untouched.
                        if (!isAdded()) {
                            return;
                        }
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState())
                        {
                            if (channel.startLive())
                            {
                                channel.setLiveMute(true);
                            }
                            else
                            {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        }
                        else
                        {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                    }
                });
            }
        }
    }

    /**
     * The index is a grid cell index, matched to the unsorted channel order used throughout this
     * class. Returns null when there is no selected device.
     */
    private Channel getChannelAtIndex(int index)
    {
        if (null == mSelDevice)
        {
            Log.e(getClass().getName(), "(getYUVDataAtIndex) --- mSelDevice is null");
            return null;
        }

        return mSelDevice.getChannelAtIndexUnsorted(index);
    }

    /**
     * Requests an async open, then posts work to the device's queue. If the device is open when
     * that work runs, every channel is set to OPENING and startDisplayLive is called, and a false
     * return marks the channel OPEN_FAILED. If the device is not open, nothing changes; the
     * login-state runnable calls this again once the device reports open.
     */
    private void openCurrentChannel()
    {
        mSelDevice.openDeviceAsync();
        mSelDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mSelDevice.getDeviceState()) {
                    for (Channel channel : mSelDevice.getChannelListUnsorted())
                    {
                        int previewStatus = channel.getPreviewStatus();
                        // Channels whose status is failed, reconnecting, timed out or closed are
                        // restarted without a stopLive call. Every other status is stopped before
                        // the restart.
                        if (Channel.PREVIEW_STATUS_OPEN_FAILED != previewStatus
                                && Channel.PREVIEW_STATUS_RECONNECT != previewStatus
                                && Channel.PREVIEW_STATUS_OPEN_TIME_OUT != previewStatus
                                && Channel.PREVIEW_STATUS_CLOSE != previewStatus)
                        {
                            channel.stopLive();
                        }

                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);

                        boolean startDisplayLiveRet = channel.startDisplayLive();
                        if (!startDisplayLiveRet)
                        {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                        Log.d(getClass().getName(), "(run) --- startDisplayLiveRet " + startDisplayLiveRet);
                    }
                }
            }
        });
    }

    /**
     * Runs on the device's queue. It sets each channel's final status before stopping its stream,
     * and stopLive is called for every channel whatever its status.
     */
    private void closeCurrentChannel()
    {
        mSelDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Close all channel
                for (Channel channel : mSelDevice.getChannelListUnsorted())
                {
                    // For example, a base channel with no camera shows CAMERA_UNBIND unless it is
                    // a binding channel, in which case it shows VIDEO_LOST. A non-base channel
                    // with no camera shows VIDEO_LOST, and any channel with a camera shows CLOSE.
                    if (!channel.getIsHasCamera())
                    {
                        // Unbound base channels show camera unbind, others video lost
                        int status = Channel.PREVIEW_STATUS_VIDEO_LOST;
                        if (channel.getIsBaseChannel())
                        {
                            status = (channel.getIsBaseBindingChannel()) ?
                                    Channel.PREVIEW_STATUS_VIDEO_LOST : Channel.PREVIEW_STATUS_CAMERA_UNBIND;
                        }
                        channel.setPreviewStatus(status);
                    }
                    else
                    {
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                    }

                    channel.stopLive();
                }
            }
        });
    }

    /**
     * Hands device events to mUIHandler wrapped in runnables. Ability changes are ignored.
     */
    private class PlayerDeviceObserver extends DeviceObserver
    {
        @Override
        public void deviceLoginStateChanged(Device glDevice)
        {
            mUIHandler.post(new DeviceLoginStateChangeRunnable(glDevice));
        }

        @Override
        public void deviceAbilityChanged(Device glDevice)
        {
        }

        @Override
        public void deviceCameraStateChanged(Device glDevice)
        {
            mUIHandler.post(new DeviceCameraStateChangeRunnable(glDevice));
        }
    }

    /**
     * For the selected device, reopens channels when its state is open, leaves them alone while it
     * is opening, and closes them for any other state, including failures, timeouts, password
     * errors and closed. Events for other devices are ignored.
     */
    private class DeviceLoginStateChangeRunnable implements Runnable
    {
        Device mDevice;
        DeviceLoginStateChangeRunnable(Device device)
        {
            mDevice = device;
        }
        @Override
        public void run()
        {
            if (mDevice == null)
            {
                Log.e(getClass().getName(), "(run) --- device is null");
            }
            else if (mDevice == mSelDevice)
            {
                BC_DEVICE_STATE_E deviceState = mDevice.getDeviceState();
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState)
                {
                    openCurrentChannel();
                }
                else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != deviceState)
                {
                    closeCurrentChannel();
                }
            }
        }
    }

    /**
     * Reopens all channels of mSelDevice for any non-null device passed in; the device is not
     * compared with mSelDevice.
     */
    private class DeviceCameraStateChangeRunnable implements Runnable
    {
        Device mDevice;
        DeviceCameraStateChangeRunnable(Device device)
        {
            mDevice = device;
        }
        @Override
        public void run()
        {
            if (mDevice == null)
            {
                Log.e(getClass().getName(), "(run) --- device is null");
            }
            else
            {
                openCurrentChannel();
            }
        }
    }

    /**
     * Forwards only preview status and video frame changes, each to mUIHandler. Audio, record,
     * stream type, floodlight and alarm reports are ignored.
     */
    private class PreviewObserver extends ChannelPreviewObserver
    {
        @Override
        public void previewStatusChanged(Channel channel)
        {
            mUIHandler.post(new PreviewStatusChangeRunnable(channel));
        }
        @Override
        public void previewVideoDataChanged(Channel channel)
        {
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }
        @Override
        public void previewAudioDataChanged(Channel channel)
        {
        }
        @Override
        public void previewRecordStateChanged(Channel channel)
        {
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {

        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
            
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {

        }
    }

    private class PreviewStatusChangeRunnable implements Runnable
    {
        Channel mChannel;
        public PreviewStatusChangeRunnable(Channel channel)
        {
            mChannel = channel;
        }
        @Override
        public void run()
        {
            if (mChannel == null)
            {
                Log.e(getClass().getName(), "(run) --- channel is null");
            }
            else
            {
                // The cell index is the channel's position in the unsorted list; a channel not
                // found there (-1) causes no update.
                int index = mSelDevice.getChannelListUnsorted().indexOf(mChannel);
                if (-1 != index)
                {
                    mPlayerController.updateCellStatus(index);
                }
            }
        }
    }

    private class PreviewVideoChangeRunnable implements Runnable
    {
        Channel mChannel;
        public PreviewVideoChangeRunnable(Channel channel)
        {
            mChannel = channel;
        }
        @Override
        public void run()
        {
            if (mChannel == null)
            {
                Log.e(getClass().getName(), "(run) --- bundle or mChannel is null");
            }
            else if (mSelDevice == null)
            {
                Log.e(getClass().getName(), "(run) --- mSelDevice is null");
            }
            else
            {
                // Channels not found in the device's unsorted list (-1) are skipped.
                int index = mSelDevice.getChannelListUnsorted().indexOf(mChannel);
                if (-1 != index)
                {
                    // First frame while loading stream marks the channel as open
                    if (Channel.PREVIEW_STATUS_WAITING_STREAM == mChannel.getPreviewStatus()
                            && null != mChannel.getPreviewFrameData())
                    {
                        mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    }
                    // The image is refreshed for every frame, whether or not the status changed
                    // above.
                    mPlayerController.updateCellImageData(index);
                }

            }
        }
    }
}

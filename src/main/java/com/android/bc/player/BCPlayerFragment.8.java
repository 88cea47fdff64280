package com.android.bc.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import com.android.bc.R;
import com.android.bc.bcplayer.BCPlayerController;
import com.android.bc.bcplayer.BCPlayerDataSource;
import com.android.bc.bcplayer.IBCPlayerDelegate;
import com.android.bc.bcplayer.PLAYER_DEF;
import com.android.bc.bcsurface.YUVFrameData;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.NetworkChangeReceiver;
import com.android.bc.playback.PlaybackController;
import com.android.bc.player.consolefragment.ConsolePreviewFragment;
import com.android.bc.realplay.PreviewController;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts the player grid for both live preview and playback. mCurrentChannelsController points at
 * whichever of the two controllers is active.
 */
public class BCPlayerFragment extends BCFragment implements IPlayerChannelProvider,
                                                                  IPlayerStateProvider,
                                                                  NetworkChangeReceiver.NetworkObserver,
                                                                  PreviewListRecyclerViewAdapter.PreviewSoundChangeDelegate,
                                                                  ModeChangeListener
{
    private static String TAG = "BCPlayerFragment";

    //播放器控制
    private Runnable mPageChangeRunnable;
    /**
     * onPageScroll removes mPageChangeRunnable from this handler, which cancels a page change that
     * is still waiting.
     */
    private Handler mUIHandler;
    private IPlayerChannelsController mCurrentChannelsController;
    private BCPlayerController mPlayerController;
    /**
     * The cell count is the size of this list, and the zoom gestures are ignored when it is empty.
     */
    private ArrayList<Channel> mControlChannels = new ArrayList<>();

    //全屏前的模式，退出全屏时切回该模式
    private PLAYER_DEF.SCREEN_MODE mScreenModeBeforeFullScreen;

    //两控制器
    private PlaybackController mPlaybackController;
    private PreviewController mPreviewController;

    // Landscape
    private boolean mIsLandscape = false;
    private PlayerLandscapeLayoutController mLandscapeController;
    private ConsolePreviewFragment mConsolePreviewFragment = new ConsolePreviewFragment();

    /**
     * Turns player cell gestures into fragment actions. Cell indexes are mapped to channels
     * through getChannelAtIndex, which may return null for an empty cell.
     */
    private class PlayerControllerDelegate implements IBCPlayerDelegate
    {
        @Override
        public void playerCellDidSingleClick(int index)
        {
            //用户点选
            Channel clickChannel = BCPlayerFragment.this.getChannelAtIndex(index);
            // A click on an empty cell leaves the selection as it was and tells the landscape
            // layout that nothing changed.
            if (null == clickChannel)
            {
                BCPlayerFragment.this.mLandscapeController.onCellClick(false);
                return;
            }

            // The old index must be read before selectCellAtIndex. Read afterwards, it would
            // always equal index and the selection change would never be reported.
            int lastSelectedIndex = BCPlayerFragment.this.mPlayerController.getSelectedCellIndex();
            BCPlayerFragment.this.mPlayerController.selectCellAtIndex(index);

            if (lastSelectedIndex != index)
            {
                //通知选中通道已改变
                Channel oldSelectedChannel = BCPlayerFragment.this.getChannelAtIndex(lastSelectedIndex);
                Channel newSelectedChannel = BCPlayerFragment.this.getChannelAtIndex(index);
                BCPlayerFragment.this.onSelectedChannelChanged(oldSelectedChannel, newSelectedChannel);
                BCPlayerFragment.this.mLandscapeController.onCellClick(true);
            }
            else
            {
                BCPlayerFragment.this.mLandscapeController.onCellClick(false);
            }
        }

        @Override
        public void playerCellDidDoubleClick(int index)
        {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            if (null != channel)
            {
                // The cell is selected first, so the channel is already selected when the screen
                // mode switches.
                playerCellDidSingleClick(index);

                // A double click toggles: from ONE it goes back to mScreenModeBeforeFullScreen,
                // from any other mode it goes to ONE.
                if (PLAYER_DEF.SCREEN_MODE.ONE == BCPlayerFragment.this.getScreenMode())
                {
                    //退出全屏时，切回进入全屏前的模式
                    BCPlayerFragment.this.setScreenMode(BCPlayerFragment.this.mScreenModeBeforeFullScreen);
                    BCPlayerFragment.this.reportEvent("liveDoubleClickToMultiCell");
                }
                else
                {
                    BCPlayerFragment.this.setScreenMode(PLAYER_DEF.SCREEN_MODE.ONE);
                    BCPlayerFragment.this.reportEvent("liveDoubleClickToOneCell");
                }
            }
        }

        @Override
        public void reconnectViewClick(int index)
        {
            // The clicked cell is selected first, so the channel read next belongs to that cell.
            playerCellDidSingleClick(index);
            Channel selectedChannel = BCPlayerFragment.this.getCurrentChannel();
            if (null != selectedChannel)
            {
                Device channelParent = selectedChannel.getDevice();

                //登录错误，去登录
                if (null != channelParent && BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == channelParent.getDeviceState())
                {
                    GlobalAppManager.getInstance().setEditDevice(channelParent);
                    BCPlayerFragment.this.gotoLive();
                    //跳转到登录界面
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ARGUMENT_KEY_ONLY_LOGIN", true);
                    bundle.putString("ARGUMENT_KEY_REASON", channelParent.isBatteryDevice() ? ReLoginFragment.getPasswordWrongTip() : ReLoginFragment.getPasswordUsernameWrongTip());
                    ReLoginFragment f = (ReLoginFragment) ReLoginFragment.instantiate(BCPlayerFragment.this.getContext(), ReLoginFragment.class.getName(), bundle);
                    BCPlayerFragment.this.goToSubFragment(f);
                    return;
                }
                else if (null != channelParent && channelParent.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == channelParent.getDeviceState())
                {
                    //uninitialized
                    Intent it = new Intent(getActivity(), InitDeviceActivity.class);
                    it.putExtra("DEVICE_OBJ", channelParent);
                    startActivity(it);
                    return;
                }
            }

            // The controller is compared by identity to decide whether to report a live event or a
            // playback event. The reconnect below runs either way.
            if (BCPlayerFragment.this.mCurrentChannelsController == BCPlayerFragment.this.mPreviewController) {
                BCPlayerFragment.this.reportEvent("liveFrameClickPlay");
            } else if (BCPlayerFragment.this.mCurrentChannelsController == BCPlayerFragment.this.mPlaybackController) {
                BCPlayerFragment.this.reportPbEventFb("playbackFrameClickPlay");
            }

            BCPlayerFragment.this.mCurrentChannelsController.onReconnectViewClick(index);
        }

        @Override
        public void onPageScroll()
        {
            //滑动时取消待执行的页面切换
            if (null != BCPlayerFragment.this.mPageChangeRunnable)
            {
                // The reference is cleared after removal, so a second scroll does not try to
                // remove it again.
                BCPlayerFragment.this.mUIHandler.removeCallbacks(BCPlayerFragment.this.mPageChangeRunnable);
                BCPlayerFragment.this.mPageChangeRunnable = null;
            }
        }

        @Override
        public void onPageChanged(final int fromIndex, final int toIndex)
        {
            //滑动结束，通知选中页改变
            Log.d(TAG, "(onPageChanged) --- from: " + fromIndex + " to: " + toIndex);
            BCPlayerFragment.this.onSelectedPageChanged(fromIndex, toIndex);
        }

        @Override
        public void onPlayerScrollDown()
        {
            //竖屏才可以下滑返回
            if (!mIsLandscape) {
                BCPlayerFragment.this.reportEvent("liveBackToDeviceListGlide");
                //回退到主界面
                gotoMainActivity();
            }
        }

        @Override
        public boolean acceptElectronicZoomIn()
        {
            Channel c = BCPlayerFragment.this.getCurrentChannel();
            // Electronic zoom is refused unless a channel is selected and the player is in ONE
            // mode. Only then is the current controller asked.
            if (null != c && PLAYER_DEF.SCREEN_MODE.ONE == BCPlayerFragment.this.mPlayerController.getScreenMode())
            {
                //仅单画面模式下由当前控制器决定是否允许电子放大
                return mCurrentChannelsController.acceptElectronicZoomIn();
            }

            return false;
        }

        @Override
        public void scrollLayoutZoomIn()
        {
            int totalChannelCount = mControlChannels.size();
            // With no channels the layout is left as it is. In ONE mode there is nothing further
            // to zoom into.
            if (0 == totalChannelCount)
            {
                return;
            }

            PLAYER_DEF.SCREEN_MODE originalMode = mPlayerController.getScreenMode();
            //16->9->4->1
            switch (originalMode)
            {
                case SIXTEEN:
                    nineScreenModeAction();
                    break;
                case NINE:
                    fourScreenModeAction();
                    break;
                case FOUR:
                    oneScreenModeAction();
                    break;
                case ONE:
                    //并没有切换
                    break;
                default:
                    Log.e(TAG, "(scrollLayoutZoomIn) --- screen mode error");
                    break;
            }
        }

        @Override
        public void scrollLayoutZoomOut()
        {
            int totalChannelCount = mControlChannels.size();
            // With one channel or none there is nothing to spread over more cells, so zooming out
            // is ignored.
            if (0 == totalChannelCount || 1 == totalChannelCount)
            {
                return;
            }

            PLAYER_DEF.SCREEN_MODE originalMode = mPlayerController.getScreenMode();
            //1->4->9->16
            switch (originalMode)
            {
                case ONE:
                    fourScreenModeAction();
                    break;
                case FOUR:
                    nineScreenModeAction();
                    break;
                case NINE:
                    sixteenScreenModeAction();
                    break;
                case SIXTEEN:
                    //并没有切换
                    break;
                default:
                    Log.e(TAG, "(scrollLayoutZoomOut) --- screen mode error");
                    break;
            }
        }

        @Override
        public void playerLayoutDidChange()
        {
            //可见通道发生变化
            onVisibleChannelsChanged();
        }

        @Override
        public void playerCellOnStartElectronicZoomIn()
        {
            reportEvent("liveDigitalZoom");
        }

        @Override
        public void onHddHelpButtonClick() {
            Log.d(TAG, "show hdd help dialog:  hdd click");
            // getContext() is null once the fragment is detached, and the dialog is skipped in
            // that case.
            if (getContext() != null) {
                HddErrorTipsDialog hddErrorTipsDialog = new HddErrorTipsDialog(getContext(), mConsolePreviewFragment.getDeviceHddTipsImageBitmap(), null, true);
                hddErrorTipsDialog.show();
            }
        }
    }

    /**
     * Supplies the player with per-cell content. Each method picks live or playback data from
     * getIsWorkingForLive and must handle a null channel at an index.
     */
    private class PlayerControllerDataSource extends BCPlayerDataSource
    {
        @Override
        public String getSnapPathAtIndex(int index)
        {
            String filePath = null;
            Channel clickChannel = BCPlayerFragment.this.getChannelAtIndex(index);
            if (null != clickChannel)
            {
                if (BCPlayerFragment.this.getIsWorkingForLive())
                {
                    //Live
                    filePath = "file://" + clickChannel.getChannelLiveSnapPath();
                }
                else
                {
                    //Playback 如果当前有播放对应的图片则显示，没有则显示live
                    try {
                        // A playback snapshot is used only if its file exists. Otherwise the live
                        // snapshot is shown. If this throws, for example new File on a null path,
                        // filePath stays null.
                        File file = new File(clickChannel.getChannelPlaybackSnapPath());
                        if (file.exists()) {
                            filePath = "file://" + clickChannel.getChannelPlaybackSnapPath();
                        } else {
                            filePath = "file://" + clickChannel.getChannelLiveSnapPath();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return filePath;
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index)
        {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Live mode reads preview frames and playback mode reads playback frames. An empty
            // cell gives null.
            return null == channel ? null : (BCPlayerFragment.this.getIsWorkingForLive() ? channel.getPreviewFrameData() : channel.getPlaybackFrameData());
        }

        @Override
        public int getCellsCount()
        {
            return mControlChannels.size();
        }

        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index)
        {
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            //1.密码错误
            //2.预览
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            Device channelParent = null != channel ? channel.getDevice() : null;
            // A cell with no channel or no device is treated as a closed device. The password
            // check comes first, so a password error wins over every video status. Keep this order
            // in step with getCellStateStringAtIndex, or the icon and the text for one cell will
            // disagree.
            BC_DEVICE_STATE_E deviceStatus = null != channelParent ? channelParent.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceStatus)
            {
                cellStatus = PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
            }
            else if (null != channelParent && channelParent.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceStatus)
            {
                cellStatus = PLAYER_DEF.CELL_STATUS.UNINITIALIZED;
            }
            else
            {
                if (BCPlayerFragment.this.getIsWorkingForLive())
                {
                    // With no channel the status falls back to -7, so an empty cell ends in
                    // CLOSED, not OPEN_FAILED.
                    int videoStatus = null != channel ? channel.getPreviewStatus() : -7;
                    switch (videoStatus)
                    {
                        case -1:
                            cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                            break;
                        case -2:
                        case -8:
                        case -5:
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                            break;
                        case -3:
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                            break;
                        case -7:
                            cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                            break;
                        case -9:
                            cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                            break;
                        case -10:
                            cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                            break;
                        default:
                            // Any status not listed falls here. It is shown as LOGIN_FAILED only
                            // when a real channel's device failed to open or timed out. Otherwise
                            // it is shown as OPEN_FAILED.
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus))
                            {
                                cellStatus = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                            }
                            else
                            {
                                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                            }
                            break;
                    }
                }
                else
                {
                    // With no channel the status falls back to 3, so an empty playback cell also
                    // ends in CLOSED.
                    int videoStatus = null != channel ? channel.getPlaybackStatus() : 3;
                    switch (videoStatus)
                    {
                        case -1:
                            cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                            break;
                        case 2:   //Remote file Opening
                        case 7:   //Loading stream
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPENING;
                            break;
                        case 6:   //Playing
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                            break;
                        case 3:
                            cellStatus = PLAYER_DEF.CELL_STATUS.CLOSED;
                            break;
                        case 8: //camera untied
                            cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                            break;
                        default:
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus)) {
                                cellStatus = PLAYER_DEF.CELL_STATUS.LOGIN_FAILED;
                            } else {
                                cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                            }
                            break;
                    }
                }
            }

            return cellStatus;
        }

        @Override
        public String getCellStateStringAtIndex(int index) {
            String cellStatusString;
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            Device channelParent = null != channel ? channel.getDevice() : null;
            // The status rules here follow getCellStateAtIndex branch for branch, so a change to
            // one must be made to the other.
            BC_DEVICE_STATE_E deviceStatus = null != channelParent ? channelParent.getDeviceState() : BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceStatus) {
                //电池设备只提示密码错误
                if (channelParent != null && channelParent.isBatteryDevice()) {
                    cellStatusString = Utility.getResString(R.string.common_login_passowrd_error);
                } else {
                    cellStatusString = Utility.getResString(R.string.live_player_cell_login_username_password_error);
                }
            } else if (null != channelParent && channelParent.getIsShowSetupWizard() && BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceStatus) {
                //uninitialized
                cellStatusString = Utility.getResString(R.string.common_not_init);
            } else {
                if (BCPlayerFragment.this.getIsWorkingForLive()) {
                    int videoStatus = null != channel ? channel.getPreviewStatus() : -7;
                    switch (videoStatus) {
                        case -1:
                        case -3:
                            cellStatusString = "";
                            break;
                        case -7:
                            // This case also covers an empty cell, because a null channel falls
                            // back to -7. On a 3G/4G network the user is warned that playing uses
                            // data. On any other network no text is shown.
                            BC_NET_TYPE bc_net_type = GlobalApplication.getInstance().getNetworkType();
                            if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == bc_net_type) {
                                cellStatusString = Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                            } else {
                                cellStatusString = "";
                            }
                            break;
                        case -2:
                            // -2 shows the login text while the device itself is still opening. It
                            // shows the opening text only once the device is open.
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceStatus) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login);
                            } else {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_opening);
                            }
                            break;
                        case -8:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_loading_stream);
                            break;
                        case -5:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_login);
                            break;
                        case -9:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_camera_lost);
                            break;
                        case -10:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_camera_untied);
                            break;
                        default:
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus)) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login_failed);
                            } else {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_open_failed);
                            }
                            break;
                    }
                } else {
                    int videoStatus = null != channel ? channel.getPlaybackStatus() : 3;
                    switch (videoStatus) {
                        case -1:
                        case 6:
                            cellStatusString = "";
                            break;
                        case 2:
                            //设备仍在登录时提示登录中
                            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceStatus) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login);
                            } else {
                                cellStatusString = Utility.getResString(R.string.remote_playback_cell_status_opening);
                            }
                            break;
                        case 7:
                            cellStatusString = Utility.getResString(R.string.remote_playback_cell_status_loading_stream);
                            break;
                        case 3:
                            // A null channel falls back to 3 here, so empty playback cells also
                            // get the mobile data warning.
                            BC_NET_TYPE bc_net_type = GlobalApplication.getInstance().getNetworkType();
                            if (BC_NET_TYPE.BCSDK_NET_TYPE_3G4G == bc_net_type) {
                                cellStatusString = Utility.getResString(R.string.player_views_play_will_consume_the_traffic);
                            } else {
                                cellStatusString = "";
                            }
                            break;
                        case 8:
                            cellStatusString = Utility.getResString(R.string.live_player_cell_camera_untied);
                            break;
                        default:
                            if (null != channel && null != channelParent && (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_FAILED == deviceStatus || BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_TIME_OUT == deviceStatus)) {
                                cellStatusString = Utility.getResString(R.string.live_player_cell_login_failed);
                            } else {
                                cellStatusString = Utility.getResString(R.string.remote_playback_cell_status_open_failed);
                            }
                            break;
                    }
                }
            }

            return cellStatusString;
        }

        @Override
        public boolean getIsShowStateString()
        {
            // State text is shown only in ONE mode, which is the same condition under which the
            // selection border is hidden.
            return PLAYER_DEF.SCREEN_MODE.ONE == BCPlayerFragment.this.getScreenMode();
        }

        @Override
        public boolean getIsShowSelectionBolder()
        {
            //单画面模式下不显示选中边框
            return PLAYER_DEF.SCREEN_MODE.ONE != BCPlayerFragment.this.getScreenMode();
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index)
        {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            return null != channel ? (BCPlayerFragment.this.getIsWorkingForLive() ? channel.getIsLiveRecord(): channel.getIsPlaybackRecord()) : false;
        }

        @Override
        public boolean getIsShowTalkAtIndex(int index)
        {
            // The talk mark is never shown.
            return false;
        }

        @Override
        public boolean getIsShowLowBatteryAtIndex(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // The low battery mark is shown in live mode only, and only for base-bound channels or
            // battery devices.
            if (BCPlayerFragment.this.getIsWorkingForLive() && null != channel) {
                if (channel.getIsBaseBindingChannel() || channel.getDevice().isBatteryDevice()) {
                    return channel.isLowPowerNotCharging();
                }
            }
            return false;
        }

        @Override
        public long getRecordMillisAtIndex(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Returns 0 when the cell has no channel.
            return null == channel ? 0 : (BCPlayerFragment.this.getIsWorkingForLive() ? channel.getPreviewRecordStartMillis() : channel.getPlaybackRecordStartMillis());
        }

        @Override
        public boolean getIsShowAlarmAtIndex(int index) {
            //只有在Live模式下才返回
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Alarm marks appear only in live mode. In playback they are always false.
            return BCPlayerFragment.this.getIsWorkingForLive() && channel != null && channel.isSomethingMovingInLive();
        }

        @Override
        public boolean getIsHavePeopleAlarm(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            return BCPlayerFragment.this.getIsWorkingForLive() && channel != null && channel.isHavePeopleAlarm();
        }

        @Override
        public boolean getIsHaveVehicleAlarm(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            return BCPlayerFragment.this.getIsWorkingForLive() && channel != null && channel.isHaveVehicleAlarm();
        }

        @Override
        public boolean getIsSupportAI(int index) {
            Channel channel = BCPlayerFragment.this.getChannelAtIndex(index);
            // Unlike the alarm marks, AI support is reported in both live and playback mode.
            return channel != null && channel.getIsSupportAi();
        }
    }
}

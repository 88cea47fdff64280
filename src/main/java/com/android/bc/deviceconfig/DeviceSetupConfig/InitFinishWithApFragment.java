/*
 * Runs the last page of a device setup flow in access-point mode. It shows a four-cell live
 * preview of the selected device's channels, a tip giving how many channels failed to sync Wi-Fi,
 * and a choice to save a QR code before leaving. BCPlayerController takes its cell count, frames,
 * states and labels from PlayerControllerDataSource, which combines each channel's preview status
 * with that channel's entry in the device's sync response. Cell taps reach clickToReconnect
 * through the delegate. The device and channel observers live only between onFragmentVisible and
 * onFragmentInVisible, and they post runnables to mUIHandler that refresh one cell or open or
 * close every channel.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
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
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;

public class InitFinishWithApFragment extends InitStepBaseFragment {
    private TextView mTipTv;
    private TextView mIgnoreTv;
    private BCLoadButton mNextBtn;
    private ImageView mSelectSaveQrCodeButton;
    private BCPlayerController mPlayerController;
    private LinearLayout mSaveQrCodeLayout;

    /**
     * One instance of each observer is kept for the fragment's lifetime, so the same object added
     * in onFragmentVisible can be passed to deleteObserver in onFragmentInVisible.
     */
    private PreviewObserver mPreviewObserver = new PreviewObserver();
    private PlayerDeviceObserver mDeviceObserver = new PlayerDeviceObserver();

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.init_finsih_ap_page;
    }

    @Override
    protected void init() {
        View rootView = getView();
        mNextBtn = rootView.findViewById(R.id.next_btn);
        // This listener is temporary, because updateCameraSyncFailedTv below replaces it with one
        // chosen by the sync result.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQrCodeAndLeave();
            }
        });

        mTipTv = rootView.findViewById(R.id.tip_tv);
        mIgnoreTv = rootView.findViewById(R.id.ignore_tv);
        mSelectSaveQrCodeButton = rootView.findViewById(R.id.save_qr_code_select_imageView);
        mSaveQrCodeLayout = rootView.findViewById(R.id.save_qr_code_layout);

        final View playerContainer = rootView.findViewById(R.id.player_cells_container);
        ViewTreeObserver observerTree = rootView.getViewTreeObserver();
        // Layout listeners can fire before the container has a width, so it is resized only once a
        // positive width is measured. The listener then removes itself so the height is set just
        // once. For example, a width of 1080 gives 1080 * 9 / 16 = 607 after integer division.
        observerTree.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int layoutWidth = playerContainer.getMeasuredWidth();
                if (layoutWidth > 0) {
                    // keep the player area at a 16:9 aspect ratio
                    int layoutHeight = layoutWidth * 9 / 16;
                    ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
                    layoutParams.height = layoutHeight;
                    playerContainer.setLayoutParams(layoutParams);
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The controller reads cells through the data source right away in updateAllCells, so
        // mSelDevice must already be set when init runs.
        mPlayerController = new BCPlayerController(rootView, new PlayerControllerDataSource(), new PlayerControllerDelegate());
        mPlayerController.setPlayerDelegate(new PlayerControllerDelegate());
        mPlayerController.setScreenMode(PLAYER_DEF.SCREEN_MODE.FOUR);
        mPlayerController.updateAllCells();

        // This must run after mTipTv, mIgnoreTv and mNextBtn are looked up, because it sets their
        // visibility, text and listeners.
        updateCameraSyncFailedTv();
        // Saving the QR code is opted in by default, and each tap on the image toggles its
        // selected state, which saveQrCodeAndLeave reads.
        mSelectSaveQrCodeButton.setSelected(true);
        mSelectSaveQrCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = mSelectSaveQrCodeButton.isSelected();
                mSelectSaveQrCodeButton.setSelected(!selected);
            }
        });

        // With no device UID, the save option is hidden and deselected, so saveQrCodeAndLeave goes
        // straight to goNextPage.
        if (TextUtils.isEmpty(mSelDevice.getDeviceUid())) {
            mSelectSaveQrCodeButton.setSelected(false);
            mSaveQrCodeLayout.setVisibility(View.GONE);
        } else {
            mSaveQrCodeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens ConnectInitFailFragment for reconfiguration, passing the device id under
     * "SCAN_CODE_DEVICE_ID_KEY". Without a selected device it only logs.
     */
    private void goHelpPage() {
        if (null == mSelDevice) {
            Log.e(this.getClass().getName(), "(onClick) --- mSelDevice is null");
        } else {
            ConnectInitFailFragment fragment = new ConnectInitFailFragment();
            Bundle data = new Bundle();
            data.putInt("SCAN_CODE_DEVICE_ID_KEY", mSelDevice.getDeviceId());
            fragment.setArguments(data);
            goToSubFragment(fragment);
        }
    }

    /**
     * getActivity is null once the fragment is detached, so finishing is skipped in that case.
     */
    private void exit() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Decides between a finish flow and a retry flow from the device's sync response. Any missing
     * link in the chain, or a failed count of zero, counts as no failure.
     */
    private void updateCameraSyncFailedTv() {
        boolean isHasFailed;
        // Each link of the remote-manager chain is checked before getFaildNum is called, so a
        // device with no sync response simply shows no tip.
        if (mSelDevice == null || mSelDevice.getDeviceRemoteManager() == null || mSelDevice.getDeviceRemoteManager() == null ||
                mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp == null || mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp == null ||
                mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp.getFaildNum() == 0) {
            mTipTv.setVisibility(View.GONE);
            isHasFailed = false;
        } else {
            mTipTv.setVisibility(View.VISIBLE);
            // The failed count fills the format placeholder in the localized tip. With
            // getFaildNum() returning 2, the tip is formatted with 2.
            mTipTv.setText(String.format(Utility.getResString(R.string.device_init_setup_wizard_some_camera_synchronize_failed), mSelDevice.getDeviceRemoteManager().synchronizeWifiRsp.getFaildNum()));
            isHasFailed = true;
        }

        // On failure the main button becomes reconfigure and opens the help page, while the ignore
        // link still leaves through saveQrCodeAndLeave. Without failure the ignore link is hidden
        // and the button just finishes.
        if (isHasFailed) {
            mNextBtn.setText(R.string.common_view_reconfig);
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHelpPage();
                }
            });

            mIgnoreTv.setVisibility(View.VISIBLE);
            mIgnoreTv.setText(R.string.common_ignore);
            mIgnoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveQrCodeAndLeave();
                }
            });
        } else {
            mIgnoreTv.setVisibility(View.GONE);

            mNextBtn.setText(R.string.common_view_finish);
            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveQrCodeAndLeave();
                }
            });
        }
    }

    /**
     * Only the unselected branch calls goNextPage here. When saving is selected, this method only
     * saves, or asks for storage permission if it is missing.
     */
    private void saveQrCodeAndLeave() {
        if (mSelectSaveQrCodeButton.isSelected()) {
            if (PermissionUtils.checkPermission(getContext(), PermissionUtils.CODE_WRITE_EXTERNAL_STORAGE)) {
                saveQrCodeToGallery();
            } else {
                requestWriteExternalStoragePermission();
            }
        } else {
            goNextPage();
        }
    }

    /**
     * Observers are attached before the channels are opened, so preview-status callbacks raised
     * while opening reach the player cells.
     */
    @Override
    protected void onFragmentVisible() {
        mSelDevice.addObserver(mDeviceObserver);
        for (Channel channel : mSelDevice.getChannelListUnsorted()) {
            channel.addObserver(mPreviewObserver);
        }

        openCurrentChannel();
        super.onFragmentVisible();
    }

    /**
     * Channels are closed first, then the same observer instances are removed from the device and
     * from every channel in the unsorted list.
     */
    @Override
    protected void onFragmentInVisible() {
        closeCurrentChannel();
        mSelDevice.deleteObserver(mDeviceObserver);
        for (Channel channel : mSelDevice.getChannelListUnsorted()) {
            channel.deleteObserver(mPreviewObserver);
        }
        super.onFragmentInVisible();
    }

    /**
     * A channel's entry in channelSyncRsp equal to 2 is treated as failed sync. The length check
     * guards channel ids beyond the array, and any null link, a null channel or a null device
     * gives false.
     */
    private boolean getIsSyncFailedBefore(Channel channel) {
        boolean isSyncFailedBefore = false;
        if (channel == null) {
            Log.e(this.getClass().getName(), "(getIsSyncFailedBefore) --- channel is null");
        } else {
            Device device = channel.getDevice();
            if (device == null) {
                Log.e(this.getClass().getName(), "(getIsSyncFailedBefore) --- device is null");
            } else {
                if (device.getDeviceRemoteManager() != null && device.getDeviceRemoteManager().synchronizeWifiRsp != null && device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp != null &&
                        device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp.length > channel.getChannelId() &&
                        device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp[channel.getChannelId()] == 2) {
                    isSyncFailedBefore = true;
                }
            }
        }
        return isSyncFailedBefore;
    }

    /**
     * Mirrors getIsSyncFailedBefore, but only an entry equal to 1 gives true. So at most one of
     * the two can be true for the same channel.
     */
    private boolean getIsSyncSuccess(Channel channel) {
        boolean isSyncSuccess = false;
        if (channel == null) {
            Log.e(this.getClass().getName(), "(getIsSyncFailedBefore) --- channel is null");
        } else {
            Device device = channel.getDevice();
            if (device == null) {
                Log.e(this.getClass().getName(), "(getIsSyncFailedBefore) --- device is null");
            } else {
                if (device.getDeviceRemoteManager() == null || device.getDeviceRemoteManager().synchronizeWifiRsp == null || device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp == null || device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp.length <= channel.getChannelId() ||
                        device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp[channel.getChannelId()] != 1) {
                    isSyncSuccess = false;
                } else {
                    isSyncSuccess = true;
                }
            }
        }
        return isSyncSuccess;
    }

    /**
     * Cell indexes map directly to positions in the device's unsorted channel list. The preview
     * runnables invert this mapping with indexOf on the same list.
     */
    private Channel getChannelAtIndex(int index) {
        Channel channel;
        if (null == mSelDevice) {
            Log.e(this.getClass().getName(), "(getYUVDataAtIndex) --- mSelDevice is null");
            channel = null;
        } else {
            channel = mSelDevice.getChannelAtIndexUnsorted(index);
        }
        return channel;
    }

    /**
     * Asks the device to open, then queues the channel work through the device's post. Nothing
     * happens unless the device state is open-succeeded when that work runs. If it is not,
     * DeviceLoginStateChangeRunnable calls this again once the device reports success.
     */
    private void openCurrentChannel() {
        mSelDevice.openDeviceAsync();
        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mSelDevice.getDeviceState()) {
                    for (Channel channel : mSelDevice.getChannelListUnsorted()) {
                        // Channels without a camera get a placeholder status instead of a stream.
                        // An unbound base channel shows camera-unbind, and every other camera-less
                        // channel shows video-lost.
                        if (!channel.getIsHasCamera()) {
                            int previewStatus;
                            if (channel.getIsBaseChannel()) {
                                if (channel.getIsBaseBindingChannel()) {
                                    previewStatus = Channel.PREVIEW_STATUS_VIDEO_LOST;
                                } else {
                                    previewStatus = Channel.PREVIEW_STATUS_CAMERA_UNBIND;
                                }
                            } else {
                                previewStatus = Channel.PREVIEW_STATUS_VIDEO_LOST;
                            }
                            channel.setPreviewStatus(previewStatus);
                            continue;
                        }

                        int previewStatus = channel.getPreviewStatus();
                        // A channel in any status other than these four may still have a live
                        // stream, so it is stopped before being restarted. This keeps startLive
                        // from running over an existing stream.
                        if (previewStatus != Channel.PREVIEW_STATUS_OPEN_FAILED &&
                                previewStatus != Channel.PREVIEW_STATUS_RECONNECT &&
                                previewStatus != Channel.PREVIEW_STATUS_OPEN_TIME_OUT &&
                                previewStatus != Channel.PREVIEW_STATUS_CLOSE) {
                            channel.stopLive();
                        }
                        // The status is set to opening before startLive, so the cell shows the
                        // opening text while the stream starts. A false return turns it into
                        // open-failed, which makes the cell tappable for reconnect.
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
                        boolean startDisplayLiveRet = channel.startLive();
                        if (!startDisplayLiveRet) {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                        Log.d(this.getClass().getName(), "(run) --- startDisplayLiveRet " + startDisplayLiveRet);
                    }
                }
            }
        });

    }

    /**
     * Uses the same placeholder mapping as openCurrentChannel for camera-less channels and marks
     * camera channels closed. stopLive is called on every channel, including those without a
     * camera.
     */
    private void closeCurrentChannel() {
        mSelDevice.post(new Runnable() {
            @Override
            public void run() {
                for (Channel channel : mSelDevice.getChannelListUnsorted()) {
                    if (!channel.getIsHasCamera()) {
                        int previewStatus;
                        if (channel.getIsBaseChannel()) {
                            if (channel.getIsBaseBindingChannel()) {
                                previewStatus = Channel.PREVIEW_STATUS_VIDEO_LOST;
                            } else {
                                previewStatus = Channel.PREVIEW_STATUS_CAMERA_UNBIND;
                            }
                        } else {
                            previewStatus = Channel.PREVIEW_STATUS_VIDEO_LOST;
                        }
                        channel.setPreviewStatus(previewStatus);
                    } else {
                        channel.setPreviewStatus(Channel.PREVIEW_STATUS_CLOSE);
                    }
                    channel.stopLive();
                }
            }
        });
    }

    /**
     * Only cells that failed, timed out or were closed react to a tap. Cells that are opening,
     * streaming or showing a placeholder ignore it.
     */
    private void clickToReconnect(int index) {
        final Channel channel = getChannelAtIndex(index);
        if (channel == null) {
            return;
        }

        final int previewStatus = channel.getPreviewStatus();
        if (Channel.PREVIEW_STATUS_OPEN_FAILED == previewStatus || Channel.PREVIEW_STATUS_OPEN_TIME_OUT == previewStatus ||
                Channel.PREVIEW_STATUS_CLOSE == previewStatus) {
            Device device = channel.getDevice();
            if (device == null) {
                return;
            }

            // A password error is not retried here, because reopening would fail the same way. The
            // cell keeps showing the password-error state.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == device.getDeviceState()) {
                return;
            }

            // The channel is marked opening before the async open, so the cell changes at once and
            // a second tap falls outside the accepted statuses.
            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPENING);
            device.openDeviceAsync();
            device.post(new Runnable() {
                @Override
                public void run() {
                    // isAdded skips the result once the fragment is detached. A successful restart
                    // is muted, and any failed step leaves the cell open-failed so it can be
                    // tapped again.
                    if (isAdded()) {
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == device.getDeviceState()) {
                            if (channel.startDisplayLive()) {
                                channel.setLiveMute(true);
                            } else {
                                channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                            }
                        } else {
                            channel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_FAILED);
                        }
                    }
                }
            });
        }
    }

    /**
     * Answers the player controller's per-cell queries from the selected device. Recording, alarm,
     * talk, low-battery overlays and the selection border are always turned off.
     */
    private class PlayerControllerDataSource extends BCPlayerDataSource {

        @Override
        public int getCellsCount() {
            // The cell count follows the device's channel count, while the controller was set to
            // four-cell mode in init.
            return mSelDevice.getChannelCount();
        }

        @Override
        public YUVFrameData getYUVDataAtIndex(int index) {
            YUVFrameData returnData;
            Channel channel = getChannelAtIndex(index);
            if (channel == null) {
                Log.e(this.getClass().getName(), "(getYUVDataAtIndex) --- channelchannel is null");
                returnData = null;
            } else {
                returnData = channel.getPreviewFrameData();
            }
            return returnData;
        }

        @Override
        public String getSnapPathAtIndex(int index) {
            return null;
        }

        /**
         * A password error on the device overrides every channel's preview status. Otherwise the
         * status is mapped with the sync result, and a previously failed channel shows an empty
         * state instead of video-lost or open-failed.
         */
        @Override
        public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index) {
            PLAYER_DEF.CELL_STATUS cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
            Channel channel = getChannelAtIndex(index);
            if (channel == null) {
                Log.e(this.getClass().getName(), "(getYUVDataAtIndex) --- channelchannel is null");
            } else {
                final boolean isFailedBefore = getIsSyncFailedBefore(channel);
                final boolean isSyncSuccess = getIsSyncSuccess(channel);
                Device device = channel.getDevice();
                // A channel with no device is treated as closed, so it falls through to the
                // preview-status switch.
                BC_DEVICE_STATE_E deviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
                if (device != null) {
                    deviceState = device.getDeviceState();
                }

                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                    cellStatus = PLAYER_DEF.CELL_STATUS.PASSWORD_ERROR;
                } else {
                    int previewStatus = channel.getPreviewStatus();
                    switch (previewStatus) {
                        case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                            cellStatus = PLAYER_DEF.CELL_STATUS.CAMERA_UNBIND;
                            break;
                        case Channel.PREVIEW_STATUS_VIDEO_LOST:
                            if (isSyncSuccess) {
                                cellStatus = PLAYER_DEF.CELL_STATUS.SYNC_COMPLETE;
                            } else {
                                if (isFailedBefore) {
                                    cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                                } else {
                                    cellStatus = PLAYER_DEF.CELL_STATUS.VIDEO_LOST;
                                }
                            }
                            break;
                        case Channel.PREVIEW_STATUS_WAITING_STREAM:
                        case Channel.PREVIEW_STATUS_RECONNECT:
                        case Channel.PREVIEW_STATUS_OPENING:
                            if (isSyncSuccess) {
                                cellStatus = PLAYER_DEF.CELL_STATUS.SYNC_COMPLETE;
                            } else {
                                cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                            }
                            break;
                        // When a channel whose sync had failed starts streaming, its entry is
                        // rewritten to 1. For example, if channelSyncRsp[0] was 2 and channel 0
                        // reaches open-success, later calls find getIsSyncSuccess true, so the
                        // tip-free sync-complete state is shown if it drops back to video-lost.
                        case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                            cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_SUCCEED;
                            if (isFailedBefore) {
                                if (device != null && device.getDeviceRemoteManager() != null) {
                                    // The array and the index were already confirmed by
                                    // getIsSyncFailedBefore, because isFailedBefore is true only
                                    // when channelSyncRsp exists and is longer than the channel
                                    // id.
                                    device.getDeviceRemoteManager().synchronizeWifiRsp.channelSyncRsp[channel.getChannelId()] = 1;
                                }
                            }
                            break;
                        case Channel.PREVIEW_STATUS_NONE:
                            cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                            break;
                        default:
                            if (isSyncSuccess) {
                                cellStatus = PLAYER_DEF.CELL_STATUS.SYNC_COMPLETE;
                            } else {
                                if (isFailedBefore) {
                                    cellStatus = PLAYER_DEF.CELL_STATUS.NONE;
                                } else {
                                    cellStatus = PLAYER_DEF.CELL_STATUS.OPEN_FAILED;
                                }
                            }
                            break;
                    }
                }
            }
            return cellStatus;
        }

        /**
         * Produces the text shown over a cell. A missing channel has no device and defaults to the
         * closed status, which lands in the default tap-to-load text.
         */
        @Override
        public String getCellStateStringAtIndex(int index) {
            String cellString;
            Channel channel = getChannelAtIndex(index);
            Device device = null;
            if (channel != null) {
                device = channel.getDevice();
            }

            BC_DEVICE_STATE_E deviceState = BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED;
            if (device != null) {
                deviceState = device.getDeviceState();
            }

            final boolean isFailedBefore = getIsSyncFailedBefore(channel);
            final boolean isSyncSuccess = getIsSyncSuccess(channel);
            // Battery devices get a password-only message, and other devices get a
            // username-and-password message.
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR == deviceState) {
                if (device != null && device.isBatteryDevice()) {
                    cellString = Utility.getResString(R.string.common_login_passowrd_error);
                } else {
                    cellString = Utility.getResString(R.string.live_player_cell_login_username_password_error);
                }
            } else {
                int previewStatus = Channel.PREVIEW_STATUS_CLOSE;
                if (channel != null) {
                    previewStatus = channel.getPreviewStatus();
                }
                switch (previewStatus) {
                    case Channel.PREVIEW_STATUS_CAMERA_UNBIND:
                        cellString = Utility.getResString(R.string.live_player_cell_camera_untied);
                        break;
                    case Channel.PREVIEW_STATUS_VIDEO_LOST:
                        // In the video-lost case, failed sync is checked before success. The two
                        // cannot both be true, so this order does not change the result.
                        if (isFailedBefore) {
                            cellString = Utility.getResString(R.string.device_init_setup_wizard_synchronize_failed);
                        } else {
                            if (isSyncSuccess) {
                                cellString = Utility.getResString(R.string.live_player_cell_opening);
                            } else {
                                cellString = Utility.getResString(R.string.live_player_cell_camera_lost);
                            }
                        }
                        break;
                    case Channel.PREVIEW_STATUS_WAITING_STREAM:
                        cellString = Utility.getResString(R.string.live_player_cell_loading_stream);
                        break;
                    case Channel.PREVIEW_STATUS_RECONNECT:
                    case Channel.PREVIEW_STATUS_OPENING:
                        // While the device itself is still opening, the text reads as logging in
                        // rather than opening the stream.
                        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING == deviceState) {
                            cellString = Utility.getResString(R.string.live_player_cell_login);
                        } else {
                            cellString = Utility.getResString(R.string.live_player_cell_opening);
                        }
                        break;
                    // Streaming and none states show no text, so the frame or empty cell is left
                    // uncovered.
                    case Channel.PREVIEW_STATUS_OPEN_SUCCESS:
                    case Channel.PREVIEW_STATUS_NONE:
                        cellString = "";
                        break;
                    default:
                        cellString = Utility.getResString(R.string.live_player_cell_tap_to_load);
                        break;
                }
            }

            return cellString;
        }

        @Override
        public boolean getIsShowStateString() {
            return true;
        }

        @Override
        public boolean getIsShowSelectionBolder() {
            return false;
        }

        @Override
        public boolean getIsShowRecordAtIndex(int index) {
            return false;
        }

        @Override
        public long getRecordMillisAtIndex(int index) {
            return 0;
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
     * Only taps matter here. A single tap on a cell and a tap on its reconnect view both go to
     * clickToReconnect, and electronic zoom is refused.
     */
    private class PlayerControllerDelegate implements IBCPlayerDelegate {

        @Override
        public void playerCellDidSingleClick(int cellIndex) {
            clickToReconnect(cellIndex);
        }

        @Override
        public void playerCellDidDoubleClick(int cellIndex) {
        }

        @Override
        public void onPageChanged(int from, int to) {
        }

        @Override
        public void scrollLayoutZoomIn() {
        }

        @Override
        public void scrollLayoutZoomOut() {
        }

        @Override
        public void onPlayerScrollDown() {
        }

        @Override
        public void onPageScroll() {
        }

        @Override
        public void playerLayoutDidChange() {
        }

        @Override
        public void reconnectViewClick(int cellIndex) {
            clickToReconnect(cellIndex);
        }

        @Override
        public void onHddHelpButtonClick() {
        }

        @Override
        public boolean acceptElectronicZoomIn() {
            return false;
        }

        @Override
        public void playerCellOnStartElectronicZoomIn() {
        }
    }

    /**
     * Runs on mUIHandler after a channel's preview status changes. It refreshes that channel's
     * cell, found by its position in the unsorted list, and ignores channels not on the selected
     * device.
     */
    private class PreviewStatusChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewStatusChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                Log.e(getClass().getName(), "(run) --- channel is null");
            } else {
                int index = mSelDevice.getChannelListUnsorted().indexOf(mChannel);
                if (-1 != index) {
                    mPlayerController.updateCellStatus(index);
                }
            }
        }
    }

    /**
     * Runs on mUIHandler when a frame arrives. The first non-null frame moves a waiting-stream
     * channel to open-success before the cell image is refreshed, which is the only place in this
     * code that a started stream reaches that status.
     */
    private class PreviewVideoChangeRunnable implements Runnable {
        Channel mChannel;

        public PreviewVideoChangeRunnable(Channel channel) {
            mChannel = channel;
        }

        @Override
        public void run() {
            if (mChannel == null) {
                Log.e(getClass().getName(), "(run) --- bundle or mChannel is null");
            } else if (mSelDevice == null) {
                Log.e(getClass().getName(), "(run) --- mSelDevice is null");
            } else {
                int index = mSelDevice.getChannelListUnsorted().indexOf(mChannel);
                if (-1 != index) {
                    if (Channel.PREVIEW_STATUS_WAITING_STREAM == mChannel.getPreviewStatus() &&
                            mChannel.getPreviewFrameData() != null) {
                        mChannel.setPreviewStatus(Channel.PREVIEW_STATUS_OPEN_SUCCESS);
                    }

                    mPlayerController.updateCellImageData(index);
                }
            }
        }
    }

    /**
     * Acts only for the selected device. Open success opens every channel, opening does nothing,
     * and any other state, such as closed or a password error, closes them.
     */
    private class DeviceLoginStateChangeRunnable implements Runnable {
        Device mDevice;

        DeviceLoginStateChangeRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {
            if (null == mDevice) {
                Log.e(this.getClass().getName(), "(run) --- device is null");
            } else {
                if (mDevice == mSelDevice) {
                    BC_DEVICE_STATE_E deviceState = mDevice.getDeviceState();
                    if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == deviceState) {
                        openCurrentChannel();
                    } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING != deviceState) {
                        closeCurrentChannel();
                    }
                }
            }
        }
    }

    /**
     * Any camera change reported for a non-null device reopens all channels of the selected
     * device. openCurrentChannel stops and restarts streams that may be live.
     */
    private class DeviceCameraStateChangeRunnable implements Runnable {
        Device mDevice;

        DeviceCameraStateChangeRunnable(Device device) {
            mDevice = device;
        }

        @Override
        public void run() {
            if (null == mDevice) {
                Log.e(this.getClass().getName(), "(run) --- device is null");
            } else {
                openCurrentChannel();
            }
        }
    }

    /**
     * Device callbacks are not handled inline. Each one is wrapped in a runnable and posted to
     * mUIHandler, so the views are changed through that handler.
     */
    private class PlayerDeviceObserver extends DeviceObserver {

        @Override
        public void deviceLoginStateChanged(Device device) {
            mUIHandler.post(new DeviceLoginStateChangeRunnable(device));
        }

        @Override
        public void deviceCameraStateChanged(Device device) {
            mUIHandler.post(new DeviceCameraStateChangeRunnable(device));
        }

        @Override
        public void deviceAbilityChanged(Device device) {
        }
    }

    /**
     * Only preview-status and video-data changes are forwarded to mUIHandler, and audio, record,
     * stream type, alarm and floodlight reports are ignored.
     */
    private class PreviewObserver extends ChannelPreviewObserver {

        @Override
        public void previewStatusChanged(Channel channel) {
            mUIHandler.post(new PreviewStatusChangeRunnable(channel));
        }

        @Override
        public void previewVideoDataChanged(Channel channel) {
            mUIHandler.post(new PreviewVideoChangeRunnable(channel));
        }

        @Override
        public void previewAudioDataChanged(Channel channel) {
        }

        @Override
        public void previewRecordStateChanged(Channel channel) {
        }

        @Override
        public void previewStreamTypeChanged(Channel channel) {
        }

        @Override
        public void previewAlarmReportChanged(Channel channel) {
        }

        @Override
        public void previewFloodlightReportChanged(Channel channel) {
        }
    }
}

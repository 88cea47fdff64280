/*
 * Shows firmware update progress for a device and its cameras as a list, and drives the update
 * from its start to its end. On entering the page it asks the device for its online update status,
 * turns the reply into one row for the device itself and one row per camera whose status is in the
 * shown set, and then picks the tip text and the adapter mode. While any part is waiting,
 * downloading or installing, a runnable on mUIHandler requests the status every 3 seconds. Each
 * reply rebuilds the rows against the first snapshot kept in mInitialUpdateInfo, and polling stops
 * once nothing is in progress. Requests are queued with mSelGlobalDevice.post, and their results
 * arrive through ICallbackDelegate objects registered with UIHandler per command, which
 * removeCallbacksOnDestroy unregisters.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.UpgradeInfo.MultiUpdateInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses mSelGlobalDevice, mEditDevice, mUIHandler, setLoadMode, setNavProgress and the open-device
 * helpers from the base class. None of them is assigned in this class.
 */
public class MultiUpdateFragment extends BaseRemoteLoadFragment {
    private static final String TAG = "MultiUpdateFragment";

    /**
     * Title line: while an update runs it shows the do-not-power-off tip, otherwise a formatted
     * count of the parts that need an update.
     */
    private TextView mTip;
    private RecyclerView mRecyclerView;

    /**
     * Created in findContainerChildViews. Its model list and mode value are replaced as a whole on
     * each refresh rather than edited in place.
     */
    private MultiUpdateAdapter mAdapter;
    /**
     * Kept only so onWillGoToPlayerForAlarmLive can dismiss it. Each call to
     * onStationUpdateSuccess overwrites it with a new dialog.
     */
    private AlertDialog mStationUpdateFinishDialog;

    /**
     * Baseline snapshot taken by handleInitialUpdateInfo, on the first load and again before a
     * retry. Polling uses it to decide which rows exist, so a part whose status was outside the
     * shown set at snapshot time never gets a row later.
     */
    private MultiUpdateInfo mInitialUpdateInfo;

    /**
     * Written in onPause and onResume. While true, the polling runnable skips sending requests but
     * keeps rescheduling itself, so requests resume within 3 seconds of returning.
     */
    private boolean mIsInBackground;
    /**
     * The current polling loop. startLoopRefreshUpdateState stops the previous one before
     * replacing it, so at most one loop reposts itself at a time.
     */
    private LoopGetUpdateStateRunnable mLoopGetUpdateStateRunnable;
    /**
     * Set to true only by a successful new-firmware reply for mSelGlobalDevice. Set back to false
     * when the open or request fails, or on a failure or timeout callback.
     */
    private boolean mIsHasGetVersion;

    /**
     * The current reconnect-timeout counter, run on its own thread. Starting a new one first stops
     * the old one.
     */
    private CountLoginFailTimeoutRunnable mCountLoginFailTimeoutRunnable;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.base_station_update_layout;
    }

    @Override
    protected void findContainerChildViews() {
        // setListener registers the button listeners on mAdapter, so the adapter has to exist by
        // then.
        mAdapter = new MultiUpdateAdapter(getContext());

        mRecyclerView = (RecyclerView) getView().findViewById(R.id.base_station_update_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);

        mTip = (TextView) getView().findViewById(R.id.title_text);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The update button sends the online update command directly, with no status refresh
        // first.
        mAdapter.setOnUpdateButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onlineUpdate();
            }
        });

        // The retry button refreshes the status first and sends the update command only if nothing
        // is still updating.
        mAdapter.setOnRetryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryUpdateClick();
            }
        });
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.update_config_page_titile;
    }

    @Override
    protected void onTitleRightButtonClick() {
        // This Fragment does not need right btn.
    }

    @Override
    protected void refreshDataAndItems() {
        // This Fragment does not need refresh.
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Stopping the loop first prevents a pending tick from sending another request after
        // teardown. It also stops the reconnect counter thread.
        stopLoopRefreshUpdateState();

        // Removes the five delegates registered by callGetDataOnEnterPage,
        // startLoopRefreshUpdateState, checkVersion, onlineUpdate and onRetryUpdateClick.
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mFirstGetUpdateInfoCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mLoopGetUpdateInfoCallback);

        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetIsHaveNewVersionCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mTriggerOnlineUpdateCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetUpdateInfoBeforeRetryUpdateCallback);
    }

    @Override
    public void onPause() {
        // Read by LoopGetUpdateStateRunnable on each tick to skip requests while the page is not
        // in front.
        mIsInBackground = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        mIsInBackground = false;
        super.onResume();
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Load mode goes to 0 before the request. Later it becomes -1 on any failure, or 1 once
        // rows are built.
        setLoadMode(0);

        final BC_CMD_E getCommand = BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // When opening fails, no status request is sent and no callback is registered in
                // this method.
                boolean isSuccess = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);
                if (isSuccess) {
                    int ret = mSelGlobalDevice.remoteGetOnlineUpdateStatusJni();
                    // An immediate failure code means no reply will come, so the load is ended
                    // with -1 without registering a callback.
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        setLoadMode(-1);
                    } else {
                        // Created once and reused on later entries. That keeps a single instance,
                        // which removeCallbacksOnDestroy can unregister.
                        if (mFirstGetUpdateInfoCallback == null) {
                            mFirstGetUpdateInfoCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int ret) {
                                    // The reply has already been stored on the device object; this
                                    // reads that stored copy.
                                    MultiUpdateInfo multiUpdateInfo = mSelGlobalDevice.getMultiUpdateInfo();
                                    if (null == multiUpdateInfo) {
                                        Log.e(getClass().getName(), "(successCallback) --- multiUpdateInfo is null");
                                        setLoadMode(-1);
                                    } else {
                                        // A station status of 7 on first entry ends the load with
                                        // -1 and builds no rows. The log text says the station has
                                        // just finished and will restart.
                                        if (7 == multiUpdateInfo.stationUpdateStatus) {
                                            Log.d(getClass().getName(), "successCallback: station just update finish and it will restart soon");
                                            setLoadMode(-1);
                                        } else {
                                            // Rows and the tip are filled before setLoadMode(1),
                                            // and polling may already be started inside that call.
                                            handleInitialUpdateInfo();
                                            setLoadMode(1);
                                        }
                                    }
                                }

                                @Override
                                public void failCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int ret) {
                                    setLoadMode(-1);
                                }
                            };
                        }
                        // Registered after the request is sent; the delegate is tied to this
                        // command and this device.
                        UIHandler.getInstance().addCallback(getCommand, mSelGlobalDevice, mFirstGetUpdateInfoCallback);
                    }
                }
            }
        });
    }

    /**
     * Snapshots the current update info, builds the rows, chooses the adapter mode and tip, and
     * starts polling if needed. Returns true when any shown part is waiting, downloading or
     * installing; onRetryUpdateClick uses this to decide whether to trigger a new update.
     */
    private boolean handleInitialUpdateInfo() {
        // The clone becomes the baseline that each polling reply is compared against.
        mInitialUpdateInfo = (MultiUpdateInfo) mSelGlobalDevice.getMultiUpdateInfo().clone();
        boolean isInUpdating = false;
        if (null != mInitialUpdateInfo) {
            // Counts rows in NEED_UPDATE (status 1) across the station and the cameras. It drives
            // both the adapter mode and the number in the tip.
            int needCount = 0;

            List<MultiUpdateItemData> adapterModel = new ArrayList<>();

            int stationUpdateStatus = mInitialUpdateInfo.stationUpdateStatus;
            // The station gets a row only for statuses 1, 2, 3, 4, 6, 7, 8 or 9. A 0, a 5 or any
            // other value gives no station row.
            boolean isShowStationItemAtFirst = getIsShowStationUpdateItem(mInitialUpdateInfo);
            boolean hasStationError = false;
            boolean isStationInUpdate = false;

            if (isShowStationItemAtFirst) {
                int updateItemMode;

                // map the station's update status to the item's display mode
                switch (stationUpdateStatus) {
                    case 1:
                        updateItemMode = MultiUpdateItemData.NEED_UPDATE;
                        needCount++;
                        break;
                    case 2:
                        updateItemMode = MultiUpdateItemData.WAITING_TO_UPDATE;
                        isStationInUpdate = true;
                        break;
                    case 3:
                        updateItemMode = MultiUpdateItemData.DOWNLOADING;
                        isStationInUpdate = true;
                        break;
                    case 4:
                    // For the station, status 7 is shown as INSTALLING and counted as in update.
                    // For a camera, the same status is shown as UPDATE_SUCCESS.
                    case 7:
                        updateItemMode = MultiUpdateItemData.INSTALLING;
                        isStationInUpdate = true;
                        break;
                    case 6:
                    case 8:
                        updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                        hasStationError = true;
                        break;
                    case 9:
                        updateItemMode = MultiUpdateItemData.DOWNLOAD_FAILED;
                        hasStationError = true;
                        break;
                    // The default gives UPDATE_FAILED without setting hasStationError, so it does
                    // not affect the adapter mode.
                    default:
                        updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                        break;
                }
                // Only DOWNLOADING uses the byte counts. For example, 300 of 1200 bytes gives
                // 0.25, while failed or installing rows get 1.
                float progress = getStationItemProgress(mInitialUpdateInfo, updateItemMode);
                MultiUpdateItemData stationItemData = new MultiUpdateItemData(MultiUpdateItemData.STATION, progress, mSelGlobalDevice.getDeviceName(), updateItemMode);
                adapterModel.add(stationItemData);
            }

            boolean hasCameraError = false;
            boolean isHasCameraInUpdate = false;
            // Each entry is checked against the same snapshot by channelId.
            // getIsShowCameraUpdateItem stops at the first entry with that id, so duplicate ids
            // all take the first entry's status.
            for (MultiUpdateInfo.CameraUpdateInfo updateInfo : mInitialUpdateInfo.updatableCameraInfoList) {
                boolean isShowCameraItemAtFirst = getIsShowCameraUpdateItem(updateInfo.channelId, mInitialUpdateInfo);
                if (isShowCameraItemAtFirst) {
                    // Cameras with no Channel at that unsorted index get no row. They also add
                    // nothing to needCount or to the error and in-update flags.
                    Channel channel = mSelGlobalDevice.getChannelAtIndexUnsorted(updateInfo.channelId);
                    if (channel != null) {
                        int updateItemMode;
                        // map the camera's update status to the item's display mode
                        switch (updateInfo.updateStatus) {
                            case 1:
                                updateItemMode = MultiUpdateItemData.NEED_UPDATE;
                                needCount++;
                                break;
                            case 2:
                                updateItemMode = MultiUpdateItemData.WAITING_TO_UPDATE;
                                isHasCameraInUpdate = true;
                                break;
                            case 6:
                            case 8:
                                updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                                hasCameraError = true;
                                break;
                            case 3:
                                updateItemMode = MultiUpdateItemData.DOWNLOADING;
                                isHasCameraInUpdate = true;
                                break;
                            case 9:
                                updateItemMode = MultiUpdateItemData.DOWNLOAD_FAILED;
                                hasCameraError = true;
                                break;
                            case 4:
                                updateItemMode = MultiUpdateItemData.INSTALLING;
                                isHasCameraInUpdate = true;
                                break;
                            // A camera that reports 7 gets a success row that counts neither as in
                            // update nor as an error.
                            case 7:
                                updateItemMode = MultiUpdateItemData.UPDATE_SUCCESS;
                                break;
                            default:
                                updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                                break;
                        }
                        float progress = getCameraItemProgress(updateInfo, updateItemMode);
                        String cameraName = channel.getChannelName();
                        MultiUpdateItemData stationItemData = new MultiUpdateItemData(MultiUpdateItemData.CAMERA, progress, cameraName, updateItemMode);
                        adapterModel.add(stationItemData);
                    }
                }
            }

            // Precedence: any row needing an update gives mode 1 even when errors exist. For
            // example, one camera at status 1 and the station at 9 gives 1, not 2.
            if (needCount > 0) {
                mAdapter.setModel(adapterModel, 1);
            } else if (hasCameraError || hasStationError){
                mAdapter.setModel(adapterModel, 2);
            } else {
                mAdapter.setModel(adapterModel, 0);
            }

            mAdapter.notifyDataSetChanged();

            // Polling starts only for waiting, downloading or installing rows. Rows needing an
            // update wait for the user's button.
            isInUpdating = isHasCameraInUpdate || isStationInUpdate;
            if (isInUpdating) {
                startLoopRefreshUpdateState();
                mTip.setText(R.string.update_config_page_upgrade_not_power_off_tip);
            } else {
                // The tip shows needCount. For example, two cameras at status 1 and a station with
                // no row gives 2.
                String tipText = String.format(Utility.getResString(R.string.update_config_page_upgrade_devices_tip), needCount);
                mTip.setText(tipText);
            }
        } else {
            Log.e(getClass().getName(), "(refreshDataAndItems) ---mInitialUpdateInfo is null ");
        }

        return isInUpdating;
    }

    /**
     * Returns false for a null snapshot and for any status outside the listed set. It matches the
     * set the station switch in handleInitialUpdateInfo handles.
     */
    private boolean getIsShowStationUpdateItem(MultiUpdateInfo updateInfoAtFirst) {
        boolean result = false;
        if (null == updateInfoAtFirst) {
            Log.e(getClass().getName(), "(getIsShowStationUpdateItem) --- updateInfoAtFirst is null");
        } else {
            int stationUpdateStatus = updateInfoAtFirst.stationUpdateStatus;
            if (stationUpdateStatus == 1
                    || stationUpdateStatus == 2
                    || stationUpdateStatus == 3
                    || stationUpdateStatus == 4
                    || stationUpdateStatus == 6
                    || stationUpdateStatus == 7
                    || stationUpdateStatus == 8
                    || stationUpdateStatus == 9) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Looks up the first camera entry with this channelId and applies the same status set as for
     * the station. No match, a null snapshot or a null list all give false.
     */
    private boolean getIsShowCameraUpdateItem(int channelId, MultiUpdateInfo updateInfoAtFirst) {
        boolean result = false;
        if (null == updateInfoAtFirst) {
            Log.e(getClass().getName(), "(getIsShowStationUpdateItem) --- updateInfoAtFirst is null");
        } else {
            List<MultiUpdateInfo.CameraUpdateInfo> updatableCameraInfoList = updateInfoAtFirst.updatableCameraInfoList;
            if (null != updatableCameraInfoList) {
                for (MultiUpdateInfo.CameraUpdateInfo cameraUpdateInfo : updatableCameraInfoList) {
                    if (cameraUpdateInfo.channelId == channelId) {
                        int cameraUpdateStatus = cameraUpdateInfo.updateStatus;
                        if (cameraUpdateStatus == 1
                                || cameraUpdateStatus == 2
                                || cameraUpdateStatus == 3
                                || cameraUpdateStatus == 4
                                || cameraUpdateStatus == 6
                                || cameraUpdateStatus == 7
                                || cameraUpdateStatus == 8
                                || cameraUpdateStatus == 9) {
                            result = true;
                        }
                        // Stops at the first matching entry whether or not its status qualified,
                        // so later entries with the same id are never checked.
                        break;
                    }
                }
            } else {
                Log.e(getClass().getName(), "(getIsShowCameraUpdateItem) --- updatableCameraInfoList is null");
            }
        }

        return result;
    }

    /**
     * Bar value in 0..1 for the station row. DOWNLOADING gives downloaded over packet size, and 0
     * when either is 0 or negative. WAITING_TO_UPDATE and NEED_UPDATE give 0, and every other mode
     * gives 1.
     */
    public float getStationItemProgress(MultiUpdateInfo multiUpdateInfo, int updateItemMode) {
        float result = 0f;
        if (null == multiUpdateInfo) {
            Log.e(getClass().getName(), "(getStationItemProgress) --- multiUpdateInfo is null");
        } else {
            if (updateItemMode == MultiUpdateItemData.DOWNLOADING) {
                long downloadSize = multiUpdateInfo.stationDownloadSize;
                long packetSize = multiUpdateInfo.stationPacketSize;
                if (downloadSize > 0 && packetSize > 0) {
                    // Multiplying by 1f forces float division. Otherwise long division would
                    // truncate every partial download, for example 512 / 2048, to 0 instead of
                    // 0.25.
                    result = downloadSize / (1f * packetSize);
                }
            } else if (updateItemMode == MultiUpdateItemData.WAITING_TO_UPDATE
                    || updateItemMode == MultiUpdateItemData.NEED_UPDATE) {
                /* Nothing to do. */
            } else {
                // Installing, failed and success rows all show a full bar.
                result = 1f;
            }
        }

        return result;
    }

    /**
     * Same rule as getStationItemProgress, applied to the camera's own download and packet sizes.
     */
    public float getCameraItemProgress(MultiUpdateInfo.CameraUpdateInfo cameraUpdateInfo, int updateItemMode) {
        float result = 0f;
        if (null == cameraUpdateInfo) {
            Log.e(getClass().getName(), "(getCameraItemProgress) --- cameraUpdateInfo is null");
        } else {
            if (updateItemMode == MultiUpdateItemData.DOWNLOADING) {
                long downloadSize = cameraUpdateInfo.cameraDownloadSize;
                long packetSize = cameraUpdateInfo.cameraPacketSize;
                if (downloadSize > 0 && packetSize > 0) {
                    result = downloadSize / (1f * packetSize);
                }
            } else if (updateItemMode == MultiUpdateItemData.WAITING_TO_UPDATE
                    || updateItemMode == MultiUpdateItemData.NEED_UPDATE) {
                /* Nothing to do. */
            } else {
                result = 1f;
            }
        }

        return result;
    }

    /**
     * Kept as fields so the same delegate instance can be reused across requests and removed in
     * removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mFirstGetUpdateInfoCallback;
    private ICallbackDelegate mLoopGetUpdateInfoCallback;

    /**
     * Starts or restarts polling: stops any previous loop, posts a new one to run at once, and
     * registers the delegate that handles each status reply.
     */
    private void startLoopRefreshUpdateState() {
        if (null == mSelGlobalDevice) {
            Log.e(getClass().getName(), "(startLoopRefreshUpdateState) --- mSelGlobalDevice is null");
        } else {
            // Without this, a second call would leave two loops posting requests every 3 seconds.
            stopLoopRefreshUpdateState();

            mLoopGetUpdateStateRunnable = new LoopGetUpdateStateRunnable();
            // The first tick runs as soon as mUIHandler handles it, and each tick then reposts
            // itself 3000 ms later.
            mUIHandler.post(mLoopGetUpdateStateRunnable);

            if (mLoopGetUpdateInfoCallback == null) {
                mLoopGetUpdateInfoCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        // Replies for any other device object are ignored, as is any reply once
                        // mSelGlobalDevice is null.
                        if (mSelGlobalDevice != null && mSelGlobalDevice == callbackObj) {
                            MultiUpdateInfo newUpdateInfo = mSelGlobalDevice.getMultiUpdateInfo();
                            onLoopGetUpdateInfoSuccess(newUpdateInfo);
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {}

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {}
                };
            }

            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS, mSelGlobalDevice, mLoopGetUpdateInfoCallback, false, 8);
        }
    }

    /**
     * Self-rescheduling poll. Each run queues an open-and-request on the device, then reposts
     * itself on mUIHandler after 3000 ms until stop() sets isStop.
     */
    private class LoopGetUpdateStateRunnable implements Runnable {
        boolean isStop;
        @Override
        public void run() {
            if (!isStop) {
                // While in the background no request is queued, but the repost below still
                // happens, so the loop survives pause.
                if (!mIsInBackground){
                    mSelGlobalDevice.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reopens the device on every tick. On success it sends the status
                            // request and cancels the reconnect counter; otherwise it starts the
                            // counter.
                            mSelGlobalDevice.openDevice();
                            if (mSelGlobalDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                                Log.d(getClass().getName(), "fortest (run) request --- remoteGetOnlineUpdateStatusJni");
                                mSelGlobalDevice.remoteGetOnlineUpdateStatusJni();
                                stopCountLoginFailTimeoutRunnable();
                            } else {
                                // Starts a counter only if none exists or the last one has
                                // stopped. This keeps repeated failed ticks from spawning a thread
                                // each time.
                                if (!isStop && (mCountLoginFailTimeoutRunnable == null || mCountLoginFailTimeoutRunnable.isRunnableStop())) {
                                    startCountLoginFailTimeoutRunnable();
                                }
                                Log.d(getClass().getName(), "fortest (run) request--- openDevice fail");
                            }
                        }
                    });
                }
                // Rescheduled even when this tick sent nothing, so polling continues after a
                // failed open or while paused.
                mUIHandler.postDelayed(this, 3000L);
            }
        }

        public void stop() {
            isStop = true;
        }
    }

    private void stopLoopRefreshUpdateState() {
        // Sets the stop flag and removes the pending repost. A tick already queued on the device
        // still runs, but it will not repost.
        if (mLoopGetUpdateStateRunnable != null && !mLoopGetUpdateStateRunnable.isStop) {
            Log.d(getClass().getName(), "fortest (stopLoopRefreshUpdateState) --- ");
            mLoopGetUpdateStateRunnable.stop();
            mUIHandler.removeCallbacks(mLoopGetUpdateStateRunnable);
        }
        // Runs even when no loop exists, so the counter thread is stopped in every case.
        stopCountLoginFailTimeoutRunnable();
    }

    /**
     * Rebuilds every row from a polling reply. The baseline snapshot decides which rows exist and
     * their order; the new reply decides their state. It also stops polling once nothing is in
     * progress.
     */
    private void onLoopGetUpdateInfoSuccess(MultiUpdateInfo newUpdateInfo) {
        if (null == newUpdateInfo) {
            Log.e(getClass().getName(), "(onLoopGetUpdateInfoSuccess) --- newUpdateInfo is null");
        } else {
            List<MultiUpdateItemData> oldAdapterModel = mAdapter.getModel();
            if (null == mInitialUpdateInfo) {
                Log.e(getClass().getName(), "(onLoopGetUpdateInfoSuccess) ---null == mInitialUpdateInfo ");
            } else {
                List<MultiUpdateItemData> newAdapterModel = new ArrayList<>();
                boolean isShowStationItemAtFirst = getIsShowStationUpdateItem(mInitialUpdateInfo);
                if (!isShowStationItemAtFirst) {
                    Log.e(getClass().getName(), "fortest (onLoopGetUpdateInfoSuccess) --- isShowStationItemAtFirst = " + isShowStationItemAtFirst);
                }
                boolean isStationInUpdate = false;
                int updateFailedCount = 0;
                // When the station reports 0, 5 or 7, the station is treated as finished. Camera
                // rows are then copied from the old model, so all polling-driven flags stay false
                // and polling stops at the end of this same call.
                boolean isStationUpdateFinish = false;
                if (isShowStationItemAtFirst) {
                    int stationUpdateStatus = newUpdateInfo.stationUpdateStatus;
                    Log.d(getClass().getName(), "fortest (onLoopGetUpdateInfoSuccess) --- stationUpdateStatus = " + stationUpdateStatus);
                    if (stationUpdateStatus == 0
                            || stationUpdateStatus == 5
                            || stationUpdateStatus == 7) {
                        isStationUpdateFinish = true;
                        MultiUpdateItemData stationItemData = new MultiUpdateItemData(MultiUpdateItemData.STATION, 1f, mSelGlobalDevice.getDeviceName(), MultiUpdateItemData.UPDATE_SUCCESS);
                        newAdapterModel.add(stationItemData);
                        isStationInUpdate = false;
                        // Closes the device connection and shows the blocking exit dialog. Because
                        // polling stops in this call, this happens once per finish.
                        onStationUpdateSuccess();
                    } else {
                        // NEED_UPDATE is kept only for a status not handled in the switch below;
                        // such a status is counted neither as in update nor as failed.
                        int updateItemMode = MultiUpdateItemData.NEED_UPDATE;
                        switch (stationUpdateStatus) {
                            // During polling, status 1 counts as a failure, unlike on first load
                            // where it means the part needs an update.
                            case 1:
                                updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                                isStationInUpdate = false;
                                updateFailedCount++;
                                break;
                            case 2:
                                updateItemMode = MultiUpdateItemData.WAITING_TO_UPDATE;
                                isStationInUpdate = true;
                                break;
                            case 6:
                                updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                                isStationInUpdate = false;
                                updateFailedCount++;
                                break;
                            case 3:
                                updateItemMode = MultiUpdateItemData.DOWNLOADING;
                                isStationInUpdate = true;
                                break;
                            case 4:
                                updateItemMode = MultiUpdateItemData.INSTALLING;
                                isStationInUpdate = true;
                                break;
                            case 8:
                                updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                                isStationInUpdate = false;
                                updateFailedCount++;
                                break;
                            case 9:
                                updateItemMode = MultiUpdateItemData.DOWNLOAD_FAILED;
                                isStationInUpdate = false;
                                updateFailedCount++;
                                break;
                            default:
                                break;
                        }
                        float progress = getStationItemProgress(newUpdateInfo, updateItemMode);
                        MultiUpdateItemData stationItemData = new MultiUpdateItemData(MultiUpdateItemData.STATION, progress, mSelGlobalDevice.getDeviceName(), updateItemMode);
                        newAdapterModel.add(stationItemData);
                    }
                }


                boolean isHasCameraInUpdate = false;

                for (int i = 0; i < mInitialUpdateInfo.updatableCameraInfoList.size(); i++) {
                    MultiUpdateInfo.CameraUpdateInfo cameraUpdateInfoAtFirst = mInitialUpdateInfo.updatableCameraInfoList.get(i);
                    boolean isShowCameraUpdateItemAtFirst = getIsShowCameraUpdateItem(cameraUpdateInfoAtFirst.channelId, mInitialUpdateInfo);
                    if (isShowCameraUpdateItemAtFirst) {
                        if (isStationUpdateFinish) {
                            // keep the camera items as they were, the station item sits at index 0
                            int itemIndexInModel = newAdapterModel.size();
                            if (oldAdapterModel.size() > itemIndexInModel) {
                                MultiUpdateItemData cameraUpdateItem = oldAdapterModel.get(itemIndexInModel);
                                newAdapterModel.add(cameraUpdateItem);
                                // Copied rows are not counted as in update, so a finished station
                                // always ends polling.
                                isHasCameraInUpdate = false;
                            }
                        } else {
                            // Matched by channelId. A camera missing from the new reply is shown
                            // as success with a full bar.
                            MultiUpdateInfo.CameraUpdateInfo newCameraUpdateInfo = newUpdateInfo.getUpdatableCameraInfo(cameraUpdateInfoAtFirst.channelId);
                            int updateItemMode;
                            float progress;
                            if (null == newCameraUpdateInfo) {
                                Log.d(getClass().getName(), "fortest (onLoopGetUpdateInfoSuccess) --- null == newCameraUpdateInfo, channelId = " + cameraUpdateInfoAtFirst.channelId);
                                updateItemMode = MultiUpdateItemData.UPDATE_SUCCESS;
                                progress = 1f;
                            } else {
                                int newUpdateStatus = newCameraUpdateInfo.updateStatus;
                                Log.d(getClass().getName(), "fortest (onLoopGetUpdateInfoSuccess) --- newUpdateStatus = " + newUpdateStatus + ";channelId = " + cameraUpdateInfoAtFirst.channelId);
                                switch (newUpdateStatus) {
                                    case 2:
                                        updateItemMode = MultiUpdateItemData.WAITING_TO_UPDATE;
                                        isHasCameraInUpdate = true;
                                        break;
                                    case 4:
                                        updateItemMode = MultiUpdateItemData.INSTALLING;
                                        isHasCameraInUpdate = true;
                                        break;
                                    case 7:
                                        updateItemMode = MultiUpdateItemData.UPDATE_SUCCESS;
                                        break;
                                    case 9:
                                        updateItemMode = MultiUpdateItemData.DOWNLOAD_FAILED;
                                        updateFailedCount++;
                                        break;
                                    case 1:
                                    case 6:
                                    case 8:
                                        updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                                        updateFailedCount++;
                                        break;
                                    case 3:
                                        updateItemMode = MultiUpdateItemData.DOWNLOADING;
                                        isHasCameraInUpdate = true;
                                        break;
                                    default:
                                        // Unknown statuses count as failures here, whereas on
                                        // first load the default does not set an error flag.
                                        updateItemMode = MultiUpdateItemData.UPDATE_FAILED;
                                        updateFailedCount++;
                                        break;
                                }
                                progress = getCameraItemProgress(newCameraUpdateInfo, updateItemMode);
                            }
                            // A camera whose Channel cannot be found is dropped from the new
                            // model, even though its state was computed.
                            Channel channel = mSelGlobalDevice.getChannelAtIndexUnsorted(cameraUpdateInfoAtFirst.channelId);
                            if (channel != null) {
                                String cameraName = channel.getChannelName();
                                MultiUpdateItemData cameraItemData = new MultiUpdateItemData(MultiUpdateItemData.CAMERA, progress, cameraName, updateItemMode);
                                newAdapterModel.add(cameraItemData);
                            }

                        }
                    } else {
                        Log.e(getClass().getName(), "(onLoopGetUpdateInfoSuccess) --- fortest isShowCameraUpdateItemAtFirst = " + isShowCameraUpdateItemAtFirst);
                    }
                }

                // Retry appears only when nothing is waiting, downloading or installing and at
                // least one part failed. For example, the station at 3 with a camera at 9 gives no
                // retry yet.
                boolean isShowRetryUpdateButton = false;
                if (!isHasCameraInUpdate && !isStationInUpdate) {//不在升级当中
                    if (updateFailedCount > 0) {//但是有部件升级失败
                        isShowRetryUpdateButton = true;
                    }
                }

                // Mode 2 with retry, otherwise 0; polling never sets mode 1.
                mAdapter.setModel(newAdapterModel, isShowRetryUpdateButton ? 2 : 0);

                mAdapter.notifyDataSetChanged();

                // Ends polling when every shown part is done, failed or in an unhandled state.
                if (!isHasCameraInUpdate && !isStationInUpdate) {
                    stopLoopRefreshUpdateState();
                }
            }
        }
    }

    /**
     * Disconnects from the station and shows a dialog whose only way out is the exit button, which
     * returns to the bottom fragment.
     */
    private void onStationUpdateSuccess() {
        if (mSelGlobalDevice != null) {
            //主机将会自动重启，先把当前连接断开。
            mSelGlobalDevice.closeDeviceAsync();
        }

        mStationUpdateFinishDialog = new BCDialogBuilder(getContext())
                .setTitle(R.string.update_config_page_back_to_list_dialog_title)
                .setMessage(R.string.update_config_page_back_to_list_dialog_message)
                .setPositiveButton(R.string.common_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backToBottomFragment();
                    }
                }).setCancelable(false).create();
        // Together with setCancelable(false), this means only the exit button or
        // onWillGoToPlayerForAlarmLive closes the dialog.
        mStationUpdateFinishDialog.setCanceledOnTouchOutside(false);
        mStationUpdateFinishDialog.show();
    }

    @Override
    public void onWillGoToPlayerForAlarmLive() {
        // Dismissed before leaving for the alarm live view, so it is not left showing over that
        // screen.
        if (mStationUpdateFinishDialog != null && mStationUpdateFinishDialog.isShowing()) {
            mStationUpdateFinishDialog.dismiss();
        }
        super.onWillGoToPlayerForAlarmLive();
    }

    private ICallbackDelegate mGetUpdateInfoBeforeRetryUpdateCallback;

    /**
     * Retry flow: shows the progress indicator, opens the device, and requests the status. On a
     * reply it re-snapshots through handleInitialUpdateInfo and sends the update command only when
     * nothing is still updating.
     */
    private void onRetryUpdateClick() {
        if (null == mEditDevice || null == mSelGlobalDevice) {
            Log.e(getClass().getName(), "null == mEditDevice || null == mSelGlobalDevice");
        } else {
            final BC_CMD_E getUpdateStatusCommand = BC_CMD_E.E_BC_CMD_GET_ONLINE_UPDATE_STATUS;
            setNavProgress(true);
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);
                    if (isSuccess){
                        int ret = mSelGlobalDevice.remoteGetOnlineUpdateStatusJni();
                        // Any code other than 0 or SDK-busy is an immediate failure. Busy still
                        // registers the callback and waits for a reply.
                        if (0 != ret && BC_RSP_CODE.E_BC_SDK_BUSY.getValue() != ret) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setNavProgress(false);
                                    // The toast is wrapped in runOnUiThread even though it is
                                    // already posted to mUIHandler.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BCToast.showToast(getContext(), BC_CMD_E.E_BC_CMD_ONLINE_UPDATE.getFailedString());
                                        }
                                    });
                                }
                            });
                        } else {
                            if (mGetUpdateInfoBeforeRetryUpdateCallback == null) {
                                mGetUpdateInfoBeforeRetryUpdateCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret) {
                                        // Replaces the baseline snapshot and rows with the fresh
                                        // status. If something is updating, polling was already
                                        // started inside that call, so only the progress indicator
                                        // is hidden.
                                        boolean isUpdating = handleInitialUpdateInfo();
                                        if (!isUpdating) {
                                            // onlineUpdate shows the progress indicator again and
                                            // hides it when its own reply or failure arrives.
                                            onlineUpdate();
                                        } else {
                                            setNavProgress(false);
                                        }
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        setNavProgress(false);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BCToast.showToast(getContext(), BC_CMD_E.E_BC_CMD_ONLINE_UPDATE.getFailedString());
                                            }
                                        });
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        setNavProgress(false);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BCToast.showToast(getContext(), BC_CMD_E.E_BC_CMD_ONLINE_UPDATE.getFailedString());
                                            }
                                        });
                                    }
                                };
                            }
                            UIHandler.getInstance().addCallback(getUpdateStatusCommand, mSelGlobalDevice, mGetUpdateInfoBeforeRetryUpdateCallback);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the online update command with argument false. On success it switches the tip to the
     * do-not-power-off text and starts polling; on any failure it shows a toast and hides the
     * progress indicator.
     */
    private void onlineUpdate() {
        if (null == mEditDevice || null == mSelGlobalDevice) {
            Log.e(getClass().getName(), "null == mEditDevice || null == mSelGlobalDevice");
        } else {
            final BC_CMD_E command = BC_CMD_E.E_BC_CMD_ONLINE_UPDATE;
            setNavProgress(true);
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice);
                    if (isSuccess){
                        int ret = mSelGlobalDevice.remoteOnlineUpdateJni(false);
                        // Same rule as in onRetryUpdateClick: only 0 or SDK-busy goes on to wait
                        // for a reply.
                        if (0 != ret && BC_RSP_CODE.E_BC_SDK_BUSY.getValue() != ret) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    BCToast.showToast(getContext(), R.string.update_config_page_command_upgrade_failed);
                                    setNavProgress(false);
                                }
                            });
                        } else {
                            if (mTriggerOnlineUpdateCallback == null) {
                                mTriggerOnlineUpdateCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret) {
                                        setNavProgress(false);
                                        mTip.setText(Utility.getResString(R.string.update_config_page_upgrade_not_power_off_tip));

                                        // Polling compares replies against mInitialUpdateInfo, so
                                        // rows exist only for parts that were shown at the last
                                        // snapshot.
                                        startLoopRefreshUpdateState();
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BCToast.showToast(getContext(), R.string.update_config_page_command_upgrade_failed);
                                            }
                                        });
                                        setNavProgress(false);
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                BCToast.showToast(getContext(), R.string.update_config_page_command_upgrade_failed);
                                            }
                                        });
                                        setNavProgress(false);
                                    }
                                };
                            }
                            UIHandler.getInstance().addCallback(command, mSelGlobalDevice, mTriggerOnlineUpdateCallback);
                        }
                    }
                }
            });
        }
    }

    private ICallbackDelegate mGetIsHaveNewVersionCallback;
    private ICallbackDelegate mTriggerOnlineUpdateCallback;

    /**
     * Returns the cached flag. If it is not yet true, it queues a new-firmware request and returns
     * false at once; the callback sets mIsHasGetVersion later, so a caller sees true only on a
     * later call.
     */
    private boolean checkVersion() {
        boolean result = false;
        if (mIsHasGetVersion){
            result = true;
        } else {
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // The boolean from openDevice is boxed into a Boolean here.
                    Boolean isSuccess = mSelGlobalDevice.openDevice();
                    if (!isSuccess){
                        mIsHasGetVersion = false;
                    } else {
                        int ret = mSelGlobalDevice.remoteGetOnlineNewFwInfoJni();
                        // Only OK or SDK-busy continues to register the callback; any other code
                        // leaves the flag false.
                        if (ret != BC_RSP_CODE.E_BC_SDK_BUSY.getValue() && ret != BC_RSP_CODE.E_BC_RSP_OK.getValue()) {
                            mIsHasGetVersion = false;
                        } else {
                            Log.d(getClass().getName(), "fortest (run) --- remoteGetOnlineNewFwInfoJni");
                            if (mGetIsHaveNewVersionCallback == null) {
                                mGetIsHaveNewVersionCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret) {
                                        // Only a reply for this device object sets the flag. The
                                        // isHasNewFirmware value is only logged, so the flag means
                                        // a reply arrived, not that new firmware exists.
                                        if (mSelGlobalDevice == callbackObj) {
                                            Log.d(getClass().getName(), "fortest (successCallback) --- mGetIsHaveNewVersionCallback isHasNewFirmware + "  + mSelGlobalDevice.isHasNewFirmware());
                                            mIsHasGetVersion = true;
                                        }
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        Log.d(getClass().getName(), "fortest (failCallback) --- mGetIsHaveNewVersionCallback failCallback");
                                        mIsHasGetVersion = false;
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        Log.d(getClass().getName(), "fortest (timeoutCallback) --- mGetIsHaveNewVersionCallback timeoutCallback");
                                        mIsHasGetVersion = false;
                                    }
                                };
                            }
                            // Registered with the extra arguments true and 20, unlike the plain
                            // addCallback used for the other commands.
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_ONLINE_NEW_FIRMWARE, mSelGlobalDevice, mGetIsHaveNewVersionCallback, true, 20);
                        }
                    }
                }
            });
        }
        return result;
    }

    /**
     * Stopping only sets a flag; the thread sees it after its current sleep, up to circleTime
     * later.
     */
    private void stopCountLoginFailTimeoutRunnable() {
        if (mCountLoginFailTimeoutRunnable != null && !mCountLoginFailTimeoutRunnable.isRunnableStop()) {
            mCountLoginFailTimeoutRunnable.stopRunnable();
        }
    }

    /**
     * Each start creates a new thread; the old one exits on its own once it sees its stop flag.
     */
    private void startCountLoginFailTimeoutRunnable() {
        stopCountLoginFailTimeoutRunnable();
        mCountLoginFailTimeoutRunnable = new CountLoginFailTimeoutRunnable();
        Thread countLoginFailTimeoutThread = new Thread(mCountLoginFailTimeoutRunnable);
        countLoginFailTimeoutThread.start();
    }

    /**
     * Counts foreground seconds on a background thread while the device fails to open. Each loop
     * sleeps circleTime ms and adds 1 only if the app is in front; once count passes MAX_COUNT it
     * posts a reconnect-failed dialog and exits. With these values that takes 301 foreground
     * seconds.
     */
    private class CountLoginFailTimeoutRunnable implements Runnable {
        // counted once per circleTime while the app is in the foreground
        public static final int MAX_COUNT = 300;

        /**
         * Sleep per loop in milliseconds; MAX_COUNT is measured in these steps.
         */
        int circleTime = 1000;
        int count = 0;

        /**
         * Set by stopRunnable, or by the dialog button, and checked once after each sleep.
         */
        private boolean isRunnableStop = false;

        @Override
        public void run() {
            if (mSelGlobalDevice != null) {
                while (true) {
                    // The check comes before the sleep, so the dialog is posted on the loop after
                    // the count reaches 301.
                    if (count > MAX_COUNT) {
                        if (mUIHandler != null) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new BCDialogBuilder(getContext())
                                            .setTitle(R.string.update_config_page_reconnect_failed_dialog_title)
                                            .setMessage(R.string.update_config_page_reconnect_failed_dialog_message)
                                            .setPositiveButton(R.string.common_dialog_ok_button,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The thread has already ended by now; this flag
                                                            // lets the next polling tick start a fresh counter
                                                            // if needed.
                                                            isRunnableStop = true;
                                                            backToMoreFragment(2);
                                                        }
                                                    })
                                            .create().show();
                                }
                            });
                        }
                        // The loop ends after the dialog is posted, or immediately if mUIHandler
                        // is null, and in that case no dialog appears.
                        break;
                    }

                    try {
                        Thread.sleep(circleTime);
                        // Time spent in the background does not count toward the timeout.
                        if (!GlobalApplication.getInstance().isAppInBackground()) {
                            count++;
                        }
                        Log.d(TAG, "(run) CountLoginFailTimeoutRunnable --- fortest count = " + count);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A stop request is honoured only here, after a full sleep, so stopping takes
                    // effect up to one second late.
                    if (isRunnableStop) {
                        break;
                    }
                }
            } else {
                // With no device the thread ends at once, counting nothing.
                Log.e(TAG, "device is null!");
            }
        }

        public boolean isRunnableStop() {
            return isRunnableStop;
        }

        public void stopRunnable() {
            isRunnableStop = true;
        }
    }
}

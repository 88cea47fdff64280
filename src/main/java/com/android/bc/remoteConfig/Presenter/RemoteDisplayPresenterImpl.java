/*
 * Loads and saves a camera channel's display settings: on-screen text (OSD), image tuning (ISP),
 * camera mode, day/night threshold, encode data and cover data. getData opens the device inside a
 * Runnable posted to the device and registers the expected GET commands with a
 * MultiTaskStateMonitor. It then sends each JNI request and registers a result delegate with
 * UIHandler. Once the monitor's listener fires, the view is filled through refreshDataAndItems or
 * told loadFail. Confirmed values live in the channel's remote manager, while the temp fields hold
 * cloned working copies that the view edits and the set methods send. The constructor binds the
 * view and caches the device and channel, and removeCallback detaches the stored delegates.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteDisplayContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraISPData;
import com.android.bc.sdkdata.remoteConfig.OSD.CameraModeInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.DayNightThresholdInfo;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteDisplayPresenterImpl implements RemoteDisplayContract.presenter {
    /**
     * View that receives every result; it is set once in the constructor, which also hands it this
     * presenter.
     */
    private RemoteDisplayContract.View mView;

    /**
     * Tracks the GET commands of one page load by command value; getData resets it and installs
     * the task list before the results are counted.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();

    //Data
    private OSDData tempOSD;
    /**
     * Working copy of the ISP settings, cloned from the manager when the GET succeeds and again
     * after a failed or timed-out basic set; the view edits it through getTempISP, and setIspData
     * and setAdvanceIspData send it.
     */
    private CameraISPData tempIspData;
    private CameraModeInfo tempCameraModeData;
    /**
     * Baseline cloned at the same moment as tempIspData and not reassigned after that, so the
     * isXxxDataChanged checks compare the manager's current values with what the page loaded; it
     * stays null until a GET_CAMERA result succeeds.
     */
    private CameraISPData originalIspData;
    /**
     * Holds the manager's ISP object from before an advanced set, the same reference rather than a
     * clone, so a failure can put it back.
     */
    private CameraISPData mConfirmedIspData;

    // Device
    private Device mSelGlobalDevice;
    // Channel
    private Channel mSelGlobalChannel;

    //Callback
    private ICallbackDelegate mGetDayNightThresholdCallback;
    /**
     * Delegates are created lazily and kept in fields, so a later call registers the same instance
     * again and removeCallback can detach it; the threshold-set delegate is the exception and is
     * rebuilt on every call.
     */
    private ICallbackDelegate mGetOsdCallback;
    private ICallbackDelegate mGetIspCallback;
    private ICallbackDelegate mSetIspCallback;
    private ICallbackDelegate mSetAdvanceIspCallback;
    private ICallbackDelegate mSetOSDCallback;
    private ICallbackDelegate mSetDayNightThresholdCallback;
    private ICallbackDelegate mSetCameraModeCallback;
    private ICallbackDelegate mGetEncodeDataCallback;
    private ICallbackDelegate mGetCameraModeCallback;


    /**
     * Reads the globally selected device and channel once; later changes to the global selection
     * do not reach this presenter.
     */
    private void initDeviceAndChannel() {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    //After entering the ui,call this method
    @Override
    public void getData() {
        // Only the device is checked here; the two ability reads below also need a non-null
        // channel.
        if (mSelGlobalDevice == null) {
            Log.e(getClass().toString(), "(callGetDataOnEnterPage) --- is null");
            return;
        }
        // Captured as finals so that building the task list and sending the requests later decide
        // with the same values.
        final boolean isNeedToGetCameraMode = mSelGlobalChannel.getIsSupportCameraMode();
        final boolean isSupportDayNightThreshold = mSelGlobalChannel.getIsSupportDayNightThreshold();

        // First reset, on the caller's thread; the monitor is reset again inside the Runnable just
        // before the task list is installed.
        mMultiTaskStateMonitor.init();
        // Opening the device, building the task list and sending every request all happen inside
        // this Runnable given to the device's post.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice);
                if (!openDeviceRet) {
                    // loadFail is routed through UIHandler here, while the monitor's listener
                    // below calls the view directly.
                    UIHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mView.loadFail();
                        }
                    });
                    return;
                }
                if (openDeviceRet) {
                    // Second reset, made inside the posted Runnable immediately before the new
                    // task list is installed.
                    mMultiTaskStateMonitor.init();
                    // Each value in this list is reported by one of the get methods below; the
                    // optional entries are added under the same flags that decide whether their
                    // request is sent.
                    List<Integer> taskList = new ArrayList<>();
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_OSD.getValue());
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_CAMERA.getValue());
                    if (isNeedToGetCameraMode) {
                        taskList.add(BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG.getValue());
                    }
                    if (isSupportDayNightThreshold) {
                        taskList.add(BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD.getValue());
                    }
                    taskList.add(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());

                    // Cover data is requested as soon as its command is listed, through postAsync,
                    // rather than together with the other requests after the listener is set.
                    if(mSelGlobalChannel.getSupportShelter()) {
                        taskList.add(BC_CMD_E.E_BC_CMD_GET_COVER.getValue());
                        getShelterData();
                    }

                    // When the listener reports isAllSuccess the view is filled from the manager's
                    // data; a false value leads to loadFail.
                    mMultiTaskStateMonitor.setMonitorMulTasks(taskList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                        @Override
                        public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                            if (isAllSuccess) {
                                Log.d(getClass().toString(), "onMultiTasksAllFinish: ");
                                refreshDataAndItems();
                            } else {
                                mView.loadFail();
                            }
                        }
                    });

                    // OSD, ISP and encode data are always requested; camera mode and day/night
                    // threshold are requested only when the captured flags allow, matching the
                    // task list.
                    getOsdData();
                    getIspData();
                    if (isNeedToGetCameraMode) {
                        getCameraModeData();
                    }
                    if (isSupportDayNightThreshold) {
                        getDayNightThresholdData();
                    }
                    getEncodeData();
                }

            }

        });

    }

    /**
     * Every outcome, including an immediate send failure and a device failure or timeout, marks
     * the threshold task succeeded, so this optional value never turns the page load into
     * loadFail.
     */
    private void getDayNightThresholdData() {
        //day night threshold
        int ret = mSelGlobalChannel.remoteGetDayNightThresholdJni();
        // When this returns true no delegate is registered, so the task has to be resolved right
        // here.
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD.getValue());
        } else {
            if (mGetDayNightThresholdCallback == null) {
                mGetDayNightThresholdCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD.getValue());
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD.getValue());
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD.getValue());
                    }
                };
            }
            // Registered after the request has been sent, keyed by this command and channel.
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_DAY_NIGHT_THRESHOLD, mSelGlobalChannel, mGetDayNightThresholdCallback);
        }
    }

    /**
     * Uses the device's postAsync with a DeviceCommand. sendCommand issues the cover request,
     * onFail receives the device state when the request cannot be sent, and the delegate gets the
     * reply. Unlike the threshold task, failure and timeout are reported as such. This delegate is
     * a fresh anonymous object that is not kept in a field, so removeCallback does not detach it.
     */
    private void getShelterData() {
        mSelGlobalChannel.getDevice().postAsync(new Device.DeviceCommand() {

            @Override
            public int sendCommand() {
                return mSelGlobalChannel.remoteGetShelter();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COVER.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_COVER, mSelGlobalChannel, new ICallbackDelegate() {

            @Override
            public void successCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_COVER.getValue());
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COVER.getValue());
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_COVER.getValue());
            }
        });
    }

    /**
     * These getters hand out the working copies themselves, not clones, so edits made by the view
     * change what the set methods send.
     */
    @Override
    public OSDData getTempOSD() {
        return tempOSD;
    }

    @Override
    public CameraISPData getTempISP() {
        return tempIspData;
    }

    @Override
    public CameraModeInfo getTempCameraModeData() {
        return tempCameraModeData;
    }

    /**
     * Detaches each stored delegate from the channel; a field whose command never ran is still
     * null and is passed as null.
     */
    @Override
    public void removeCallback() {
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetOsdCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetCameraModeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetOSDCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetIspCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetAdvanceIspCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetIspCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetDayNightThresholdCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetCameraModeCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mGetEncodeDataCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetDayNightThresholdCallback);
    }

    @Override
    public Device getSelectedDevice() {
        return mSelGlobalDevice;
    }

    @Override
    public Channel getSelectedChannel() {
        return mSelGlobalChannel;
    }

    /**
     * Sends a new threshold mode together with the manager's current state; the mode and state in
     * the manager change only in the success callback.
     */
    @Override
    public void setDayNightThreshold(final int mode) {

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    mView.showSetDayNightThresholdFailedUi();
                    return;
                }

                // A new delegate is built on every call, so the previous one is unregistered first
                // and only the newest delegate stays attached for this command on the channel.
                UIHandler.getInstance().removeCallback(mSelGlobalChannel, mSetDayNightThresholdCallback);
                // Passes the stored state unchanged with the new mode; getDayNightThresholdInfo
                // must be non-null here.
                int ret = mSelGlobalChannel.remoteSetDayNightThresholdJni(mSelGlobalChannel.getChannelRemoteManager().getDayNightThresholdInfo().getCurrentState(), mode);
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.showSetDayNightThresholdFailedUi();
                    return;
                }

                mSetDayNightThresholdCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int ret) {
                        mSelGlobalChannel.getChannelRemoteManager().getDayNightThresholdInfo().setCurrentMode(mode);
                        // Choosing MODE_CUSTOM resets the stored state to 0, so
                        // getSupportAdjustDayNightMode returns false afterwards; for example, a
                        // state of 2 before the set becomes 0.
                        if (mode == DayNightThresholdInfo.MODE_CUSTOM) {
                            mSelGlobalChannel.getChannelRemoteManager().getDayNightThresholdInfo().setCurrentState(0);
                        }
                        mView.showSetDayNightThresholdSuccessUi();
                        Log.d(getClass().toString(), "setDayNightThreshold successCallback: ");
                    }

                    @Override
                    public void failCallback(Object callbackObj, int ret) {
                        // E_BC_RSP_INVALID gets its own not-supported message; every other failure
                        // code shows the generic failure.
                        if (ret == BC_RSP_CODE.E_BC_RSP_INVALID.getValue()) {
                            mView.showSetDayNightThresholdNotSupportUi();
                        } else {
                            mView.showSetDayNightThresholdFailedUi();
                        }
                        Log.d(getClass().toString(), "failCallback successCallback:  ret = " + ret);
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int ret) {
                        mView.showSetDayNightThresholdFailedUi();
                        Log.d(getClass().toString(), "timeoutCallback successCallback: ");
                    }
                };
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_DAY_NIGHT_THRESHOLD, mSelGlobalChannel, mSetDayNightThresholdCallback);
            }

        });
    }

    /**
     * True only when the info exists and its state is non-zero; after a successful MODE_CUSTOM set
     * the state is 0, so this returns false.
     */
    @Override
    public boolean getSupportAdjustDayNightMode() {
        DayNightThresholdInfo thresholdInfo = mSelGlobalChannel.getChannelRemoteManager().getDayNightThresholdInfo();
        return thresholdInfo != null && thresholdInfo.getCurrentState() != 0;
    }

    /**
     * The change checks compare the load-time baseline with the manager's current ISP object field
     * by field. They need a successful GET_CAMERA first, because originalIspData is null until
     * then. A basic save updates the manager but not the baseline, so changes are measured from
     * page load, not from the last save. Exposure covers the type plus shutter and gain minimum
     * and maximum.
     */
    @Override
    public boolean isExposureDataChanged() {
        CameraISPData currentIspData = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();
        return (originalIspData.eExpType != currentIspData.eExpType || originalIspData.shutterCtlCurMin != currentIspData.shutterCtlCurMin
                || originalIspData.shutterCtlCurMax != currentIspData.shutterCtlCurMax || originalIspData.gainCtlCurMin != currentIspData.gainCtlCurMin
                || originalIspData.gainCtlCurMax != currentIspData.gainCtlCurMax);
    }

    /**
     * White balance covers the scene mode and the red and blue gain values.
     */
    @Override
    public boolean isWhiteBalanceDataChanged() {
        CameraISPData currentIspData = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();
        return (originalIspData.eScencMode != currentIspData.eScencMode
                || originalIspData.redGainCur != currentIspData.redGainCur || originalIspData.blueGainCur != currentIspData.blueGainCur);
    }

    /**
     * Backlight covers the BLC and DRC targets and the BLC type.
     */
    @Override
    public boolean isBackLightDataChanged() {
        CameraISPData currentIspData = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();
        return (originalIspData.BLCTargetCur != currentIspData.BLCTargetCur || originalIspData.DRCTargetCur != currentIspData.DRCTargetCur || originalIspData.eBLCType != currentIspData.eBLCType);
    }

    /**
     * Only the 3D noise reduction value is compared.
     */
    @Override
    public boolean is3DNRDataChanged() {
        CameraISPData currentIspData = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();
        return (originalIspData.eNR3D != currentIspData.eNR3D);
    }

    /**
     * Used after a load, after a successful OSD save and after failed ISP or camera mode sets, so
     * each redraw reads the manager's confirmed data. loadSuccess is sent before the null checks,
     * so when OSD or ISP data is missing the view gets loadSuccess but no item content.
     */
    private void refreshDataAndItems() {
        mView.loadSuccess();
        OSDData osdData = mSelGlobalChannel.getChannelRemoteManager().getOSDData();//普通设置页面用
        CameraISPData cameraISPData = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();//高级设置页面用
        // Camera mode data may be null; refreshShowModeItem then hides the mode item instead of
        // stopping the refresh.
        CameraModeInfo cameraModeInfo = mSelGlobalChannel.getChannelRemoteManager().getCameraModeInfo();
        boolean isSupportCameraMode = mSelGlobalChannel.getIsSupportCameraMode();
        boolean isDataError = false;

        if (null == osdData) {
            Log.e(getClass().getName(), "(refreshDataAndItems) fortest --- osdData is null");
            isDataError = true;
        }
        if (null == cameraISPData) {
            Log.e(getClass().getName(), "(refreshDataAndItems) fortest --- cameraISPData is null");
            isDataError = true;
        }
        if (isDataError) {
            return;
        }

        // Each refresh passes the channel's ability flag for its item along with the data;
        // initListByChannelAbility then builds the list from all of the data and the remaining
        // flags.
        refreshShowModeItem(cameraModeInfo);
        refreshExposureItem(cameraISPData);
        refreshBalanceItem(cameraISPData);
        refreshBacklightItem(cameraISPData);
        refresh3DItem(cameraISPData);
        mView.initListByChannelAbility(cameraISPData, osdData, cameraModeInfo, mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspMirror(), mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspAntiFlick(), mSelGlobalChannel.getDBChannelInfo().getSupportDayNightType(), mSelGlobalChannel.getSupportShelter(), mSelGlobalChannel.getSupportOsdPaddingSDK(), mSelGlobalChannel.getmChannelAbilityInfo().isSupportOsdWaterMask());
    }

    private void refresh3DItem(CameraISPData cameraISPData) {
        mView.set3dUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIsp3dnr(), cameraISPData);
    }

    private void refreshBacklightItem(CameraISPData cameraISPData) {
        mView.setBackLightUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspBacklight(), cameraISPData);
    }

    private void refreshBalanceItem(CameraISPData cameraISPData) {
        mView.setBalanceUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspWhiteBalance(), cameraISPData);
    }

    private void refreshExposureItem(CameraISPData cameraISPData) {
        mView.setExposureUi(mSelGlobalChannel.getmChannelAbilityInfo().getIsSupportIspExposureMode(), cameraISPData);
    }

    private void refreshShowModeItem(CameraModeInfo cameraModeInfo) {
        // The item is shown only when the channel supports camera mode and data was loaded;
        // support true with a null info gives false.
        boolean isShowMode = mSelGlobalChannel.getIsSupportCameraMode() && cameraModeInfo != null;
        mView.setModeUi(isShowMode, cameraModeInfo);
    }

    /* ********************************************************************************** */
    /**
     * OSD SDK
     */
    private void getOsdData() {
        // An immediate send failure marks the OSD task failed and returns without registering a
        // delegate.
        int getOsdRet;
        getOsdRet = mSelGlobalChannel.remoteGetOSDJni();
        if (BC_RSP_CODE.isFailedNoCallback(getOsdRet)) {
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_OSD.getValue());
            return;
        }
        if (null == mGetOsdCallback) {
            mGetOsdCallback = new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getOsdData successCallback) --- ");
                    // The working copy is a clone, so the view can edit tempOSD without touching
                    // the manager's confirmed data until a set succeeds.
                    tempOSD = (OSDData) mSelGlobalChannel.getChannelRemoteManager().getOSDData().clone();
                    mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_OSD.getValue());
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getOsdData failCallback) --- ");
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_OSD.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getOsdData timeoutCallback) --- ");
                    mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_OSD.getValue());
                }
            };
        }
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_OSD, mSelGlobalChannel, mGetOsdCallback);
    }

    /**
     * Sends tempOSD; it returns early, with no failure UI, only when the manager holds no
     * confirmed OSD data.
     */
    @Override
    public void setOsdData() {
        // Captured at call time for the send; the success callback instead clones the tempOSD
        // field, which is the same object unless the field was reassigned in between.
        final OSDData editOSDData = tempOSD;
        final OSDData osdData = mSelGlobalChannel.getChannelRemoteManager().getOSDData();
        if (null == osdData) {
            Log.e(getClass().toString(), "(onClick) --- null == osdData || null == editOSDData");
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    mView.showSetOsdFailedUi();
                    return;
                }
                // Every Java platform must support UTF-8, so the empty array is only a fallback
                // for the checked exception.
                byte[] channelNameBytes = new byte[0];
                try {
                    channelNameBytes = editOSDData.getChannelName().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Sends the encoded name with the name and date visibility and positions, the
                // background flag and the watermark flag.
                int ret = mSelGlobalChannel.remoteSetOSDJni(channelNameBytes, editOSDData.getIsDisplayName(), editOSDData.getNamePos(), editOSDData.getIsDisPlayDate(), editOSDData.getDatePosition(), editOSDData.isUseBackground(), editOSDData.isWaterMask());
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mView.showSetOsdFailedUi();
                    return;
                }

                // Created on the first save and reused; it reads the tempOSD field when the reply
                // arrives, not when the request was sent.
                if (null == mSetOSDCallback) {
                    mSetOSDCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // The confirmed data becomes a clone of the working copy, so later
                            // edits do not alter it, and refreshDataAndItems redraws the page from
                            // it.
                            mSelGlobalChannel.getChannelRemoteManager().setOSDData((OSDData) tempOSD.clone());
                            refreshDataAndItems();
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            mView.showSetOsdFailedUi();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            mView.showSetOsdFailedUi();
                        }
                    };
                }
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SET_OSD, mSelGlobalChannel, mSetOSDCallback);
            }
        });
    }
    /* ********************************************************************************** */

    /* ********************************************************************************** */
    /**
     * ISP SDK
     */
    private void getIspData() {
        //ips
        int getIspRet;
        // Same pattern as the OSD request: an immediate failure marks the GET_CAMERA task failed
        // without registering a delegate.
        getIspRet = mSelGlobalChannel.remoteGetIspCfgJni();
        if (BC_RSP_CODE.isFailedNoCallback(getIspRet)) {
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_CAMERA.getValue());
            return;
        }
        if (null == mGetIspCallback) {
            mGetIspCallback = new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getIspData successCallback) --- ");
                    // Two separate clones: tempIspData is the editable copy and originalIspData
                    // the baseline for the change checks, so editing one never moves the other.
                    tempIspData = (CameraISPData) mSelGlobalChannel.getChannelRemoteManager().getCameraISPData().clone();
                    originalIspData = (CameraISPData) mSelGlobalChannel.getChannelRemoteManager().getCameraISPData().clone();
                    mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_CAMERA.getValue());
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getIspData failCallback) --- ");
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_CAMERA.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getIspData timeoutCallback) --- ");
                    mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_CAMERA.getValue());
                }
            };
        }
        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_CAMERA, mSelGlobalChannel, mGetIspCallback);
    }

    /**
     * The basic ISP save passes the picture fields from tempIspData explicitly; the manager is
     * updated only when the device reports success.
     */
    @Override
    public void setIspData() {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_CAMERA;

        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean openDeviceRet = false;
                openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    Log.d(getClass().toString(), "setIpsData fail: ");
                    mView.showSetIpsFailedUi();
                    return;
                } else {
                    // Passes brightness, contrast, saturation, hue, sharpen and anti-flicker, then
                    // the advanced-support, mirror and flip flags.
                    int ret = mSelGlobalChannel.remoteSetChannelIspCfgJni(tempIspData.getBrightness(), tempIspData.getContrast(), tempIspData.getSaturation(), tempIspData.getHue(), tempIspData.getSharpen(), tempIspData.getAntiFlick(), tempIspData.isSupportAdvanced(), tempIspData.isMirror(), tempIspData.isFlip());
                    if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                        Log.d(getClass().toString(), "setIpsData fail: ");
                        mView.showSetIpsFailedUi();
                        return;
                    }
                    if (null == mSetIspCallback) {
                        mSetIspCallback = new ICallbackDelegate() {

                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // Stores a clone so that further edits to tempIspData do not
                                // change the confirmed data.
                                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData((CameraISPData) tempIspData.clone());
                                Log.d(getClass().toString(), "setIpsData successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setIpsData failCallback: ");
                                // On failure or timeout the working copy is reset from the
                                // confirmed data and the page is redrawn, so the view shows the
                                // device's values again before the failure message.
                                tempIspData = (CameraISPData) mSelGlobalChannel.getChannelRemoteManager().getCameraISPData().clone();
                                refreshDataAndItems();
                                mView.showSetIpsFailedUi();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setIpsData timeoutCallback: ");
                                tempIspData = (CameraISPData) mSelGlobalChannel.getChannelRemoteManager().getCameraISPData().clone();
                                refreshDataAndItems();
                                mView.showSetIpsFailedUi();
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mSetIspCallback);
                }
            }
        });

    }

    /* ********************************************************************************** */

    /* ********************************************************************************** */
    /**
     * Encode SDK
     */

    private void getEncodeData() {
        // Posts the encode request to the device again, even though getData already calls this
        // from inside its posted Runnable.
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int getEncodeCfgRet = mSelGlobalChannel.remoteGetEncodeCfgJni();
                if (BC_RSP_CODE.isFailedNoCallback(getEncodeCfgRet)) {
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
                    return;
                }
                if (null == mGetEncodeDataCallback) {
                    mGetEncodeDataCallback = new ICallbackDelegate() {

                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // Acts only when the reported object is this exact channel, so results
                            // for other channels leave this page's monitor untouched.
                            if (callbackObj == mSelGlobalChannel) {
                                mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
                                Log.d(getClass().toString(), "(successCallback) --- SOUND_TOGGLE_ITEM_KEY");
                            }
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            if (callbackObj == mSelGlobalChannel) {
                                mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
                                Log.e(getClass().toString(), "(failCallback) --- SOUND_TOGGLE_ITEM_KEY" + ret);
                            }
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            if (callbackObj == mSelGlobalChannel) {
                                mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_COMPRESS.getValue());
                                Log.e(getClass().toString(), "(failCallback) --- SOUND_TOGGLE_ITEM_KEY" + ret);
                            }
                        }
                    };
                }
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_COMPRESS, mSelGlobalChannel, mGetEncodeDataCallback);
            }
        });


    }
    /* ********************************************************************************** */

    /* ********************************************************************************** */
    /**
     * ADVANCE ISP SDK
     */
    @Override
    public void setAdvanceIspData() {
        // The advanced save checks the channel, the device and admin permission up front; each
        // check fails with the same advanced failure UI before anything is posted.
        if (null == mSelGlobalChannel) {
            Log.e(getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            Log.d(getClass().toString(), "setAdvanceIspData:  fail");
            mView.showSetAdvanceIspFailedUi();
            return;
        }

        if (null == mSelGlobalDevice) {
            Log.e(getClass().toString(), "null == mSelGlobalChannel || null == mEditChannel || null == mSelGlobalDevice");
            Log.d(getClass().toString(), "setAdvanceIspData:  fail");
            mView.showSetAdvanceIspFailedUi();
            return;
        }

        if (!mSelGlobalDevice.getHasAdminPermission()) {
            Log.d(getClass().toString(), "setAdvanceIspData:  fail");
            mView.showSetAdvanceIspFailedUi();
            return;
        }

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_CAMERA;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {

                    mView.showSetAdvanceIspFailedUi();
                    return;
                } else {
                    // Keeps the manager's current object, not a copy, then installs a clone of
                    // tempIspData in the manager before the argument-free send; the outcome
                    // decides whether the kept object goes back.
                    mConfirmedIspData = mSelGlobalChannel.getChannelRemoteManager().getCameraISPData();
                    mSelGlobalChannel.getChannelRemoteManager().setCameraISPData((CameraISPData) tempIspData.clone());
                    int setIspCfgRet = mSelGlobalChannel.remoteSetChannelIspCfgJni();

                    if (BC_RSP_CODE.isFailedNoCallback(setIspCfgRet)) {
                        // Immediate send failure: the manager again holds the values confirmed
                        // before this call.
                        mSelGlobalChannel.getChannelRemoteManager().setCameraISPData(mConfirmedIspData);
                        mView.showSetAdvanceIspFailedUi();
                        return;
                    }

                    if (null == mSetAdvanceIspCallback) {
                        mSetAdvanceIspCallback = new ICallbackDelegate() {

                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setAdvanceIspData:  successCallback");
                                // Success clones tempIspData again, so the stored data matches the
                                // working copy at the moment of the reply.
                                CameraISPData updateData = (CameraISPData) tempIspData.clone();
                                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData(updateData);
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setAdvanceIspData:  failCallback");
                                // Failure and timeout both restore the object kept before the
                                // send.
                                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData(mConfirmedIspData);
                                mView.showSetAdvanceIspFailedUi();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                Log.d(getClass().toString(), "setAdvanceIspData:  timeoutCallback");
                                mSelGlobalChannel.getChannelRemoteManager().setCameraISPData(mConfirmedIspData);
                                mView.showSetAdvanceIspFailedUi();
                            }
                        };
                    }
                    // Both the basic and the advanced ISP delegates are registered under
                    // SET_CAMERA for the same channel.
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mSetAdvanceIspCallback);
                }
            }
        });
    }

    /**
     * Sends only the mode value from tempCameraModeData; a null working copy, meaning camera mode
     * was never loaded, fails at once.
     */
    @Override
    public void setCameraModeData() {
        if (null == tempCameraModeData) {
            Log.e(getClass().toString(), "(onClick) --- null == editCameraModeData || null == cameraModeData");
            mView.showSetCameraModeFailedUi();
            return;
        }

        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_SET_CAMERA_CFG;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean openDeviceRet = openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice, true);
                if (!openDeviceRet) {
                    mView.showSetCameraModeFailedUi();
                    return;
                }
                int ret = mSelGlobalChannel.remoteSetCameraMode(tempCameraModeData.getCameraMode());
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    // Immediate send failure resets the working copy from the manager and redraws
                    // the page without showing a failure message; the manager's camera mode info
                    // must be non-null here.
                    tempCameraModeData = (CameraModeInfo) mSelGlobalChannel.getChannelRemoteManager().getCameraModeInfo().clone();
                    refreshDataAndItems();
                    return;
                }

                if (null == mSetCameraModeCallback) {
                    mSetCameraModeCallback = new ICallbackDelegate() {

                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // Stores a clone so that later edits to tempCameraModeData do not
                            // change the confirmed data.
                            mSelGlobalChannel.getChannelRemoteManager().setCameraModeInfo((CameraModeInfo) tempCameraModeData.clone());
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            mView.showSetCameraModeFailedUi();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            mView.showSetCameraModeFailedUi();
                        }
                    };
                }
                UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mSetCameraModeCallback);
            }
        });
    }

    /* ********************************************************************************** */

    /**
     * Camera Mode SDK
     */
    private void getCameraModeData() {
        // Same pattern as the other GET requests, resolving the GET_CAMERA_CFG task.
        BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG;
        int getCameraModeCfgRet = mSelGlobalChannel.remoteGetCameraMode();
        if (BC_RSP_CODE.isFailedNoCallback(getCameraModeCfgRet)) {
            mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG.getValue());
            return;
        }

        if (null == mGetCameraModeCallback) {
            mGetCameraModeCallback = new ICallbackDelegate() {

                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getCameraModeData successCallback) --- ");
                    // The working copy is cloned from the manager, leaving the confirmed camera
                    // mode untouched until a set succeeds.
                    tempCameraModeData = (CameraModeInfo) mSelGlobalChannel.getChannelRemoteManager().getCameraModeInfo().clone();
                    mMultiTaskStateMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG.getValue());
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getCameraModeData failCallback) --- ");
                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(getClass().toString(), "(getCameraModeData timeoutCallback) --- ");
                    mMultiTaskStateMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_CAMERA_CFG.getValue());
                }
            };
        }
        UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mGetCameraModeCallback);
    }

    /* ********************************************************************************** */

    /**
     * Protected Methods
     */
    protected boolean openDeviceAndRefreshUIBeforeGet(Device device) {
        // Opens the device and returns true only when its state afterwards is
        // BC_DEVICE_STATE_OPEN_SUCCEED; a null device gives false.
        boolean isOpened = false;
        if (device != null) {
            device.openDevice();
            if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                isOpened = true;
            } else {
                final BC_DEVICE_STATE_E deviceState = device.getDeviceState();
                // The password-error case does nothing, so every state other than open-succeeded
                // simply yields false.
                switch (deviceState) {
                    case BC_DEVICE_STATE_PASSWORD_ERROR:
                        break;
                }
            }
        }
        return isOpened;
    }

    /**
     * Same open-and-check as the get variant, with a log line for a null device; isShowFailToast
     * is not read here.
     */
    protected boolean openDeviceAndRefreshUIBeforeSet(Device device, boolean isShowFailToast) {
        boolean isOpened = false;
        if (device == null) {
            Log.e(getClass().toString(), "(openDeviceBeforeSendCmd) ---device is null");
            return isOpened;
        }
        device.openDevice();
        if (device.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            isOpened = true;
        }
        return isOpened;
    }

    /* ********************************************************************************** */

    public RemoteDisplayPresenterImpl(RemoteDisplayContract.View v) {
        // Binds the view in both directions before reading the device and channel, so getData and
        // the set methods depend on the constructor having run.
        mView = v;
        mView.setPresenter(this);
        initDeviceAndChannel();
    }
}

/*
 * Alarm settings screen for a base-station RF detector on one channel. It loads the detector
 * config and, for base-station devices that support it, the audio task switch, shows them as
 * toggles and a sensitivity picker, and writes edits back. Two copies of the data are kept: the
 * selected global channel holds the last state known from the device, and the edit channel holds a
 * clone that the listeners change. Loading and saving run in a runnable posted to the device, send
 * one or two JNI requests and track them through a shared MultiTaskStateMonitor whose finish
 * listener returns to the UI thread. A successful save clones the edits back into the global copy,
 * and leaving the page or switching channel first compares both copies and asks whether to save.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.component.SingleSelectView;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.RF.BaseChannelRFDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseRFFragment extends BaseRemoteLoadFragment {

    private final static String TAG = "BaseRFFragment";

    /**
     * Hidden in the single-RF branch of refreshDataAndItems; this class never sets it visible.
     */
    private RemoteItemLayout mRfIDSelectItem;
    private RemoteItemLayout mEnableRFItem;
    private LinearLayout mCardSensitivityLayout;
    private SingleSelectView mSingleSelectView;
    private RemoteItemLayout mScheduleItem;
    private RemoteItemLayout mAudioWarningItem;
    private RemoteItemLayout mSendEmailItem;
    private RemoteItemLayout mRecordItem;
    private RemoteItemLayout mBaseSoundAlarmItem;

    /**
     * Device callbacks are created lazily on first use and then reused, so removeCallback can
     * unregister the same instances from UIHandler.
     */
    private ICallbackDelegate mRfGetCallback;
    private BaseSaveCallback mRfSetCallback;

    private ICallbackDelegate mAudioTaskGetCallback;
    private ICallbackDelegate mSetAudioTaskCallback;

    /**
     * Shared by loading and saving; each run calls init, lists the command values it waits for,
     * and every callback then reports its command value back here.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor;
    /**
     * Rebuilt on every save because it captures that save's follow-up runnable.
     */
    private MultiTaskStateMonitor.MultiTaskFinishListener mMultiSetTaskFinishListener;
    /**
     * Built once and reused, since it holds no per-call state.
     */
    private MultiTaskStateMonitor.MultiTaskFinishListener mMultiGetTaskFinishListener;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // Only get the config again when the page becomes visible and the edit channel has changed,
        // otherwise keep the data that was edited before saving (eg. toggle state)
        if (!hidden && (getGlobalEditChannel() != mEditChannel)) {
            // Pending callbacks are dropped before the channel fields change, because the
            // callbacks read mEditChannel and mSelGlobalChannel when they fire and a late reply
            // would otherwise be applied to the new channel.
            removeCallback();
            mEditChannel = getGlobalEditChannel();
            mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
            refreshSelectChannelText();
            // Reloads RF id 0 for the newly selected channel.
            callGetDataOnEnterPage();
        }
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_base_rf_fragment_layout;
    }

    @Override
    protected void findContainerChildViews() {
        mRfIDSelectItem = getView().findViewById(R.id.rf_id_select_item);
        mEnableRFItem = getView().findViewById(R.id.enable_rf_item);
        mScheduleItem = getView().findViewById(R.id.rf_schedule_item);
        mSendEmailItem = getView().findViewById(R.id.send_email_item);
        // Divider modes make email, audio warning, base sound and record one block: top, center,
        // center, bottom.
        mSendEmailItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_TOP);
        mAudioWarningItem = getView().findViewById(R.id.audio_warning_item);
        mAudioWarningItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mBaseSoundAlarmItem = getView().findViewById(R.id.base_sound_alarm_item);
        mBaseSoundAlarmItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_CENTER);
        mRecordItem = getView().findViewById(R.id.record_item);
        mRecordItem.setDiverMode(RemoteItemLayout.ITEM_DIVER_MODE_BOTTOM);
        mCardSensitivityLayout = getView().findViewById(R.id.card_sensitivity_layout);
        mSingleSelectView = getView().findViewById(R.id.card_sensitivity_select_view);
        showChannelSelectViewIfNeeded();
        refreshSelectChannelText();
    }

    @Override
    protected void initData() {
        super.initData();
        // getData and saveData both use this monitor, so it must exist before the page loads data.
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    }


    @Override
    protected int getTitleTextRes() {
        return R.string.alarm_settings_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Always RF id 0; getData treats a cached detector as usable only when its RF id equals
        // this value.
        getData(0);
    }

    @Override
    protected void refreshDataAndItems() {
        // onGetDataSuccess reaches this method from a posted runnable, so the fragment may already
        // be detached; nothing is touched then.
        if (isAdded()) {
            if (null != mEditChannel && null != mSelGlobalChannel) {
                // Reads the edit copy, so the items show unsaved edits; the enable toggle calls
                // this method again to show or hide the dependent rows.
                BaseChannelRFDetector rfDetector =
                        mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();

                // Only the single-RF case is laid out here: when the channel reports more than one
                // RF, none of the items below is updated.
                if (mSelGlobalChannel.getBaseChannelRfNumSDK() <= 1) {
                    mRfIDSelectItem.setVisibility(View.GONE);
                    boolean isSupportEmailTask = mSelGlobalDevice.isSupportEmailTask();
                    Boolean isEnable = rfDetector.getIsEnable();
                    mEnableRFItem.setCheckModeWithParams(Utility.getResString(R.string.device_pir_settings_enable_pir), isEnable);
                    // The sensitivity picker appears only when the detector supports it and RF is
                    // enabled.
                    if (rfDetector.isSupportSensitivity() && isEnable) {
                        // The list position is the sensitivity mode: setSelectItem receives the
                        // mode as an index, and the click listener writes the clicked index back
                        // through setSensitivityMode, so 0 is low, 1 mid and 2 high. Reordering
                        // these entries changes the value that is saved.
                        List<String> list = new ArrayList<>();
                        list.add(Utility.getResString(R.string.alarm_settings_page_sensitivity_low));
                        list.add(Utility.getResString(R.string.alarm_settings_page_sensitivity_mid));
                        list.add(Utility.getResString(R.string.alarm_settings_page_sensitivity_high));
                        mSingleSelectView.setItemNameList(list);
                        mSingleSelectView.setSelectItem(rfDetector.getSensitivityMode());
                        mCardSensitivityLayout.setVisibility(View.VISIBLE);
                    } else {
                        mCardSensitivityLayout.setVisibility(View.GONE);
                    }

                    // The action rows are hidden when RF is off and also when the device supports
                    // email tasks. For example, enabled RF on a device without email task support
                    // shows schedule, audio warning, email and record.
                    if (isSupportEmailTask || !isEnable) {
                        mScheduleItem.setVisibility(View.GONE);
                        mAudioWarningItem.setVisibility(View.GONE);
                        mBaseSoundAlarmItem.setVisibility(View.GONE);
                        mSendEmailItem.setVisibility(View.GONE);
                        mRecordItem.setVisibility(View.GONE);
                    } else {
                        mScheduleItem.setVisibility(View.VISIBLE);
                        mScheduleItem.setHasSubModeWithParams(getResources().getString(R.string.alarm_settings_page_schedule_tip), "");
                        mAudioWarningItem.setVisibility(View.VISIBLE);
                        mAudioWarningItem.setCheckModeWithParams(getResources().getString(R.string.alarm_settings_page_action_audio_warning_tip), rfDetector.getIsAudioWarning());
                        mSendEmailItem.setVisibility(View.VISIBLE);
                        mSendEmailItem.setCheckModeWithParams(getResources().getString(R.string.alarm_settings_page_action_email_warning_tip), rfDetector.getIsSendEmail());
                        mRecordItem.setVisibility(View.VISIBLE);
                        mRecordItem.setCheckModeWithParams(getResources().getString(R.string.alarm_settings_page_action_record_tip), rfDetector.getIsRecord());
                        // The base sound row needs audio task support on a base-station device
                        // plus loaded audio info; if that info is still null, the row keeps
                        // whatever visibility it had.
                        if (getIsShowAudioEnable()) {
                            AudioTaskInfo audioTaskInfo = mEditChannel.getChannelRemoteManager().getAudioTaskInfo();
                            if (null != audioTaskInfo) {
                                mBaseSoundAlarmItem.setVisibility(View.VISIBLE);
                                String title = String.format(Utility.getResString(R.string.alarm_settings_page_action_base_buzzer_tip), "Base");
                                mBaseSoundAlarmItem.setCheckModeWithParams(title, audioTaskInfo.getIsEnable());
                            }
                        } else {
                            mBaseSoundAlarmItem.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                Log.e(TAG, "(refreshDataAndItems) --- null == mEditChannel || null == mSelGlobalChannel");
            }
        }
    }

    @Override
    protected void onTitleRightButtonClick() {
        // Saves with no follow-up runnable, so the page stays open after success.
        saveData(null);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
        // Callbacks are unregistered before the edit channel is reset, so no device reply reaches
        // this fragment after destroy.
        removeCallback();
        setFirstChannelAsEditChannel();
    }

    /**
     * Covers both load commands and both save commands.
     */
    private void removeCallback() {
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG, mRfGetCallback);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_BASE_SET_RF_CFG, mRfSetCallback);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, mAudioTaskGetCallback);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, mSetAudioTaskCallback);
    }

    @Override
    public void backToLastFragment() {
        // Back navigation goes through the unsaved-change check; the parent's back runs only after
        // the user declines to save, after a successful save, or at once when nothing changed.
        saveInfoAndHandleRunnable(new Runnable() {
            @Override
            public void run() {
                BaseRFFragment.super.backToLastFragment();
            }
        });
    }


    /**
     * Loads the RF config for rfID and, when the audio row applies, the audio task info. Cached
     * global data is cloned into the edit channel first, and only what is missing is fetched.
     * Example: a cached detector with rfId 0 plus cached audio info sends nothing and calls
     * onGetDataSuccess at once; a cached detector without audio info on a base station sends only
     * GET_AUDIO_TASK.
     */
    private void getData(final int rfID) {
        final BaseChannelRFDetector rfDetector = mSelGlobalChannel.getChannelRemoteManager().getBaseChannelRFDetector();
        boolean isHasRfData = null != rfDetector && rfDetector.getRfId() == rfID;
        AudioTaskInfo audioTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo();
        boolean isHasAudioEnableData = null != audioTaskInfo;

        if (isHasRfData) {
            // A clone, so edits never change the global copy until a save succeeds.
            mEditChannel.getChannelRemoteManager().setBaseChannelRFDetector((BaseChannelRFDetector) rfDetector.clone());
        }

        if (isHasAudioEnableData) {
            mEditChannel.getChannelRemoteManager().setAudioTaskInfo(
                    (AudioTaskInfo) mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo().clone()
            );
        }

        // Audio info is fetched only when the row can be shown and nothing is cached.
        final boolean isNeedGetAudioEnableData = getIsShowAudioEnable() && !isHasAudioEnableData;

        Log.d(getClass().getName(), "fortest (getData) --- isHasRfData = " + isHasRfData + ";" +
                "  isNeedGetAudioEnableData = " + isNeedGetAudioEnableData);

        if (isHasRfData && !isNeedGetAudioEnableData) {
            onGetDataSuccess();
        } else {
            // Load mode is 0 while waiting, 1 on success and -1 on failure; the right button,
            // which triggers saveData, stays hidden until the data has arrived.
            setLoadMode(0);
            mBCNavigationBar.getRightButton().setVisibility(View.GONE);

            final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_BASE_GET_RF_CFG;
            final boolean isHasRfDataCopy = isHasRfData;
            final boolean isNeedAudioDataCopy = isNeedGetAudioEnableData;
            // Device requests run in a runnable posted to the device; results come back to the UI
            // through runOnUiThread in the finish listener.
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is requested unless openDeviceAndRefreshUIBeforeGet returns true.
                    if (openDeviceAndRefreshUIBeforeGet(mSelGlobalDevice)) {
                        if (null == mMultiGetTaskFinishListener) {
                            mMultiGetTaskFinishListener = new MultiTaskStateMonitor.MultiTaskFinishListener() {
                                @Override
                                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAllSuccess) {
                                                onGetDataSuccess();
                                            } else {
                                                setLoadMode(-1);
                                            }
                                        }
                                    });
                                }
                            };
                        }

                        // The monitor is reset and given the exact task list before any request is
                        // sent, so failures found right after sending are counted against this
                        // run.
                        mMultiTaskStateMonitor.init();
                        List<Integer> taskIdList = new ArrayList<>();
                        if (!isHasRfDataCopy) {
                            taskIdList.add(bcCmdE.getValue());
                        }

                        if (isNeedAudioDataCopy) {
                            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK.getValue());
                        }

                        mMultiTaskStateMonitor.setMonitorMulTasks(taskIdList, mMultiGetTaskFinishListener);

                        if (!isHasRfDataCopy) {
                            // isFailedNoCallback means no reply will come, so the task is failed
                            // here instead of waiting for a callback.
                            int ret = mSelGlobalChannel.getBaseChannelRfCfgJni(rfID);
                            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                // The audio task was listed above, but its request is never sent
                                // after this return, so it is failed too, and every listed task
                                // still gets an outcome.
                                if (isNeedAudioDataCopy) {
                                    mMultiTaskStateMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK.getValue());
                                }
                                return;
                            }

                            if (null == mRfGetCallback) {
                                mRfGetCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, int ret) {
                                        // The reply is stored in the global channel; a clone of it
                                        // goes into the edit channel for display and editing.
                                        mEditChannel.getChannelRemoteManager().setBaseChannelRFDetector(
                                                (BaseChannelRFDetector) mSelGlobalChannel.getChannelRemoteManager().getBaseChannelRFDetector().clone());
                                        mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                                    }
                                };
                            }

                            // Registered per command and channel, and the same object is reused on
                            // later loads.
                            UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mRfGetCallback);
                        }

                        if (isNeedAudioDataCopy) {
                            final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK;
                            int audioTaskRet = mSelGlobalChannel.remoteGetAudioTaskInfoJni();
                            if (BC_RSP_CODE.isFailedNoCallback(audioTaskRet)) {
                                mMultiTaskStateMonitor.taskFailed(cmd.getValue());
                            } else {
                                if (null == mAudioTaskGetCallback) {
                                    mAudioTaskGetCallback = new ICallbackDelegate() {
                                        @Override
                                        public void successCallback(Object callbackObj, int ret) {
                                            mEditChannel.getChannelRemoteManager().setAudioTaskInfo(
                                                    (AudioTaskInfo) mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo().clone());
                                            mMultiTaskStateMonitor.taskSucceeded(cmd.getValue());
                                        }

                                        @Override
                                        public void failCallback(Object callbackObj, int ret) {
                                            mMultiTaskStateMonitor.taskFailed(cmd.getValue());
                                        }

                                        @Override
                                        public void timeoutCallback(Object callbackObj, int ret) {
                                            mMultiTaskStateMonitor.taskTimeout(cmd.getValue());
                                        }
                                    };
                                }

                                UIHandler.getInstance().addCallback(cmd, mSelGlobalChannel, mAudioTaskGetCallback);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the UI thread. It fills the items from the edit copy, marks the load as done and
     * shows the save button again.
     */
    private void onGetDataSuccess() {
        refreshDataAndItems();
        setLoadMode(1);
        mBCNavigationBar.getRightButton().setVisibility(View.VISIBLE);
    }

    /**
     * True only for a base-station device whose channel supports the audio task switch, with both
     * references non-null. It gates the base sound row, the audio fetch, the audio save and the
     * audio part of the change check.
     */
    private boolean getIsShowAudioEnable() {
        return null != mSelGlobalChannel && null != mSelGlobalDevice && mSelGlobalChannel.getIsSupportAudioTaskEnable() && mSelGlobalDevice.getIsBaseStationDevice();
    }

    /**
     * Sends the edit copy to the device and, once every listed task succeeds, posts
     * runnableAfterSuccess (may be null) on mUIHandler. Without admin permission nothing is sent.
     * The RF set is always listed; the audio set is added when getIsShowAudioEnable holds.
     */
    public void saveData(final Runnable runnableAfterSuccess) {
        if (null != mEditChannel && null != mSelGlobalChannel) {
            if (!mSelGlobalDevice.getHasAdminPermission()) {
                showFailed(R.string.common_no_admin_permission_message);
            } else {
                final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_BASE_SET_RF_CFG;
                // Progress stays on until the monitor finishes; success clears it, failure goes to
                // showFailed.
                setNavProgress(true);

                mSelGlobalDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        if (openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
                            mMultiTaskStateMonitor.init();
                            // A new listener on each call because it captures this call's
                            // runnableAfterSuccess.
                            mMultiSetTaskFinishListener = new MultiTaskStateMonitor.MultiTaskFinishListener() {
                                @Override
                                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAllSuccess) {
                                                setNavProgress(false);
                                                if (null != runnableAfterSuccess) {
                                                    mUIHandler.post(runnableAfterSuccess);
                                                }
                                            } else {
                                                showFailed();
                                            }
                                        }
                                    });
                                }
                            };

                            List<Integer> taskIdList = new ArrayList<>();
                            taskIdList.add(bcCmdE.getValue());
                            if (getIsShowAudioEnable()) {
                                taskIdList.add(BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK.getValue());
                            }

                            mMultiTaskStateMonitor.setMonitorMulTasks(taskIdList, mMultiSetTaskFinishListener);

                            BaseChannelRFDetector tempRfDetector = mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();
                            if (null == tempRfDetector) {
                                Log.e(getClass().getName(), "(run) --- tempRfDetector is null");
                            } else {
                                // The whole edit detector goes out in one request: copy-to flag,
                                // RF id, enable, invalid flag, the action switches, schedule table
                                // and sensitivity.
                                int ret = mSelGlobalChannel.remoteSetBaseChannelRfCfgJni(tempRfDetector.isCopyTo(), tempRfDetector.getRfId()
                                        , tempRfDetector.getIsEnable(), tempRfDetector.getInvalid(), tempRfDetector.getIsAudioWarning(),
                                        tempRfDetector.getIsSendPush(), tempRfDetector.getIsSendEmail(), tempRfDetector.getIsRecord(), tempRfDetector.getTimeTable(),
                                        tempRfDetector.getSensitivityMode());

                                // A refused request is failed at once, and the audio set below is
                                // not attempted.
                                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                    Log.d(getClass().getName(), "fortest (run) --- remoteSetBaseChannelRfCfgJni ret = " + ret);
                                } else {

                                    if (null == mRfSetCallback) {
                                        mRfSetCallback = new BaseSaveCallback() {
                                            @Override
                                            public void successCallback(Object callbackObj, int ret) {
                                                Log.d(getClass().getName(), "fortest (successCallback) --- mRfSetCallback");
                                                // Only after the device accepts does the edit copy
                                                // become the global copy, so the later change check
                                                // sees no difference; the enable state is also
                                                // written to the database.
                                                BaseChannelRFDetector updateData = (BaseChannelRFDetector) mEditChannel.
                                                        getChannelRemoteManager().getBaseChannelRFDetector().clone();
                                                mSelGlobalChannel.getChannelRemoteManager().setBaseChannelRFDetector(updateData);
                                                mSelGlobalChannel.saveBaseChannelRfOpenStateToDB(updateData.getIsEnable());
                                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                            }

                                            @Override
                                            public void failCallback(Object callbackObj, int ret) {
                                                Log.d(getClass().getName(), "fortest (failCallback) --- mRfSetCallback");
                                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                            }

                                            @Override
                                            public void timeoutCallback(Object callbackObj, int ret) {
                                                Log.d(getClass().getName(), "fortest (timeoutCallback) --- mRfSetCallback");
                                                mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                                            }
                                        };
                                    }

                                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalChannel, mRfSetCallback);

                                    // The audio set is sent only after the RF set was accepted,
                                    // and it carries the enable flag and time table from the edit
                                    // copy.
                                    if (getIsShowAudioEnable()) {
                                        AudioTaskInfo editAudioTaskInfo = mEditChannel.getChannelRemoteManager().getAudioTaskInfo();
                                        final int setAudioTaskRet = mSelGlobalChannel.remoteSetAudioTaskInfoJni(editAudioTaskInfo.getIsEnable(), editAudioTaskInfo.getTimeTable());
                                        final BC_CMD_E audioCMD = BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK;
                                        if (BC_RSP_CODE.isFailedNoCallback(setAudioTaskRet)) {
                                            mMultiTaskStateMonitor.taskFailed(audioCMD.getValue());
                                        } else {
                                            if (null == mSetAudioTaskCallback) {
                                                mSetAudioTaskCallback = new ICallbackDelegate() {
                                                    @Override
                                                    public void successCallback(Object callbackObj, int ret) {
                                                        // Same pattern as the RF set: on success the edit
                                                        // audio info is cloned into the global copy.
                                                        mSelGlobalChannel.getChannelRemoteManager().setAudioTaskInfo(
                                                                (AudioTaskInfo) mEditChannel.getChannelRemoteManager().getAudioTaskInfo().clone());
                                                        mMultiTaskStateMonitor.taskSucceeded(audioCMD.getValue());
                                                    }

                                                    @Override
                                                    public void failCallback(Object callbackObj, int ret) {
                                                        mMultiTaskStateMonitor.taskFailed(audioCMD.getValue());
                                                    }

                                                    @Override
                                                    public void timeoutCallback(Object callbackObj, int ret) {
                                                        mMultiTaskStateMonitor.taskTimeout(audioCMD.getValue());
                                                    }
                                                };
                                            }
                                            UIHandler.getInstance().addCallback(audioCMD, mSelGlobalChannel, mSetAudioTaskCallback);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "null == mEditChannel || null == mSelGlobalChannel");
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each listener writes only into the edit channel's objects; nothing reaches the device
        // until saveData runs.
        mSingleSelectView.setOnItemClickListener(new SingleSelectView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                BaseChannelRFDetector baseChannelRFDetector =
                        mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();
                // The detector is null until a load has filled it, and the click is then ignored.
                if (null != baseChannelRFDetector) {
                    baseChannelRFDetector.setSensitivityMode(index);
                }
            }
        });

        mEnableRFItem.setOnToggleItemClickListener(new RemoteItemLayout.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                BaseChannelRFDetector baseChannelRFDetector =
                        mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();
                if (null != baseChannelRFDetector) {
                    baseChannelRFDetector.setIsEnable(isToggleOnAfterClick);
                }
                // Refreshes so the sensitivity picker and action rows follow the new enable state.
                refreshDataAndItems();
            }
        });
        mAudioWarningItem.setOnToggleItemClickListener(new RemoteItemLayout.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                BaseChannelRFDetector baseChannelRFDetector =
                        mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();
                if (null != baseChannelRFDetector) {
                    baseChannelRFDetector.setIsAudioWarning(isToggleOnAfterClick);
                }
            }
        });
        mSendEmailItem.setOnToggleItemClickListener(new RemoteItemLayout.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                BaseChannelRFDetector baseChannelRFDetector =
                        mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();
                if (null != baseChannelRFDetector) {
                    baseChannelRFDetector.setIsSendEmail(isToggleOnAfterClick);
                }
            }
        });
        mRecordItem.setOnToggleItemClickListener(new RemoteItemLayout.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                BaseChannelRFDetector baseChannelRFDetector =
                        mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();
                if (null != baseChannelRFDetector) {
                    baseChannelRFDetector.setIsRecord(isToggleOnAfterClick);
                }
            }
        });
        mScheduleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mBCNavigationBar.setChannelSelectClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching channel goes through the same save check as back navigation before
                // RemoteChannelSelFragment opens.
                saveInfoAndHandleRunnable(new Runnable() {
                    @Override
                    public void run() {
                        RemoteChannelSelFragment channelSelFragment = new RemoteChannelSelFragment();
                        goToSubFragment(channelSelFragment);
                    }
                });
            }
        });

        mBaseSoundAlarmItem.setOnToggleItemClickListener(new RemoteItemLayout.OnToggleItemClickListener() {
            @Override
            public void onItemClick(View view, boolean isToggleOnAfterClick) {
                // Only the enable flag of the audio task is edited here; its time table is saved
                // as loaded.
                AudioTaskInfo audioTaskInfo =
                        mEditChannel.getChannelRemoteManager().getAudioTaskInfo();
                if (null != audioTaskInfo) {
                    audioTaskInfo.setIsEnable(isToggleOnAfterClick);
                }
            }
        });
    }

    /**
     * Compares the global and edit copies, then either runs runnableAfterCheck at once or asks
     * whether to save first. "Yes" calls saveData, so the runnable runs only after every save task
     * succeeds; "No" runs it without sending anything.
     */
    private void saveInfoAndHandleRunnable(final Runnable runnableAfterCheck) {
        BaseChannelRFDetector glRFDetector =
                mSelGlobalChannel.getChannelRemoteManager().getBaseChannelRFDetector();
        BaseChannelRFDetector editRFDetector =
                mEditChannel.getChannelRemoteManager().getBaseChannelRFDetector();

        // RF counts as changed only when both copies exist and equals reports a difference; if
        // either is missing, this check reports no change.
        boolean isRfDataChange = null != glRFDetector && null != editRFDetector && !glRFDetector.equals(editRFDetector);

        boolean isBaseAudioEnableChange = false;
        if (getIsShowAudioEnable()) {
            AudioTaskInfo audioTaskInfo = mSelGlobalChannel.getChannelRemoteManager().getAudioTaskInfo();
            AudioTaskInfo editAudioTaskInfo =
                    mEditChannel.getChannelRemoteManager().getAudioTaskInfo();

            // For audio, only the enable flag is compared, the one field this page edits.
            isBaseAudioEnableChange = null != audioTaskInfo && null != editAudioTaskInfo && audioTaskInfo.getIsEnable() != editAudioTaskInfo.getIsEnable();
        }
        Log.d(getClass().getName(), "fortest (saveInfoAndHandleRunnable) --- isRfDataChange = " + isRfDataChange);

        if (isRfDataChange || isBaseAudioEnableChange) {
            mSafeInfoDialog = new BCDialogBuilder(getContext())
                    .setTitle(getTitleTextRes())
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveData(runnableAfterCheck);
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The edit copy keeps the discarded edits until the next getData
                            // clones the global data over it.
                            runOnUiThread(runnableAfterCheck);
                        }
                    }).create();
            mSafeInfoDialog.show();
        } else {
            runOnUiThread(runnableAfterCheck);
        }
    }
}

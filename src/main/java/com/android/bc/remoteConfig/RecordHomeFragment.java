/*
 * Shows and edits the recording settings of the selected device and channel. On entry it opens the
 * device and sends one get request for each feature the device reports (record config, PIR
 * detector, record schedule, motion config, record enable). It then waits on a shared
 * MultiTaskStateMonitor until every request has reported back before it builds the list.
 * refreshDataAndItems rebuilds the whole RecyclerView list from the cached device, channel and
 * record objects, and every tap comes back through one tag-based listener that opens a sub-page,
 * opens a dialog or sends a set command. Commands are sent from work posted to the device, and
 * replies arrive through ICallbackDelegate objects registered with UIHandler per command and kept
 * in fields so removeCallbacksOnDestroy can unregister them.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCToast;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceRemoteManager;
import com.android.bc.global.BaseCallbackDelegateBundle;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.OutputSchedule.NewVersionBaseScheduleFragment;
import com.android.bc.remoteConfig.OutputSchedule.RecordNewScheduleFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.record.Record;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_ADVRECORD;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_MOTION;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_RECORDSCHED;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_RECORD_ENABLE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_GET_RF_CFG;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_ADVRECORD;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_RECORDSCHED;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_RECORD_ENABLE;
import static com.android.bc.api.BC_CMD_E.E_BC_CMD_SET_RF_CFG;

/**
 * Recording settings page; it reads all its data from the globally selected device and channel, so
 * it assumes one of each is selected while it is shown.
 */
public class RecordHomeFragment extends TempBaseLoadingFragment {
    private static final String TAG = "RecordHomeFragment";

    /**
     * Tags identifying list rows; refreshDataAndItems builds each row with one of these and
     * onItemEvent switches on the same string, so the two places must stay in step.
     * RECORD_SETTING_KEY tags the pre-record row.
     */
    public static final String RECORD_TOGGLE_KEY = "RECORD_TOGGLE_KEY";
    public static final String RECORD_SCHEDULE_KEY = "RECORD_SCHEDULE_KEY";
    public static final String RECORD_SETTING_KEY = "RECORD_SETTING_KEY";
    public static final String TRIGGER_RECORD = "TRIGGER_RECORD";
    public static final String OVERWRITE_ITEM = "OVERWRITE_ITEM";
    public static final String PACKAGE_DURATION_ITEM = "PACKAGE_DURATION_ITEM";
    public static final String PRE_RECORD_ITEM = "PRE_RECORD_ITEM";
    public static final String RECORD_EXTENSION_ITEM = "RECORD_EXTENSION_ITEM";

    private RecyclerView mReView;
    private BCRemoteRecyclerAdapter mCommonUserAdapter;

    /**
     * Kept in fields so each row's click listener, built before the dialog exists, can dismiss the
     * dialog it belongs to.
     */
    private RemoteDisplaySettingDialog mPackageDurationDialog;
    private RemoteDisplaySettingDialog mPostDurationDialog;

    private PirNotOpenTipsView mPirNotOpenTipsView;
    private TextView mRecordDescriptionTv;
    /**
     * Replaced each time refreshDataAndItems shows a toggle, and null until then; the set-command
     * callbacks read isToggled from whichever instance is current when they fire.
     */
    private ToggleItem mRecToggleItem;

    /**
     * Reply delegates for each command. Most are created lazily on first use and then reused.
     * mSetRecordDurationCallback and mSetRecordEnableCallback are rebuilt on every request. All
     * are removed in removeCallbacksOnDestroy.
     */
    private ICallbackDelegate mGetPirCallback;
    private ICallbackDelegate mGetMdCallback;
    private ICallbackDelegate mGeRecScheduleCallback;
    private ICallbackDelegate mSetRecordScheCallback;
    private ICallbackDelegate mSetPirCallback;
    private ICallbackDelegate mGetRecordInfoCallback;
    private BaseCallbackDelegateBundle mSetOverwriteCallback;
    private ICallbackDelegate mSetRecordDurationCallback;
    private ICallbackDelegate mSetRecordEnableCallback;
    private ICallbackDelegate mGetRecordEnableInfoCallback;

    /**
     * Shared by the page load and the old-device toggle path; each setMonitorMulTasks call gives
     * it a new set of command ids and a listener, and the requests report to it by command value.
     */
    private MultiTaskStateMonitor mMonitor = new MultiTaskStateMonitor();
    /**
     * Overwrite value shown by the overwrite toggle. The tap handler flips it before the device
     * answers; it is copied from the cached record after a successful load and copied back from
     * the record when a set fails.
     */
    private boolean isOverWrite;


    /**
     * Passed to the overwrite ToggleItem as its processing state while a set-overwrite request is
     * outstanding.
     */
    private boolean mIsSettingOverWrite;

    // Begin fragment life cycle.

    @Override
    protected boolean onFragmentHiddenChanged(boolean isHidden) {
        return false;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mReView = view.findViewById(R.id.recycler_view);
        mPirNotOpenTipsView = view.findViewById(R.id.record_main_not_open_pir_tips_view);
        mRecordDescriptionTv = view.findViewById(R.id.record_description_tv);
        // The adapter starts with an empty list; rows appear only when refreshDataAndItems calls
        // loadData.
        mCommonUserAdapter = new BCRemoteRecyclerAdapter(new ArrayList<Viewable>());

        mReView.setAdapter(mCommonUserAdapter);
        mReView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        // Single listener for every row; isOn is only read for RECORD_TOGGLE_KEY, and the other
        // tags ignore it.
        mCommonUserAdapter.setOnItemEventListener(new BCRemoteRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean isOn, Bundle extra) {
                switch (tag) {
                    case RECORD_SETTING_KEY: {
                        RecordSettingsFragment recSdSet = new RecordSettingsFragment();
                        goToSubFragment(recSdSet);
                        break;
                    }

                    case RECORD_SCHEDULE_KEY: {
                        reportEvent("remoteRecordSchedule");
                        try {
                            // A non-zero XML version on the channel's cached record task info
                            // selects the newer schedule page, created with a title and the
                            // argument 2; version 0 opens the older RecordNewScheduleFragment.
                            if (GlobalAppManager.getInstance().getCurrentGlobalChannel().getChannelRemoteManager().getRecordTaskInfo().getXmlVer()  != 0){
                                NewVersionBaseScheduleFragment baseScheduleFragment = NewVersionBaseScheduleFragment.newInstance(Utility.getResString(R.string.common_schedule_page_title), 2);
                                goToSubFragment(baseScheduleFragment);
                            } else {
                                RecordNewScheduleFragment recordNewScheduleFragment = new RecordNewScheduleFragment();
                                goToSubFragment(recordNewScheduleFragment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            RecordNewScheduleFragment recordNewScheduleFragment = new RecordNewScheduleFragment();
                            goToSubFragment(recordNewScheduleFragment);
                        }
                        break;
                    }

                    case RECORD_TOGGLE_KEY: {
                        onEnableToggle(isOn);
                        break;
                    }

                    case TRIGGER_RECORD: {
                        DeviceConfigRemoteMDRecordingSelFragemnt channelFragment = new DeviceConfigRemoteMDRecordingSelFragemnt();
                        goToSubFragment(channelFragment);
                        break;
                    }

                    case OVERWRITE_ITEM: {
                        // Flipped first because setOverwrite sends the field's current value. If
                        // the set fails, onSetOverwriteFailed reloads it from the cached record,
                        // which still holds the old value.
                        isOverWrite = !isOverWrite;
                        reportEvent("remoteRecordOverwrite");
                        setOverwrite();
                        break;
                    }

                    case PACKAGE_DURATION_ITEM: {
                        showPackageDurationDialog();
                        break;
                    }

                    case RECORD_EXTENSION_ITEM: {
                        showPostRecordDurationDialog();
                        break;

                    }
                    default:
                        break;
                }
            }
        });
    }

    // End fragment life cycle.


    private void addDivider(ArrayList<Viewable> itemList){
        // Appends a BlankItem only when the list is not empty and does not already end in one.
        // This keeps the list from starting with a gap or showing two gaps in a row: [toggle]
        // becomes [toggle, blank], [toggle, blank] is unchanged, and [] stays [].
        if (!itemList.isEmpty()) {
            if (!(itemList.get(itemList.size() - 1) instanceof BlankItem)) {
                itemList.add(new BlankItem());
            }
        }
    }

    /**
     * Offers three fixed pack durations, 30, 45 and 60. The row whose value equals the cached
     * record duration is marked as selected. A click dismisses the dialog, checks the device,
     * manager and record again, and calls setRecordData with the chosen duration and the current
     * post-record time, so only the duration changes.
     */
    private void showPackageDurationDialog() {
        ArrayList<RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel>
                recyclerViewModelList = new ArrayList<>();

        recyclerViewModelList.add(
                new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(
                        DeviceRemoteManager.getRecordDurString(30),
                        "",
                        getGlobalSelDevice().getDeviceRemoteManager().getRecord().getRecordDur() == 30 ,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPackageDurationDialog.dismiss();
                                if (getGlobalSelDevice() != null && getGlobalSelDevice().getDeviceRemoteManager() != null
                                    && getGlobalSelDevice().getDeviceRemoteManager().getRecord() != null)  {
                                    reportEvent("remoteRecordDuration");
                                    setRecordData(30, getGlobalSelDevice().getDeviceRemoteManager().getRecord().getPostRecord());
                                }
                            }
                        }));

        recyclerViewModelList.add(
                new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(
                        DeviceRemoteManager.getRecordDurString(45),
                        "",
                        getGlobalSelDevice().getDeviceRemoteManager().getRecord().getRecordDur() == 45,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPackageDurationDialog.dismiss();
                                if (getGlobalSelDevice() != null && getGlobalSelDevice().getDeviceRemoteManager() != null
                                    && getGlobalSelDevice().getDeviceRemoteManager().getRecord() != null) {
                                    reportEvent("remoteRecordDuration");
                                    setRecordData(45, getGlobalSelDevice().getDeviceRemoteManager().getRecord().getPostRecord());
                                }
                            }
                        }));

        recyclerViewModelList.add(
                new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(
                        DeviceRemoteManager.getRecordDurString(60),
                        "",
                        getGlobalSelDevice().getDeviceRemoteManager().getRecord().getRecordDur() == 60,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPackageDurationDialog.dismiss();
                                if (getGlobalSelDevice() != null && getGlobalSelDevice().getDeviceRemoteManager() != null
                                    && getGlobalSelDevice().getDeviceRemoteManager().getRecord() != null) {
                                    reportEvent("remoteRecordDuration");
                                    setRecordData(60, getGlobalSelDevice().getDeviceRemoteManager().getRecord().getPostRecord());
                                }
                            }
                        }));

        // The dialog is created and shown on each tap; the field is overwritten so the click
        // listeners dismiss the newest instance.
        RemoteDisplaySettingDialog.Builder dialogBuilder = new RemoteDisplaySettingDialog.Builder(getContext());
        mPackageDurationDialog = dialogBuilder.setTitle(Utility.getResString(R.string.recording_page_pack_duration))
                .setRecyclerViewAdapter(recyclerViewModelList).create();
        mPackageDurationDialog.show();
    }

    /**
     * Builds the post-record (extension) choices. Devices that report an extension time list use
     * the values from the cached record in their given order. Other IPC devices get 15, 30 and 60,
     * and non-IPC devices get 60, 120, 300 and 600. The row equal to the current post-record value
     * is marked as selected.
     */
    private void showPostRecordDurationDialog() {
        ArrayList<RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel>
                recyclerViewModelList = new ArrayList<>();

        final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();
        final Device curDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if(curDevice != null && curDevice.getIsSupportRecRecordExtensionTimeListSDK()){
            Record record = curDevice.getDeviceRemoteManager().getRecord();
            if (record != null){
                int[] timeList = record.getTimeList();
                if (timeList != null){
                    for (int i : timeList) {
                        // Inserting at index size() appends, so the dialog lists the choices in
                        // the same order as timeList.
                        int index = mItemTypes.size();
                        mItemTypes.add(index, i);
                    }
                }
            }
        } else {
            assert curDevice != null;
            if (curDevice.getIsIPCDevice()){
                mItemTypes.add(0, 15);
                mItemTypes.add(1, 30);
                mItemTypes.add(2, 60);
            }else{
                mItemTypes.add(0, 60);
                mItemTypes.add(1, 120);
                mItemTypes.add(2, 300);
                mItemTypes.add(3,600);
            }
        }

        // Without a remote manager or a record no dialog is built or shown; the tap does nothing.
        if(curDevice.getDeviceRemoteManager() == null || curDevice.getDeviceRemoteManager().getRecord() == null){
            return;
        }
        for (int i = 0; i < mItemTypes.size(); i++) {
            // The anonymous listener needs an effectively final copy of the loop index to look up
            // its own choice when clicked.
            final int finalI = i;
            recyclerViewModelList.add(
                    new RemoteDisplaySettingDialog.DisplayDialogContentRecyclerViewAdapter.DisplayDialogContentRecyclerViewModel(
                            DeviceRemoteManager.getPostRecordString(getContext(), mItemTypes.get(i)),
                            "",
                            curDevice.getDeviceRemoteManager().getRecord().getPostRecord() == mItemTypes.get(i),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mPostDurationDialog.dismiss();
                                    if (getGlobalSelDevice() != null && getGlobalSelDevice().getDeviceRemoteManager() != null
                                            && getGlobalSelDevice().getDeviceRemoteManager().getRecord() != null) {
                                        reportEvent("remoteRecordExtension");
                                        // Keeps the cached record duration and changes only the
                                        // post-record time, the reverse of the pack duration
                                        // dialog.
                                        setRecordData(getGlobalSelDevice().getDeviceRemoteManager().getRecord().getRecordDur(), mItemTypes.get(finalI));
                                    }
                                }
                            }));
        }

        RemoteDisplaySettingDialog.Builder dialogBuilder = new RemoteDisplaySettingDialog.Builder(getContext());
        mPostDurationDialog = dialogBuilder.setTitle(Utility.getResString(R.string.recording_page_post_record))
                .setRecyclerViewAdapter(recyclerViewModelList).create();
        mPostDurationDialog.show();
    }

    /**
     * Sends only the overwrite flag. It returns without any effect when there is no device or
     * record. Otherwise it marks the overwrite row as processing, then on the device's thread
     * opens the device, sends the value and registers a reply delegate. Every failure path ends in
     * onSetOverwriteFailed, which clears the processing state.
     */
    private void setOverwrite() {
        final Device globalSelDevice = getGlobalSelDevice();

        if (globalSelDevice == null) {
            return;
        }

        Record record = globalSelDevice.getDeviceRemoteManager().getRecord();

        if (record == null) {
            return;
        }

        // Runs on the calling thread before the work is posted, so the row shows its processing
        // state at once.
        setOverwriteItemProcessing(true);

        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                boolean isOpenSuccess = openDeviceAndRefreshUIBeforeSet(globalSelDevice, false);
                if (!isOpenSuccess) {
                    onSetOverwriteFailed();
                    return;
                }

                // Stores true under SHARE_FILE_KEY_IS_HAVE_SET_RECORD through
                // Utility.setShareFileData before the command is sent, whatever its outcome.
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_IS_HAVE_SET_RECORD", true);
                // The trailing 1 is the value the reply delegate requires under CMD_INDEX_KEY,
                // which lets it pick this request's replies out of all E_BC_CMD_SET_ADVRECORD
                // traffic.
                final int ret = JniAPI.nativeRemoteSetRecordOverWriteOnly(
                        globalSelDevice.getDeviceHandle(), isOverWrite, 1);

                // A failure reported synchronously means no reply will come, so the failure path
                // runs here instead of registering a delegate.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    onSetOverwriteFailed();
                    return;
                }

                // Created once and then reused; it captures the device from the first call and
                // reads isOverWrite from the field when a reply arrives.
                if (mSetOverwriteCallback == null) {
                    mSetOverwriteCallback = new BaseCallbackDelegateBundle() {
                        @Override
                        public void successCallback(Object callbackObj, int msgId, Bundle bundle) {
                            // Replies without a bundle, or with another command index, are
                            // ignored; the processing state stays on until a matching reply comes.
                            if (bundle == null || bundle.getInt("CMD_INDEX_KEY", -1) != 1){
                                return;
                            }
                            // The cached record is updated only on success. This is why the
                            // failure path can restore isOverWrite from it.
                            if (globalSelDevice.getDeviceRemoteManager().getRecord() != null) {
                                globalSelDevice.getDeviceRemoteManager().getRecord().setIsOverWrite(isOverWrite);
                                setOverwriteItemProcessing(false);
                            }
                        }

                        @Override
                        public void failCallback(Object callbackObj, int msgId, Bundle bundle) {
                            if (bundle == null || bundle.getInt("CMD_INDEX_KEY", -1) != 1){
                                return;
                            }
                            onSetOverwriteFailed();
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int msgId, Bundle bundle) {
                            // A timeout is handled exactly like a failure, including the same
                            // command-index filter.
                            failCallback(callbackObj, msgId, bundle);
                        }
                    };
                }

                UIHandler.getInstance().addCallback(E_BC_CMD_SET_ADVRECORD, globalSelDevice,
                        mSetOverwriteCallback, false, 8);
            }
        });
    }

    /**
     * May be called from the device's thread, so the work is moved to the UI thread. It restores
     * the field, clears the processing state and shows the failure message.
     */
    private void onSetOverwriteFailed() {
        // Restore the overwrite state from the device's record.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isOverWrite = getGlobalSelDevice().
                        getDeviceRemoteManager().getRecord().getIsOverWrite();
                setOverwriteItemProcessing(false);
                showFailed();
            }
        });
    }

    /**
     * Sets the flag and rebuilds the whole list, because the overwrite row reads
     * mIsSettingOverWrite only when it is constructed.
     */
    private void setOverwriteItemProcessing(boolean isSettingOverwriteTmp) {
        mIsSettingOverWrite = isSettingOverwriteTmp;
        refreshDataAndItems();
    }

    @Override
    public String getModuleName() {
        return "RemoteConfig    ";
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_storage_section_record_item_label;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.record_main_fragment;
    }

    /**
     * Page entry load. It returns without changing the load mode when no device or channel is
     * selected. Otherwise it sets load mode 0, opens the device asynchronously, and ends in mode 1
     * when every request succeeds, -1 when any fails, -2 on an open error and -3 on a wrong
     * password.
     */
    @Override
    protected void callGetDataOnEnterPage() {
        // 1. Open device.
        final Device globalSelDevice = getGlobalSelDevice();
        final Channel globalSelChannel = getGlobalSelChannel();

        if (globalSelDevice == null || globalSelChannel == null) {
            return;
        }

        setLoadMode(0);
        globalSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                // 2. Is support.
                boolean isSupportPirRecord = getIsSupportPirRecord();
                boolean isSupportRecordSchedule = getIsSupportRecordSchedule();
                boolean isSupportMdTriggerRecord = getIsSupportMdTriggerRecord();
                boolean isSupportRecordSettings = globalSelDevice.getIsSupportRecordConfig();

                // The monitor is given the ids of the requests it should wait for before any
                // request is posted, so each result reports against an id the monitor already
                // holds.
                List<Integer> taskIds = new ArrayList<>();
                if (isSupportRecordSettings) {
                    taskIds.add(E_BC_CMD_GET_ADVRECORD.getValue());
                }
                if (isSupportPirRecord) {
                    taskIds.add(E_BC_CMD_GET_RF_CFG.getValue());
                }
                if (isSupportRecordSchedule) {
                    taskIds.add(E_BC_CMD_GET_RECORDSCHED.getValue());
                }
                if (isSupportMdTriggerRecord) {
                    taskIds.add(E_BC_CMD_GET_MOTION.getValue());
                }
                // The record-enable task is expected only for an NVR that supports record enable.
                if (globalSelDevice.getIsNVRFromSDK() && globalSelDevice.isSupportRecordEnable()){
                    taskIds.add(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                }

                mMonitor.setMonitorMulTasks(taskIds, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                         // The list is built only after every request has finished, so
                         // refreshDataAndItems reads fully loaded caches. On any failure the list
                         // is not built and mode -1 is shown.
                         if (isAllSuccess) {
                             setLoadMode(1);
                             refreshDataAndItems();
                         } else {
                             setLoadMode(-1);
                         }
                    }
                });

                // Each call below sends one of the requests whose id was registered above, under
                // the same feature checks.
                if (isSupportRecordSettings) {
                    getAdvRecordInfo();
                }
                if (isSupportPirRecord) {
                    getPirData();
                }
                if (isSupportRecordSchedule) {
                    getRecordSchedule();
                }
                if (isSupportMdTriggerRecord) {
                    ensureMDTriggerRecordOn();
                }
                if (globalSelDevice.isSupportRecordEnable()) {
                    getRecordTaskEnableInfo();
                }

            }

            @Override
            public void onError(int errorCode) {
                setLoadMode(-2);
            }

            @Override
            public void onWrongPassword() {
                setLoadMode(-3);
            }
        });
    }

    /**
     * Requests the record-enable state on the device's thread. A synchronous failure marks the
     * task failed at once. Otherwise a lazily created delegate passes success, failure or timeout
     * to the monitor under E_BC_CMD_GET_RECORD_ENABLE.
     */
    private void getRecordTaskEnableInfo() {
        final Device globalSelDevice = getGlobalSelDevice();
        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelDevice.remoteGetRecordEnableInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                    Log.d(TAG, "run: isFailedNoCallback getRecordTaskEnableInfo");
                } else {
                    if (mGetRecordEnableInfoCallback == null) {
                        mGetRecordEnableInfoCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int msgId) {
                                mMonitor.taskSucceeded(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId) {
                                mMonitor.taskFailed(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId) {
                                mMonitor.taskTimeout(E_BC_CMD_GET_RECORD_ENABLE.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_RECORD_ENABLE, globalSelDevice,
                            mGetRecordEnableInfoCallback);
                }
            }
        });
    }

    /**
     * Handles the recording master toggle. It does nothing when no toggle row exists. An NVR with
     * record enable sends a single enable command; other devices set the PIR record flag and the
     * schedule enable together. The row is marked as processing after the request starts.
     */
    private void onEnableToggle(boolean isOn) {
        if (mRecToggleItem == null){
            Log.e(this.getClass().getName(), "(onEnableToggle) --- mRecToggleItem is null");
            return;
        }

        if (getGlobalSelDevice().getIsNVRFromSDK() && getGlobalSelDevice().isSupportRecordEnable()){
            onNewNvrToggleChange(isOn);
        } else{
            onOldDeviceToggleChange(isOn);
        }

        setIsRecToggleProcessing(true);

        reportEvent(isOn ? "remoteRecordEnable" : "remoteRecordDisable");
    }

    /**
     * Old-device path. It opens the device asynchronously and expects one set task for the PIR
     * config and one for the record schedule, each only if supported. Only when all of them
     * succeed does it clear the processing state and rebuild the list. Any failure, an open error
     * or a wrong password calls onToggleFailed.
     */
    private void onOldDeviceToggleChange(final boolean isOn) {
        final Device globalSelDevice = getGlobalSelDevice();

        globalSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                boolean isSupportPirRecord = getIsSupportPirRecord();
                boolean isSupportRecordSchedule = getIsSupportRecordSchedule();
                List<Integer> tasks = new ArrayList<>();

                if (isSupportPirRecord) {
                    tasks.add(E_BC_CMD_SET_RF_CFG.getValue());
                }
                if (isSupportRecordSchedule) {
                    tasks.add(E_BC_CMD_SET_RECORDSCHED.getValue());
                }

                // Replaces the monitor's task set and listener, so this monitor now tracks the
                // toggle's set commands instead of the page load.
                mMonitor.setMonitorMulTasks(tasks, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                        if (isAllSuccess) {
                            setIsRecToggleProcessing(false);
                            refreshDataAndItems();
                        } else {
                            onToggleFailed(isOn);
                        }
                    }
                });

                if (isSupportPirRecord) {
                    setPirRec(isOn);
                }
                if (isSupportRecordSchedule) {
                    setRecordSchedule(isOn);
                }
            }

            @Override
            public void onError(int errorCode) {
                onToggleFailed(isOn);
            }

            @Override
            public void onWrongPassword() {
                onToggleFailed(isOn);
            }
        });
    }

    /**
     * NVR path. A new delegate is built for each tap, capturing isOn. On success it stores the
     * enable state on the device and rebuilds the list, which then shows or hides the other rows
     * from that state.
     */
    private void onNewNvrToggleChange(final boolean isOn) {
        final Device selDevice = getGlobalSelDevice();
        mSetRecordEnableCallback = new ICallbackDelegate()
        {
            @Override
            public void successCallback(Object callbackObj, int msgId)
            {
                selDevice.setRecordEnable(isOn);
                refreshDataAndItems();
            }

            @Override
            public void failCallback(Object callbackObj, int msgId)
            {
                onToggleFailed(isOn);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int msgId)
            {
                onToggleFailed(isOn);
            }
        };
        // postAsync runs sendCommand and registers the delegate for E_BC_CMD_SET_RECORD_ENABLE;
        // onFail covers failures where no reply will arrive.
        selDevice.postAsync(new Device.DeviceCommand()
        {
            @Override
            public int sendCommand()
            {
               return selDevice.remoteSetRecordEnableJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorState, int errorCode)
            {
                onToggleFailed(isOn);
            }
        }, E_BC_CMD_SET_RECORD_ENABLE, mSetRecordEnableCallback);
    }

    /**
     * Dereferences mRecToggleItem, so it must only be called after a toggle row has been built.
     */
    private void setIsRecToggleProcessing(boolean isRecToggleProcessingTmp) {
        mRecToggleItem.setProcessing(isRecToggleProcessingTmp);
        mCommonUserAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the processing state, then inverts the row's toggled state to put back the value it
     * had before the tap, and shows the generic failure toast.
     */
    private void onToggleFailed(boolean isOn) {
        setIsRecToggleProcessing(false);
        mRecToggleItem.setIsToggled(!mRecToggleItem.isToggled());
        mCommonUserAdapter.notifyDataSetChanged();
        BCToast.showToast(getContext(), R.string.common_operate_failed);
    }

    /**
     * Sends the enable flag together with the cached time table unchanged, so only on/off changes.
     * On success the cached task info takes the toggle row's current state, not isSwitchOn, before
     * the task is marked succeeded.
     */
    private void setRecordSchedule(final boolean isSwitchOn) {
        final Channel globalSelChannel = getGlobalSelChannel();
        Device globalSelDevice = getGlobalSelDevice();

        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelChannel.remoteSetRecordSchedule(
                        isSwitchOn,
                        globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getTimeTable());

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(E_BC_CMD_SET_RECORDSCHED.getValue());
                    return;
                }

                if (mSetRecordScheCallback == null) {
                    mSetRecordScheCallback = new ICallbackDelegate()
                    {
                        @Override
                        public void successCallback(Object callbackObj, int msgId)
                        {
                            globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().setIsEnable(mRecToggleItem.isToggled());
                            Log.d(getClass().getName(), "fortest (successCallback) --- setRecordSchedule");
                            mMonitor.taskSucceeded(E_BC_CMD_SET_RECORDSCHED.getValue());
                        }

                        @Override
                        public void failCallback(Object callbackObj, int msgId)
                        {
                            mMonitor.taskFailed(E_BC_CMD_SET_RECORDSCHED.getValue());
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int msgId)
                        {
                            mMonitor.taskTimeout(E_BC_CMD_SET_RECORDSCHED.getValue());
                        }
                    };
                }

                UIHandler.getInstance().addCallback(E_BC_CMD_SET_RECORDSCHED, globalSelChannel, mSetRecordScheCallback);
            }
        });
    }

    /**
     * Resends the whole cached RF detector config, field for field, with only the record flag
     * replaced by isSwitchOn. On success the cached detector's record flag is set from the toggle
     * row's current state.
     */
    private void setPirRec(final boolean isSwitchOn) {
        Log.d(getClass().getName(), "fortest (setPirRec) --- ");
        final Device globalSelDevice = getGlobalSelDevice();
        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                RFDetector detector = globalSelDevice.getRFDetector();
                int ret = globalSelDevice.remoteSetRfAlarmCfgJni(
                        detector.isCopyTo(),
                        detector.getRfId(),
                        detector.getIsEnable(),
                        detector.getInvalid(),
                        detector.getIsAudioWarning(),
                        detector.getIsSendPush(),
                        detector.getIsSendEmail(),
                        isSwitchOn,
                        detector.getTimeTable(),
                        detector.getSensitivityMode(),
                        detector.getSensitivityValue(),
                        detector.isReduceFalseAlarm());

                // The callback delegate captures this constant, so it reports to the monitor under
                // the PIR set id even though it is reused across calls.
                final BC_CMD_E cmd = E_BC_CMD_SET_RF_CFG;
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(cmd.getValue());
                } else {
                    if (mSetPirCallback == null) {
                        mSetPirCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int msgId)
                            {
                                Log.d(getClass().getName(), "fortest (successCallback) --- setPirRec");
                                globalSelDevice.getRFDetector().setIsRecord(mRecToggleItem.isToggled());
                                mMonitor.taskSucceeded(cmd.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId)
                            {
                                mMonitor.taskFailed(cmd.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId)
                            {
                                mMonitor.taskTimeout(cmd.getValue());
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(cmd, globalSelDevice, mSetPirCallback);
                }
            }
        });
    }

    /**
     * Motion-triggered recording is offered only when all four hold: the channel supports motion,
     * the device supports playback, the device does not support email tasks, and the channel SDK
     * flag is set. The same check gates both the load request and the trigger-record row.
     */
    private boolean getIsSupportMdTriggerRecord() {
        final Channel globalSelChannel = getGlobalSelChannel();
        final Device globalSelDevice =  getGlobalSelDevice();
        Log.d(getClass().getName(), "fortest (getIsSupportMdTriggerRecord) --- "
                + globalSelChannel.getIsSupportMotion()
                + globalSelDevice.getIsSupportPlayback()
                + !globalSelDevice.isSupportEmailTask()
                + globalSelChannel.getSupportMDTriggerRecordSDK()
                + globalSelChannel.getChannelId());
        return globalSelChannel.getIsSupportMotion()
                && globalSelDevice.getIsSupportPlayback()
                && !globalSelDevice.isSupportEmailTask()
                && globalSelChannel.getSupportMDTriggerRecordSDK();
    }

    /**
     * Each support getter reads the currently selected device when called, so it reflects a change
     * of selection.
     */
    private boolean getIsSupportRecordSchedule() {
        final Device globalSelDevice = getGlobalSelDevice();
        return globalSelDevice.getIsSupportRecordScheduleConfig();
    }

    private boolean getIsSupportSdCard() {
        final Device globalSelDevice = getGlobalSelDevice();
        return globalSelDevice.getIsSupportSDCard();
    }

    private boolean getIsSupportHdd() {
        final Device globalSelDevice = getGlobalSelDevice();
        return globalSelDevice.getIsSupportHDD();
    }

    private boolean getIsSupportPirRecord() {
        final Device globalSelDevice = getGlobalSelDevice();
        return globalSelDevice.getIsSupportPirCfg();
    }

    /**
     * Loads the motion config for the channel. On success it marks the load task succeeded first.
     * Then, if this channel is not yet set to trigger recording, it turns that on for both a
     * cloned detector, which it sends to the device, and the cached detector. The page load does
     * not wait for that set command.
     */
    private void ensureMDTriggerRecordOn() {
        final Channel globalSelChannel = getGlobalSelChannel();
        final Device globalSelDevice = getGlobalSelDevice();
        final BC_CMD_E cmd = E_BC_CMD_GET_MOTION;

        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelChannel.remoteGetMotionJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(cmd.getValue());
                } else {
                    if (mGetMdCallback == null) {
                        mGetMdCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int msgId)
                            {
                                mMonitor.taskSucceeded(cmd.getValue());
                                MDetector mdDetector = globalSelChannel
                                        .getChannelRemoteManager().getMDDetector();
                                boolean isOldChTriggerRecord = mdDetector
                                        .isChannelTriggerRecord(globalSelChannel.getChannelId());
                                if (!isOldChTriggerRecord){
                                    // Turn on trigger recording for this channel on a copy and on the cached detector.
                                    MDetector tempData = (MDetector) mdDetector.clone();
                                    tempData.setChannelTriggerRec(globalSelChannel.getChannelId());
                                    mdDetector.setChannelTriggerRec(globalSelChannel.getChannelId());
                                    globalSelChannel.remoteSetMotionJni(tempData);
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId)
                            {
                                Utility.showErrorTag(TAG, "");
                                mMonitor.taskFailed(cmd.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId)
                            {
                                Utility.showErrorTag(TAG, "");
                                mMonitor.taskTimeout(cmd.getValue());
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_MOTION, globalSelChannel,
                            mGetMdCallback);
                }
            }
        });
    }

    /**
     * Loads the channel's record schedule. The reply delegate is registered against the channel
     * rather than the device, and removeCallbacksOnDestroy uses the channel as well.
     */
    private void getRecordSchedule() {
        final Channel globalSelChannel = getGlobalSelChannel();
        final Device globalSelDevice = getGlobalSelDevice();

        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelChannel.remoteGetRecordTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(E_BC_CMD_GET_RECORDSCHED.getValue());
                } else {
                    if (mGeRecScheduleCallback == null) {
                        mGeRecScheduleCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int msgId)
                            {
                                mMonitor.taskSucceeded(E_BC_CMD_GET_RECORDSCHED.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int msgId)
                            {
                                Utility.showErrorTag(TAG, "");
                                mMonitor.taskFailed(E_BC_CMD_GET_RECORDSCHED.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int msgId)
                            {
                                Utility.showErrorTag(TAG, "");
                                mMonitor.taskTimeout(E_BC_CMD_GET_RECORDSCHED.getValue());
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(E_BC_CMD_GET_RECORDSCHED, globalSelChannel,
                            mGeRecScheduleCallback);
                }
            }
        });
    }

    /**
     * Loads the device's record config (duration, post-record, overwrite). On success it copies
     * the overwrite flag into isOverWrite before reporting success, so the list built when all
     * tasks finish shows the device value. A timeout here is reported to the monitor as
     * taskFailed, not taskTimeout.
     */
    private void getAdvRecordInfo() {
        final Device globalSelDevice = getGlobalSelDevice();
        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                final int ret = globalSelDevice.remoteGetRecordInfoFromSDK();

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(E_BC_CMD_GET_ADVRECORD.getValue());
                    return;
                }

                if (mGetRecordInfoCallback == null) {
                    mGetRecordInfoCallback = new ICallbackDelegate()
                    {
                        @Override
                        public void successCallback(Object callbackObj, int msgId)
                        {
                            updateToggleDataByDevice();
                            mMonitor.taskSucceeded(E_BC_CMD_GET_ADVRECORD.getValue());

                        }

                        @Override
                        public void failCallback(Object callbackObj, int msgId)
                        {
                            Utility.showErrorTag(TAG);
                            mMonitor.taskFailed(E_BC_CMD_GET_ADVRECORD.getValue());
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int msgId)
                        {
                            Utility.showErrorTag(TAG);
                            mMonitor.taskFailed(E_BC_CMD_GET_ADVRECORD.getValue());
                        }
                    };
                }

                UIHandler.getInstance().addCallback(E_BC_CMD_GET_ADVRECORD, globalSelDevice, mGetRecordInfoCallback);
            }
        });
    }

    /**
     * Assumes the cached record exists; it is only called from the record info success callback.
     */
    private void updateToggleDataByDevice() {
        isOverWrite = getGlobalSelDevice().getDeviceRemoteManager().getRecord().getIsOverWrite();
    }

    /**
     * Loads the PIR (RF) detector config with argument 0; its replies drive only the monitor, and
     * refreshDataAndItems reads the cached detector afterwards.
     */
    private void getPirData() {
        final Device globalSelDevice = getGlobalSelDevice();
        globalSelDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = globalSelDevice.remoteGetRfAlarmCfgJni(0);

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMonitor.taskFailed(E_BC_CMD_GET_RF_CFG.getValue());
                    return;
                }

                if (mGetPirCallback == null) {
                    mGetPirCallback = new ICallbackDelegate()
                    {
                        @Override
                        public void successCallback(Object callbackObj, int msgId)
                        {
                            mMonitor.taskSucceeded(E_BC_CMD_GET_RF_CFG.getValue());
                        }

                        @Override
                        public void failCallback(Object callbackObj, int msgId)
                        {
                            Utility.showErrorTag(TAG, "");
                            mMonitor.taskFailed(E_BC_CMD_GET_RF_CFG.getValue());
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int msgId)
                        {
                            Utility.showErrorTag(TAG, "");
                            mMonitor.taskTimeout(E_BC_CMD_GET_RF_CFG.getValue());
                        }
                    };
                }

                UIHandler.getInstance().addCallback(E_BC_CMD_GET_RF_CFG, globalSelDevice, mGetPirCallback);
            }
        });
    }

    /**
     * Example: cached duration 30 and post-record 15, user picks 60. The cache becomes 60/15 and
     * the list at once shows 60. Success keeps 60/15; an open failure, a synchronous failure, a
     * failure reply or a timeout restores 30/15 and shows the failure message. It returns without
     * any effect when there is no device or record.
     */
    private void setRecordData(final int recDur, final int postRecordTime) {
        Log.d(getClass().getName(), "fortest (setRecordData) --- recDur = " + recDur);

        final Device selGlobalDevice = getGlobalSelDevice();
        if (selGlobalDevice == null) {
            return;
        }

        final Record record = selGlobalDevice.getDeviceRemoteManager().getRecord();
        if (record == null) {
            return;
        }

        // The cached record and the list change before the device answers; any failure puts
        // back the previous values and shows the failure message.
        final int oldRecDur = record.getRecordDur();
        final int oldPostRecord = record.getPostRecord();
        selGlobalDevice.getDeviceRemoteManager().getRecord().setRecordDur(recDur);
        selGlobalDevice.getDeviceRemoteManager().getRecord().setPostRecord(postRecordTime);
        refreshDataAndItems();

        selGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                // The device is opened on its own thread before sending; failing to open puts
                // back the previous values and shows the failure message.
                boolean isOpenSuccess = selGlobalDevice.openDevice();
                if (!isOpenSuccess) {
                    revertRecordData(record, oldRecDur, oldPostRecord);
                    showFailed();
                    return;
                }

                // The cached overwrite and pre-record flags are sent unchanged alongside the new
                // values, so the general config call changes only duration and post-record.
                final int ret = selGlobalDevice.remoteSetRecordGenConfigSDK(
                        record.getIsOverWrite(),
                        recDur,
                        postRecordTime,
                        record.getIsPreRecord());

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    revertRecordData(record, oldRecDur, oldPostRecord);
                    showFailed();
                    return;
                }

                // Before a new delegate is built, the previous request's delegate is removed from
                // every E_BC_CMD_SET_ADVRECORD registration, so only the newest request's
                // delegate, with its own old values, stays registered.
                if (mSetRecordDurationCallback != null) {
                    UIHandler.getInstance().removeCallbackToAll(E_BC_CMD_SET_ADVRECORD, mSetRecordDurationCallback);
                }

                // This callback leaves the cache as already set on success and puts back the
                // previous values on fail or timeout.
                mSetRecordDurationCallback = new ICallbackDelegate()
                {
                    @Override
                    public void successCallback(Object callbackObj, int msgId)
                    {
                        if (selGlobalDevice.getDeviceRemoteManager().getRecord() == null) {
                            ;
                        }
                    }

                    @Override
                    public void failCallback(Object callbackObj, int msgId)
                    {
                        revertRecordData(record, oldRecDur, oldPostRecord);
                        showFailed();
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int msgId)
                    {
                        revertRecordData(record, oldRecDur, oldPostRecord);
                        showFailed();
                    }
                };

                UIHandler.getInstance().addCallback(E_BC_CMD_SET_ADVRECORD, selGlobalDevice, mSetRecordDurationCallback);
            }
        });
    }

    /**
     * Called from the device's thread and from reply callbacks, so the write-back and rebuild run
     * on the UI thread. It writes the captured values straight into the record object that was
     * changed.
     */
    private void revertRecordData(final Record record, final int recDur, final int postRecordTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                record.setRecordDur(recDur);
                record.setPostRecord(postRecordTime);
                refreshDataAndItems();
            }
        });
    }

    /**
     * Before a new row is appended, turns off the full-width bottom line of the last row when that
     * row is a RemoteSubItem. It reads the last element, so the list must hold at least one item.
     */
    private void adaptBottomLine(ArrayList<Viewable> mItemList){
        if (mItemList.get(mItemList.size() - 1) instanceof RemoteSubItem){
            RemoteSubItem lastItem = ((RemoteSubItem) mItemList.get(mItemList.size() - 1));
            lastItem.setBottomLineFill(false);
        }
    }

    /**
     * Rebuilds every row from cached data in a fixed order: master toggle, divider or channel
     * group title, schedule, trigger recording, NVR group title or divider, extension, pack
     * duration, overwrite and pre-record. It returns without change when no device or channel is
     * selected. A NullPointerException anywhere is caught and leaves the previous list in place.
     */
    @Override
    protected void refreshDataAndItems() {
        final Device selDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        final Channel globalSelChannel = getGlobalSelChannel();

        if (selDevice == null
                || globalSelChannel == null) {
            Log.e(this.getClass().getName(), "(onActivityCreated) --- selDevice globalSelChannel is null");
            return;
        }

        try{

            final ArrayList<Viewable> itemList = new ArrayList<>();

            // 1. Establish data.
            selDevice.getIsSupportRecordConfig();
            boolean isSupportRecordSchedule = getIsSupportRecordSchedule();
            boolean isSupportPirRecord = getIsSupportPirRecord();
            boolean isToggleDataShow = false;
            boolean isToggleOn = false;

            Record record = selDevice.getDeviceRemoteManager().getRecord();

            boolean isSupportOverwrite = selDevice.getIsSupportRecordOverWriteSDK();
            boolean isSupportRecordPackDurationSDK = selDevice.getIsSupportRecordPackDurationSDK();
            boolean isSupportRecordExtension = selDevice.getIsSupportRecordExtensionSDK();

            boolean isNvr = selDevice.getIsNVRFromSDK();

            // Toggle show if record enable nvr
            if (selDevice.getIsNVRFromSDK() && selDevice.isSupportRecordEnable()){
                isToggleDataShow = selDevice.isSupportRecordEnable();
                isToggleOn = selDevice.getRecordEnable();

            } else if (isSupportRecordSchedule && isSupportPirRecord) {
                isToggleDataShow = true;
                if (globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable() && selDevice.getRFDetector().getIsRecord()) {
                    isToggleOn = true;
                } else {
                    isToggleOn = false;
                }
            } else if (isSupportRecordSchedule) {
                isToggleDataShow = true;
                isToggleOn = globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable();
                Log.d(getClass().getName(), "fortest (refreshDataAndItems) --- globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable() = " + globalSelChannel.getChannelRemoteManager().getRecordTaskInfo().getIsEnable());
            } else if (isSupportPirRecord) {
                isToggleDataShow = true;
                isToggleOn = selDevice.getRFDetector().getIsRecord();
                // Only the PIR-only case passes the detector's enable state and message to the
                // tips view; the other cases leave the view as it was.
                mPirNotOpenTipsView.setVisibleByState(selDevice.getRFDetector().getIsEnable());
                mPirNotOpenTipsView.setMessage(Utility.getResString(R.string.remote_config_no_recording_when_pir_off));
                Log.d(getClass().getName(), "fortest (refreshDataAndItems) ---"
                        + "selDevice.getRFDetector().getIsRecord() " + selDevice.getRFDetector().getIsRecord());
            }

            // HDD wins over SD card; with neither, the description keeps its layout text.
            if (getIsSupportHdd()) {
                mRecordDescriptionTv.setText(R.string.remote_config_record_describe_with_hdd);
            } else if (getIsSupportSdCard()) {
                mRecordDescriptionTv.setText(R.string.remote_config_record_describe_with_sd_card);
            }

            // New NVRs get the toggle constructor with an extra action text; the row replaces
            // mRecToggleItem, which later toggle taps read.
            if (isToggleDataShow) {
                if (selDevice.isNewNvr()) {
                    mRecToggleItem = new ToggleItem(RECORD_TOGGLE_KEY,
                            Utility.getResString(R.string.remote_config_page_storage_section_record_item_label),
                            isToggleOn, true,
                            Utility.getResString(R.string.remote_config_page_nvr_action_toggle));
                } else {
                    mRecToggleItem = new ToggleItem(RECORD_TOGGLE_KEY,
                            Utility.getResString(R.string.remote_config_page_storage_section_record_item_label),
                            isToggleOn, true);
                }

                itemList.add(mRecToggleItem);
            }

            // A new NVR with recording off shows only the toggle; the early return skips every
            // other row.
            if (selDevice.isNewNvr() && !isToggleOn) {
                mCommonUserAdapter.loadData(itemList);
                return;
            }

            // A non-IPC new NVR with recording on gets a blank row and a group title holding the
            // channel name; otherwise a single divider is added.
            if (!selDevice.getIsIPCDevice() && isToggleOn && selDevice.isNewNvr()) {
                itemList.add(new BlankItem());
                GroupTitleItem item;
                item = new GroupTitleItem(globalSelChannel.getChannelName());
                itemList.add(item);
            } else{
                addDivider(itemList);
            }

            // 2. Add items.
            if (isSupportRecordSchedule && (isToggleOn || !isToggleDataShow)) {
                adaptBottomLine(itemList);
                String explainString = "";
                // The explanation text is set only when the current channel supports AI; otherwise
                // the row has an empty explanation.
                if (GlobalAppManager.getInstance().getCurrentGlobalChannel().getIsSupportAi()){
                    explainString = Utility.getResString(R.string.remote_config_page_schedule_lable_tip);
                }
                itemList.add(new RemoteSubItem(true, RECORD_SCHEDULE_KEY,
                        Utility.getResString(R.string.common_schedule_page_title), "", false,
                        explainString));
            }
            if (getIsSupportMdTriggerRecord() && !selDevice.getIsIPCDevice() && (isToggleOn || !isToggleDataShow)) {
                adaptBottomLine(itemList);
                itemList.add(new RemoteSubItem(true, TRIGGER_RECORD,
                        Utility.getResString(R.string.motion_config_page_triggered_recording_item), "", false,
                        Utility.getResString(R.string.remote_record_page_trigger_record_describe)));
            }
            // NVRs start a titled group for the settings that follow; other devices get at most
            // one divider.
            if(isNvr){
                itemList.add(new BlankItem());
                itemList.add(new GroupTitleItem(Utility.getResString(R.string.remote_record_page_nvr_items_title)));
            } else {
                addDivider(itemList);
            }
            // Besides the toggle pattern, extension is shown for non-IPC devices without record
            // enable, and for NVRs with record enable, whatever the toggle says. Example: an IPC
            // with a toggle that is off is hidden; a classic non-IPC recorder always shows it.
            if (isSupportRecordExtension && ((!selDevice.getIsIPCDevice() && !selDevice.isSupportRecordEnable())
                    || isToggleOn || !isToggleDataShow || (selDevice.getIsNVRFromSDK() && selDevice.isSupportRecordEnable()))){
                adaptBottomLine(itemList);
                itemList.add(new RemoteSubItem(true, RECORD_EXTENSION_ITEM,
                        Utility.getResString(R.string.recording_page_post_record),
                        DeviceRemoteManager.getPostRecordString(getContext(), record.getPostRecord()), false,
                        Utility.getResString(R.string.recording_page_extension_description)));
            }
            if (isSupportRecordPackDurationSDK && ((!selDevice.getIsIPCDevice() && !selDevice.isSupportRecordEnable())
                    || isToggleOn || !isToggleDataShow)) {
                adaptBottomLine(itemList);
                itemList.add(new RemoteSubItem(true, PACKAGE_DURATION_ITEM,
                        Utility.getResString(R.string.recording_page_pack_duration),
                        DeviceRemoteManager.getRecordDurString(record.getRecordDur())));
            }
            if (isSupportOverwrite && ((!selDevice.getIsIPCDevice() && !selDevice.isSupportRecordEnable())
                    || isToggleOn || !isToggleDataShow)) {
                adaptBottomLine(itemList);
                // Built from isOverWrite and mIsSettingOverWrite rather than from the record, so
                // it shows the pending value and the processing state while a set is outstanding.
                final ToggleItem mOverwriteItem = new ToggleItem(OVERWRITE_ITEM,
                        Utility.getResString(R.string.recording_page_overwrite),
                        isOverWrite, true, mIsSettingOverWrite,
                        Utility.getResString(R.string.record_page_overwright_tip));

                itemList.add(mOverwriteItem);
            }
            if (selDevice.getIsSupportPreRecordSDK() && ((!selDevice.getIsIPCDevice() && !selDevice.isSupportRecordEnable())
                    || isToggleOn || !isToggleDataShow)) {
                adaptBottomLine(itemList);
                // The pre-record row uses RECORD_SETTING_KEY, so tapping it opens
                // RecordSettingsFragment.
                itemList.add(new RemoteSubItem(true, RECORD_SETTING_KEY,
                        Utility.getResString(R.string.recording_page_pre_record), ""));
            }

            mCommonUserAdapter.loadData(itemList);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Each delegate is removed against the same owner it was registered with: channel for motion
     * and schedule, device for the rest.
     */
    @Override
    protected void removeCallbacksOnDestroy() {
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mGetPirCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGetMdCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mGeRecScheduleCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelChannel(), mSetRecordScheCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mSetPirCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mGetRecordInfoCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mSetOverwriteCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mSetRecordDurationCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mGetRecordEnableInfoCallback);
        UIHandler.getInstance().removeCallback(getGlobalSelDevice(), mSetRecordEnableCallback);
    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }
}

/*
 * Shows a device's name, mobile SIM details and system version information as a sectioned list,
 * fetching only what is not yet cached when the page opens. callGetDataOnEnterPage picks the
 * commands to run, opens the device, hands their ids to a MultiTaskStateMonitor and posts each
 * request. Each request reports success, failure or timeout to the monitor from its UIHandler
 * reply delegate. When all tasks finish, the load mode is set and, on full success, the list is
 * rebuilt. Fetched system and SIM info is cloned into the edit device, and refreshDataAndItems
 * builds rows only from the selected device's cached data.
 */
package com.android.bc.remoteConfig;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceInfoFragment extends BaseRemoteLoadFragment
{
    /**
     * Adapter shown in mListView; its section builder, mListBuilder, produces the rows it
     * displays.
     */
    private RemoteSectionListViewAdapter mAdapter;

    private ListView mListView;
    private RemoteSectionListViewAdapter.SectionListModelBuilder mListBuilder;
    /**
     * Reply delegates, each created on its first request and then reused, so every request for a
     * command registers the same object and removeCallbacksOnDestroy can unregister it.
     */
    private ICallbackDelegate mGetSysCallback;
    private ICallbackDelegate mGetSimModuleCallback;
    private ICallbackDelegate mGetDeviceNameCallback;
    /**
     * Tracks the commands started by callGetDataOnEnterPage, keyed by command value, and calls
     * back once every one has reported its outcome.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor;


    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden)
    {
        // Rebuilds the list from cached data each time the page becomes visible again.
        if(!hidden) {
            refreshDataAndItems();
        }
        return false;
    }

    @Override
    protected int getContainerLayoutRes()
    {
        return R.layout.system_info_fragment_content;
    }

    @Override
    protected void findContainerChildViews()
    {
        mListView = (ListView) getView().findViewById(R.id.system_info_listview);
        mListView.setDivider(null);
        reportEvent("RemoteConfig    ", "enterDeviceInfoPage");
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();
        mAdapter = new RemoteSectionListViewAdapter(getContext());
        mListBuilder = mAdapter.getSectionListModelBuilder();
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected int getTitleTextRes()
    {
        return R.string.remote_config_device_info_page_title;
    }

    @Override
    protected void callGetDataOnEnterPage()
    {
        // With no selected device, nothing is fetched and the load mode is left unchanged.
        if (mSelGlobalDevice == null) {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- mSelGlobalDevice is null");
        } else {
            List<Integer> taskIdList = new ArrayList<>();
            // SIM info is fetched only for the GO and GO_PT types, and only when none is cached
            // yet.
            boolean isGetSimModule =
                (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO ==
                    mSelGlobalDevice.getSongP2PType() ||
                    BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT ==
                    mSelGlobalDevice.getSongP2PType()) &&
                    (null == mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo);
            if (isGetSimModule) {
                taskIdList.add(BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO.getValue());
            }
            // Version info is fetched only when it is not cached; a cached copy is cloned straight
            // into the edit device so both match without a request.
            boolean IsGetSysInfo = (null == mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo());
            if (IsGetSysInfo) {
                taskIdList.add(BC_CMD_E.E_BC_CMD_GET_VERSION.getValue());
            } else {
                SystemInfo systemInfo = mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo();
                mEditDevice.getDeviceRemoteManager().setSystemInfo((SystemInfo) systemInfo.clone());
            }

            // The general config, which carries the device name, is always fetched, so the list
            // holds at least one task; a GO device with nothing cached waits on three tasks, while
            // any other type with cached system info waits on one.
            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_SYS.getValue());
            // Load mode by outcome: 0 before the device is opened, 1 when every task succeeds, -1
            // when any task does not, -2 on an open error and -3 on a wrong password.
            setLoadMode(0);
            mSelGlobalDevice
                .openDeviceAsync(new Device.OpenResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The monitor gets the task list before any request is posted, so each
                        // later taskSucceeded, taskFailed or taskTimeout call refers to a task it
                        // already tracks.
                        mMultiTaskStateMonitor.setMonitorMulTasks(taskIdList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                            @Override
                            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                // If any task fails or times out, refreshDataAndItems is not
                                // called here.
                                if (isAllSuccess) {
                                    setLoadMode(1);
                                    refreshDataAndItems();
                                } else {
                                    setLoadMode(-1);
                                }
                            }
                        });
                        // Requests are posted in the order name, SIM, version; they may finish in
                        // any order, depending on the device's replies.
                        getDeviceName();
                        if (isGetSimModule) {
                            getSimModule();
                        }
                        if (IsGetSysInfo) {
                            getSystemData();
                        }
                    }

                    @Override
                    public void onError(int rspCode) {
                        setLoadMode(-2);
                    }

                    @Override
                    public void onWrongPassword() {
                        setLoadMode(-3);
                    }
                });
        }
    }

    /**
     * Runs the SIM info request on the device's queue; the result comes back through the delegate
     * registered with UIHandler.
     */
    private void getSimModule()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.getSimModuleInfoJni();
                // A return code marked as having no callback means no reply will arrive, so the
                // task is failed at once instead of being left pending in the monitor.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                }
                 else {
                    if (mGetSimModuleCallback == null) {
                        mGetSimModuleCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // Clones the SIM info just stored on the selected device, so the
                                // edit device holds a separate copy.
                                SimModuleInfo updateData = (SimModuleInfo) mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo.clone();
                                mEditDevice.getDeviceRemoteManager().simModuleInfo = updateData;
                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                            }
                        };
                    }
                    // Registered only after the JNI call succeeds, keyed by this command and the
                    // selected device.
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetSimModuleCallback);
                }
            }
        });
    }

    private void getDeviceName() {
        mSelGlobalDevice.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Reported to the monitor under E_BC_CMD_GET_SYS, the same id that
                        // callGetDataOnEnterPage always adds.
                        int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
                        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_SYS;
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            // jni error
                            mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                        } else {
                            if (mGetDeviceNameCallback == null) {
                                mGetDeviceNameCallback = new ICallbackDelegate() {
                                    @Override
                                    public void successCallback(Object callbackObj, final int ret) {
                                        // Replies for any other device are ignored and leave this
                                        // task unreported.
                                        if (callbackObj == mSelGlobalDevice) {
                                            BCSYSGeneral sysGeneral =
                                                mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
                                            // A success reply with no general config stored still
                                            // counts as a failed task.
                                            if (sysGeneral == null) {
                                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                                Log.e(getClass().getName(), "(successCallback) ---  osdData is null");
                                            } else {
                                                // Stores the name the device reports on the selected
                                                // device and saves it to the app database before
                                                // marking the task done.
                                                mSelGlobalDevice.setDeviceName(sysGeneral.mDeviceName);
                                                GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                            }
                                        }
                                    }

                                    @Override
                                    public void failCallback(Object callbackObj, int ret) {
                                        if (callbackObj == mSelGlobalDevice) {
                                            mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                        }
                                    }

                                    @Override
                                    public void timeoutCallback(Object callbackObj, int ret) {
                                        if (callbackObj == mSelGlobalDevice) {
                                            // Unlike the SIM and version requests, a timeout here
                                            // is reported through taskTimeout rather than
                                            // taskFailed.
                                            mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                                        }
                                    }
                                };
                            }
                            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_SYS, mSelGlobalDevice, mGetDeviceNameCallback);
                        }
                    }
                });
    }

    /**
     * Opens the device-name editing page as a sub-fragment from the name row.
     */
    private View.OnClickListener mGoEditDeviceNameListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            DeviceNameChangeFragment deviceNameChangeFragment = new DeviceNameChangeFragment();
            goToSubFragment(deviceNameChangeFragment);
        }
    };

    @Override
    protected void refreshDataAndItems()
    {
        // Nothing is built while the fragment is not attached to its activity.
        if (!isAdded()) {
            return;
        }
        SystemInfo systemInfo = mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo();
        // With no cached system info, the previous rows stay as they were and the adapter is not
        // notified.
        if (systemInfo == null) {
            Log.e(getClass().getName(), "(refreshDataAndItems) --- is null");
            // Show nothing.
        } else {
            // Build the list
            mListBuilder.initBuilder();
            // The name row comes first, shows the selected device's current name, and opens the
            // rename page when tapped.
            mListBuilder.buildGoSubItem(
                    Utility.getResString(R.string.remote_config_page_basic_info_device_name),
                    Utility.getResString(R.string.remote_config_page_basic_info_device_name),
                    null,
                    mSelGlobalDevice.getDeviceName(),
                    mGoEditDeviceNameListener
            );
            // The SIM section needs both a GO or GO_PT device and cached SIM info; the
            // phone-number row appears only when the number is non-empty, while the ICCID and IMEI
            // rows always appear within it.
            SimModuleInfo simModuleInfo = mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo;
            if ((mSelGlobalDevice.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO
                || mSelGlobalDevice.getSongP2PType() == BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT)
                && simModuleInfo != null) {
                mListBuilder.buildSectionTitle(
                        "Sim",
                        Utility.getResString(R.string.remote_config_device_info_page_mobile_info)
                );
                if (!TextUtils.isEmpty(simModuleInfo.cPhoneNum)) {
                    mListBuilder.buildSimpleItem(
                            "PhoneNum",
                            Utility.getResString(R.string.remote_config_device_info_page_sim_number),
                            simModuleInfo.cPhoneNum
                    );
                }
                mListBuilder.buildSimpleItem(
                        "ICCID",
                        "ICCID",
                        simModuleInfo.cICCID
                );
                mListBuilder.buildSimpleItem(
                        "IMEI",
                        "IMEI",
                        simModuleInfo.cIMEI
                );

            }
            // System rows follow in a fixed order; model, build, hardware, config and firmware
            // versions always appear, and details comes last.
            mListBuilder.buildSectionTitle(
                    "System Info",
                    Utility.getResString(R.string.remote_config_page_system_section_system_info_item_label)
            );
            mListBuilder.buildSimpleItem(
                    "ModelName",
                    Utility.getResString(R.string.system_config_page_device_type),
                    systemInfo.getModel()
            );
            mListBuilder.buildSimpleItem(
                    "BuildNo",
                    Utility.getResString(R.string.system_config_page_build_no),
                    systemInfo.getBuildNo()
            );
            mListBuilder.buildSimpleItem(
                    "HardwareNo",
                    Utility.getResString(R.string.system_config_page_hw_no),
                    systemInfo.getHwNo()
            );

            mListBuilder.buildSimpleItem(
                    "ConfigVer",
                    Utility.getResString(R.string.system_config_page_cfg_version),
                    systemInfo.getCfgVer()
            );

            mListBuilder.buildSimpleItem(
                    "FwVer",
                    Utility.getResString(R.string.system_config_page_fw_version),
                    systemInfo.getFwVer()
            );

            // The MCU and SP version rows are added only when the device reports a non-empty
            // string for them.
            boolean isCC3200VerStringEmpty = TextUtils.isEmpty(
                    systemInfo.getCC3200Ver());
            if(!isCC3200VerStringEmpty) {
                mListBuilder.buildSimpleItem(
                        "CC3200Ver",
                        Utility.getResString(R.string.system_config_page_mcu_tip),
                        systemInfo.getCC3200Ver()
                );
            }

            boolean isCSpVerStringEmpty = TextUtils.isEmpty(
                    systemInfo.getCSpVer());
            if(!isCSpVerStringEmpty) {
                mListBuilder.buildSimpleItem(
                        "CC3200SpVer",
                        Utility.getResString(R.string.system_config_page_sp_tip),
                        systemInfo.getCSpVer()
                );
            }


            mListBuilder.buildSimpleItem(
                    "Detail",
                    Utility.getResString(R.string.system_config_page_details),
                    systemInfo.getDetails()
            );

            // Tells the ListView to redraw with the rebuilt rows.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onTitleRightButtonClick()
    {
        //Do nothing
    }

    /**
     * Requests the version info; unlike the other two requests, any nonzero JNI return is treated
     * as an immediate failure.
     */
    private void getSystemData()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_VERSION;
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                int ret = mSelGlobalDevice.remoteGetSystemVersionJni();
                if (ret != 0) {
                    // jni error
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (mGetSysCallback == null) {
                        mGetSysCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                // Clones the freshly stored version info into the edit device, the
                                // same way the SIM info is copied.
                                SystemInfo updateData = (SystemInfo) mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo().clone();
                                mEditDevice.getDeviceRemoteManager().setSystemInfo(updateData);
                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetSysCallback);
                }
            }
        });
    }

    /**
     * Unregisters all three delegates from UIHandler for the selected device; a delegate that was
     * never created is passed as null.
     */
    @Override
    protected void removeCallbacksOnDestroy()
    {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSysCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSimModuleCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetDeviceNameCallback);
    }
}

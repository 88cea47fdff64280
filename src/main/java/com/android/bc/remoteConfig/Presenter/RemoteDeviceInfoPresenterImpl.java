/*
 * Loads the device-information page for the globally selected device: it works out which remote
 * queries are still needed, opens the device, sends them, and reports the combined result to the
 * view. Each query's command id is registered as a task in a MultiTaskStateMonitor before any
 * request is sent. The per-request delegates then mark their task succeeded, failed or timed out,
 * and the monitor's finish listener reads the results from the device's remote manager. The device
 * and the five delegates are shared fields, so removeCallback can later unregister exactly the
 * delegates that were added to UIHandler.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteDeviceInfoContract;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCSYSGeneral;
import com.android.bc.sdkdata.remoteConfig.Network.NetworkStateInfo;
import com.android.bc.sdkdata.remoteConfig.Network.SimModuleInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteDeviceInfoPresenterImpl implements RemoteDeviceInfoContract.presenter
{
    /**
     * Captured once by initData at construction, so a later change of the global selection does
     * not reach this presenter.
     */
    private Device mSelGlobalDevice;
    private Channel mSelGlobalChannel;
    /**
     * Is told the outcome of each queued command id, and calls the finish listener with an
     * all-success flag and a per-task map.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor;

    /**
     * Each delegate is created on its first accepted request and then kept, so repeated loads
     * reuse the same instance and removeCallback unregisters the one actually registered; until
     * then it stays null.
     */
    private ICallbackDelegate mGetStorageCallback;
    private ICallbackDelegate mGetDeviceNameCallback;
    private ICallbackDelegate mGetNetworkDataCallback;
    private ICallbackDelegate mGetSimModuleCallback;
    private ICallbackDelegate mGetSysCallback;

    private RemoteDeviceInfoContract.View mView;

    public RemoteDeviceInfoPresenterImpl(RemoteDeviceInfoContract.View view)
    {
        // Runs before the view is attached, so the device fields are already set when the view
        // receives this presenter.
        initData();
        mMultiTaskStateMonitor = new MultiTaskStateMonitor();

        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void getData()
    {
        callGetDataOnEnterPage();
    }

    protected void initData()
    {
        mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    /**
     * Unregisters all five delegates for the device chosen at construction, so later responses no
     * longer reach the monitor or this presenter.
     */
    @Override
    public void removeCallback()
    {
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSysCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetSimModuleCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetDeviceNameCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetNetworkDataCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetStorageCallback);
    }

    /**
     * Read directly from the device captured at construction.
     */
    @Override
    public boolean getHasAdminPermission()
    {
        return mSelGlobalDevice.getHasAdminPermission();
    }

    @Override
    public boolean getIsNeedToInitialize()
    {
        return mSelGlobalDevice.getIsShowSetupWizard();
    }

    /**
     * Builds the list of command ids to wait for. Then, in a runnable posted to the device, it
     * opens the device and, once the device is open, arms the monitor with that list before any
     * request is sent. When the device is null, only a log line is written and the view is not
     * told.
     */
    private void callGetDataOnEnterPage()
    {
        if (null == mSelGlobalDevice) {
            Log.e(getClass().getName(), "(callGetDataOnEnterPage) --- mSelGlobalDevice is null");
            return;
        }

        final List<Integer> taskIdList = new ArrayList<>();

        // Network state is queried only when the P2P type is neither GO nor GO_PT. SIM info is
        // queried only for those two types and only while none is cached, so the two flags are
        // never both true.
        final boolean isGetNetworkData = BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO
                != mSelGlobalDevice.getSongP2PType() && BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT !=
                mSelGlobalDevice.getSongP2PType();
        final boolean isGetSimModule = (BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO
                == mSelGlobalDevice.getSongP2PType() || BC_SONG_P2P_TYPE_E.BC_SONG_P2P_TYPE_GO_PT ==
                mSelGlobalDevice.getSongP2PType())
                && mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo == null;

        // Example: a GO device with no cached SIM or system info queues SIM_MODULE_INFO, VERSION,
        // SYS and HDD_CFG. Any other type with system info already cached queues SYS, LOCAL and
        // HDD_CFG.
        if (isGetSimModule) {
            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO.getValue());
        }

        // The version query runs only when no system info is cached; the finish listener still
        // needs a non-null value afterwards.
        final boolean isGetSysInfo = mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo() == null;
        if (isGetSysInfo) {
            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_VERSION.getValue());
        }

        // SYS and HDD_CFG are always queued, because getDeviceNameAndStorage is always called once
        // the device opens.
        taskIdList.add(BC_CMD_E.E_BC_CMD_GET_SYS.getValue());
        if (isGetNetworkData) {
            taskIdList.add(BC_CMD_E.E_BC_CMD_GET_LOCAL.getValue());
        }
        taskIdList.add(BC_CMD_E.E_BC_CMD_GET_HDD_CFG.getValue());

        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                mSelGlobalDevice.openDeviceAsync(new Device.OpenResultCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        // The monitor is armed before any request below is sent, so even a request
                        // rejected at once has a registered task to mark failed.
                        mMultiTaskStateMonitor.setMonitorMulTasks(taskIdList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                            @Override
                            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                if (isAllSuccess) {
                                    // Responses do not pass through the monitor, so results are
                                    // read back from the device's remote manager. A missing system
                                    // info ends here without updating the view.
                                    SystemInfo systemInfo =
                                            mSelGlobalDevice.getDeviceRemoteManager().getSystemInfo();

                                    if (systemInfo == null) {
                                        Log.e(getClass().getName(), "(refreshDataAndItems) --- is null");
                                        return;
                                    }

                                    // May hold a value cached by an earlier load, since SIM info
                                    // is requested only when absent.
                                    SimModuleInfo simModuleInfo = mSelGlobalDevice.getDeviceRemoteManager().simModuleInfo;

                                    // Read from mSelGlobalDevice, the device the requests were
                                    // sent to.
                                    NetworkStateInfo networkStateInfo = mSelGlobalDevice
                                            .getDeviceRemoteManager().getNetworkStateInfo();
                                    // Nulled when network state was not requested this time, so GO
                                    // and GO_PT devices never show a stale cached value.
                                    if (!isGetNetworkData) {
                                        networkStateInfo = null;
                                    }

                                    taskIdList.clear();
                                    if (mView != null) {
                                        mView.refreshAfterGetData(systemInfo, simModuleInfo, networkStateInfo);
                                    }
                                } else {
                                    // Reached when the monitor reports that not every task
                                    // succeeded; a single failed or timed-out command fails the
                                    // whole page load.
                                    if (mView != null) {
                                        mView.showGetInfoFailed();
                                    }
                                }
                            }
                        });

                        // These checks reuse the flags that built the task list, so the requests
                        // sent match the tasks queued.
                        getDeviceNameAndStorage();

                        if (isGetNetworkData) {
                            getNetworkData();
                        }

                        if (isGetSimModule) {
                            getSimModule();
                        }

                        if (isGetSysInfo) {
                            getSystemData();
                        }
                    }

                    @Override
                    public void onError(int reason)
                    {
                        // Open failures bypass the monitor, and the view is told directly.
                        mView.showGetInfoFailed();
                    }

                    @Override
                    public void onWrongPassword()
                    {
                        mView.showPasswordWrongUi();
                    }
                });
            }
        });
    }

    /**
     * Sends the general-config and HDD requests back to back. Their outcomes feed the SYS and
     * HDD_CFG tasks separately, so one can fail while the other still completes.
     */
    private void getDeviceNameAndStorage()
    {
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int ret = mSelGlobalDevice.remoteGetSysGeneralCfgJni();
                final int hddRet = mSelGlobalDevice.remoteGetHddJni();

                final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_SYS;
                final BC_CMD_E bcCmdHdd = BC_CMD_E.E_BC_CMD_GET_HDD_CFG;
                // An immediate failure of either request marks only its own task failed. A
                // callback is registered for each request that was accepted.
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                }
                if (BC_RSP_CODE.isFailedNoCallback(hddRet)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdHdd.getValue());
                }
                if (!BC_RSP_CODE.isFailedNoCallback(ret) || !BC_RSP_CODE.isFailedNoCallback(hddRet)) {

                    // Counts only responses for this presenter's device. A success saves the
                    // device through GlobalAppManager and marks HDD_CFG done.
                    if (mGetStorageCallback == null) {
                        mGetStorageCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int ret)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                    mMultiTaskStateMonitor.taskSucceeded(bcCmdHdd.getValue());
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    mMultiTaskStateMonitor.taskFailed(bcCmdHdd.getValue());
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    // This delegate reports a timeout with taskTimeout, whereas
                                    // the SIM, version and network delegates report it as
                                    // taskFailed.
                                    mMultiTaskStateMonitor.taskTimeout(bcCmdHdd.getValue());
                                }
                            }
                        };
                    }

                    if (mGetDeviceNameCallback == null) {
                        mGetDeviceNameCallback = new ICallbackDelegate()
                        {
                            @Override
                            public void successCallback(Object callbackObj, int ret)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    Log.d(getClass().toString(), "getDeviceName  successCallback: ");

                                    // A success without parsed general data still counts as a SYS
                                    // failure, so the page never loads without a device name.
                                    BCSYSGeneral sysGeneral = mSelGlobalDevice.getDeviceRemoteManager().getSysGeneral();
                                    if (null == sysGeneral) {
                                        mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                        Log.e(getClass().getName(), "(getDeviceName successCallback) ---  osdData is null");
                                        return;
                                    }
                                    // The reported name is set on the device and saved before the
                                    // task is marked done.
                                    mSelGlobalDevice.setDeviceName(sysGeneral.mDeviceName);
                                    GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
                                    mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                    Log.e(getClass().getName(), "(getDeviceName failCallback) ---  osdData is null");
                                }
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret)
                            {
                                if (callbackObj == mSelGlobalDevice) {
                                    mMultiTaskStateMonitor.taskTimeout(bcCmdE.getValue());
                                    Log.e(getClass().getName(), "(getDeviceName timeoutCallback) ---  osdData is null");
                                }
                            }
                        };
                    }
                    // Each callback is registered under its own command, so the HDD task is
                    // completed by the GET_HDD_CFG response.
                    if (!BC_RSP_CODE.isFailedNoCallback(ret)) {
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_SYS, mSelGlobalDevice, mGetDeviceNameCallback);
                    }
                    if (!BC_RSP_CODE.isFailedNoCallback(hddRet)) {
                        UIHandler.getInstance().addCallback(bcCmdHdd, mSelGlobalDevice, mGetStorageCallback);
                    }
                }
            }
        });
    }

    /**
     * Requests SIM module info: an immediate rejection fails the task, otherwise the kept delegate
     * is registered for the reply. This delegate, like the version and network ones, does not
     * check which device answered.
     */
    private void getSimModule()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_SIM_MODULE_INFO;
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int ret = mSelGlobalDevice.getSimModuleInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (mGetSimModuleCallback == null) {
                        mGetSimModuleCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getSimModule successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getSimModule failCallback: ");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getSimModule timeoutCallback: ");
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetSimModuleCallback);
                }
            }
        });
    }

    /**
     * Follows the same pattern as getSimModule for the VERSION task, which is queued only when no
     * system info is cached.
     */
    private void getSystemData()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_VERSION;
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int ret = mSelGlobalDevice.remoteGetSystemVersionJni();

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (mGetSysCallback == null) {
                        mGetSysCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getSystemData successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getSystemData failCallback: ");
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getSystemData timeoutCallback: ");
                            }
                        };
                    }

                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetSysCallback);
                }
            }
        });
    }

    /**
     * Follows the same pattern for GET_LOCAL, which is queued only for devices that are neither GO
     * nor GO_PT; the failure path also logs ret.
     */
    private void getNetworkData()
    {
        final BC_CMD_E bcCmdE = BC_CMD_E.E_BC_CMD_GET_LOCAL;
        mSelGlobalDevice.post(new Runnable()
        {
            @Override
            public void run()
            {
                final int ret = mSelGlobalDevice.remoteGetNetworkInfoJni();

                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                } else {
                    if (mGetNetworkDataCallback == null) {
                        mGetNetworkDataCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskSucceeded(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getNetworkData successCallback: ");
                            }

                            @Override
                            public void failCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getNetworkData failCallback: ret = " + ret);
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int ret) {
                                mMultiTaskStateMonitor.taskFailed(bcCmdE.getValue());
                                Log.d(getClass().toString(), "getNetworkData timeoutCallback: ");
                            }
                        };
                    }
                    UIHandler.getInstance().addCallback(bcCmdE, mSelGlobalDevice, mGetNetworkDataCallback);
                }
            }
        });
    }
}

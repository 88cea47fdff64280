/*
 * Loads what a device settings screen needs and runs maintenance actions on the selected device.
 * getDataAndAbility either hands off to the setup wizard or starts loadData, which sends the
 * bind-list and storage requests and tracks each one by a task id in a MultiTaskStateMonitor. When
 * ability data is still pending, a DeviceObserver waits for it and a 20-second Timer marks that
 * task failed if it never comes. The monitor's finish listener cancels the timer and gives one
 * all-success flag to the GetDataResultDelegate. Reboot and restore keep their latest delegate in
 * a field so that it can be unregistered before the next request replaces it.
 */
package com.android.bc.base.model;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.base.contract.RemoteBaseSettingGuideContract;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.CheckUpgradeBoardManager;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceObserver;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RemoteBaseSettingGuideModel extends RemoteBaseDataHelper implements RemoteBaseSettingGuideContract.Model {
    private static final String TAG = "RemoteBaseSettingGuideModel";
    /**
     * Taken once from GlobalAppManager when the model is created; every method works on this
     * device even if the global selection changes later.
     */
    private final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
    private final Channel mSelGlobalChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();

    /**
     * Delegates are created once or replaced on each request, and kept so they can be unregistered
     * from UIHandler later.
     */
    private ICallbackDelegate mGetHddCallback;
    private DeviceObserver mDeviceObserver;
    /**
     * Tracks the pending load steps by task id. It is shared by loadData, both observers, the HDD
     * and bind-list delegates, and the timer task.
     */
    private MultiTaskStateMonitor currentMultiTaskStateMonitor = new MultiTaskStateMonitor();
    private ICallbackDelegate mGetBindInfoCallback;
    private ICallbackDelegate mRebootDelegate;
    private ICallbackDelegate mRestoreCallback;
    /**
     * Set by initTimer, and cancelled by the monitor's finish listener or by removeAllCallBack.
     */
    private Timer mTimer;

    /**
     * Task ids used as monitor keys: ABILITY_CALLBACK stands for the wait for ability data, and
     * the other two for the storage and bind-list requests.
     */
    private static final int ABILITY_CALLBACK = 0;
    private static final int GET_HDD_DATA = 1;
    private static final int GET_BASE_BIND_INFO = 2;

    @Override
    public Device getDevice() {
        return mSelGlobalDevice;
    }


    /**
     * Picks one of two base addresses from the push adapter's type string, then appends the
     * model-specific folder and a fixed file name, so a model name M gives the base plus
     * M/light_off.png.
     */
    @Override
    public String getDeviceImageUrl() {
        String modelImageUrl;
        if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
            modelImageUrl = "https://cdn.vendor.example/wp-content/assets/app/model-images/";
        } else {
            modelImageUrl = "https://web-cdn.vendor-cn.example/app/model-images/";
        }
        modelImageUrl += mSelGlobalDevice.getModelNameForImageUrl() + "/";
        modelImageUrl += "light_off.png";
        return modelImageUrl;
    }

    /**
     * Does nothing when no device is selected, so the callback is not called in that case.
     * Otherwise the open call runs inside a Runnable handed to the device's post method.
     */
    @Override
    public void loginBase(final Device.OpenResultCallback loginCallback) {
        if (mSelGlobalDevice == null) {
            return;
        }
        mSelGlobalDevice.post(new Runnable() {
            @Override
            public void run() {
                mSelGlobalDevice.openDeviceAsync(loginCallback);
            }
        });
    }

    @Override
    public void getDataAndAbility(final GetDataResultDelegate delegate) {
        // A device that still shows the setup wizard gets no loading at all; only onSetupWizard is
        // reported.
        if (mSelGlobalDevice.getIsShowSetupWizard()) {
            Log.d(getClass().getName(), "uninitialized");
            if (delegate != null) {
                delegate.onSetupWizard();
            }
            return;
        }
        // When ability data is already present, loading starts at once. If abilities were never
        // fully received, loadData also lists ABILITY_CALLBACK, and this observer or the timer
        // settles that task.
        if (mSelGlobalDevice.isHasAbilityData()) {
            loadData(delegate);
            if (!mSelGlobalDevice.getDeviceAbilityInfo().getIsEverHaveAbility()) {
                mDeviceObserver = new DeviceObserver() {
                    @Override
                    public void deviceAbilityChanged(Device device) {
                        // The observer removes itself after the first ability change, so later
                        // changes cannot report the task again.
                        currentMultiTaskStateMonitor.taskSucceeded(ABILITY_CALLBACK);
                        mSelGlobalDevice.deleteObserver(this);
                    }

                    @Override
                    public void deviceLoginStateChanged(Device device) {
                    }

                    @Override
                    public void deviceCameraStateChanged(Device device) {

                    }
                };
                // If no ability change arrives within 20 seconds, the timer fails ABILITY_CALLBACK
                // so that the monitor is not left waiting on it.
                initTimer();
                mSelGlobalDevice.addObserver(mDeviceObserver);
            }
        } else {
            // Without ability data nothing is requested yet, so the monitor first tracks only the
            // ability wait, and its listener passes the result for that single task to the
            // delegate.
            List<Integer> abilityTask = new ArrayList<>();
            abilityTask.add(ABILITY_CALLBACK);
            currentMultiTaskStateMonitor.setMonitorMulTasks(abilityTask, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                @Override
                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                    cancelTimer();
                    delegate.onTaskFinish(isAllSuccess);
                }
            });
            mDeviceObserver = new DeviceObserver() {
                @Override
                public void deviceAbilityChanged(Device device) {
                    // loadData runs before the ability task is reported, so the new task list and
                    // listener are already set on the monitor when ABILITY_CALLBACK succeeds.
                    loadData(delegate);
                    currentMultiTaskStateMonitor.taskSucceeded(ABILITY_CALLBACK);
                    mSelGlobalDevice.deleteObserver(this);
                }

                @Override
                public void deviceLoginStateChanged(Device device) {
                }

                @Override
                public void deviceCameraStateChanged(Device device) {

                }
            };
            initTimer();
            mSelGlobalDevice.addObserver(mDeviceObserver);
        }
    }

    /**
     * Builds the task list from the device's capabilities, registers it with one finish listener,
     * then starts the matching requests. Example: an admin on a base station with an SD card whose
     * abilities were never fully received gives the tasks GET_BASE_BIND_INFO, GET_HDD_DATA and
     * ABILITY_CALLBACK, that is ids 2, 1 and 0. A non-admin, non-base-station device with full
     * abilities gives an empty list.
     */
    private void loadData(GetDataResultDelegate mDelegate) {
        if (mSelGlobalDevice != null) {
            Log.d(getClass().toString(), "loadData: ");
            List<Integer> tasks = new ArrayList<>();
            // Storage is queried only for admins, and only when the device supports an SD card or
            // an HDD.
            boolean needCheckStorageDevie = mSelGlobalDevice.getHasAdminPermission() && (mSelGlobalDevice.getIsSupportSDCard() || mSelGlobalDevice.getIsSupportHDD());
            if (mSelGlobalDevice.getIsBaseStationDevice()) {
                tasks.add(GET_BASE_BIND_INFO);
            }
            if (needCheckStorageDevie) {
                tasks.add(GET_HDD_DATA);
            }
            if (mSelGlobalDevice.isHasAbilityData() && !mSelGlobalDevice.getDeviceAbilityInfo().getIsEverHaveAbility()) {
                // ABILITY_CALLBACK is not started here; the observer or the timer set up in
                // getDataAndAbility settles it.
                tasks.add(ABILITY_CALLBACK);
            }
            currentMultiTaskStateMonitor.setMonitorMulTasks(tasks, new MultiTaskStateMonitor.MultiTaskFinishListener() {
                @Override
                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                    cancelTimer();
                    mDelegate.onTaskFinish(isAllSuccess);
                }

            });
            // Requests start only after the monitor holds the full task list, so even a quick
            // reply reports against an id the monitor already tracks.
            if (needCheckStorageDevie) {
                getHddData();
            }
            if (mSelGlobalDevice.getIsBaseStationDevice()) {
                getBaseBindInfo();
            }
        }
    }

    /**
     * Creates the delegate once and reuses it on later loads. A timeout is reported with
     * taskTimeout, unlike the HDD request, which reports a timeout as a failure.
     */
    private void getBaseBindInfo() {
        if (mSelGlobalDevice != null) {
            if (mGetBindInfoCallback == null) {
                mGetBindInfoCallback = new ICallbackDelegate() {
                    @Override
                    public void successCallback(Object callbackObj, int jni_return) {
                        currentMultiTaskStateMonitor.taskSucceeded(GET_BASE_BIND_INFO);
                        Log.d(getClass().toString(), "bindInfo successCallback: ");
                    }

                    @Override
                    public void failCallback(Object callbackObj, int jni_return) {
                        currentMultiTaskStateMonitor.taskFailed(GET_BASE_BIND_INFO);
                        Log.d(getClass().getName(), "bindInfo (failCallback)");
                    }

                    @Override
                    public void timeoutCallback(Object callbackObj, int jni_return) {
                        currentMultiTaskStateMonitor.taskTimeout(GET_BASE_BIND_INFO);
                        Log.d(getClass().getName(), "bindInfo (timeoutCallback) ");
                    }
                };
            }
            getBaseBindInfo(mSelGlobalDevice, mGetBindInfoCallback);
        }
    }

    /**
     * Sends the HDD query inside a Runnable given to the device's post method. A return code that
     * BC_RSP_CODE.isFailedNoCallback accepts fails the task at once. Any other code registers a
     * delegate with UIHandler for the HDD configuration reply.
     */
    private void getHddData() {
        if (mSelGlobalDevice != null) {
            Log.d(TAG, "getHddData: ");
            mSelGlobalDevice.post(new Runnable() {
                @Override
                public void run() {
                    int jni_return = mSelGlobalDevice.remoteGetHddJni();
                    if (BC_RSP_CODE.isFailedNoCallback(jni_return)) {
                        currentMultiTaskStateMonitor.taskFailed(GET_HDD_DATA);
                        Log.d(TAG, "run: getHddData isFailedNoCallback");
                    } else {
                        // The delegate is built on the first query only and reused afterwards.
                        if (mGetHddCallback == null) {
                            mGetHddCallback = new ICallbackDelegate() {
                                @Override
                                public void successCallback(Object callbackObj, int jni_return) {
                                    currentMultiTaskStateMonitor.taskSucceeded(GET_HDD_DATA);
                                    Log.d(TAG, "successCallback: getHddData");
                                }

                                @Override
                                public void failCallback(Object callbackObj, int jni_return) {
                                    currentMultiTaskStateMonitor.taskFailed(GET_HDD_DATA);
                                    Log.d(TAG, "failCallback: getHddData");
                                }

                                @Override
                                public void timeoutCallback(Object callbackObj, int jni_return) {
                                    currentMultiTaskStateMonitor.taskFailed(GET_HDD_DATA);
                                    Log.d(TAG, "timeoutCallback: getHddData");
                                }
                            };
                        }
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_HDD_CFG, mSelGlobalDevice, mGetHddCallback, true, 20);
                    }
                }
            });
        }
    }

    /**
     * Does nothing before any timer has been created.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Tears down loading and request state: removes the observer, resets the monitor, cancels the
     * timer, and unregisters the HDD, bind-list and reboot delegates.
     */
    @Override
    public void removeAllCallBack() {
        if (mSelGlobalDevice != null) {
            mSelGlobalDevice.deleteObserver(mDeviceObserver);
        }
        currentMultiTaskStateMonitor.init();
        cancelTimer();
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetHddCallback);
        UIHandler.getInstance().removeCallback(mSelGlobalDevice, mGetBindInfoCallback);
        UIHandler.getInstance().removeCallbackToAll(mRebootDelegate);
    }

    /**
     * Ignored when no device is selected. A send failure reaches onFail with its return code,
     * while the device's reply reaches the delegate, where a timeout counts as a failure.
     */
    @Override
    public void rebootDevice(M2PCallback<Integer> m2PCallback) {
        if (mSelGlobalDevice != null) {
            // The previous reboot delegate is unregistered before a new one replaces the field.
            UIHandler.getInstance().removeCallbackToAll(mRebootDelegate);
            mRebootDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int rep) {
                    if (m2PCallback != null) {
                        m2PCallback.onSuccess(rep);
                    }
                }

                @Override
                public void failCallback(Object callbackObj, int rep) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(rep);
                    }
                }

                @Override
                public void timeoutCallback(Object callbackObj, int rep) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(rep);
                    }
                }
            };
            mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mSelGlobalDevice.remoteRebootDeviceJni();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E this_type, int jni_return) {
                    if (m2PCallback != null) {
                        m2PCallback.onFailed(jni_return);
                    }
                }
            }, BC_CMD_E.E_BC_CMD_REBOOT, mRebootDelegate);
        }
    }

    /**
     * Sends the restore command. On success for the selected device, after a delay of 4000 passed
     * to postDelayed, the device is closed, its user name is set to admin and its password to the
     * device's default, and the change is saved to the database and SDK before success is
     * reported.
     */
    @Override
    public void restoreDevice(M2PCallback<Integer> m2PCallback) {
        UIHandler.getInstance().removeCallbackToAll(mRestoreCallback);
        mRestoreCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int rep) {
                // A reply whose source is any other device is ignored, and m2PCallback is then not
                // called.
                if (callbackObj == mSelGlobalDevice && mSelGlobalDevice != null) {
                    mSelGlobalDevice.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSelGlobalDevice.closeDevice();
                            mSelGlobalDevice.setUserName("admin");
                            mSelGlobalDevice.setPassword(mSelGlobalDevice.getDefaultPassword());
                            GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(mSelGlobalDevice);
                            if (m2PCallback != null) {
                                m2PCallback.onSuccess(rep);
                            }
                        }
                    }, 4000);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int rep) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int rep) {
                // A timeout follows the success path, so the local credentials are reset even when
                // no reply arrives.
                successCallback(callbackObj, rep);
            }
        };
        mSelGlobalDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mSelGlobalDevice.remoteRestoreDeviceJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E this_type, int jni_return) {
                m2PCallback.onFailed(jni_return);
            }
        }, BC_CMD_E.E_BC_CMD_RESTORE, mRestoreCallback);
    }

    /**
     * First clears any stored urgent update file path for this device and asks the upgrade manager
     * to run deleteUrgentUploadFileIfUseless on that file, then removes the device from the
     * database and device manager by its id.
     */
    @Override
    public void deleteDevice() {
        String urgentUploadUpdateFileName = mSelGlobalDevice.getUrgentUploadUpdateFilePath();
        if (!TextUtils.isEmpty(urgentUploadUpdateFileName)) {
            mSelGlobalDevice.isUrgentUpdateAvailable = false;
            mSelGlobalDevice.saveUrgentUploadUpdateFilePath("", false);
            CheckUpgradeBoardManager.getInstance().deleteUrgentUploadFileIfUseless(urgentUploadUpdateFileName);
        }
        GlobalAppManager.getInstance().removeDeviceFromDBAndDeviceManagerById(mSelGlobalDevice.getDeviceId());
    }

    /**
     * Result of getDataAndAbility: onTaskFinish carries the monitor's all-success flag, and
     * onSetupWizard is called instead when the device shows the setup wizard.
     */
    public interface GetDataResultDelegate {
        void onTaskFinish(boolean isAllSuccess);

        void onSetupWizard();
    }

    /**
     * Creates a new Timer on every call. 1000 * 20 ms is 20 seconds, after which ABILITY_CALLBACK
     * is failed and the timer cancels itself, ending its thread.
     */
    private void initTimer() {
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                currentMultiTaskStateMonitor.taskFailed(ABILITY_CALLBACK);
                mTimer.cancel();
            }
        };
        mTimer.schedule(task, 1000 * 20);
    }

}

/*
 * Loads and changes push-notification settings for the device and channel that are current when
 * the model is built. getData posts each supported read, push enable and push task. A
 * MultiTaskStateMonitor keyed by BC_CMD_E values merges their replies into one success or failure
 * for the caller. Turning phone push on first registers with the push server; once that succeeds,
 * a device-side enable is sent if the device flag is off. Turning it off asks for the registration
 * to be removed, then reports from the device's push-on flag. Delegates are kept in fields so
 * removeAllCallback can unregister them from UIHandler.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrPushContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteNewNvrPushHomeModel implements RemoteNewNvrPushContract.Model {
    private static final String TAG = "RemoteNewNvrPushHomeModel";

    private Device mDevice;
    private Channel mChannel;

    private ICallbackDelegate mGetPushEnableCallback;
    private ICallbackDelegate mGetPushTaskCallback;
    private ICallbackDelegate mSetPushEnableCallback;
    private ICallbackDelegate mPushOpenCallback;
    /**
     * Replaced on every getData call; the delegates read this field when they fire, so a reply
     * that arrives after a newer getData is counted on the newer monitor.
     */
    private MultiTaskStateMonitor mTaskMonitor;

    /**
     * Takes the current device and channel once; later changes to the global selection do not
     * reach this model.
     */
    public RemoteNewNvrPushHomeModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void getData(final M2PCallback<Integer> m2PCallback) {
        mTaskMonitor = new MultiTaskStateMonitor();
        ArrayList<Integer> taskList = new ArrayList<>();

        if (isSupportPushEnable()) {
            taskList.add(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE.getValue());
        }
        if (isSupportPushTask()) {
            taskList.add(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK.getValue());
        }
        // When isAllSuccess is true the caller gets onSuccess(0), otherwise onFailed(0); both
        // carry 0, and the per-task map is not passed on.
        mTaskMonitor.setMonitorMulTasks(taskList,
                new MultiTaskStateMonitor.MultiTaskFinishListener() {
                    @Override
                    public void onMultiTasksAllFinish(boolean isAllSuccess,
                                                      HashMap<Integer, Boolean> taskStateList) {
                        if (isAllSuccess) {
                            if (m2PCallback != null)
                                m2PCallback.onSuccess(0);
                        } else {
                            if (m2PCallback != null)
                                m2PCallback.onFailed(0);
                        }
                    }
                });
        // The monitor is set up before any request is posted, so each reply is counted on a
        // monitor that already lists its task.
        if (isSupportPushEnable()) {
            getPushEnableInfo();
        }
        if (isSupportPushTask()) {
            getPushTaskInfo();
        }
    }

    private void getPushTaskInfo() {
        // Built only on first use and reused on later loads; because it reports through the
        // mTaskMonitor field, it always feeds the latest monitor.
        if (null == mGetPushTaskCallback) {
            mGetPushTaskCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object o, int i) {
                    Log.d(TAG, "successCallback: getPushTaskInfo");
                    mTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK.getValue());
                }

                @Override
                public void failCallback(Object o, int i) {
                    Log.d(TAG, "failCallback: getPushTaskInfo");
                    mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK.getValue());
                }

                @Override
                public void timeoutCallback(Object o, int i) {
                    Log.d(TAG, "timeoutCallback: getPushTaskInfo");
                    mTaskMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK.getValue());
                }
            };

        }
        // This read goes through the channel and the postAsync overload that also takes the
        // channel, while push enable is read through the device.
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetPushTaskInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int i) {
                // A failure passed to onFail is recorded the same way as a failed reply, so the
                // monitor still gets a result for this task.
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, mChannel, mGetPushTaskCallback);
    }

    private void getPushEnableInfo() {
        // Also built once and reused, in the same way as the push-task delegate.
        if (null == mGetPushEnableCallback) {
            mGetPushEnableCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object o, int i) {
                    Log.d(TAG, "successCallback: getPushEnableInfo");
                    mTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE.getValue());

                }

                @Override
                public void failCallback(Object o, int i) {
                    Log.d(TAG, "failCallback:  getPushEnableInfo");
                    mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE.getValue());
                }

                @Override
                public void timeoutCallback(Object o, int i) {
                    Log.d(TAG, "timeoutCallback:  getPushEnableInfo");
                    mTaskMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE.getValue());
                }
            };
        }
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetPushEnableInfoJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int i) {
                // Marks the push-enable task failed when postAsync reports the command failed.
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_PUSH_ENABLE, mGetPushEnableCallback);
    }

    @Override
    public void removeAllCallback() {
        UIHandler.getInstance().removeCallbackToAll(mGetPushEnableCallback);
        UIHandler.getInstance().removeCallbackToAll(mSetPushEnableCallback);
        UIHandler.getInstance().removeCallbackToAll(mGetPushTaskCallback);
        UIHandler.getInstance().removeCallbackToAll(mPushOpenCallback);
    }

    @Override
    public boolean isSupportPushEnable() {
        return mDevice.isSupportPushEnable();
    }

    @Override
    public boolean isSupportPushTask() {
        return mDevice.isSupportPushTask();
    }

    @Override
    public boolean getPushEnable() {
        // Push counts as on only when both the device-side enable flag and the phone-side push-on
        // flag are set; for example, device enabled but push-on false gives false.
        return mDevice.isPushEnable() && mDevice.getIsPushOn();
    }

    @Override
    public void setPushPhoneEnable(boolean isChecked, M2PCallback<Integer> m2PCallback) {
        // Unchecking takes the close path and checking the open path; each reports to the same
        // M2PCallback.
        if (!isChecked) {
            closePhonePush(m2PCallback);
        } else {
            openPhonePush(m2PCallback);
        }
    }

    @Override
    public boolean isSupportAi() {
        return mChannel.getIsSupportAi();
    }


    private void openPhonePush(final M2PCallback<Integer> m2PCallback) {
        if (null != mDevice) {
            Log.e(this.getClass().toString(), "(itemPushButtonClick) ---enable push");
            // With the "reo_fcm" adapter, if getIsSupportGsf returns false for the current
            // activity, push-on is set false and onFailed(0) fires without contacting the device.
            if (PushManager.getPushAdapter().getType().equals("reo_fcm")) {
                if (!GlobalApplication.getInstance().getIsSupportGsf(GlobalApplication.getInstance().getCurrentActivity())) {
                    mDevice.setIsPushOn(false);
                    m2PCallback.onFailed(0);
                    return;
                }
            }

            // On a successful server registration, push-on is set, the next-time suggestion is
            // cleared and the device is saved to the database before the caller is told.
            mPushOpenCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object object, int param) {
                    Log.d(TAG, "addPushToServer successCallback: ");
                    mDevice.setIsPushOn(true);
                    mDevice.setPushSuggestOpenNextTime(false);
                    GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                    // If the device-side enable is already on, success is reported here; otherwise
                    // a second request turns it on, and that request's result goes to the caller
                    // instead.
                    if (mDevice.isPushEnable()){
                        m2PCallback.onSuccess(param);
                    }else{
                        setDevicePushEnable(true,m2PCallback);
                    }
                }

                @Override
                public void failCallback(Object object, int param) {
                    Log.d(getClass().toString(), "addPushToServer failCallback: " + param);
                    m2PCallback.onFailed(param);
                }

                @Override
                public void timeoutCallback(Object object, int param) {
                    Log.d(getClass().toString(), "addPushToServer timeoutCallback: " + param);
                    m2PCallback.onTimeout(param);
                }
            };

            mDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mDevice.addPushToServer(true);
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                    // A failure passed to onFail reaches the caller as onFailed(0); the rep code
                    // is not passed on.
                    m2PCallback.onFailed(0);
                }
            }, BC_CMD_E.E_BC_CMD_PUSH_ADD, mPushOpenCallback, 10);
        }
    }

    private void closePhonePush(final M2PCallback<Integer> m2PCallback){
        if (null != mDevice) {
            Log.d(getClass().toString(), "(itemPushButtonClick) --- disable push");
            // For push type 0, UDP removal is posted only when UID and UID key are non-empty and
            // the handle is not -1. Otherwise an HTTP-type device posts token removal, and any
            // other device only logs.
            if (mDevice.getPushType() == 0) {
                if (mDevice.getPushUID() != null && !mDevice.getPushUID().isEmpty()) {
                    if (mDevice.getPushHandle() != -1) {
                        if (mDevice.getPushUIDKey() != null && !mDevice.getPushUIDKey().isEmpty()) {
                            mDevice.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDevice.UDPRemovePushFromServer(false);
                                }
                            });
                        }
                    }
                }
            } else if (true == mDevice.getIsHttpPushType()) {
                mDevice.post(new Runnable() {
                    @Override
                    public void run() {
                        mDevice.HTTPRemovePushTokenFromServer(false);
                    }
                });
            } else {
                Log.d(getClass().toString(), "(itemPushButtonClick) --- error device push type");
            }
            // The outcome comes from the device's push-on flag, not from the removal call: if the
            // flag is still set, onFailed(0) is sent; if it is clear, the device is saved and
            // onSuccess(0) is sent.
            mDevice.post(new Runnable() {
                @Override
                public void run() {
                    if (mDevice.getIsPushOn()) {
                        mDevice.setIsPushOn(true);
                        m2PCallback.onFailed(0);
                    } else {
                        GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                        mDevice.setIsPushOn(false);
                        m2PCallback.onSuccess(0);
                    }
                }
            });
        }
    }

    private void setDevicePushEnable(final boolean enable, final M2PCallback<Integer> m2PCallback) {
        // Unregisters an earlier set-enable delegate so only the latest request reports to a
        // caller.
        UIHandler.getInstance().removeCallbackToAll(mSetPushEnableCallback);
        mSetPushEnableCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object o, int i) {
                Log.d(TAG, "successCallback: setDevicePushEnable");
                // The local enable flag changes only on a successful reply, so getPushEnable keeps
                // the old value after a failure or timeout.
                mDevice.setIsPushEnable(enable);
                if (m2PCallback != null) {
                    m2PCallback.onSuccess(i);
                }
            }

            @Override
            public void failCallback(Object o, int i) {
                Log.d(TAG, "failCallback: setDevicePushEnable");
                if (m2PCallback != null){
                    m2PCallback.onFailed(i);
                }
            }

            @Override
            public void timeoutCallback(Object o, int i) {
                Log.d(TAG, "timeoutCallback: setDevicePushEnable");
                if (m2PCallback != null){
                    m2PCallback.onTimeout(i);
                }
            }
        };
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends the requested state; the delegate above applies it locally after the
                // device confirms it.
                return mDevice.remoteSetPushEnableJni(enable);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E device_state_e, int i) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(i);
                }
                Log.d(TAG, "onFail: setDevicePushEnable");
            }
        }, BC_CMD_E.E_BC_CMD_SET_PUSH_ENABLE, mSetPushEnableCallback);
    }
}

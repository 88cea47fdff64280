/*
 * Loads and changes the buzzer settings of the current device: a device-wide on/off switch and a
 * buzzer task read through the current channel. getData posts a read for each of the two that the
 * device supports. A MultiTaskStateMonitor gives one combined success or failure once every posted
 * read has finished. setBuzzerEnable writes the switch and, on success, updates the value on the
 * device object that getBuzzerEnable reads. The callback delegates are kept in fields so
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
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.RemoteNewNvrBuzzerContract;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteNewNvrBuzzerModel implements RemoteNewNvrBuzzerContract.Model {
    private final static String TAG = "RemoteNewNvrBuzzerModel";

    private Device mDevice;
    private Channel mChannel;
    private ICallbackDelegate mGetBuzzerTaskCallback;
    /**
     * Replaced on each getData call. The shared delegates below report to whichever monitor this
     * field holds when a reply arrives.
     */
    private MultiTaskStateMonitor mTaskMonitor;

    private ICallbackDelegate mGetBuzzerEnableCallback;
    private ICallbackDelegate mSetBuzzerEnableCallback;

    public RemoteNewNvrBuzzerModel() {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    @Override
    public void getData(final M2PCallback<Integer> m2PCallback) {

        // Init callBack Monitor
        mTaskMonitor = new MultiTaskStateMonitor();
        // Lists only the commands the device supports, matching the requests posted below, so the
        // monitor waits for exactly those.
        ArrayList<Integer> taskList = new ArrayList<>();
        if (isSupportBuzzerEnable()) {
            taskList.add(BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE.getValue());
        }
        if (isSupportBuzzerTask()) {
            taskList.add(BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK.getValue());
        }

        // Registered before any request is posted, so each reply finds its task already listed.
        // The listener passes 0 for both outcomes, so callers learn only whether every read
        // succeeded, not which one failed or its code.
        mTaskMonitor.setMonitorMulTasks(taskList, new MultiTaskStateMonitor.MultiTaskFinishListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                if(isAllSuccess){
                    if(m2PCallback!=null){
                        m2PCallback.onSuccess(0);
                    }
                }else{
                    if(m2PCallback!=null){
                        m2PCallback.onFailed(0);
                    }
                }
            }
        });

        // These use the same support checks as the task list, so every listed task gets a request
        // and a result.
        if (isSupportBuzzerEnable()) {
            getBuzzerEnableInfo();
        }

        if (isSupportBuzzerTask()) {
            getBuzzerTaskInfo();
        }
    }

    private void getBuzzerTaskInfo() {
        // Built once and reused across getData calls. Success, failure and timeout each mark the
        // task command in the current mTaskMonitor.
        if (mGetBuzzerTaskCallback == null) {
            mGetBuzzerTaskCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "successCallback: getBuzzerTaskInfo");
                    mTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK.getValue());
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "failCallback: getBuzzerTaskInfo");
                    mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "timeoutCallback: getBuzzerTaskInfo");
                    mTaskMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK.getValue());
                }
            };
        }

        // Posted as a channel command with mChannel passed along; a failure to send marks the task
        // failed right away.
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mChannel.remoteGetBuzzerTaskInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_BUZZER_TASK, mChannel, mGetBuzzerTaskCallback);
    }

    private void getBuzzerEnableInfo() {
        if (mGetBuzzerEnableCallback == null) {
            mGetBuzzerEnableCallback = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "successCallback: getBuzzerEnableInfo");
                    mTaskMonitor.taskSucceeded(BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "failCallback:  getBuzzerEnableInfo");
                    mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "timeoutCallback:  getBuzzerEnableInfo");
                    mTaskMonitor.taskTimeout(BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE.getValue());
                }
            };
        }

        // Unlike the task read, this is a device-level command: no channel is passed and the
        // device itself sends the request.
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteGetBuzzerEnableInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                mTaskMonitor.taskFailed(BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE.getValue());
            }
        }, BC_CMD_E.E_BC_CMD_GET_BUZZER_ENABLE, mGetBuzzerEnableCallback);
    }

    @Override
    public void removeAllCallback() {
        // A delegate field is still null if its request was never made.
        UIHandler.getInstance().removeCallbackToAll(mGetBuzzerEnableCallback);
        UIHandler.getInstance().removeCallbackToAll(mSetBuzzerEnableCallback);
        UIHandler.getInstance().removeCallbackToAll(mGetBuzzerTaskCallback);
    }

    @Override
    public boolean isSupportBuzzerEnable() {
        return mDevice.isSupportBuzzerEnable();
    }

    @Override
    public boolean isSupportBuzzerTask() {
        return mDevice.isSupportBuzzerTask();
    }

    @Override
    public boolean getBuzzerEnable() {
        return mDevice.getBuzzerEnable();
    }

    @Override
    public void setBuzzerEnable(final boolean enable, final M2PCallback<Integer> m2PCallback) {
        // The earlier set delegate is unregistered and replaced, because each new delegate
        // captures this call's enable value and callback.
        UIHandler.getInstance().removeCallbackToAll(mSetBuzzerEnableCallback);
        mSetBuzzerEnableCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int ret) {
                // The device's stored flag changes only after the device confirms, so
                // getBuzzerEnable keeps the old value after a failure or timeout.
                mDevice.setBuzzerEnable(enable);
                if (m2PCallback != null) {
                    m2PCallback.onSuccess(ret);
                }
            }

            @Override
            public void failCallback(Object callbackObj, int ret) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(ret);
                }
            }

            @Override
            public void timeoutCallback(Object callbackObj, int ret) {
                // Unlike the schedule save, a timeout is passed on as onTimeout rather than
                // onFailed.
                if (m2PCallback != null) {
                    m2PCallback.onTimeout(ret);
                }
            }
        };
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.remoteSetBuzzerEnable(enable);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int rep) {
                if (m2PCallback != null) {
                    m2PCallback.onFailed(rep);
                }
            }
        }, BC_CMD_E.E_BC_CMD_SET_BUZZER_ENABLE, mSetBuzzerEnableCallback);
    }

    @Override
    public String getChannelName() {
        return mChannel.getChannelName();
    }

    @Override
    public boolean getChannelIsSupportAi(){
        return mChannel.getIsSupportAi();
    }
}

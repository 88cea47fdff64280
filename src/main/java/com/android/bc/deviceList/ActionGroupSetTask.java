/*
 * Applies a batch of per-channel alarm action changes (email, audio or buzzer, record, push) to
 * devices and reports progress and the final outcome to listeners. startSetActions stores the
 * batch, and actualSetActions resets a MultiTaskStateMonitor. It then picks one path per channel
 * from the device's capabilities: device-level enable commands for new NVRs, a read-then-write of
 * the motion or RF config, or per-channel task commands. Push is resolved once per device. Each
 * request is a monitor task keyed by a uid packing device, channel and action, and its callback is
 * kept so recycle can unregister it. The monitor's listener turns task updates into per-channel
 * load states and fires onSetFinish when all tasks end.
 */
package com.android.bc.deviceList;

import android.app.Activity;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance holds one batch at a time. Each startSetActions call replaces the item list and
 * resets the monitor and the push state. Listeners from earlier calls stay in the list until a
 * batch finishes.
 */
public class ActionGroupSetTask {

    private static final String TAG = "ActionGroupSetTask";

    /**
     * Marks int parameters that take one of the ACTION_* codes. With source retention it has no
     * effect at run time and only documents getTaskUid's argument.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }

    /**
     * Action codes fill the two lowest decimal digits of a task uid, so each must stay below
     * CHANNEL_ID_TYPE for getChannelByUid to decode the channel correctly.
     */
    public static final int ACTION_EMAIL = 1;
    public static final int ACTION_AUDIO = 2;
    public static final int ACTION_RECORD = 3;
    public static final int ACTION_PUSH = 4;

    // task uid = deviceId * DEVICE_ID_TYPE + channelId * CHANNEL_ID_TYPE + action type
    public static final int CHANNEL_ID_TYPE = 100;
    /**
     * Example: device 3, channel 2, ACTION_RECORD gives 3 * 10000 + 2 * 100 + 3 = 30203. Decoding
     * holds only while channelId * 100 + action stays below 10000, so channel ids run from 0 to
     * 99.
     */
    public static final int DEVICE_ID_TYPE = 10000;

    /**
     * Latest callback registered for each task uid; a setter that reuses a uid first unregisters
     * the old one from UIHandler. Because it is a synchronized wrapper, recycle must hold its lock
     * while iterating.
     */
    private Map<Integer, ICallbackDelegate> setCallbackList = Collections.synchronizedMap(new HashMap<Integer, ICallbackDelegate>());
    /**
     * Per-device push state keyed by getDevicePushTaskId (deviceId * DEVICE_ID_TYPE +
     * ACTION_PUSH): 0 while the device's push request is in progress, -1 once it has failed.
     * setPush uses it so all channels of one device share a single push request.
     */
    private Map<Integer, Integer> mDevicePushMultiTaskState = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    /**
     * Listeners accumulate across startSetActions calls and are cleared when a batch finishes or
     * on recycle. It is a plain ArrayList, read both from the monitor callback and from a runnable
     * posted to UIHandler.
     */
    private List<SetResultListener> mSetResultListenerList = new ArrayList<>();
    /**
     * Current batch. getChannelByUid searches it to map a task uid back to its channel, so it must
     * be the list whose tasks the monitor is tracking.
     */
    private List<ItemAction> mItemActions = new ArrayList<>();
    /**
     * Tracks every started task by uid; its listener, set in actualSetActions, drives the
     * per-channel updates and the final onSetFinish.
     */
    private MultiTaskStateMonitor mMultiTaskStateMonitor = new MultiTaskStateMonitor();
    /**
     * Push-add callback of the latest enable request; it is also stored in setCallbackList under
     * that channel's push uid.
     */
    private ICallbackDelegate mPushOpenCallback;

    /**
     * With a null list or listener it only logs and returns, so that listener is not called.
     * Otherwise the listener joins any still waiting from earlier calls, and the whole item list
     * is replaced before dispatching.
     */
    public void startSetActions(List<ItemAction> itemActionList, SetResultListener setResultListener) {
        if (null == itemActionList || null == setResultListener) {
            Log.e(this.getClass().getName(), "(setActions) --- " + "null == itemActionList || null == setResultListener");
            return;
        }
        mSetResultListenerList.add(setResultListener);
        mItemActions = itemActionList;
        actualSetActions();
    }

    /**
     * Drops all listeners and unregisters every stored callback from UIHandler, so the stored
     * callbacks stop receiving device responses. It runs by itself when a batch finishes.
     */
    public void recycle() {
        if (mSetResultListenerList != null) {
            mSetResultListenerList.clear();
        }
        if(setCallbackList != null){
            // Iterating a Collections.synchronizedMap view requires holding the map's own lock;
            // without it a concurrent put from a setter could break the iteration.
            synchronized (setCallbackList) {
                Iterator<Map.Entry<Integer, ICallbackDelegate>> callbackIterator = setCallbackList.entrySet().iterator();
                while (callbackIterator.hasNext()) {
                    Map.Entry<Integer, ICallbackDelegate> callbackEntry = callbackIterator.next();
                    UIHandler.getInstance().removeCallbackToAll(callbackEntry.getValue());
                }
            }
        }

    }

    /**
     * Resets per-batch state and issues every request of the batch. The monitor must be
     * initialised and given its listener before any setter calls startMonitoringTask. Results can
     * arrive at once: setPush, for example, finishes synchronously when push is already in the
     * requested state.
     */
    private void actualSetActions() {
        mMultiTaskStateMonitor.init();
        mDevicePushMultiTaskState.clear(); //Reset push task state
        mMultiTaskStateMonitor.setMultiTaskUpdateListener(new MultiTaskStateMonitor.MultiTaskUpdateListener() {
            @Override
            public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                // Called directly on the thread the monitor reports from, unlike onUpdated, which
                // is posted to UIHandler. Listeners are cleared so a later batch does not notify
                // them again; recycle then unregisters the remaining callbacks.
                for (SetResultListener setResultListener : mSetResultListenerList) {
                    setResultListener.onSetFinish(isAllSuccess);
                }
                mSetResultListenerList.clear();
                recycle();
            }

            @Override
            public void onMultiTasksUpdated(int taskId, int taskState, Map<Integer, Integer> taskStateList) {
                Log.d(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- taskId = " + taskId + " taskState = " + taskState);

                if (null == mSetResultListenerList) {
                    Log.e(this.getClass().getName(), "(onMultiTasksUpdated) --- mSetResultListenerList is null");
                    return;
                }
                if (null == mItemActions) {
                    Log.d(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- null == mItemActions");
                    return;
                }

                // Decodes the uid back to a channel of the current batch. A uid that matches no
                // item yields null, and the update is dropped without notifying anyone.
                final Channel channelByUid = getChannelByUid(taskId);
                if (null == channelByUid) {
                    Log.e(this.getClass().getName(), "fortest (onMultiTasksUpdated) --- channelByUid is null");
                    return;
                }

                // Computed here, before posting, from the state map passed in, so the posted
                // runnable reports the channel's state as of this update.
                final int channelLoadState = getChannelLoadState(channelByUid, taskStateList);

                UIHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        for (SetResultListener setResultListener : mSetResultListenerList) {
                            setResultListener.onUpdated(channelByUid, channelLoadState);
                        }
                    }
                });
            }
        });

        // Items with no channel or no device are skipped, so they start no task and never appear
        // in updates.
        for (ItemAction itemAction : mItemActions) {
            Channel channel = itemAction.channel;
            if (null == channel || null == channel.getDevice()) {
                continue;
            }
            Device device = channel.getDevice();

            // New NVRs use device-level enable commands. These setters are not gated by
            // isActionNotSet because each returns early itself for any state other than 1 or 2.
            // When the list holds several channels of one NVR, each channel sends its own commands
            // under its own task uids.
            if (device.isNewNvr()) { //New nvr device set action
                if (channel.getDevice().getIsSupportPush() && !itemAction.isActionNotSet(itemAction.pushState)) {
                    setPush(channel, itemAction.pushState);
                }
                if (device.isSupportEmailEnable()) {
                    setEmailEnable(device, channel, itemAction.emailState);
                }

                if (device.isSupportRecordEnable()) {
                    setRecordEnable(device, channel, itemAction.recordState);
                }

                if (device.isSupportBuzzerEnable()) {
                    setBuzzerEnable(device, channel, itemAction.audioState);
                }
                continue;
            }

            // Other devices take one path: the motion config when isSetByMd holds, otherwise the
            // RF (PIR) config if the device supports it, otherwise per-channel task commands. Push
            // is handled after the branch for all three paths.
            boolean isSetByMd = isSetByMd(channel);
            boolean isSetByPir = channel.getDevice().getIsSupportPirCfg();
            boolean isSupportRecTask = channel.getDevice().getIsSupportRecordScheduleConfig();
            // The motion config carries audio and email only, so a record change still needs the
            // record schedule command.
            if (isSetByMd) {
                getAndSetMdActions(itemAction);

                if (isSupportRecTask && !itemAction.isActionNotSet(itemAction.recordState)) {
                    setRecordTask(channel, itemAction.recordState);
                }
            } else if (isSetByPir) {
                getAndSetPirActions(itemAction);
            } else {
                if (isSupportRecTask && !itemAction.isActionNotSet(itemAction.recordState)) {
                    setRecordTask(channel, itemAction.recordState);
                }

                // The audio task is set only when the channel supports both the audio alarm
                // schedule and audio task enable; setAudioTaskEnable re-checks the second.
                if (channel.getIsSupportAudioAlarmSchedule() && channel.getIsSupportAudioTaskEnable()) {
                    if (!itemAction.isActionNotSet(itemAction.audioState)) {
                        setAudioTaskEnable(channel, itemAction.audioState);
                    }
                }

                if (channel.getDevice().isSupportEmailTask() && !itemAction.isActionNotSet(itemAction.emailState)) {
                    setEmailTask(channel, itemAction.emailState);
                }
            }

            // Push is requested per channel but resolved per device inside setPush.
            if (channel.getDevice().getIsSupportPush() && !itemAction.isActionNotSet(itemAction.pushState)) {
                setPush(channel, itemAction.pushState);
            }

        }
    }

    /**
     * Turns the device buzzer on (state 1) or off (state 2) as the audio task of this channel. Any
     * other state returns before a task is started.
     */
    private void setBuzzerEnable(final Device device, final Channel channel, final int buzzerState) {
        if (null == channel || !(buzzerState == 1 || buzzerState == 2)) {
            return;
        }

        final boolean isOn = (buzzerState == 1);
        final int taskId = getTaskUid(channel, ACTION_AUDIO);

        // Monitoring starts before the callback is registered or the command queued, so any result
        // of this request finds the task already tracked.
        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        // Replaces any callback left under the same uid, removing it from UIHandler so only the
        // newest one can report this task.
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate setBuzzerEnableCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "successCallback: setBuzzerEnable");
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "failCallback: setBuzzerEnable");
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "timeoutCallback: setBuzzerEnable");
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };
        setCallbackList.put(taskId, setBuzzerEnableCallback);

        // Delay 800, against 200 for email and 400 for record, so the three device-level commands
        // are posted at different times rather than together.
        device.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The device response for E_BC_CMD_SET_BUZZER_ENABLE goes to the callback above,
                // and onFail also fails the task, so a send that cannot be made does not leave the
                // task running.
                device.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        Log.d(TAG, "sendCommand: setBuzzerEnable enable = " + isOn);
                        return device.remoteSetBuzzerEnable(isOn);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                        Log.d(TAG, "onFail: setBuzzerEnable");
                        mMultiTaskStateMonitor.taskFailed(taskId);
                    }
                }, BC_CMD_E.E_BC_CMD_SET_BUZZER_ENABLE, setBuzzerEnableCallback);
            }
        }, 800);
    }

    /**
     * Same pattern as setBuzzerEnable, for the device record switch under the channel's record
     * uid, posted after a delay of 400.
     */
    private void setRecordEnable(final Device device, final Channel channel, final int recordState) {
        if (null == channel || !(recordState == 1
                || recordState == 2)) {
            return;
        }

        final boolean isOn = (recordState == 1);
        final int taskId = getTaskUid(channel, ACTION_RECORD);

        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate setRecordEnableCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "successCallback: remoteSetRecordEnableJni");
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "failCallback: remoteSetRecordEnableJni");
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "timeoutCallback: remoteSetRecordEnableJni");
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };
        setCallbackList.put(taskId, setRecordEnableCallback);

        device.postDelayed(new Runnable() {
            @Override
            public void run() {
                device.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        Log.d(TAG, "sendCommand: remoteSetRecordEnableJni enable = " + isOn);
                        return device.remoteSetRecordEnableJni(isOn);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                        Log.d(TAG, "onFail: remoteSetRecordEnableJni");
                        mMultiTaskStateMonitor.taskFailed(taskId);
                    }
                }, BC_CMD_E.E_BC_CMD_SET_RECORD_ENABLE, setRecordEnableCallback);
            }
        }, 400);
    }

    /**
     * Same pattern for the device email switch under the channel's email uid, with the shortest
     * delay of the three (200).
     */
    private void setEmailEnable(final Device device, final Channel channel, final int emailState) {
        if (null == channel || !(emailState == 1
                || emailState == 2)) {
            return;
        }

        final boolean isOn = (emailState == 1);
        final int taskId = getTaskUid(channel, ACTION_EMAIL);

        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate setEmailEnableCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "successCallback: setEmailEnable");
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "failCallback: setEmailEnable");
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                Log.d(TAG, "timeoutCallback: setEmailEnable");
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };
        setCallbackList.put(taskId, setEmailEnableCallback);

        device.postDelayed(new Runnable() {
            @Override
            public void run() {
                device.postAsync(new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        Log.d(TAG, "sendCommand: remoteSetEmailEnableInfoJni enable = " + isOn);
                        return device.remoteSetEmailEnableInfoJni(isOn);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                        Log.d(TAG, "onFail: setEmailEnable");
                        mMultiTaskStateMonitor.taskFailed(taskId);
                    }
                }, BC_CMD_E.E_BC_CMD_SET_EMAIL_ENABLE, setEmailEnableCallback);
            }
        }, 200);
    }

    /**
     * Sends a push-enable command to the device after push registration succeeds. It is
     * fire-and-forget: there is no callback and no monitor task, so its outcome does not affect
     * the batch result. States 1 and 2 both send enable true; the only caller passes 1.
     */
    private void openPushEnable(final Device device, final Channel channel, final int pushState) {

        if (null == channel || !(pushState == 1
                || pushState == 2)) {
            return;
        }

        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                Log.d(getClass().toString(), "actualSetActions: openPushEnable  ");
                return device.remoteSetPushEnableJni(true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {

            }
        }, BC_CMD_E.E_BC_CMD_SET_PUSH_ENABLE, null);
    }

    // 1 = loading, 2 = success, 3 = failed
    private int getChannelLoadState(Channel channel, Map<Integer, Integer> taskStateList) {
        // With no channel or no state map, the channel counts as failed.
        if (null == channel || null == taskStateList) {
            return 3;
        }

        // Scans every task of the batch and keeps only those whose uid decodes to this same
        // channel object. A state of 0 is treated as still running and stops the scan; -1 or -2
        // mark a failure; any other value counts as done.
        boolean isAnyLoading = false;
        boolean isAnyFailed = false;
        Set<Map.Entry<Integer, Integer>> entries = taskStateList.entrySet();
        Iterator<Map.Entry<Integer, Integer>> iterator = entries.iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, Integer> next = iterator.next();
            if (channel != getChannelByUid(next.getKey())) {
                continue;
            }

            if (next.getValue() == 0) {
                isAnyLoading = true;
                break;
            }

            if (next.getValue() == -1
                    || next.getValue() == -2) {
                isAnyFailed = true;
            }
        }
        // Running wins over failed, and failed over success. Example for channel 2 of device 3:
        // {30201: 1, 30203: -1} gives 3, adding {30202: 0} gives 1, and {30201: 1} alone gives 2.
        return isAnyLoading ? 1
                : isAnyFailed ? 3 : 2;
    }

    /**
     * The motion config is used when the channel supports motion and the device is either not an
     * IPC, or an IPC without email task support. An IPC with email task support falls to the PIR
     * or task path.
     */
    private boolean isSetByMd(Channel channel) {
        boolean isSetByMD = false;
        if (channel.getIsSupportMotion()) {
            if (channel.getDevice().getIsIPCDevice()) {
                if (!channel.getDevice().isSupportEmailTask()) {
                    isSetByMD = true;
                }
            } else {
                isSetByMD = true;
            }
        }
        return isSetByMD;
    }

    /**
     * Reads the RF alarm config and writes it only after the read succeeds (setRfActions), so
     * fields the batch does not change keep the device's values. Email, audio and record tasks all
     * start here and finish together through taskRfActionsResult.
     */
    private void getAndSetPirActions(final ItemAction itemAction) {
        if (null == itemAction) {
            return;
        }
        if (null == itemAction.channel) {
            return;
        }

        final Channel channel = itemAction.channel;
        // Nothing starts only when none of the four states is 1 or 2. A push-only item still
        // triggers the RF read and write, since the RF config carries the push flag.
        if (itemAction.isAllActionNotSet()) {
            return;
        }

        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_EMAIL));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_AUDIO));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_RECORD));

        int taskId = getTaskUid(channel, ACTION_AUDIO);
        if (setCallbackList.containsKey(taskId)) {
            // RF callbacks are registered against the device, matching the object passed to
            // postAsync, so removal uses the device too. The read and the write share the audio
            // uid as their key, so the write callback later replaces this one.
            UIHandler.getInstance().removeCallback(channel.getDevice(), setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate getRfCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                setRfActions(itemAction);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                taskRfActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                taskRfActionsResult(channel, false);
            }
        };
        setCallbackList.put(taskId, getRfCallback);

        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.getDevice().remoteGetRfAlarmCfgJni(0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                taskRfActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_GET_RF_CFG, channel.getDevice(), getRfCallback);
    }

    /**
     * Reads the channel's motion config and, on success, writes a modified copy (setMdActions).
     * Email and audio tasks start here and are resolved together by taskMdActionsResult, even if
     * only one was requested. Record is left to setRecordTask.
     */
    private void getAndSetMdActions(final ItemAction itemAction) {
        if (null == itemAction) {
            return;
        }
        if (null == itemAction.channel) {
            return;
        }

        final Channel channel = itemAction.channel;
        // Push counts in this check although setMdActions keeps the current push flag, so a
        // push-only item still reads and rewrites the motion config.
        if (itemAction.isActionNotSet(itemAction.audioState) && itemAction.isActionNotSet(itemAction.pushState) && itemAction.isActionNotSet(itemAction.emailState)) {
            return;
        }

        Log.d(this.getClass().getName(), "fortest (getAndSetMdActions) --- " + channel.getChannelId() + channel.getDeviceId() + channel.getChannelName());

        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_EMAIL));
        mMultiTaskStateMonitor.startMonitoringTask(getTaskUid(channel, ACTION_AUDIO));

        int taskId = getTaskUid(channel, ACTION_AUDIO);
        if (setCallbackList.containsKey(taskId)) {
            // Motion callbacks are registered against the channel, matching the object passed to
            // postAsync below.
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        //get Md
        ICallbackDelegate getMdCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                setMdActions(itemAction);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                Log.d(this.getClass().getName(), "fortest (failCallback) --- " + callbackCmd);
                taskMdActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                Log.d(this.getClass().getName(), "fortest (timeoutCallback) --- " + callbackCmd);
                taskMdActionsResult(channel, false);
            }
        };
        setCallbackList.put(taskId, getMdCallback);

        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteGetMotionJni();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                taskMdActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_GET_MOTION, channel, getMdCallback);
    }

    /**
     * The detector is read and cloned inside sendCommand, when the command runs, not when it is
     * queued. Changes go to the clone only, so the cached detector keeps its values unless
     * something else updates it.
     */
    private void setMdActions(final ItemAction itemAction) {

        if (null == itemAction) {
            return;
        }
        if (null == itemAction.channel) {
            return;
        }

        final Channel channel = itemAction.channel;
        final int taskId = getTaskUid(channel, ACTION_AUDIO);
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        ICallbackDelegate setMdCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                taskMdActionsResult(channel, true);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                Log.d(this.getClass().getName(), "fortest (failCallback) setMdCallback--- " + callbackCmd);
                taskMdActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                Log.d(this.getClass().getName(), "fortest (timeoutCallback) setMdCallback--- " + callbackCmd);
                taskMdActionsResult(channel, false);
            }
        };
        setCallbackList.put(taskId, setMdCallback);

        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                MDetector mDetector = channel.getChannelRemoteManager().getMDDetector();
                MDetector cpMDetector = (MDetector) mDetector.clone();

                boolean isAudio = mDetector.getIsAudioWarning();
                boolean isPush = mDetector.getIsSendPush();
                boolean isEmail = mDetector.getIsSendEmail();

                // Unset states keep the current value
                if (itemAction.audioState == 1) {
                    isAudio = true;
                } else if (itemAction.audioState == 2) {
                    isAudio = false;
                }

                if (itemAction.emailState == 1) {
                    isEmail = true;
                } else if (itemAction.emailState == 2) {
                    isEmail = false;
                }

                // Example: audioState 1 and emailState 0, with the cached detector already sending
                // email, gives audio on and email still on.
                cpMDetector.setIsAudioWarning(isAudio);
                cpMDetector.setIsSendEmail(isEmail);

                // Push keeps the current value
                cpMDetector.setIsSendPush(isPush);

                return channel.remoteSetMotionJni(cpMDetector);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                taskMdActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, channel, setMdCallback);
    }

    /**
     * Builds the RF config from the batch states, falling back to the cached detector for any
     * state other than 1 or 2. The same values are applied to the cached detector only after the
     * device confirms the write.
     */
    private void setRfActions(final ItemAction itemAction) {
        if (null == itemAction) {
            return;
        }
        if (null == itemAction.channel) {
            return;
        }

        final Channel channel = itemAction.channel;
        final int taskId = getTaskUid(channel, ACTION_AUDIO);
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel.getDevice(), setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        final Device device = channel.getDevice();
        // The detector is fetched once, when the read callback runs. That same object supplies the
        // unchanged fields for the write and receives the new flags on success.
        final RFDetector detector = device.getRFDetector();

        boolean isAudio;
        boolean isPush;
        boolean isEmail;
        boolean isRecord;
        boolean isEnable;

        // Example: audioState 1, pushState 0 with cached push off, emailState 2, recordState 0
        // with cached record on gives audio on, push off, email off, record on.
        if (itemAction.audioState == 1) {
            isAudio = true;
        } else if (itemAction.audioState == 2) {
            isAudio = false;
        } else {
            isAudio = detector.getIsAudioWarning();
        }

        if (itemAction.pushState == 1) {
            isPush = true;
        } else if (itemAction.pushState == 2) {
            isPush = false;
        } else {
            isPush = detector.getIsSendPush();
        }

        if (itemAction.emailState == 1) {
            isEmail = true;
        } else if (itemAction.emailState == 2) {
            isEmail = false;
        } else {
            isEmail = detector.getIsSendEmail();
        }

        if (itemAction.recordState == 1) {
            isRecord = true;
        } else if (itemAction.recordState == 2) {
            isRecord = false;
        } else {
            isRecord = detector.getIsRecord();
        }

        if (!isAudio && !isPush && !isEmail && !isRecord) { //No action on: keep the detector's current enable state
            isEnable = detector.getIsEnable().booleanValue();
        } else {
            // Any action that resolves to on forces the PIR alarm on, so turning on an action of a
            // disabled detector also enables it. When all four resolve to off, the enable flag
            // keeps its cached value.
            isEnable = true;
        }

        // Final copies so the anonymous callback and command below can capture the values.
        final boolean isPirEnable = isEnable;
        final boolean isAudioFinal = isAudio;
        final boolean isPushFinal = isPush;
        final boolean isEmailFinal = isEmail;
        final boolean isRecordFinal = isRecord;

        ICallbackDelegate setRfCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                // The cached detector and the stored device info change only here, after success,
                // so a failed write leaves the local copies at the last confirmed config.
                detector.setIsEnable(isPirEnable);
                channel.getDevice().getDBDeviceInfo().setIsRfAlarmOpen(isPirEnable);

                detector.setIsAudioWarning(isAudioFinal);
                detector.setIsSendPush(isPushFinal);
                detector.setIsSendEmail(isEmailFinal);
                detector.setIsRecord(isRecordFinal);

                taskRfActionsResult(channel, true);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                taskRfActionsResult(channel, false);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                taskRfActionsResult(channel, false);
            }
        };
        setCallbackList.put(taskId, setRfCallback);

        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Every other field is sent as cached, so only the enable flag and the four action
                // flags change.
                return channel.getDevice().remoteSetRfAlarmCfgJni(detector.isCopyTo(),
                        detector.getRfId(), isPirEnable,
                        detector.getInvalid(), isAudioFinal,
                        isPushFinal, isEmailFinal,
                        isRecordFinal, detector.getTimeTable(),
                        detector.getSensitivityMode(), detector.getSensitivityValue(),
                        detector.isReduceFalseAlarm());
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                taskRfActionsResult(channel, false);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RF_CFG, channel.getDevice(), setRfCallback);
    }

    /**
     * The motion path ends both the email and audio tasks with one result, matching the two tasks
     * started in getAndSetMdActions.
     */
    private void taskMdActionsResult(Channel channel, boolean isSuccess) {
        if (isSuccess) {
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_AUDIO));
        } else {
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_AUDIO));
        }
    }

    /**
     * The RF path ends email, audio and record together, matching the three tasks started in
     * getAndSetPirActions.
     */
    private void taskRfActionsResult(Channel channel, boolean isSuccess) {
        if (isSuccess) {
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_AUDIO));
            mMultiTaskStateMonitor.taskSucceeded(getTaskUid(channel, ACTION_RECORD));
        } else {
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_EMAIL));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_AUDIO));
            mMultiTaskStateMonitor.taskFailed(getTaskUid(channel, ACTION_RECORD));
        }
    }

    /**
     * Sets the channel's email task on (1) or off (2) under the email uid. Unlike the device-level
     * setters, it is queued without delay, and its callback is registered against the channel.
     */
    private void setEmailTask(final Channel channel, final int emailTaskState) {
        if (null == channel || !(emailTaskState == 1
                || emailTaskState == 2)) {
            return;
        }

        final boolean isOn = (emailTaskState == 1);
        final int taskId = getTaskUid(channel, ACTION_EMAIL);

        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        final ICallbackDelegate setEmailTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };
        setCallbackList.put(taskId, setEmailTaskCallback);

        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetEmailTaskInfoJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_EMAIL_TASK, channel, setEmailTaskCallback);
    }

    /**
     * Same pattern for the channel's record schedule under the record uid; the motion and task
     * paths use it.
     */
    private void setRecordTask(final Channel channel, final int recordState) {
        if (null == channel || !(recordState == 1
                || recordState == 2)) {
            return;
        }

        final boolean isOn = (recordState == 1);
        final int taskId = getTaskUid(channel, ACTION_RECORD);

        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        final ICallbackDelegate setRecTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };
        setCallbackList.put(taskId, setRecTaskCallback);

        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetRecordTaskInfoJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_RECORDSCHED, channel, setRecTaskCallback);
    }

    /**
     * Completes push for a whole device. For a multi-channel device it succeeds the push task of
     * every channel the monitor tracks, including channels whose setPush returned at the device
     * guard. For a single-channel device it succeeds only the given task.
     */
    private void nvrSetPushSuccessfully(Device device, int pushDeviceTaskId) {
        if (device.getChannelCount() > 1) {
            List<Channel> channelListUnsorted = device.getChannelListUnsorted();
            for (Channel channel : channelListUnsorted) {
                int pushChannelTaskId = getTaskUid(channel, ACTION_PUSH);
                if (mMultiTaskStateMonitor.isContainTaskId(pushChannelTaskId)) {
                    mMultiTaskStateMonitor.taskSucceeded(pushChannelTaskId);
                }
            }
        } else {
            mMultiTaskStateMonitor.taskSucceeded(pushDeviceTaskId);
        }
    }

    private void nvrSetPushFail(Device device, int pushDeviceTaskId) {
        // Channels of this device that start later fail at the device guard in setPush.
        mDevicePushMultiTaskState.put(device.getDeviceId() * DEVICE_ID_TYPE + ACTION_PUSH, -1);
        // Fails every tracked push task of the device's channels, or just the given task for a
        // single-channel device.
        if (device.getChannelCount() > 1) {
            List<Channel> channelListUnsorted = device.getChannelListUnsorted();
            for (Channel channel : channelListUnsorted) {
                int pushChannelTaskId = getTaskUid(channel, ACTION_PUSH);
                if (mMultiTaskStateMonitor.isContainTaskId(pushChannelTaskId)) {
                    mMultiTaskStateMonitor.taskFailed(pushChannelTaskId);
                }
            }
        } else {
            mMultiTaskStateMonitor.taskFailed(pushDeviceTaskId);
        }
    }

    /**
     * Changes push for the channel's device. The first channel of a device in a batch sends the
     * request; later channels of that device only start their own task, which
     * nvrSetPushSuccessfully or nvrSetPushFail resolves. It needs a non-null channel with a
     * device.
     */
    private void setPush(final Channel channel, final int pushState) {
        if (!(pushState == 1
                || pushState == 2)) {
            return;
        }

        final Device device = channel.getDevice();
        final int taskId = getTaskUid(channel, ACTION_PUSH);
        mMultiTaskStateMonitor.startMonitoringTask(taskId);

        boolean isOn = (pushState == 1);
        // Push already matches the request, so the task finishes at once without contacting a
        // server. After a successful change the device flag matches too, so later channels of that
        // device end here rather than at the guard below.
        if (isOn == device.getIsPushOn()) {
            nvrSetPushSuccessfully(device, taskId);
            return;
        }

        //Check device push task state to prevent repeat set
        if (mDevicePushMultiTaskState.containsKey(getDevicePushTaskId(channel, ACTION_PUSH))) {
            // The device push request already failed, so this channel's task fails too.
            Integer devicePushState = mDevicePushMultiTaskState.get(getDevicePushTaskId(channel, ACTION_PUSH));
            if (devicePushState != null && devicePushState == -1) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
            // With state 0 the device request is still running, so this channel's task stays open
            // until nvrSetPushSuccessfully or nvrSetPushFail resolves it.
            return;
        }
        Log.d(this.getClass().toString(), "setPush: ");
        // Marks the device request as in progress before any asynchronous work, so channels of
        // this device processed later in the loop take the guard above.
        mDevicePushMultiTaskState.put(getDevicePushTaskId(channel, ACTION_PUSH), 0);

        if (!isOn) {//if push is on, then turn it off
            Log.d(getClass().toString(), "(itemPushButtonClick) --- disable push");

            // Push type 0 removes the registration over UDP, but only when the device has a push
            // UID, a handle other than -1 and a key. HTTP push types remove their token. Other
            // types skip server removal but still reach the state check below.
            if (device.getPushType() == 0) {
                if (device.getPushUID() != null && !device.getPushUID().isEmpty()
                        && -1 != device.getPushHandle()
                        && device.getPushUIDKey() != null && !device.getPushUIDKey().isEmpty()) {
                    device.post(new Runnable() {
                        @Override
                        public void run() {
                            //remove push from server
                            device.UDPRemovePushFromServer(false);
                        }
                    });
                }
            } else if (device.getIsHttpPushType()) {
                device.post(new Runnable() {
                    @Override
                    public void run() {
                        device.HTTPRemovePushTokenFromServer(false);
                    }
                });

            } else {
                Log.d(getClass().toString(), "(itemPushButtonClick) --- error device push type");
            }

            // Posted after the removal, this reads the resulting push flag: still on counts as
            // failure, while off is saved to the database and succeeds.
            device.post(new Runnable() {
                @Override
                public void run() {
                    if (device.getIsPushOn()) {
                        nvrSetPushFail(device, taskId);
                    } else {
                        GlobalAppManager.getInstance().updateDeviceInDB(device);
                        nvrSetPushSuccessfully(device, taskId);
                    }
                }
            });
        } else { //if push is off, then turn it on
            Log.e(getClass().toString(), "(itemPushButtonClick) ---enable push");
            // Enabling needs a current Activity for the services check; without one, the device's
            // push tasks fail at once.
            Activity currentActivity = GlobalApplication.getInstance().getCurrentActivity();
            if (null == currentActivity) {
                nvrSetPushFail(device, taskId);
                return;
            }

            if (!GlobalApplication.getInstance().getIsSupportGsf(currentActivity)) {//can't use google fcm
                // Push is forced off locally before failing, so the device flag reflects that it
                // could not be enabled.
                device.setIsPushOn(false);
                nvrSetPushFail(device, taskId);
            } else {
                // After a delay of 50 the device is opened; any state other than open-succeeded
                // fails the request before registration starts.
                device.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        device.openDevice();
                        if (device.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                            nvrSetPushFail(device, taskId);
                            return;
                        }
                        int ret = device.addPushToServer(true);

                        // A return code for which BC_RSP_CODE.isFailedNoCallback is true fails the
                        // request at once. Otherwise the outcome comes through the push-add
                        // callback registered below.
                        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                            nvrSetPushFail(device, taskId);
                            return;
                        }

                        mPushOpenCallback = new ICallbackDelegate() {
                            @Override
                            public void successCallback(Object callbackObj, int callbackCmd) {
                                // On success the channel's task, the device flag and the database
                                // are updated first. nvrSetPushSuccessfully then ends the push
                                // tasks of the device's other channels, and openPushEnable follows
                                // only when the device supports it.
                                mMultiTaskStateMonitor.taskSucceeded(taskId);
                                device.setIsPushOn(true); // set Push is on
                                device.setPushSuggestOpenNextTime(false);
                                GlobalAppManager.getInstance().updateDeviceInDB(device);
                                nvrSetPushSuccessfully(device, taskId);

                                if (device.isSupportPushEnable()) {
                                    openPushEnable(device, channel, 1);
                                }
                            }

                            @Override
                            public void failCallback(Object callbackObj, int callbackCmd) {
                                Log.d(getClass().toString(), "addPushToServer failCallback: " + callbackCmd);
                                pushAddFailed();
                            }

                            @Override
                            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                                Log.d(getClass().toString(), "addPushToServer timeoutCallback: " + callbackCmd);
                                pushAddFailed();
                            }

                            private void pushAddFailed() {
                                nvrSetPushFail(device, taskId);
                            }
                        };
                        // Registered with UIHandler for E_BC_CMD_PUSH_ADD on this device, and
                        // stored under the channel's push uid so recycle can remove it.
                        UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_PUSH_ADD,
                                device, mPushOpenCallback, true,
                                10);
                        setCallbackList.put(taskId, mPushOpenCallback);
                    }
                }, 50);
            }
        }
    }

    /**
     * Sets the channel's audio task on (1) or off (2) under the audio uid. It starts no task for a
     * null channel, any other state, or a channel without audio task enable support.
     */
    private void setAudioTaskEnable(final Channel channel, final int audioState) {
        if (channel == null) {
            return;
        } else if (audioState != 1 && audioState != 2) {
            return;
        }

        boolean isSupportAudioTaskEnable = channel.getIsSupportAudioTaskEnable();
        if (!isSupportAudioTaskEnable) {
            return;
        }

        final boolean isOn = (audioState == 1);
        final int taskId = getTaskUid(channel, ACTION_AUDIO);

        mMultiTaskStateMonitor.startMonitoringTask(taskId);
        if (setCallbackList.containsKey(taskId)) {
            UIHandler.getInstance().removeCallback(channel, setCallbackList.get(taskId));
            setCallbackList.remove(taskId);
        }

        final ICallbackDelegate setAudioTaskCallback = new ICallbackDelegate() {
            @Override
            public void successCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskSucceeded(taskId);
            }

            @Override
            public void failCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }

            @Override
            public void timeoutCallback(Object callbackObj, int callbackCmd) {
                mMultiTaskStateMonitor.taskTimeout(taskId);
            }
        };
        setCallbackList.put(taskId, setAudioTaskCallback);

        channel.getDevice().postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return channel.remoteSetAudioTaskInfoJni(isOn);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E deviceState, int failCode) {
                mMultiTaskStateMonitor.taskFailed(taskId);
            }
        }, BC_CMD_E.E_BC_CMD_SET_AUDIO_TASK, channel, setAudioTaskCallback);
    }

    /**
     * Packs device id, channel id and action into one int; returns -1 when the channel or its
     * device is missing.
     */
    private int getTaskUid(Channel channel, @ActionType int actionType) {
        if (channel != null && channel.getDevice() != null) {
            return channel.getDeviceId() * DEVICE_ID_TYPE + channel.getChannelId() * CHANNEL_ID_TYPE + actionType;
        } else {
            return -1;
        }
    }

    /**
     * Device-level push key without the channel part, shared by all channels of a device. Example:
     * device 3 gives 30004, while its channel 2 push task is 30204.
     */
    private int getDevicePushTaskId(Channel channel, int actionType) {
        if (channel != null && channel.getDevice() != null) {
            return channel.getDeviceId() * DEVICE_ID_TYPE + actionType;
        } else {
            return -1;
        }
    }

    /**
     * Reverses getTaskUid with integer division and remainder. Example: 30204 gives device 30204 /
     * 10000 = 3 and channel (30204 % 10000) / 100 = 2. Returns the first item whose channel has
     * that pair, or null when none matches.
     */
    private Channel getChannelByUid(int taskUid) {
        if (null == mItemActions) {
            Log.e(getClass().getName(), "(getChannelByUid) --- mItemActions is null");
            return null;
        }

        int deviceId = taskUid / DEVICE_ID_TYPE;
        int channelId = (taskUid % DEVICE_ID_TYPE) / CHANNEL_ID_TYPE;
        Channel channelByUid = null;
        for (ItemAction itemAction : mItemActions) {
            if (null == itemAction.channel) {
                continue;
            }

            if (itemAction.channel.getChannelId() == channelId && itemAction.channel.getDeviceId() == deviceId) {
                channelByUid = itemAction.channel;
                break;
            }

        }
        return channelByUid;
    }

    /**
     * Requested changes for one channel; the state values are explained at isActionNotSet. Several
     * setters read these public fields only when their command or callback runs, so changing them
     * after startSetActions affects requests not yet sent.
     */
    public static class ItemAction {
        public Channel channel;
        public int pushState;
        public int recordState;
        public int audioState;
        public int emailState;

        public ItemAction(Channel channel, int pushState, int recordState, int audioState, int emailState) {
            this.channel = channel;
            this.pushState = pushState;
            this.recordState = recordState;
            this.audioState = audioState;
            this.emailState = emailState;
        }

        /**
         * True only when none of the four states is 1 or 2; the PIR path uses it to skip the RF
         * read and write entirely.
         */
        public boolean isAllActionNotSet() {
            if (pushState == 1
                    || pushState == 2
                    || recordState == 1
                    || recordState == 2
                    || audioState == 1
                    || audioState == 2
                    || emailState == 1
                    || emailState == 2) {
                return false;
            } else {
                return true;
            }
        }

        // 1 = on, 2 = off, anything else = not set
        public boolean isActionNotSet(int actionState) {
            if (actionState == 1 || actionState == 2) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * onUpdated is posted to UIHandler with load state 1 (running), 2 (done) or 3 (failed) for one
     * channel. onSetFinish is called once per batch when the monitor reports all tasks finished,
     * after which the listener is dropped.
     */
    public interface SetResultListener {
        public void onUpdated(Channel channel, int channelLoadState);

        public void onSetFinish(boolean isAllSuccess);
    }
}

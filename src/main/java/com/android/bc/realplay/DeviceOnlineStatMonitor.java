/*
 * Tracks how long devices stay online and either warns the user or closes a device once it has
 * been online too long. Devices wait in a FIFO queue and only the head has the single shared
 * OnlineManageTask scheduled on the main looper, due 10 minutes after the later of its last open
 * and last reminder. When the task runs and the device reports being online too long, an idle
 * Device in playback mode is closed, otherwise a tip is shown and rechecked every 10 seconds; if
 * it is not yet too long it rechecks every 5 minutes. Removing or dismissing the head moves
 * scheduling on to the next device.
 */
package com.android.bc.realplay;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.DeviceOnlineInfo;
import com.android.bc.devicemanager.OnlineMonitored;
import com.android.bc.player.PLAYER_MODE;
import com.android.bc.player.PlayerOnlineTimeTip;
import com.android.bc.util.Utility;

import java.util.LinkedList;

/**
 * 设备在线时长监视器
 */
public class DeviceOnlineStatMonitor {

    private static final String TAG = "PlayerStreamTip";

    /** 每个设备最多在线的时间 */
    private static final long INTERVAL_NEXT = 10 * 60 * 1000;

    /** 刷新间隔 */
    private static final long INTERVAL_FLUSH = 10 * 1000;

    /** 用于执行派遣任务 */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 设备在线时常提示 */
    private final PlayerOnlineTimeTip mTipView;

    /** 设备队列 */
    private LinkedList<OnlineMonitored> deviceQueue;

    /** 在线任务 */
    private OnlineManageTask mManageTask;

    /**
     * Last mode passed to onConsoleModeChange; null until then, which counts as not playback.
     */
    private PLAYER_MODE.SUB_CONSOLE_MODE mMode;

    public DeviceOnlineStatMonitor(View attachedView) {
        mTipView = new PlayerOnlineTimeTip(attachedView);
        deviceQueue = new LinkedList<OnlineMonitored>();
        mManageTask = new OnlineManageTask();
    }

    /** 手动关闭时常对话框 */
    private void onHide() {
        // Dismissing moves the head to the tail with its remind time set to now, then schedules
        // the new head; with only one device it becomes due again 10 minutes from now.
        OnlineMonitored monitored = deviceQueue.poll();
        monitored.getOnlineInfo().mLastRemindMillis = System.currentTimeMillis();
        deviceQueue.offer(monitored);

        // The one task object is shared, so removeCallbacks cancels whatever run is pending before
        // the task is pointed at another device.
        mHandler.removeCallbacks(mManageTask);

        mManageTask.setDevice(deviceQueue.peek());
        postTask(deviceQueue.peek(), mManageTask);
    }

    /** 释放时移除所有设备 */
    public void onRemoveAllDevices() {
        mTipView.hideTip();
        mHandler.removeCallbacks(mManageTask);
        deviceQueue.clear();
    }

    /**
     * 添加设备
     * 
     * @param device
     *            添加设备
     */
    public void onAddDevice(OnlineMonitored device) {

        // 已经包含此设备
        if (deviceQueue.contains(device)) {
            return;
        }

        // A newly added device's remind time is reset to 0 so its first due time depends only on
        // when it was opened.
        if (device.getOnlineInfo() != null) {
            device.getOnlineInfo().mLastRemindMillis = 0;
        }
        deviceQueue.offer(device);

        // Only a device that became the head, that is one added to an empty queue, is scheduled
        // now; the others wait their turn.
        if (deviceQueue.peek() == device) {
            mManageTask.setDevice(device);
            // 直接开始执行任务
            postTask(device, mManageTask);
        }
    }

    /**
     * 移除设备
     * 
     * @param device
     *            移除设备
     */
    public void onRemoveDevice(OnlineMonitored device) {

        // Removing the head hides its tip, cancels its task and schedules the next device; any
        // other device is just dropped from the queue, matched with equals there and by identity
        // for the head.
        OnlineMonitored head = deviceQueue.peek();
        if (device == head) {
            if (mTipView.isVisible()){
                mTipView.hideTip();
            }

            deviceQueue.poll();
            mHandler.removeCallbacks(mManageTask);
            if(null != deviceQueue.peek()){
                head = deviceQueue.peek();
                mManageTask.setDevice(head);
                postTask(head, mManageTask);
            }

        } else {
            deviceQueue.remove(device);
        }
    }

    /**
     * 切换控制台模式
     * 
     * @param mode
     */
    public void onConsoleModeChange(PLAYER_MODE.SUB_CONSOLE_MODE mode) {
        // The tip is hidden on every mode change.
        mMode = mode;
        mTipView.hideTip();

        OnlineMonitored monitored = deviceQueue.peek();
        if (monitored instanceof Device){
            Device device = (Device) monitored;
            // Entering playback with a head Device online for over 10 minutes closes it at once,
            // provided channel 0 exists, is not playing back and the device is not downloading.
            if (monitored != null && null != device.getChannelAtIndexUnsorted(0) && PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK == mode && monitored.getOnlineInfo() != null && monitored.getOnlineInfo().getOnlineMillis() > INTERVAL_NEXT) {
                if (!device.getChannelAtIndexUnsorted(0).getIsPlaybackInOpen()
                        && !device.getIsDownloading()) {
                    device.closeDevice();
                }
            }
        }
    }

    /**
     *
     * @param device
     *            任务依赖的设备
     * @param task
     *            设备任务
     */
    private void postTask(OnlineMonitored device, Runnable task) {
        // Devices without online info are never scheduled.
        DeviceOnlineInfo onlineInfo = device.getOnlineInfo();
        if (onlineInfo == null) {
            return;
        }

        // 最后一次操作时间
        long lastestOperationTime = onlineInfo.mLastRemindMillis > onlineInfo.mLastOpenMillis
                ? onlineInfo.mLastRemindMillis : onlineInfo.mLastOpenMillis;

        // 下次提示时间
        long triggerTime = lastestOperationTime + INTERVAL_NEXT;

        // 当前时间到提示时间之间的差
        long timeDiff = triggerTime - System.currentTimeMillis();

        // Example: opened at T, never reminded, now T+120000: the trigger is T+600000, so the task
        // runs in 480000 ms; an overdue device gives a negative delay, which Handler treats as
        // zero.
        mHandler.postDelayed(task, timeDiff);
    }

    private class OnlineManageTask implements Runnable {

        private OnlineMonitored mDevice;

        public void setDevice(OnlineMonitored device) {
            mDevice = device;
        }

        @Override
        public void run() {

            // Works on the head device last set through setDevice, on the main looper.
            DeviceOnlineInfo onlineInfo = mDevice.getOnlineInfo();

            if(onlineInfo != null) {
                // 是否超过多长时间没有操作了
                if (onlineInfo.getIsOnlineTooLongTime()) {

                    if (mDevice instanceof Device) {

                        Device device = (Device) mDevice;

                        // Closing happens only in playback mode with channel 0 idle and no
                        // download running; after closing nothing is rescheduled for this device.
                        if (mMode == PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK && null != device.getChannelAtIndexUnsorted(0) && !device.getChannelAtIndexUnsorted(0).getIsPlaybackInOpen() && !device.getIsDownloading()) {
                            device.closeDevice();
                        } else {
                            //时常超过当前最大
                            mTipView.showTip(generateTip(onlineInfo), "XX");
                            // 继续检查
                            mHandler.postDelayed(this, INTERVAL_FLUSH);
                        }
                    } else {
                        // Monitored items that are not a Device are never closed; in playback mode
                        // they get no tip and no further check.
                        if (mMode != PLAYER_MODE.SUB_CONSOLE_MODE.PLAYBACK ) {
                            mTipView.showTip(generateTip(onlineInfo), "XX");
                            // 继续检查
                            mHandler.postDelayed(this, INTERVAL_FLUSH);
                        }
                    }
                } else {
                    // Not yet too long: check again in 30 x 10 s, which is 5 minutes.
                    mHandler.postDelayed(this, INTERVAL_FLUSH * 30);
                }
            }
        }

        /**
         * 生成提示内容
         * 
         * @param onlineInfo
         *            设备在线信息
         * @return 提示信息
         */
        private CharSequence generateTip(DeviceOnlineInfo onlineInfo) {
            // 已经在线多少分钟
            int min = (int) ((onlineInfo.getOnlineMillis() / 1000) /60);

            // 设备名称
            String deviceName = mDevice.getName();

            // Minutes are truncated: 754000 ms online is 754 s, shown as 12.
            String minString = String.valueOf(min);
            String message = String.format(
                    Utility.getResString(R.string.player_views_about_battery_auto_offline_message),
                    deviceName, minString);

            Spannable tip = new SpannableStringBuilder(message);
            // The device name and the minute count are coloured orange where each first appears in
            // the formatted message.
            tip.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.orange)),
                    message.indexOf(deviceName), message.indexOf(deviceName) + deviceName.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tip.setSpan(new ForegroundColorSpan(Utility.getResColor(R.color.orange)),
                    message.indexOf(minString), message.indexOf(minString) + minString.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return tip;
        }

    }
}

/*
 * Closes devices that stay online too long. startMonitor queues a delayed main-thread message for
 * each device, carrying the device object, that fires after TIME_OUT (20 × 60 × 1000 = 1,200,000
 * ms, 20 minutes). Calling it again for the same device drops the pending message and restarts the
 * delay, while cancelMonitor only drops it. When the message fires, registered TimeoutListener
 * objects may claim the event. If none does, the device is closed and an analytics event records
 * whether the app was in the background.
 */
package com.android.bc.global;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.bc.BaseActivity;
import com.android.bc.devicemanager.DeviceOnlineInfo;
import com.android.bc.devicemanager.OnlineMonitored;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Monitors the online time of devices. A device online for at least TIME_OUT is closed,
 * unless a registered listener handles the timeout.
 */
public class TimeoutMonitor {
    private ArrayList<OnlineMonitored> mMonitoredList;
    private ArrayList<TimeoutListener> mListeners;
    public static final int TIME_OUT = 20 * 60 * 1000;

    private static TimeoutMonitor sInstance = new TimeoutMonitor();

    public static TimeoutMonitor getInstance() {
        return sInstance;
    }

    private TimeoutMonitor() {
    }

    /**
     * Runs on the main looper, so every timeout check, listener call and close happens on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Until registerListener has been called once, mListeners is null and every timeout
            // message is dropped here without closing the device.
            if (msg.obj == null || mListeners == null)
                return;

            OnlineMonitored m = (OnlineMonitored) msg.obj;
            DeviceOnlineInfo onlineInfo = m.getOnlineInfo();
            // A device that went offline, or whose online time is still under 20 minutes, is
            // skipped. No new message is queued, and it stays in the monitored list until
            // startMonitor or cancelMonitor is called for it.
            if (!onlineInfo.mIsOnline || onlineInfo.getOnlineMillis() < TIME_OUT)
                return;

            mMonitoredList.remove(m);
            for (TimeoutListener l : mListeners) {
                // The first listener returning true owns the timeout: the device is then neither
                // closed nor reported, and later listeners are not asked.
                if (l.onTimeout(m))
                    return;
            }

            m.close();

            // A background stay longer than 120000 ms (2 minutes) selects the first event name;
            // 120000 or less selects the Normal variant.
            long time = GlobalApplication.getInstance().getStayInBackgroundTime();
            if(BaseActivity.isAppInBackground()){
                if (time > 120000) {
                    reportEvent("OnlineTooLongBackgroundAutoSleep");
                } else {
                    reportEvent("OnlineTooLongBackgroundAutoSleepNormal");
                }
            }else{
                reportEvent("OnlineTooLongAutoSleep");
            }
        }
    };

    public void startMonitor(OnlineMonitored m) {

        if (mMonitoredList == null) {
            synchronized (TimeoutMonitor.class) {
                if (mMonitoredList == null)
                    mMonitoredList = new ArrayList<>();
            }
        }

        if (mMonitoredList.contains(m)) {
            // Each message carries m as its obj, so this removes only this device's pending
            // timeout before a fresh one is queued below.
            mHandler.removeCallbacksAndMessages(m);
            mMonitoredList.remove(m);
        }
        mMonitoredList.add(m);

        Message msg = Message.obtain(mHandler, 0, m);
        mHandler.sendMessageDelayed(msg, TIME_OUT);
    }

    public void cancelMonitor(OnlineMonitored m) {
        if (mMonitoredList != null && mMonitoredList.contains(m)) {
            mMonitoredList.remove(m);
            mHandler.removeCallbacksAndMessages(m);
        }
    }

    public void registerListener(TimeoutListener listener) {
        if (mListeners == null) {
            synchronized (TimeoutMonitor.class) {
                if (mListeners == null)
                    mListeners = new ArrayList<>();
            }
        }

        // Duplicates are ignored, so each listener is asked at most once per timeout.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterListener(TimeoutListener listener) {
        if (mListeners != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    public void unRegisterAllListener() {
        if (mListeners != null) {
            mListeners.clear();
        }
    }

    public void reportEvent(String event) {

        // Nothing is sent when the client does not support tracking or the event name is null or
        // empty.
        if (!GlobalApplication.getInstance().isCurrentClientSupportTrack())
            return;

        if (!TextUtils.isEmpty(event)) {
            FirebaseAnalytics tracker = FirebaseAnalytics.getInstance(GlobalApplication.getInstance());
            if (tracker != null) {
                Bundle params = new Bundle();
                // For example, OnlineTooLongAutoSleep is logged as a select-content event with
                // item id id_OnlineTooLongAutoSleep, item name OnlineTooLongAutoSleep and content
                // type forceCloseDevice.
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" + event);
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "forceCloseDevice");

                tracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            }
        }
    }


    public interface TimeoutListener {
        /**
         * device is online time out
         *
         * @return true: listener already handle this timeout event.  false: listener will not handle this event.
         */
        boolean onTimeout(OnlineMonitored monitored);
    }
}

/*
 * Gathers analytics on how IP-camera devices have their four alarm schedules set: email, record,
 * audio alarm and push. For each IPC device whose first sorted channel supports all four, it opens
 * the device and requests the four task infos at once. A MultiTaskStateMonitor per device collects
 * the four results. Only when all four succeed does its listener read each timetable from the
 * channel's remote manager as one code per hour of the week. It then sends Firebase events on
 * changed schedules, timing hours, sections per day and distinct day patterns. The monitor must be
 * set up with its task keys before any fetch starts.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.MultiTaskStateMonitor;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AudioTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.EmailTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.PushTaskInfo;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.RecordTaskInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RemoteScheduleHelper {

    private static final String TAG = "RemoteScheduleHelper";

    /**
     * Keys under which the four fetches report to each device's monitor. The same keys go into the
     * task list, into getInfoFailed and into every fetch's success and failure calls, so any
     * change must be made in all of these places.
     */
    private static final Integer GET_EMAIL_SCHEDULE = 0;
    private static final Integer GET_RECORD_SCHEDULE = 1;
    private static final Integer GET_AUDIO_ALARM_SCHEDULE = 2;
    private static final Integer GET_PUSH_SCHEDULE = 3;

    private static final int EMAIL_TIMES = 1000;
    private static final int RECORD_TIMES = 100;
    private static final int AUDIO_ALARM_TIMES = 10;
    private static final int PUSH_TIMES = 1;

    /**
     * One monitor per device that passes the support checks is appended here on each scan. The
     * list keeps a reference to every monitor while its fetches are pending.
     */
    private ArrayList<MultiTaskStateMonitor> mTaskStateMonitorList;
    /**
     * Every audio-alarm callback registered with UIHandler is also appended here, as push
     * callbacks are to the next list. Email and record callbacks are registered without being kept
     * in a field.
     */
    private ArrayList<ICallbackDelegate> mGetAudioDataCallbackList;
    private ArrayList<ICallbackDelegate> mGetPushDataCallbackList;

    /**
     * The Firebase tracker is created only when the current client supports tracking. Otherwise
     * mTracker stays null and reportEvent drops every event.
     */
    public RemoteScheduleHelper(Context context) {
        if (GlobalApplication.getInstance().isCurrentClientSupportTrack()) {
            mTracker = FirebaseAnalytics.getInstance(context);
        }
        mTaskStateMonitorList = new ArrayList<>();
        mGetAudioDataCallbackList = new ArrayList<>();
        mGetPushDataCallbackList = new ArrayList<>();
    }

    /**
     * Starts collection for every IPC device in the device list and returns without waiting.
     * Results arrive later through each device's monitor listener. Calling it again starts a new
     * round and adds further monitors and callbacks.
     */
    public void collectScheduleInformation() {
        try {
            ArrayList<Device> deviceList = DeviceManager.getInstance().getDeviceList();
            for (Device IPCdevice : deviceList) {
                if (IPCdevice.getIsIPCDevice()) {
                    // Final copies let the listener and open callbacks, which run after this loop
                    // step, use this device and its channel.
                    final Device currentDevice = IPCdevice;
                    // Only the first channel in sorted order is examined, and all four schedules
                    // are read from it.
                    final Channel currentChannel = IPCdevice.getChannelAtIndexSorted(0);

                    // Email scheduling counts only when the device has no PIR configuration and
                    // isMdDevice is false. For an IPC device that means the channel lacks motion
                    // support or the device supports email tasks.
                    boolean isSupportEmailSchedule =
                            (!currentDevice.getIsSupportPirCfg() && !isMdDevice(currentDevice, currentChannel));
                    boolean isSupportRecordSchedule = currentDevice.getIsSupportRecordScheduleConfig();
                    boolean isSupportAudioAlarmSchedule = (currentChannel.isSupportAudioAlarmToggle()
                            && currentChannel.getIsSupportAudioAlarmSchedule());
                    boolean isSupportPushSchedule =
                            currentDevice.isSupportPushTask()
                                    && currentDevice.getIsIPCDevice();

                    // A device failing any one of the four checks is skipped with no fetch and no
                    // event. So every device that reaches a monitor supports all four schedule
                    // types.
                    if (!isSupportEmailSchedule
                            || !isSupportRecordSchedule
                            || !isSupportAudioAlarmSchedule
                            || !isSupportPushSchedule) {
                        // All devices need to support four types of scheduling, otherwise not statistics
                        continue;
                    }
                    Log.d(TAG, "fourScheduleDeviceCount: ");
                    // The monitor watches exactly these four keys. They must match the keys the
                    // fetches and getInfoFailed report, or the listener's view of the results will
                    // not line up.
                    List<Integer> taskList = new ArrayList<>();
                    taskList.add(GET_EMAIL_SCHEDULE);
                    taskList.add(GET_RECORD_SCHEDULE);
                    taskList.add(GET_AUDIO_ALARM_SCHEDULE);
                    taskList.add(GET_PUSH_SCHEDULE);


                    // Called when the monitor reports the four tasks done. Anything but full
                    // success ends it without sending any event.
                    MultiTaskStateMonitor.MultiTaskFinishListener finishListener =
                            new MultiTaskStateMonitor.MultiTaskFinishListener() {

                                @Override
                                public void onMultiTasksAllFinish(boolean isAllSuccess, HashMap<Integer, Boolean> taskStateList) {
                                    if (isAllSuccess) {
                                        // This event is sent before the timetables are read. The
                                        // device is therefore counted even when a list below is
                                        // null and the listener returns early.
                                        reportEvent("Schedule", "fourScheduleDeviceCount");

                                        // Each builder returns null when the channel, its remote
                                        // manager or the matching task info is missing. Otherwise
                                        // its list is indexed day * 24 + hour across the 168 hours
                                        // of the week, and the loops below read up to index 167.
                                        List<Integer> emailScheduleList = getEmailScheduleList(currentDevice, currentChannel);
                                        List<Integer> recordScheduleList = getRecordScheduleList(currentDevice, currentChannel);
                                        List<Integer> audioScheduleList = getAudioScheduleList(currentDevice, currentChannel);
                                        List<Integer> pushScheduleList = getPushScheduleList(currentDevice, currentChannel);
                                        if (emailScheduleList == null
                                                || recordScheduleList == null
                                                || audioScheduleList == null
                                                || pushScheduleList == null) {
                                            // A missing timetable stops all further reporting for
                                            // this device.
                                            return;
                                        }

                                        // Report if the event of the scheduling configuration changes
                                        int numberOfScheduleChanged = 0;
                                        // Whether the e-mail scheduling has been changed
                                        if (reportEventIfEmailScheduleChanged(emailScheduleList)) {
                                            numberOfScheduleChanged++;
                                        }
                                        // Whether the record scheduling has been changed
                                        if (reportEventIfRecordScheduleChanged(recordScheduleList)) {
                                            numberOfScheduleChanged++;
                                        }
                                        // Whether the audio scheduling has been changed
                                        if (reportEventIfAudioScheduleChanged(audioScheduleList)) {
                                            numberOfScheduleChanged++;
                                        }
                                        // Whether the push scheduling has been changed
                                        if (reportEventIfPushScheduleChanged(pushScheduleList)) {
                                            numberOfScheduleChanged++;
                                        }
                                        // Report whether the timing scheduling option has been set
                                        reportEventSetTimerSchedule(emailScheduleList);
                                        // Report how many items of scheduling have been changed
                                        if (1 == numberOfScheduleChanged) {
                                            reportEvent("Schedule", "oneScheduleChanged");
                                            Log.d(TAG, "oneScheduleChanged: ");
                                        } else if (2 == numberOfScheduleChanged) {
                                            reportEvent("Schedule", "towScheduleChanged");
                                            Log.d(TAG, "towScheduleChanged: ");
                                        } else if (3 == numberOfScheduleChanged) {
                                            reportEvent("Schedule", "threeScheduleChanged");
                                            Log.d(TAG, "threeScheduleChanged: ");
                                        } else if (4 == numberOfScheduleChanged) {
                                            reportEvent("Schedule", "fourScheduleChanged");
                                            Log.d(TAG, "fourScheduleChanged: ");
                                        }
                                        // Seven days a week; each day is split into sections that share
                                        // the same combined state of the four schedules
                                        ArrayList<RemoteScheduleForDayBean> dayBeanList = new ArrayList<>();
                                        for (int i = 0; i < 7; i++) {
                                            // the list contain seven RemoteScheduleForDayBean bean for every day of week
                                            RemoteScheduleForDayBean bean = new RemoteScheduleForDayBean();
                                            // Builds one day's sections. timeList holds the
                                            // section start hours as week indexes plus one closing
                                            // entry, so it always has one more entry than
                                            // scheduleState. For day 0 with a single change at
                                            // hour 8, timeList is [0, 8, 24] and scheduleState
                                            // holds two packed states.
                                            for (int j = 0; j < 24; j++) {
                                                // hourIndex walks the whole week; for example day 2
                                                // hour 5 gives 2 * 24 + 5 = 53, the same index the
                                                // builders used.
                                                int hourIndex = i * 24 + j;
                                                // The first hour of each day always opens a section
                                                // with its own start index and state, even when the
                                                // previous day ended in the same state. So sections
                                                // never cross midnight.
                                                if (j == 0) {
                                                    bean.getTimeList().add(hourIndex);
                                                    int scheduleState = getScheduleStateFromData(emailScheduleList.get(hourIndex),
                                                            recordScheduleList.get(hourIndex),
                                                            audioScheduleList.get(hourIndex),
                                                            pushScheduleList.get(hourIndex));
                                                    bean.getScheduleState().add(scheduleState);
                                                }
                                                // Closes the day with hourIndex + 1, which at j = 23
                                                // is i * 24 + 24. No state is added for this closing
                                                // entry.
                                                if (24 == (j + 1)) { // the last hour
                                                    bean.getTimeList().add(hourIndex + 1);
                                                    continue;
                                                }
                                                // Compares hour j with hour j + 1 of the same day in
                                                // all four lists. Because hour 23 was handled above,
                                                // hourIndex + 1 stays inside the day and at most
                                                // 167. Equal Integer values extend the current
                                                // section.
                                                if (emailScheduleList.get(hourIndex).equals(emailScheduleList.get(hourIndex + 1))
                                                        && recordScheduleList.get(hourIndex).equals(recordScheduleList.get(hourIndex + 1))
                                                        && audioScheduleList.get(hourIndex).equals(audioScheduleList.get(hourIndex + 1))
                                                        && pushScheduleList.get(hourIndex).equals(pushScheduleList.get(hourIndex + 1))) {
                                                    continue;
                                                }
                                                // 4 items scheduling is not same, add next hour schedule to bean
                                                int scheduleState = getScheduleStateFromData(emailScheduleList.get(hourIndex + 1),
                                                        recordScheduleList.get(hourIndex + 1),
                                                        audioScheduleList.get(hourIndex + 1),
                                                        pushScheduleList.get(hourIndex + 1));
                                                bean.getTimeList().add(hourIndex + 1);
                                                bean.getScheduleState().add(scheduleState);
                                            }
                                            // Beans are appended in day order, so a bean's
                                            // position in dayBeanList equals the day index i used
                                            // for hourIndex.
                                            dayBeanList.add(bean);
                                        }
                                        // Report the largest number of time sections in one day of the week
                                        int maxNumberOfDaySectionInWeek = getMaxNumberOfDaySectionInWeek(dayBeanList);
                                        if (maxNumberOfDaySectionInWeek <= 2) {
                                            reportEvent("Schedule", "under2TimeFrame");
                                            Log.d(TAG, "under2TimeFrame: ");
                                        } else if (maxNumberOfDaySectionInWeek <= 4) {
                                            reportEvent("Schedule", "from3To4TimeFram");
                                            Log.d(TAG, "from3To4TimeFram: ");
                                        } else if (maxNumberOfDaySectionInWeek <= 7) {
                                            reportEvent("Schedule", "from5To7TimeFrame");
                                            Log.d(TAG, "from5To7TimeFrame: ");
                                        } else {
                                            reportEvent("Schedule", "over7TimeFrame");
                                            Log.d(TAG, "over7TimeFrame: ");
                                        }
                                        // Report how many different day patterns the week has
                                        ArrayList<RemoteScheduleForDayBean> copyList = new ArrayList<>(dayBeanList);
                                        // Seven beans always exist, so the count lies between 1
                                        // and 7 and one branch always matches. Example: days 0 to
                                        // 4 are equal beans, and days 5 and 6 equal each other but
                                        // not day 0. That gives 2 and sends twoPatternsOneWeek.
                                        int numberOfDayStyle = getNumberOfDayStyle(copyList, 0);
                                        if (1 == numberOfDayStyle) {
                                            reportEvent("Schedule", "everydaySameSchedule");
                                            Log.d(TAG, "everydaySameSchedule: ");
                                        } else if (2 == numberOfDayStyle) {
                                            reportEvent("Schedule", "twoPatternsOneWeek");
                                            Log.d(TAG, "twoPatternsOneWeek: ");
                                        } else if (3 <= numberOfDayStyle && numberOfDayStyle <= 4) {
                                            reportEvent("Schedule", "threeToFourPatternsOneWeek");
                                            Log.d(TAG, "threeToFourPatternsOneWeek: ");
                                        } else if (5 <= numberOfDayStyle && numberOfDayStyle <= 7) {
                                            reportEvent("Schedule", "FiveToSevenPatternsOneWeek");
                                            Log.d(TAG, "FiveToSevenPatternsOneWeek: ");
                                        }


                                        // These debug logs print only the first 24 entries of each
                                        // list, which is day 0. After that they print every day's
                                        // section starts and packed states.
                                        StringBuilder email = new StringBuilder("");
                                        for (int i = 0; i < 24; i++) {
                                            email.append(" ").append(emailScheduleList.get(i));
                                        }
                                        Log.d(TAG, "email :" + email);
                                        StringBuilder record = new StringBuilder("");
                                        for (int i = 0; i < 24; i++) {
                                            record.append(" ").append(recordScheduleList.get(i));
                                        }
                                        Log.d(TAG, "record : " + record);
                                        StringBuilder audio = new StringBuilder("");
                                        for (int i = 0; i < 24; i++) {
                                            audio.append(" ").append(audioScheduleList.get(i));
                                        }
                                        Log.d(TAG, "audio : " + audio);
                                        StringBuilder push = new StringBuilder("");
                                        for (int i = 0; i < 24; i++) {
                                            push.append(" ").append(pushScheduleList.get(i));
                                        }
                                        Log.d(TAG, "push : " + push);
                                        for (int i = 0; i < 7; i++) {
                                            StringBuilder timeBuffer = new StringBuilder("");
                                            StringBuilder scheduleBuffer = new StringBuilder("");
                                            for (Integer time : dayBeanList.get(i).getTimeList()) {
                                                timeBuffer.append(" ").append(time);
                                            }
                                            for (Integer state : dayBeanList.get(i).getScheduleState()) {
                                                scheduleBuffer.append(" ").append(state);
                                            }
                                            Log.d(TAG, "timeList : " + timeBuffer);
                                            Log.d(TAG, "scheduleList : " + scheduleBuffer);
                                        }
                                    }
                                }
                            };

                    // The monitor is given its keys and listener before any fetch is started,
                    // because the fetch and open callbacks report to it.
                    final MultiTaskStateMonitor monitor = new MultiTaskStateMonitor();
                    monitor.setMonitorMulTasks(taskList, finishListener);
                    mTaskStateMonitorList.add(monitor);

                    // Fetches begin only after the device opens. An open error or a wrong password
                    // marks all four tasks failed instead, so this device sends no schedule
                    // events.
                    currentDevice.openDeviceAsync(new Device.OpenResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Email and record requests are handed to device.post, while audio and
                            // push requests are sent directly on the thread running onSuccess. All
                            // four report to the same monitor.
                            getEmailScheduleInfo(currentDevice, currentChannel, monitor);
                            getRecordScheduleInfo(currentDevice, currentChannel, monitor);
                            getAudioAlarmScheduleInfo(currentDevice, currentChannel, monitor);
                            getPushScheduleInfo(currentDevice, currentChannel, monitor);
                        }

                        @Override
                        public void onError(int error) {
                            getInfoFailed(monitor);
                        }

                        @Override
                        public void onWrongPassword() {
                            getInfoFailed(monitor);

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts email hours coded 3, which the email builder sets only from the timing timetable.
     * More than five such hours, so six or more, sends timerScheduleChanged. Example: timing on
     * hours 8 to 13 of one day gives 6 and sends the event, while 5 hours does not.
     */
    private void reportEventSetTimerSchedule(List<Integer> emailScheduleList) {
        int timingScheduleCount = 0;
        for (Integer scheduleType : emailScheduleList) {
            // count the hours set to timing mode
            if (3 == scheduleType) {
                timingScheduleCount++;
            }
        }
        if (5 < timingScheduleCount) {
            reportEvent("Schedule", "timerScheduleChanged");
            Log.d(TAG, "timerScheduleChanged: ");
        }
    }

    /**
     * Returns true at the first hour coded other than 1 or 2 and sends pushScheduleChanged once.
     * For push that means an hour marked in neither the motion nor the RF timetable, code 0. A
     * list of only 1s and 2s, or an empty list, returns false. Each comparison unboxes the
     * Integer.
     */
    private boolean reportEventIfPushScheduleChanged(List<Integer> pushScheduleList) {
        for (Integer scheduleType : pushScheduleList) {
            if (1 != scheduleType
                    && 2 != scheduleType) {
                reportEvent("Schedule", "pushScheduleChanged");
                Log.d(TAG, "pushScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * Same test as the push check, applied to the audio list. The first hour coded 0 sends
     * audioScheduleChanged once and returns true.
     */
    private boolean reportEventIfAudioScheduleChanged(List<Integer> audioScheduleList) {
        for (Integer scheduleType : audioScheduleList) {
            if (1 != scheduleType
                    && 2 != scheduleType) {
                reportEvent("Schedule", "audioScheduleChanged");
                Log.d(TAG, "audioScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * Here codes 0 and 3 both count, so a single hour in timing mode also marks the record
     * schedule as changed.
     */
    private boolean reportEventIfRecordScheduleChanged(List<Integer> recordScheduleList) {
        for (Integer scheduleType : recordScheduleList) {
            if (1 != scheduleType
                    && 2 != scheduleType) {
                reportEvent("Schedule", "recordScheduleChanged");
                Log.d(TAG, "recordScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * As with record, a timing hour (3) or an empty hour (0) marks the email schedule as changed.
     * The timing count itself is reported separately by reportEventSetTimerSchedule.
     */
    private boolean reportEventIfEmailScheduleChanged(List<Integer> emailScheduleList) {
        for (Integer scheduleType : emailScheduleList) {
            if (1 != scheduleType
                    && 2 != scheduleType) {
                reportEvent("Schedule", "emailScheduleChanged");
                Log.d(TAG, "emailScheduleChanged: ");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the largest section count of any day, which is timeList size minus the closing
     * entry. An empty list gives 0. A day with no changes has timeList [start, start + 24] and
     * counts 1.
     */
    private int getMaxNumberOfDaySectionInWeek(ArrayList<RemoteScheduleForDayBean> dayBeanList) {
        int maxValue = 0;
        for (RemoteScheduleForDayBean bean : dayBeanList) {
            if ((bean.getTimeList().size() - 1) > maxValue) {
                maxValue = bean.getTimeList().size() - 1;
            }
        }
        return maxValue;
    }

    /**
     * Counts distinct day patterns by recursion. It takes the first bean and drops it along with
     * every later bean that equals it. It then recurses on what is left with count plus one, and
     * an empty list returns the count. Which days group together follows
     * RemoteScheduleForDayBean.equals. The list passed in is changed in place.
     */
    private int getNumberOfDayStyle(ArrayList<RemoteScheduleForDayBean> dayBeanList, int count) {
        if (0 == dayBeanList.size()) {
            return count;
        }
        Iterator<RemoteScheduleForDayBean> it = dayBeanList.iterator();
        RemoteScheduleForDayBean firstBean = it.next();
        // Removing the first bean through the iterator keeps it from matching itself. It also
        // makes every call shrink the list by at least one, so for a week the recursion ends
        // within seven levels.
        it.remove();
        while (it.hasNext()) {
            if (firstBean.equals(it.next())) {
                it.remove();
            }
        }
        // The pruned remainder is passed as a fresh copy, so each level of recursion receives a
        // list it may change.
        ArrayList<RemoteScheduleForDayBean> copyList = new ArrayList<>(dayBeanList);
        return getNumberOfDayStyle(copyList, ++count);
    }

    /**
     * Packs the four codes into one decimal number: email in the thousands, record in the
     * hundreds, audio in the tens and push in the units. Each code is 0 to 3, so different
     * combinations give different numbers. Example: email 3, record 1, audio 0, push 2 gives 3102.
     */
    private int getScheduleStateFromData(Integer email, Integer record,
                                         Integer audioAlarm, Integer pushMessage) {
        return (email * 1000 + record * 100 + audioAlarm * 10 + pushMessage * 1);
    }

    /**
     * Builds one push code per hour. The code is 1 when the device has a motion-capable channel
     * and the motion timetable marks the hour. Otherwise it is 2 when the device supports RF and
     * the RF timetable marks the hour, and otherwise 0. Motion wins when both are set. A timetable
     * that is null or not exactly 168 entries long is ignored, so its hours fall through to the
     * next test.
     */
    private List<Integer> getPushScheduleList(Device currentDevice, Channel currentChannel) {
        PushTaskInfo data;
        List<Integer> scheduleData = new ArrayList<>();
        if (null == currentChannel
                || null == currentChannel.getChannelRemoteManager()
                || null == currentChannel.getChannelRemoteManager().getPushTaskInfo()) {
            return null;
        } else {
            data = currentChannel.getChannelRemoteManager().getPushTaskInfo();
            if (data == null) {
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
            } else {
                List<Boolean> timetableByMD = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
                List<Boolean> timetableByRF = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
                // The loop runs 168 times, so whenever task info is present the list has one entry
                // per hour of the week.
                for (int i = 0; i < 168; i++) {
                    if (currentDevice.getIsAnyChannelSupportMotion() && null != timetableByMD && timetableByMD.size() == 168
                            && timetableByMD.get(i)) {
                        scheduleData.add(1);
                        continue;
                    }
                    if (currentDevice.getIsSupportRf() && null != timetableByRF && timetableByRF.size() == 168
                            && timetableByRF.get(i)) {
                        scheduleData.add(2);
                        continue;
                    }
                    scheduleData.add(0);
                }
            }
        }
        return scheduleData;
    }

    /**
     * Same rules and priority as the push builder, read from the channel's audio task info: 1 for
     * motion, 2 for RF, otherwise 0.
     */
    private List<Integer> getAudioScheduleList(Device currentDevice, Channel currentChannel) {
        AudioTaskInfo data;
        List<Integer> scheduleData = new ArrayList<>();
        if (null == currentChannel
                || null == currentChannel.getChannelRemoteManager()
                || null == currentChannel.getChannelRemoteManager().getAudioTaskInfo()) {
            return null;
        } else {
            data = currentChannel.getChannelRemoteManager().getAudioTaskInfo();
            if (data == null) {
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
            } else {
                List<Boolean> timetableByMD = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
                List<Boolean> timetableByRF = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
                for (int i = 0; i < 168; i++) {
                    if (currentDevice.getIsAnyChannelSupportMotion() && null != timetableByMD && timetableByMD.size() == 168
                            && timetableByMD.get(i)) {
                        scheduleData.add(1);
                        continue;
                    }
                    if (currentDevice.getIsSupportRf() && null != timetableByRF && timetableByRF.size() == 168
                            && timetableByRF.get(i)) {
                        scheduleData.add(2);
                        continue;
                    }
                    scheduleData.add(0);
                }
            }
        }
        return scheduleData;
    }

    /**
     * Adds code 3 for hours marked in the timing timetable, checked after motion and RF. Here the
     * RF test depends on the device having at least one alarm-in port rather than on RF support.
     * Timing hours count only when the device reports timing record support from the SDK.
     */
    private List<Integer> getRecordScheduleList(Device currentDevice, Channel currentChannel) {
        RecordTaskInfo data;
        List<Integer> scheduleData = new ArrayList<>();
        if (null == currentChannel
                || null == currentChannel.getChannelRemoteManager()
                || null == currentChannel.getChannelRemoteManager().getRecordTaskInfo()) {
            return null;
        } else {
            data = currentChannel.getChannelRemoteManager().getRecordTaskInfo();
            if (data == null) {
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
            } else {
                List<Boolean> timetableByMD = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
                List<Boolean> timetableByRF = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
                List<Boolean> timetableOfTimingMode = data.getTimetableOfTimingMode();
                // Priority per hour is motion (1), then alarm-in (2), then timing (3), then 0.
                // Each hour therefore gets exactly one code even when several timetables mark it.
                for (int i = 0; i < 168; i++) {
                    if (currentDevice.getIsAnyChannelSupportMotion() && null != timetableByMD && timetableByMD.size() == 168
                            && timetableByMD.get(i)) {
                        scheduleData.add(1);
                        continue;
                    }
                    if (currentDevice.getAlarmInPortCount() > 0 && null != timetableByRF && timetableByRF.size() == 168
                            && timetableByRF.get(i)) {
                        scheduleData.add(2);
                        continue;
                    }
                    if (currentDevice.getIsSupportTimingRecordFromSDK() && null != timetableOfTimingMode && timetableOfTimingMode.size() == 168
                            && timetableOfTimingMode.get(i)) {
                        scheduleData.add(3);
                        continue;
                    }
                    scheduleData.add(0);
                }
            }
        }
        return scheduleData;
    }

    /**
     * Same codes and priority as the record builder, but the RF test uses RF support. The timing
     * test needs only a 168-entry timing timetable, with no device capability check.
     */
    private List<Integer> getEmailScheduleList(Device currentDevice, Channel currentChannel) {
        EmailTaskInfo data;
        List<Integer> scheduleData = new ArrayList<>();
        if (null == currentChannel
                || null == currentChannel.getChannelRemoteManager()
                || null == currentChannel.getChannelRemoteManager().getEmailTaskInfo()) {
            return null;
        } else {
            data = currentChannel.getChannelRemoteManager().getEmailTaskInfo();
            if (data == null) {
                Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
            } else {
                List<Boolean> timetableByMD = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_MD);
                List<Boolean> timetableByRF = data.getTimetableByAlarmInType(BC_ALARM_IN_TYPE.BC_ALARM_IN_RF);
                List<Boolean> timetableOfTimingMode = data.getTimetableOfTimingMode();
                for (int i = 0; i < 168; i++) {
                    if (currentDevice.getIsAnyChannelSupportMotion() && null != timetableByMD && timetableByMD.size() == 168
                            && timetableByMD.get(i)) {
                        scheduleData.add(1);
                        continue;
                    }
                    if (currentDevice.getIsSupportRf() && null != timetableByRF && timetableByRF.size() == 168
                            && timetableByRF.get(i)) {
                        scheduleData.add(2);
                        continue;
                    }
                    if (null != timetableOfTimingMode && timetableOfTimingMode.size() == 168
                            && timetableOfTimingMode.get(i)) {
                        scheduleData.add(3);
                        continue;
                    }
                    scheduleData.add(0);
                }
            }
        }
        return scheduleData;
    }

    /**
     * Marks all four keys failed at once. It is used when the device cannot be opened, so the
     * monitor still gets a result for every task.
     */
    private void getInfoFailed(MultiTaskStateMonitor monitor) {
        monitor.taskFailed(GET_EMAIL_SCHEDULE);
        monitor.taskFailed(GET_RECORD_SCHEDULE);
        monitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
        monitor.taskFailed(GET_PUSH_SCHEDULE);
    }

    /**
     * Sends the push-task request for the channel. When BC_RSP_CODE.isFailedNoCallback accepts the
     * return code, the task fails at once. Otherwise a callback is registered with UIHandler under
     * E_BC_CMD_GET_PUSH_TASK for this channel. Its success, failure and timeout each report to the
     * monitor under GET_PUSH_SCHEDULE.
     */
    private void getPushScheduleInfo(final Device currentDevice, final Channel currentChannel
            , final MultiTaskStateMonitor monitor) {
        Log.d(TAG, "run: get push schedule info, device id =" + currentDevice.getDeviceUid());
        int ret = currentChannel.remoteGetPushTaskInfoJni();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            monitor.taskFailed(GET_PUSH_SCHEDULE);
            Log.d(TAG, "run: get push schedule info failed, device id =" + currentDevice.getDeviceUid());
        } else {
            ICallbackDelegate callbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "run: get push schedule info success, device id =" + currentDevice.getDeviceUid());
                    monitor.taskSucceeded(GET_PUSH_SCHEDULE);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "run: get push schedule info failed, device id =" + currentDevice.getDeviceUid());
                    monitor.taskFailed(GET_PUSH_SCHEDULE);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "run: get push schedule info failed, device id =" + currentDevice.getDeviceUid());
                    monitor.taskFailed(GET_PUSH_SCHEDULE);
                }
            };
            // The callback is kept in mGetPushDataCallbackList as well as registered with
            // UIHandler.
            mGetPushDataCallbackList.add(callbackDelegate);
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_PUSH_TASK, currentChannel, callbackDelegate);
        }
    }

    /**
     * Same sequence as the push fetch, using the audio-task request and E_BC_CMD_GET_AUDIO_TASK.
     * It reports under GET_AUDIO_ALARM_SCHEDULE and keeps the callback in
     * mGetAudioDataCallbackList.
     */
    private void getAudioAlarmScheduleInfo(final Device currentDevice, final Channel currentChannel
            , final MultiTaskStateMonitor monitor) {
        Log.d(TAG, "run: get audio schedule info, device id =" + currentDevice.getDeviceUid());
        int ret = currentChannel.remoteGetAudioTaskInfoJni();
        if (BC_RSP_CODE.isFailedNoCallback(ret)) {
            monitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
            Log.d(TAG, "run: get audio schedule info failed, device id = " + currentDevice.getDeviceUid());
        } else {
            ICallbackDelegate callbackDelegate = new ICallbackDelegate() {
                @Override
                public void successCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "run: get audio schedule info success, device id = " + currentDevice.getDeviceUid());
                    monitor.taskSucceeded(GET_AUDIO_ALARM_SCHEDULE);
                }

                @Override
                public void failCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "run: get audio schedule info failed, device id = " + currentDevice.getDeviceUid());
                    monitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
                }

                @Override
                public void timeoutCallback(Object callbackObj, int ret) {
                    Log.d(TAG, "run: get audio schedule info failed, device id = " + currentDevice.getDeviceUid());
                    monitor.taskFailed(GET_AUDIO_ALARM_SCHEDULE);
                }
            };
            mGetAudioDataCallbackList.add(callbackDelegate);
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_AUDIO_TASK, currentChannel, callbackDelegate);
        }
    }

    /**
     * The record request runs inside a Runnable handed to device.post. It then follows the same
     * fail-now or register-callback pattern under E_BC_CMD_GET_RECORDSCHED, reporting under
     * GET_RECORD_SCHEDULE. The callback is held only by UIHandler.
     */
    private void getRecordScheduleInfo(final Device currentDevice, final Channel channel
            , final MultiTaskStateMonitor monitor) {
        currentDevice.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: get record schedule info, device id = " + currentDevice.getDeviceUid());
                int ret = channel.remoteGetRecordTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    // if the configuration command delivery fails
                    Log.d(TAG, "run: get record schedule info failed, device id = " + currentDevice.getDeviceUid());
                    monitor.taskFailed(GET_RECORD_SCHEDULE);
                } else {
                    // the configuration command is sent successfully
                    ICallbackDelegate getDataCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // get data successfully
                            Log.d(TAG, "run: get record schedule info success, device id = " + currentDevice.getDeviceUid());
                            monitor.taskSucceeded(GET_RECORD_SCHEDULE);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            // get data failed
                            Log.d(TAG, "run: get record schedule info failed, device id = " + currentDevice.getDeviceUid());
                            monitor.taskFailed(GET_RECORD_SCHEDULE);
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            // get data timed out
                            Log.d(TAG, "run: get record schedule info failed, device id = " + currentDevice.getDeviceUid());
                            monitor.taskFailed(GET_RECORD_SCHEDULE);
                        }
                    };
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RECORDSCHED, channel, getDataCallback);
                }
            }
        });
    }

    /**
     * Same posted pattern as the record fetch, for the email-task request under
     * E_BC_CMD_GET_EMAIL_TASK, reporting under GET_EMAIL_SCHEDULE.
     */
    private void getEmailScheduleInfo(final Device device, final Channel channel
            , final MultiTaskStateMonitor monitor) {
        device.post(new Runnable() {
            public void run() {
                Log.d(TAG, "run: get email schedule info, device id =" + device.getDeviceUid());
                int ret = channel.remoteGetEmailTaskInfoJni();
                if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                    // if the configuration command delivery fails
                    Log.d(TAG, "run: get email schedule info failed, device id =" + device.getDeviceUid());
                    monitor.taskFailed(GET_EMAIL_SCHEDULE);
                } else {
                    // the configuration command is sent successfully
                    ICallbackDelegate mGetDataCallback = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int ret) {
                            // get data successfully
                            Log.d(TAG, "run: get email schedule info success, device id =" + device.getDeviceUid());
                            monitor.taskSucceeded(GET_EMAIL_SCHEDULE);
                        }

                        @Override
                        public void failCallback(Object callbackObj, int ret) {
                            // get data failed
                            Log.d(TAG, "run: get email schedule info failed, device id =" + device.getDeviceUid());
                            monitor.taskFailed(GET_EMAIL_SCHEDULE);
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int ret) {
                            // get data timed out
                            Log.d(TAG, "run: get email schedule info failed, device id =" + device.getDeviceUid());
                            monitor.taskFailed(GET_EMAIL_SCHEDULE);
                        }
                    };
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_EMAIL_TASK, channel, mGetDataCallback);
                }
            }
        });
    }

    /**
     * Decides the motion case used by the email check. It is false when the channel lacks motion
     * support and true for a non-IPC device with motion. For an IPC device it is true only when
     * the device does not support email tasks. Example: an IPC device with motion and email-task
     * support gives false, so email scheduling still counts if there is no PIR configuration.
     */
    private boolean isMdDevice(Device device, Channel channel) {
        boolean isShowMDSettings;
        if (!channel.getIsSupportMotion()) {
            isShowMDSettings = false;
        } else {
            if (device.getIsIPCDevice()) {
                if (!device.isSupportEmailTask())
                    isShowMDSettings = true;
                else
                    isShowMDSettings = false;
            } else {
                isShowMDSettings = true;
            }
        }
        return isShowMDSettings;
    }

    /**
     * Firebase handle set by the constructor. It stays null when tracking is not supported, and
     * reportEvent checks for null before each use.
     */
    private FirebaseAnalytics mTracker = null;

    /**
     * report the events
     *
     * @param eventName event name
     */
    private void reportEvent(String pageName, String eventName) {
        // Tracking support is checked again on every call, alongside the null tracker check.
        if (!GlobalApplication.getInstance().isCurrentClientSupportTrack()
                || null == mTracker) {
            return;
        }

        // A null or empty event or page name is logged and the event is dropped.
        if (null == eventName || TextUtils.isEmpty(eventName)) {
            Log.e(this.getClass().getName(), "(reportEvent) ---null == eventName || TextUtils.isEmpty(eventName)");
            return;
        }
        if (null == pageName || TextUtils.isEmpty(pageName)) {
            Log.e(this.getClass().getName(), "(reportEvent) --- pageName is null || TextUtils.isEmpty(eventName)");
            return;
        }

        // Every event is sent as SELECT_CONTENT. The page name becomes the content type, and the
        // event name becomes the item name and, with an "id_" prefix, the item id. Example:
        // reportEvent("Schedule", "under2TimeFrame") sends item id "id_under2TimeFrame" with
        // content type "Schedule".
        Bundle fbParams = new Bundle();
        String itemId = eventName;
        String itemName = eventName;
        String contentType = pageName;

        fbParams.putString(FirebaseAnalytics.Param.ITEM_ID, "id_" + itemId);
        fbParams.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        fbParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        Log.d(this.getClass().getName(), "fortest (reportEvent) --- mTracker.logEvent");
        mTracker.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, fbParams);
    }
}

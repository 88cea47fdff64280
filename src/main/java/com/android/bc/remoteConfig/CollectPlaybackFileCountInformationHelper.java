/*
 * Samples how many recorded playback files one day holds on certain indoor and outdoor camera
 * models, and reports that count as a bucketed statistics event. collectInformation classifies the
 * channel's device model and, once per channel, starts a chain of asynchronous steps. First a
 * query for the month's recording days is posted to the device; when it succeeds, a file search
 * over one of those days runs, and its success callback reports events through reportEvent from
 * the parent class. Each step posts work to the device and registers a delegate with UIHandler for
 * the matching command. The model category lives in the mDeviceType field, which is shared by all
 * calls on one helper and read when the search result arrives.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.List;

public class CollectPlaybackFileCountInformationHelper extends ReportEventHelper {

    private static final String TAG = "CollectPlaybackFileCountInformationHelper";

    /**
     * Model categories stored in mDeviceType; only INDOOR and OUTDOOR lead to a query and a
     * report.
     */
    private static final int OTHER = 0;
    private static final int INDOOR = 1;
    private static final int OUTDOOR = 2;

    /**
     * Kept across calls and reset on each model check, so it holds the type of the last checked model.
     */
    private int mDeviceType = 0;

    public CollectPlaybackFileCountInformationHelper(Context context) {
        super(context);
    }

    /**
     * Does nothing for a channel already flagged as collected. Otherwise it classifies the model,
     * and for a recognised model it sets the flag before the queries start, so a later failure or
     * timeout still counts as collected and the channel is not queried again. Any exception, such
     * as one from a null channel or device, is caught and printed.
     */
    public void collectInformation(final Calendar calendar, final Channel channel) {

        try {
            if (channel.getIsHaveCollectedPlaybackFileCountInfo()) {
                Log.d(TAG, "collectInformation: HaveCollectedPlaybackFileCountInfo");
            } else {
                channel.getDevice().openDeviceAsync();
                Log.d(TAG, "collectInformation: ");

                String deviceModel = channel.getDevice().getModel();
                // Reset first so an unrecognised model does not inherit the category of the
                // previously checked device; matching ignores case and accepts both hyphen and
                // space spellings.
                mDeviceType = OTHER;
                if ("E1-Zoom".equalsIgnoreCase(deviceModel) || "E1 Zoom".equalsIgnoreCase(deviceModel) ||
                        "E1-Pro".equalsIgnoreCase(deviceModel) || "E1 Pro".equalsIgnoreCase(deviceModel) ||
                        "E1".equalsIgnoreCase(deviceModel)) {
                    mDeviceType = INDOOR;
                } else if ("RLC-410".equalsIgnoreCase(deviceModel) || "RLC 410".equalsIgnoreCase(deviceModel)
                        || "RLC-410-4MP".equalsIgnoreCase(deviceModel) || "RLC 410 4MP".equalsIgnoreCase(deviceModel)
                        || "RLC-410-5MP".equalsIgnoreCase(deviceModel) || "RLC 410 5MP".equalsIgnoreCase(deviceModel)
                        || "RLC-411".equalsIgnoreCase(deviceModel) || "RLC 411".equalsIgnoreCase(deviceModel)
                        || "RLC-410W-4MP".equalsIgnoreCase(deviceModel) || "RLC 410W 4MP".equalsIgnoreCase(deviceModel)
                        || "RLC-410W-5MP".equalsIgnoreCase(deviceModel) || "RLC 410W 5MP".equalsIgnoreCase(deviceModel)
                        || "RLC-410W".equalsIgnoreCase(deviceModel) || "RLC 410W".equalsIgnoreCase(deviceModel)) {
                    mDeviceType = OUTDOOR;
                }

                if (OTHER != mDeviceType) {
                    channel.setIsHaveCollectedPlaybackFileCountInfo(true);
                   getRecordDatesOfSelectedMonth(calendar, channel);
                    Log.d(TAG, "collectInformation: device : " + channel.getDevice().getDeviceName());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries which days of the month in calendar have recordings. The range runs from the first
     * to the last day of that month and keeps the time of day from calendar; for a 30-day month,
     * start is day 1 and end is day 30. The query runs on the device's posted thread and needs the
     * device open by then; otherwise it only logs.
     */
    private void getRecordDatesOfSelectedMonth(Calendar calendar, final Channel channel) {
        Log.d(TAG, "getRecordDatesOfSelectedMonth: device : " + channel.getDevice().getDeviceName());

        if (null == calendar) {
            Log.e(TAG, "(getRecordDatesOfSelectedMonth) --- is null");
            return;
        }

        final Device device = channel.getDevice();

        final Calendar endTime = (Calendar) calendar.clone();
        endTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMaximum(Calendar.DAY_OF_MONTH));

        final Calendar startTime = (Calendar) calendar.clone();
        // getActualMinimum of DAY_OF_MONTH is 1 for the Gregorian calendar, so reading it from
        // endTime rather than startTime gives the same day.
        startTime.set(Calendar.DAY_OF_MONTH, endTime.getActualMinimum(Calendar.DAY_OF_MONTH));
        device.openDeviceAsync();
        device.post(new Runnable() {
            @Override
            public void run() {
                if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED != device.getDeviceState()) {
                    Log.e(getClass().getName(), "(run) --- mDatesSearchCallbackDelegate failed immediately device not open");
                    return;
                }

                // A false return means the command was not sent and no callback will come, so a
                // delegate is only registered when it returns true. Base-binding channels pass
                // their base UID; other channels pass an empty string.
                boolean isFailedNoCallback = !device.getRecordFileDayInfo(channel.getChannelId(), startTime, endTime,
                        (channel.getIsBaseBindingChannel() ? channel.getBaseBindingChannelUID() : ""));
                if (isFailedNoCallback) {
                    Log.e(getClass().getName(), "(run) --- mDatesSearchCallbackDelegate failed immediately");
                } else {
                    ICallbackDelegate callbackDelegate = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int cmdId) {
                            Log.d(TAG, "successCallback: getRecordDatesOfSelectedMonth device : " + channel.getDevice().getDeviceName());
                            // Reads the day list the channel holds after the month query. At least
                            // three days are needed, and the second one is searched: with days at
                            // index 0 to 2, the day at index 1 is used.
                            List<CalendarDay> enabledDates = channel.getRecordFileDayList();
                            if (null != enabledDates && 2 < enabledDates.size()) {
                                searchPlaybackFile(enabledDates.get(1).getCalendar(), channel);
                            }
                        }

                        @Override
                        public void failCallback(Object callbackObj, int cmdId) {
                            Log.d(TAG, "failCallback: getRecordDatesOfSelectedMonth device : " + channel.getDevice().getDeviceName());
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int cmdId) {
                            Log.d(TAG, "timeoutCallback: getRecordDatesOfSelectedMonth device : " + channel.getDevice().getDeviceName());
                        }
                    };
                    // Registered for the record-date command on this device; the success path
                    // continues the chain in searchPlaybackFile.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_GET_RECFILEDATE, device, callbackDelegate, false, -1);
                }
            }
        });
    }

    /**
     * Searches the files of one day and reports the count by model category. It skips devices
     * whose playback HDD state is 1 or 2. Battery cameras wait 4000 ms before the search; other
     * cameras have it posted at once.
     */
    private void searchPlaybackFile(final Calendar calendar, final Channel channel) {

        // HDD state 1: no HDD, 2: HDD needs formatting
        boolean isNoHDD = false;
        if (1 == channel.getDevice().getPlaybackHddState()) {
            isNoHDD = true;
        }
        boolean isNeedFormat = false;
        if (2 == channel.getDevice().getPlaybackHddState()) {
            isNeedFormat = true;
        }

        if (isNoHDD || isNeedFormat) {
            Log.d(TAG, "isNoHDD || isNeedFormat: searchPlaybackFile device : " + channel.getDevice().getDeviceName());
            return;
        }

        boolean isNeedToWaitAfterCameraWakeup = channel.isBatteryCamera();
        Runnable searchRunnable = new Runnable() {
            @Override
            public void run() {
                Calendar startTime = constructStartTime(calendar);
                Calendar endTime = constructEndTime(calendar);
                // The whole day is searched, from 00:00:00 to 23:59:59 of calendar's date; the
                // returned code decides whether a callback will follow.
                int errorCode = channel.remoteFileSearchStart(startTime, endTime);

                // Callback after search start
                boolean isFailedNoCallback = BC_RSP_CODE.isFailedNoCallback(errorCode);
                if (isFailedNoCallback) {
                    Log.d(getClass().getName(), "(run) --- searchPlaybackFile failed immediately device : " + channel.getDevice().getDeviceName());
                    return;
                } else {
                    ICallbackDelegate searchPlaybackFileSDKDelegate = new ICallbackDelegate() {
                        @Override
                        public void successCallback(Object callbackObj, int cmdId) {
                            Log.d(TAG, "successCallback: searchPlaybackFile device : " + channel.getDevice().getDeviceName());
                            // Success may arrive before all results are in, so only a finished
                            // search is counted, after the channel's buffered results are consumed
                            // into its search info.
                            boolean isFinished = channel.isSearchFinished();
                            if (isFinished) {
                                channel.consumePlaybackBuffer();

                                if (null != channel.getSearchInfo()) {
                                    int num = channel.getSearchInfo().getRemoteFiles().size();
                                    Log.d(TAG, "successCallback: searchPlaybackFile finishdevice : " + channel.getDevice().getDeviceName() + " num = " + num);
                                    // mDeviceType is read when the callback runs, so it holds the
                                    // category of the model last checked by collectInformation on
                                    // this helper, not necessarily this channel's. Each report
                                    // first sends the category event, then one bucket event.
                                    if (INDOOR == mDeviceType) {
                                        reportEvent("FunctionAccurateStatistics ", "eIndoorsCamNum");
                                        Log.d(TAG, "eIndoorsCamNum: ");
                                        // Buckets are closed at the top: 1 to 400, 401 to 800, and
                                        // so on in steps of 400 up to 2000, then 2001 to 2800 and
                                        // 2801 to 3600. A count of 2500 lands in the sixth bucket;
                                        // 0 or anything over 3600 falls to the final branch.
                                        if (0 < num && 400 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "indoorsFrom8To3200");
                                            Log.d(TAG, "indoorsFrom8To3200: ");
                                        } else if (400 < num && 800 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "indoorsFrom3200To6400");
                                            Log.d(TAG, "indoorsFrom3200To6400: ");
                                        } else if (800 < num && 1200 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "indoorsFrom6400To9600");
                                            Log.d(TAG, "indoorsFrom6400To9600: ");
                                        } else if (1200 < num && 1600 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "indoorsFrom9600To12800");
                                            Log.d(TAG, "indoorsFrom9600To12800: ");
                                        } else if (1600 < num && 2000 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "indoorsFrom12800To16000");
                                            Log.d(TAG, "indoorsFrom12800To16000: ");
                                        } else if (2000 < num && 2800 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "indoorsFrom16000To22800");
                                            Log.d(TAG, "indoorsFrom16000To22800: ");
                                        } else if (2800 < num && 3600 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "indoorsFrom22800To28800");
                                            Log.d(TAG, "indoorsFrom22800To28800: ");
                                        } else {
                                            reportEvent("FunctionAccurateStatistics", "indoorsAbove28800");
                                            Log.d(TAG, "indoorsAbove28800: ");
                                        }
                                    } else if (OUTDOOR == mDeviceType) {
                                        reportEvent("FunctionAccurateStatistics ", "outdoorsCamNum");
                                        Log.d(TAG, "outdoorsCamNum: ");
                                        // Same bucket bounds as the indoor branch, with outdoor
                                        // event names.
                                        if (0 < num && 400 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsFrom8To3200");
                                            Log.d(TAG, "outdoorsFrom8To3200: ");
                                        } else if (400 < num && 800 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsFrom3200To6400");
                                            Log.d(TAG, "outdoorsFrom3200To6400: ");
                                        } else if (800 < num && 1200 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsFrom6400To9600");
                                            Log.d(TAG, "outdoorsFrom6400To9600: ");
                                        } else if (1200 < num && 1600 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsFrom9600To12800");
                                            Log.d(TAG, "outdoorsFrom9600To12800: ");
                                        } else if (1600 < num && 2000 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsFrom12800To16000");
                                            Log.d(TAG, "outdoorsFrom12800To16000: ");
                                        } else if (2000 < num && 2800 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsFrom16000To22800");
                                            Log.d(TAG, "outdoorsFrom16000To22800: ");
                                        } else if (2800 < num && 3600 >= num) {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsFrom22800To28800");
                                            Log.d(TAG, "outdoorsFrom22800To28800: ");
                                        } else {
                                            reportEvent("FunctionAccurateStatistics", "outdoorsAbove28800");
                                            Log.d(TAG, "outdoorsAbove28800: ");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void failCallback(Object callbackObj, int cmdId) {
                            Log.d(TAG, "failCallback: searchPlaybackFile device : " + channel.getDevice().getDeviceName());
                        }

                        @Override
                        public void timeoutCallback(Object callbackObj, int cmdId) {
                            Log.d(TAG, "timeoutCallback: searchPlaybackFile device : " + channel.getDevice().getDeviceName());
                        }
                    };
                    // The search delegate is keyed by the channel, while the month query's
                    // delegate is keyed by the device.
                    UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES, channel, searchPlaybackFileSDKDelegate,
                            false, -1);
                }
            }
        };

        if (isNeedToWaitAfterCameraWakeup) {
            channel.getDevice().postDelayed(searchRunnable, 4000);
        } else {
            channel.getDevice().post(searchRunnable);
        }
    }

    /**
     * Builds a calendar in the default time zone with date's year, month and day at 00:00:00;
     * milliseconds keep the current time's value, since this set call does not touch them.
     */
    private Calendar constructStartTime(Calendar date) {
        Calendar startTime = Calendar.getInstance();
        startTime.set(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH),
                0, 0, 0
        );
        return startTime;
    }

    /**
     * End of the same day at 23:59:59, with milliseconds likewise left from the current time.
     */
    private Calendar constructEndTime(Calendar date) {
        Calendar endTime = Calendar.getInstance();
        endTime.set(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH),
                23, 59, 59
        );
        return endTime;
    }
}

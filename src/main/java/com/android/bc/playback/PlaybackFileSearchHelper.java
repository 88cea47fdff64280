/*
 * Searches one day of recordings on a channel and reports the results through a Callback on the UI
 * thread. searchFile first checks the disk state and can report cached results at once. It then
 * queues a task on the device that sends the search, and registers a UI listener for the search
 * command that forwards partial and final results. Each call resets the shared fields: date,
 * callback, the cache-sent flag and the search-sent flag. Tasks and listeners from an earlier call
 * therefore read the new values. When the device supports alarm video marks, an alarm search runs
 * beside the file search.
 */
package com.android.bc.playback;

import android.os.Handler;
import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

import java.util.Calendar;

public class PlaybackFileSearchHelper {

    /**
     * Set once in the constructor; every listener only accepts events for this channel.
     */
    Channel mChannel;

    private AlarmSearchCallback mAlarmSearchCallbcak;
    private ICallbackDelegate mFilesSearchCallbackDelegate;
    private Handler mUIHandler;
    private Callback mCallback;
    private Calendar mDate;
    /**
     * True once cached files have been reported; from then on every failure path stays silent.
     */
    private boolean mLastSendCache;
    // Whether this search has gone to the camera. The end of an earlier search, which the camera
    // ends before it answers this one, reaches the listener before that and is not this search's.
    private volatile boolean mSearchSent;


    PlaybackFileSearchHelper(Channel channel) {
        this.mChannel = channel;
        mUIHandler = UIHandler.getInstance();
    }

    /**
     * The order matters. Any playback is closed and the device open is requested before the disk
     * state is read. mCallback and mDate are overwritten here, so queued tasks from a previous
     * call report to this callback with this date.
     */
    public void searchFile(final PlaybackController controller, Calendar date, final boolean hasCache, final Callback callback) {
        final Channel channel = mChannel;
        mDate = date;
        mCallback = callback;
        mLastSendCache = false;
        mSearchSent = false;
        controller.closePlaybackAction();
        channel.getDevice().openDeviceAsync();

        // hdd state: 1 = no hdd, 2 = needs format
        boolean isNoHDD = (1 == channel.getDevice().getPlaybackHddState());
        boolean isNeedFormat = (2 == channel.getDevice().getPlaybackHddState());
        // A missing disk or one that needs formatting ends the search here: no device task is
        // queued and no result listener is registered.
        if (isNoHDD || isNeedFormat) {
            callback.onHddError(0, "", channel);
        } else {
            // use cache first
            if (hasCache) {
                String cacheKey = PlaybackSearchInfo.getCacheKey(channel.getDevice(), channel, date);
                PlaybackSearchInfo cachedSearchInfo = GlobalAppManager.getInstance().getPlaybackFilesCacheWithKey(cacheKey);
                // Only a non-empty cached list is used; an empty or missing cache behaves as if
                // hasCache were false, and the device is still searched after a cache hit.
                if (cachedSearchInfo != null && cachedSearchInfo.getRemoteFiles() != null) {
                    if (cachedSearchInfo.getRemoteFiles().size() > 0) {
                        channel.setPlaybackFiles(cachedSearchInfo);
                        callback.onFileSuccess(true, true, channel);
                        mLastSendCache = true;
                    }
                }
            }

            // Runs on the device's own queue, so the open-state check sees the device state at
            // that point, not at the time of this call.
            channel.getDevice().post(new Runnable() {
                @Override
                public void run() {
                    if (channel.getDevice().getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                        // Battery cameras without cache wait after wake up before searching
                        boolean isNeedToWaitAfterCameraWakeup = mChannel.isBatteryCamera() && !hasCache;

                        if (isNeedToWaitAfterCameraWakeup) {
                            mChannel.getDevice().postDelayed(new GetDataTask(), 4000);
                        } else {
                            mChannel.getDevice().post(new GetDataTask());
                        }
                    } else {
                        // Failure is reported on the UI handler after 200 ms, and only if no
                        // cached files were already shown.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mLastSendCache) {
                                    callback.onFail(0, "", channel);
                                }
                            }
                        }, 200);
                    }
                }
            });

            // Any earlier file-search listener is removed first, so only one is ever registered.
            // This happens synchronously, before the device task sends the search, and mSearchSent
            // keeps the new listener from acting on events until then.
            UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES);
            mFilesSearchCallbackDelegate = new FileSearchCallback();
            UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SEARCH_RECFILES,
                    mChannel, mFilesSearchCallbackDelegate, false, -1);
        }

    }

    /**
     * Does nothing.
     */
    public void appendSearchFile(Calendar start, Calendar end, Callback callback) {
    }

    private class GetDataTask implements Runnable {

        @Override
        public void run() {
            // Playback is closed again on the device thread, and the open state is checked again,
            // because the device may have changed since the outer task ran.
            mChannel.closePlayBack();
            if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED == mChannel.getDevice().getDeviceState()) {
                Calendar startTime = constructStartTime(mDate);
                Calendar endTime = constructEndTime(mDate);
                int ret = mChannel.remoteFileSearchStart(startTime, endTime);
                // Set after the start call returns, so events from the previous search that arrive
                // earlier are ignored.
                mSearchSent = true;
                searchAlarms(startTime, endTime);
                // -200 is not reported as a failure
                if (BC_RSP_CODE.isFailedNoCallback(ret) && -200 != ret) {
                    mUIHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mLastSendCache) mCallback.onFail(0, "", mChannel);
                        }
                    }, 200);
                }
            } else {
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mLastSendCache) mCallback.onFail(0, "", mChannel);
                    }
                }, 200);
            }
        }
    }

    /**
     * Any previous alarm listener is replaced. A new one is registered only when the alarm search
     * call returns zero or more.
     */
    private void searchAlarms(Calendar startTime, Calendar endTime) {
        // Only when the device supports alarm video marks
        if (mChannel.getDevice().getIsSupporAlarmVideoMark()) {
            int ret = mChannel.remoteAlarmFileSearch(startTime, endTime);
            if (ret >= 0) {
                if (mAlarmSearchCallbcak != null)
                    UIHandler.getInstance().removeCallbackToAll(mAlarmSearchCallbcak);
                mAlarmSearchCallbcak = new AlarmSearchCallback();
                UIHandler.getInstance().addCallback(BC_CMD_E.E_BC_CMD_SEARCH_ALARM_VIDEOS, mChannel, mAlarmSearchCallbcak, false, -1);
            }
        }
    }

    /**
     * For any day, for example the 15th, this gives 00:00:00 on the 15th, and the end method gives
     * 23:59:59 on the same day. set() does not clear MILLISECOND, so both keep the milliseconds of
     * the current time.
     */
    private Calendar constructStartTime(Calendar date) {
        Calendar calendar = Calendar.getInstance();
        // start time is 0:00:00 of the day
        calendar.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return calendar;
    }

    private Calendar constructEndTime(Calendar date) {
        Calendar endTime = Calendar.getInstance();
        endTime.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return endTime;
    }


    /**
     * Removes both listeners so later search events no longer reach mCallback; the alarm listener
     * field is still null if no alarm search was registered.
     */
    public void notifyNoLongerReceive() {
        UIHandler uiHandler = UIHandler.getInstance();
        uiHandler.removeCallbackToAll(mAlarmSearchCallbcak);
        uiHandler.removeCallbackToAll(mFilesSearchCallbackDelegate);
    }

    private class AlarmSearchCallback implements ICallbackDelegate {
        @Override
        public void successCallback(Object object, int msgParam) {
            // Alarm results are always reported with finished false, and only for this helper's
            // channel.
            if (mChannel.equals(object)) {
                mCallback.onAlarmSuccess(false, mChannel);
                mChannel.getRemoteFilesOfAlarmInSchedule().size();
            }
        }

        @Override
        public void failCallback(Object object, int msgParam) {
        }

        @Override
        public void timeoutCallback(Object object, int msgParam) {
        }
    }

    private class FileSearchCallback implements ICallbackDelegate {
        @Override
        public void successCallback(Object object, int msgParam) {
            // Ignores events until GetDataTask has sent the search, and events for other channels.
            if (object != null && object instanceof Channel && mSearchSent) {
                Channel channel = (Channel) object;
                if (channel.equals(mChannel)) {
                    boolean isFinished = channel.isSearchFinished();
                    // When finished, the listener removes itself, the channel's buffer is consumed
                    // and finished true is reported, so later events for this search are not
                    // received.
                    if (isFinished) {
                        // Finished, remove callback
                        UIHandler.getInstance().removeCallbackToAll(mFilesSearchCallbackDelegate);
                        channel.consumePlaybackBuffer();
                        Log.d(this.getClass().toString(), "successCallback: consumePlaybackBuffer");
                    } else {
                        PlaybackSearchInfo playbackSearchInfo = channel.getSearchInfo();
                        // While the search is unfinished, if the channel already holds succeeded
                        // search info for the same day of the year, nothing is reported. The check
                        // compares only the day of the year, not the year.
                        if (playbackSearchInfo != null &&
                                playbackSearchInfo.getStatus() == PlaybackSearchInfo.SEARCH_STATUS.SUCCEED &&
                                playbackSearchInfo.getStartCalendar().get(Calendar.DAY_OF_YEAR) == mDate.get(Calendar.DAY_OF_YEAR)) {
                            Log.d(this.getClass().toString(), "successCallback: return");
                            return;
                        }
                        // If got some partial data, consume it, in case there are no response for a long time
                        channel.usePartialPlaybackFile();
                        Log.d(this.getClass().toString(), "successCallback: usePartialPlaybackFile");
                    }
                    mCallback.onFileSuccess(isFinished, false, mChannel);
                }
            }
        }

        @Override
        public void failCallback(Object object, int msgParam) {
            if (object != null && object instanceof Channel && mSearchSent) {
                Channel channel = (Channel) object;
                if (channel.equals(mChannel)) {
                    // Suppressed when cached files were already shown, matching the other failure
                    // paths.
                    if (!mLastSendCache) {
                        mCallback.onFail(0, "", mChannel);
                    }
                }
            }
        }

        @Override
        public void timeoutCallback(Object object, int msgParam) {
            // A timeout is handled exactly like a failure.
            failCallback(object, msgParam);
        }
    }


    /**
     * onFileSuccess gets useCache true only from the cache path in searchFile; listener results
     * pass false.
     */
    public interface Callback {
        void onFileSuccess(boolean finished, boolean useCache, Channel channel);
        void onAlarmSuccess(boolean finished, Channel channel);
        void onHddError(int retCode, String msg, Channel channel);
        void onFail(int retCode, String msg, Channel channel);
    }
}

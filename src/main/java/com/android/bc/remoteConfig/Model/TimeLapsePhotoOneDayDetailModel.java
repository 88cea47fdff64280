/*
 * Gives the one-day photo page its data. It finds the day that matches a given time among the
 * current task's calendar entries, and opens, reports and closes a photo search over that day. The
 * day sent to the device is the one stored in the channel's shared time-lapse data. The entry
 * handed back to the caller is the one found in the constructor. closeSearch uses the search
 * handle that is also kept in that shared data.
 */
package com.android.bc.remoteConfig.Model;

import android.util.Log;

import com.android.bc.api.BC_CMD_E;
import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.Contract.TimeLapsePhotoOneDayDetailContract;
import com.android.bc.remoteConfig.aidl.FileInfo;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * TimeLapsePhotoOneDayDetailModel: The model to get source data of one day
 * for the presenter
 */

public class TimeLapsePhotoOneDayDetailModel implements TimeLapsePhotoOneDayDetailContract.Model {
    private static final String TAG = "TimeLapsePhotoOneDayDetailModel";

    private Device mDevice;
    private Channel mChannel;
    private TimeLapseTaskData mCurrentTimeLapseTaskData;

    /**
     * Save current info
     */
    private Calendar mDate;
    private TimeLapseTaskData.CalenderInfo mCurrentCalenderInfo;
    private ICallbackDelegate mGetFileInfoCallback;

    /**
     * to init the data
     * 
     * @param date
     */
    public TimeLapsePhotoOneDayDetailModel(long date) {
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mCurrentTimeLapseTaskData = mChannel.getCurrentTimeLapseTask();
        // Calendar.getInstance uses the default time zone and locale, and the given millisecond
        // time then replaces the current time.
        mDate = Calendar.getInstance();
        mDate.setTimeInMillis(date);

        // Picks the first entry whose Calendar equals the built one. If none matches exactly,
        // mCurrentCalenderInfo stays null.
        for (TimeLapseTaskData.CalenderInfo item : mCurrentTimeLapseTaskData.getCalenderInfoList()) {
            if (item.mDate.equals(mDate)) {
                mCurrentCalenderInfo = item;
                break;
            }
        }

    }

    @Override
    public void removeAllCallback() {
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN);
        UIHandler.getInstance().removeCallbackToAll(BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN);

    }

    /**
     * getFileList: Get the file list of the current calender info
     * 
     * @return the file list
     */
    @Override
    public ArrayList<FileInfo> getFileList() {
        // Returns the file list of the entry found in the constructor, not the one currently
        // stored in the channel.
        return mCurrentCalenderInfo.getFileInfoList();
    }

    /**
     * openSearch: open the photo file search for the day of the current
     * calender info
     * 
     * @param m2PCallback the callback
     */
    @Override
    public void openSearch(final M2PCallback<TimeLapseTaskData.CalenderInfo> m2PCallback) {
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Read when the command is sent, so the search covers the day stored in the
                // channel at that moment.
                Calendar calendar = mChannel.getTimeLapseData().getCurrentCalenderInfo().mDate;
                int fromYear = calendar.get(Calendar.YEAR);
                int fromMonth = calendar.get(Calendar.MONTH) + 1;
                int fromDay = calendar.get(Calendar.DATE);
                int fromHour = 0;
                int fromMinute = 0;
                int fromSecond = 0;

                int toYear = calendar.get(Calendar.YEAR);
                int toMonth = calendar.get(Calendar.MONTH) + 1;
                int toDay = calendar.get(Calendar.DATE);
                int toHour = 23;
                int toMinute = 59;
                int toSecond = 59;

                // The sequence is the picked day's position in the current task's calendar list,
                // and indexOf gives -1 when the entry is not in that list. For example, the third
                // entry is sent as 2.
                int searchHandleSeq = mChannel.getTimeLapseData().getCurrentTimeLapseTask().getCalenderInfoList().indexOf(mChannel.getTimeLapseData().getCurrentCalenderInfo());
                return mChannel.openTimeLapsePhotoFileSearch(
                        mChannel.getTimeLapseData().getCurrentTimeLapseTask().getId(),
                        fromYear, fromMonth, fromDay, fromHour, fromMinute, fromSecond,
                        toYear, toMonth, toDay, toHour, toMinute, toSecond, searchHandleSeq);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E result, int seq) {
                Log.d(TAG, "onFail: search open");
                if (null != m2PCallback) {
                    m2PCallback.onFailed(seq);
                }
            }
        }, BC_CMD_E.E_BC_CMD_TIMELAPSE_JPG_SEARCH_OPEN, new ICallbackDelegate() {
            @Override
            public void successCallback(Object sdkParam, int seq) {
                Log.d(TAG, "successCallback: search open");
                if (null != m2PCallback) {
                    // Reports the entry matched in the constructor, which may differ from the one
                    // the channel holds.
                    m2PCallback.onSuccess(mCurrentCalenderInfo);
                }
            }

            @Override
            public void failCallback(Object sdkParam, int seq) {
                Log.d(TAG, "failCallback: search open");
                if (null != m2PCallback) {
                    m2PCallback.onFailed(seq);
                }
            }

            @Override
            public void timeoutCallback(Object sdkParam, int seq) {
                Log.d(TAG, "timeoutCallback: search file");
                if (null != m2PCallback) {
                    m2PCallback.onTimeout(seq);
                }
            }
        });

    }

    @Override
    public TimeLapseTaskData.CalenderInfo getCalenderInfo() {
        // Reads the channel's shared data rather than the constructor's match.
        return mChannel.getTimeLapseData().getCurrentCalenderInfo();
    }

    /**
     * getChannel: the current channel
     * 
     * @return the channel
     */
    @Override
    public Channel getChannel() {
        return mChannel;
    }

    @Override
    public void closeSearch() {
        // Uses the search handle held in the channel's data. This is the same place the album
        // model reads when it closes its searches.
        mChannel.closeTimeLapsePhotoFileSearch(mChannel.getTimeLapseData().getSearchHandle());
    }
}

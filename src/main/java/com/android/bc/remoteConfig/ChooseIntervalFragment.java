/*
 * Reuses the single-choice list to pick an FTP upload interval from the bean's intervals array.
 * For stream type 3 the list gains a final custom row that stands for an interval of -1, and the
 * title changes between interval and postpone. mLastIndex tracks the checked row so a tap can
 * uncheck it, and refreshValue maps a row index back to an interval value.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;

import com.android.bc.R;
import com.android.bc.deviceList.bean.RemoteNormalItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ChooseIntervalFragment extends ChooseFileTypeFragment {

    /**
     * Row index of the current choice: the array index of iInterval, the intervals length for
     * custom, or -1 when iInterval is not in the array.
     */
    private Integer mLastIndex;

    @Override
    protected String getTitle() {
        return Utility.getResString(mDevice.getFtpConfigBean().iStreamType == 3
                ? R.string.ftp_upload_settings_page_upload_interval : R.string.ftp_upload_settings_page_upload_postpone);
    }

    @Override
    protected List<Viewable> getListItems() {
        FTPConifgBean configBean = mDevice.getFtpConfigBean();
        int length;

        // Stream type 3 gets an extra "custom" entry at the end of the list
        if (configBean.iStreamType == 3) {
            // Example: intervals {60, 300} with stream type 3 gives length 3, so rows 0 and 1 show
            // the intervals and row 2 is custom.
            length = configBean.intervals.length + 1;
        } else {
            length = configBean.intervals.length;
        }

        ArrayList<Viewable> items = new ArrayList<>();

        for (int i = 0; i < length; i++) {
            // True only when the extra custom row exists; the last row then shows custom text and
            // is checked when iInterval is -1.
            if (configBean.intervals.length < length) {
                items.add(new RemoteNormalItem(i == length - 1 ? Utility.getResString(R.string.common_view_custom)
                        : FTPSettingFragment.getIntervalText(configBean.intervals[i]),
                        i == length - 1,
                        i == configBean.intervals.length ? mDevice.getFtpConfigBean().iInterval == -1
                                : configBean.intervals[i] == mDevice.getFtpConfigBean().iInterval,
                        i));
            } else {
                items.add(new RemoteNormalItem(FTPSettingFragment.getIntervalText(configBean.intervals[i]),
                        i == length - 1,
                        configBean.intervals[i] == mDevice.getFtpConfigBean().iInterval ,
                        i));
            }
        }
        mLastIndex = configBean.iInterval == -1 ? configBean.intervals.length : indexOf(configBean.intervals, configBean.iInterval);
        return items;
    }

    /**
     * Linear search returning the first matching position, or -1 if absent.
     */
    int indexOf(int[] arr, int find) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == find) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemEvent(String tag, boolean switchValue, Bundle data) {
        int index = Integer.valueOf(tag);

        // The bounds check skips unchecking when the previous choice matched no row.
        if (index != mLastIndex) {
            if (mLastIndex >= 0 && mLastIndex < mRecyclerAdapter.getData().size()) {
                RemoteNormalItem lastItem = (RemoteNormalItem) mRecyclerAdapter.getData().get(mLastIndex);
                lastItem.setChecked(false);
                mRecyclerAdapter.setItem(mLastIndex, lastItem);
            }

            refreshValue(Integer.valueOf(tag));
            mLastIndex = Integer.valueOf(tag);
        }
    }

    @Override
    protected void refreshValue(Integer value) {
        // Turns a row index into the stored value: the custom index becomes -1, and any other
        // index reads the intervals array. Example: with intervals {60, 300}, index 1 stores 300.
        mDevice.getFtpConfigBean().iInterval = value == mDevice.getFtpConfigBean().intervals.length ? -1 : mDevice.getFtpConfigBean().intervals[value];
    }
}

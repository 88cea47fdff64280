/*
 * Shows the current device's RF detector timetable as a PIR-only schedule overview and opens
 * PirEditScheduleFragment for a tapped range of hours. Data comes straight from the device's
 * cached RFDetector, so entering the page does not request anything. When the page becomes visible
 * again after the editor closes, the items are rebuilt from that cache, which the editor updates
 * on a successful save. Leaving the page notifies an optional listener first.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PirNewScheduleFragment extends BaseScheduleFragment {
    /**
     * Optional; told before this page goes back, so the page that opened it can refresh.
     */
    private OnUpdateScheduleListener mOnUpdateScheduleListener;

    @Override
    protected boolean getIsShowMd() {
        return false;
    }

    @Override
    protected boolean getIsShowRf() {
        return false;
    }

    @Override
    protected boolean getIsShowTiming() {
        return false;
    }

    @Override
    protected boolean getIsShowPir() {
        // PIR is the only layer shown; these four flags also reach the editor through the ability
        // provider built in onHourZoneClick.
        return true;
    }

    public interface OnUpdateScheduleListener {
        void onUpdateSchedule();
    }

    private RFDetector getRfDetector() {
        // Null when there is no current device.
        return null == GlobalAppManager.getInstance().getCurrentGlDevice() ? null : GlobalAppManager.getInstance().getCurrentGlDevice().getRFDetector();
    }

    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleData = new ArrayList<>();
        RFDetector rfDetector = getRfDetector();
        // A missing detector gives an empty list.
        if (rfDetector == null) {
            Log.e(getClass().getName(), "(getScheduleInfoByType) --- data is null");
        } else {
            int[] timeTable = rfDetector.getTimeTable();

            for (int i = 0; i < timeTable.length; ++i) {
                // One cell per timetable slot; any value other than the invalid marker counts as
                // scheduled.
                scheduleData.add((timeTable[i] != rfDetector.getInvalid()) ? SHOW_PIR_SCHEDULE : NONE_SCHEDULE);
            }
        }

        return scheduleData;
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_alarm);
    }

    @Override
    protected void callGetDataOnEnterPage() {
        setLoadMode(LOADING_MODE);
        // The save button is hidden because changes are saved on the edit page.
        mBCNavigationBar.hideSaveButton();
        RFDetector updateData = getRfDetector();
        // Without a cached detector the page stays in loading mode.
        if (null != updateData) {
            setLoadMode(LOAD_SUCCESS_MODE);
            refreshDataAndItems();
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        // When back from the edit page, refresh item
        if (!hidden) {
            refreshDataAndItems();
        }

        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int isEnable) {
        PirEditScheduleFragment rfEditScheduleFragment = new PirEditScheduleFragment();
        // Starts with the tapped hours, from startHour to endHour, selected. isEnable is not
        // passed on.
        List<Integer> selList = new ArrayList<>();
        // For example, startHour 3 and endHour 5 give [3, 4, 5]; a startHour above endHour gives
        // an empty list.
        for (int hour = startHour; hour <= endHour; hour++) {
            selList.add(hour);
        }
        rfEditScheduleFragment.setInitData(dayIndex, selList);
        // The editor answers ability queries with this page's flags, so it treats the data as PIR
        // only.
        rfEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider() {
            @Override
            public boolean getIsSupportMd() {
                return getIsShowMd();
            }

            @Override
            public boolean getIsSupportRf() {
                return getIsShowRf();
            }

            @Override
            public boolean getIsSupportTiming() {
                return getIsShowTiming();
            }

            @Override
            public boolean getIsSupportPir() {
                return getIsShowPir();
            }
        });
        goToSubFragment(rfEditScheduleFragment);
    }

    @Override
    protected void removeCallbacksOnDestroy() {
    }

    @Override
    public void backToLastFragment() {
        // The listener runs before the base class goes back.
        if (null != mOnUpdateScheduleListener) {
            mOnUpdateScheduleListener.onUpdateSchedule();
        }

        super.backToLastFragment();
    }

    public void setOnUpdateScheduleListener(OnUpdateScheduleListener onUpdateScheduleListener) {
        this.mOnUpdateScheduleListener = onUpdateScheduleListener;
    }
}

/*
 * Shows the current channel's motion-detection schedule as a weekly grid, built from the MDetector
 * the channel already holds, without any device request. Tapping an hour range opens
 * MotionEditScheduleFragment. Each timetable slot whose value differs from the detector's invalid
 * marker becomes a motion cell. The grid is rebuilt whenever the page becomes visible again.
 * Leaving through backToLastFragment notifies an optional listener first.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.util.Log;

import com.android.bc.R;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MotionInputScheduleFragment extends BaseScheduleFragment {
    /**
     * This listener is optional and may stay null. When set, it is called just before this page
     * leaves.
     */
    private OnUpdateScheduleListener mOnUpdateScheduleListener;

    @Override
    protected boolean getIsShowMd() {
        return true;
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
        return false;
    }

    private MDetector getMdSchedule() {
        MDetector detector = null;
        // A NullPointerException here means there is no current channel or remote manager. The
        // method then returns null, which callers treat as "no schedule".
        try {
            detector = GlobalAppManager.getInstance().getCurrentGlobalChannel()
                    .getChannelRemoteManager().getMDDetector();
        } catch (NullPointerException e) {
            // no current channel or remote manager: no schedule available
        }
        return detector;
    }

    @Override
    public void backToLastFragment() {
        if (null != mOnUpdateScheduleListener) {
            mOnUpdateScheduleListener.onUpdateSchedule();
        }
        super.backToLastFragment();
    }

    @Override
    protected List<Integer> getScheduleInfoByType() {
        List<Integer> scheduleData = new ArrayList<>();
        MDetector motionDetector = getMdSchedule();
        if (null == motionDetector) {
            Log.e(this.getClass().getName(), "(getScheduleInfoByType) --- data is null");
        } else {
            int[] timeTable = motionDetector.getTimeTable();
            for (int i = 0; i < timeTable.length; i++) {
                scheduleData.add(timeTable[i] != motionDetector.getInvalid() ? SHOW_MD_SCHEDULE : NONE_SCHEDULE);
            }
        }
        return scheduleData;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // When the channel holds no detector, the page stays in loading mode, because nothing here
        // sets the failure mode.
        setLoadMode(LOADING_MODE);
        mBCNavigationBar.hideSaveButton();
        MDetector updateData = getMdSchedule();
        if (null != updateData) {
            setLoadMode(LOAD_SUCCESS_MODE);
            refreshDataAndItems();
        }
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Rebuilding on return from the edit page shows the detector stored by a successful
            // save there.
            refreshDataAndItems();
        }
        return super.onFragmentHiddenChanged(hidden);
    }

    @Override
    protected String getFunctionTip() {
        return Utility.getResString(R.string.common_schedule_page_select_time_tip_alarm);
    }

    @Override
    protected void onHourZoneClick(int dayIndex, int startHour, int endHour, int isEnable) {
        MotionEditScheduleFragment motionEditScheduleFragment = new
                MotionEditScheduleFragment();
        // The edit page starts with the tapped hours, from startHour to endHour, preselected.
        List<Integer> selList = new ArrayList<>();
        // For example, startHour 0 and endHour 3 preselect [0, 1, 2, 3].
        for (int hour = startHour; hour <= endHour; hour++) {
            selList.add(hour);
        }
        // Only motion is offered to the edit page, since this page reports md true and rf, timing
        // and pir false.
        motionEditScheduleFragment.setOnAbilityProvider(new OnAbilityProvider() {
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
        motionEditScheduleFragment.setInitData(dayIndex, selList);
        goToSubFragment(motionEditScheduleFragment);
    }

    /**
     * Nothing needs removing, because this page registers no UIHandler callbacks.
     */
    @Override
    protected void removeCallbacksOnDestroy() {

    }

    public void setOnUpdateScheduleListener(OnUpdateScheduleListener
                                                    onUpdateScheduleListener) {
        mOnUpdateScheduleListener = onUpdateScheduleListener;
    }

    /**
     * The owner of this page implements this to react when the page is closed via
     * backToLastFragment.
     */
    public interface OnUpdateScheduleListener {
        void onUpdateSchedule();
    }
}

/*
 * Draws a read-only weekly schedule overview and its legend. When views are bound it reads the
 * selected device and channel, labels the time axis, fills the overview grid from
 * getScheduleInfoByType and builds a legend from the alarm types a subclass marks as shown.
 * Subclasses supply the per-hour type codes, the motion, RF, PIR and timing flags, and a note
 * text, and they handle a tapped hour range through onHourZoneClick. The integer codes declared
 * here are the values the grid and the legend share. refreshDataAndItems reloads the grid from the
 * subclass whenever the data changes.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.AlarmOverviewView;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseScheduleFragment extends TempBaseLoadingFragment {
    /**
     * Legend views hold up to two colored type entries plus a third text for unscheduled hours.
     * The second entry's layout is only made visible when a second type exists.
     */
    private AlarmOverviewView mAlarmOverviewView;
    private View mFirstAlarmTypeView;
    private TextView mFirstAlarmTypeTv;
    private View mSecondAlarmTypeLayout;
    private View mSecondAlarmTypeView;
    private TextView mSecondAlarmTypeTv;
    private TextView mThirdTypeTv;
    private TextView mFirstDescriptionTv;
    private TextView mSecondDescriptionTv;
    private TextView mThirdDescriptionTv;

    /**
     * Hour labels along the overview's time axis, filled by initTimeTv for hours 0, 6, 12, 18 and
     * 24.
     */
    private TextView mFirstTimeTv;
    private TextView mSecondTimeTv;
    private TextView mThirdTimeTv;
    private TextView mForthTimeTv;
    private TextView mFifthTimeTv;
    /**
     * Copy of the global selection, taken in findContainerChildViews. It is package-visible so
     * subclasses in this package can read it.
     */
    Device mSelGlobalDevice;
    Channel mSelGlobalChannel;

    /**
     * Resolved once, when the class loads, through Utility.getResColor. ALARM_ZONE_COLOR and
     * ENABLE_COLOR read the same color resource.
     */
    public static final int DISABLE_ZONE_COLOR = Utility.getResColor(R.color.title_gray_bg);
    public static final int TIMING_ZONE_COLOR = Utility.getResColor(R.color.timing_selected_zone);
    public static final int ALARM_ZONE_COLOR = Utility.getResColor(R.color.alarm_selected_zone_purple);
    public static final int ENABLE_COLOR = Utility.getResColor(R.color.alarm_selected_zone_purple);

    /**
     * Per-hour type codes shared by getScheduleInfoByType, getSupportedAlarmTypes and the legend.
     * NONE_SCHEDULE marks an hour with nothing scheduled.
     */
    public static final int NONE_SCHEDULE = 0;
    public static final int SHOW_MD_SCHEDULE = 1;
    public static final int SHOW_RF_SCHEDULE = 2;
    public static final int SHOW_TIMING_SCHEDULE = 3;
    public static final int SHOW_PIR_SCHEDULE = 4;
    public static final int ENABLE_SCHEDULE = 5;

    /**
     * Add new schedule type here
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TriggerScheduleType {
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.common_schedule_fragment;
    }

    @Override
    protected void findContainerChildViews() {
        // Read before the view check, so the selection is set even when getView() returns null.
        mSelGlobalDevice = getGlobalSelDevice();
        mSelGlobalChannel = getGlobalSelChannel();
        // Views are only bound when the fragment has a root view. Without one, nothing below runs
        // and the view fields stay null.
        if (null != getView()) {
            mAlarmOverviewView = getView().findViewById(R.id.alarm_overview_view);
            mFirstAlarmTypeView = getView().findViewById(R.id.first_type_img);
            mFirstAlarmTypeTv = getView().findViewById(R.id.first_type_tv);
            mSecondAlarmTypeLayout = getView().findViewById(R.id.second_type_layout);
            mSecondAlarmTypeView = getView().findViewById(R.id.second_type_img);
            mSecondAlarmTypeTv = getView().findViewById(R.id.second_type_tv);

            mThirdTypeTv = getView().findViewById(R.id.third_type_tv);

            mFirstDescriptionTv = getView().findViewById(R.id.first_type_description_tv);
            mSecondDescriptionTv = getView().findViewById(R.id.second_type_description_tv);
            mThirdDescriptionTv = getView().findViewById(R.id.third_type_description_tv);
            mFirstTimeTv = getView().findViewById(R.id.alarm_overview_layout_first_time_tv);
            mSecondTimeTv = getView().findViewById(R.id.alarm_overview_layout_second_time_tv);
            mThirdTimeTv = getView().findViewById(R.id.alarm_overview_layout_third_time_tv);
            mForthTimeTv = getView().findViewById(R.id.alarm_overview_layout_fourth_time_tv);
            mFifthTimeTv = getView().findViewById(R.id.alarm_overview_layout_fifth_time_tv);

            // Every view must be bound before these calls, because each init method writes to the
            // fields found above.
            initTimeTv();
            initScheduleTable();
            initAlarmTypeTip();
            mBCNavigationBar.hideSaveButton();
            // The subclass's getFunctionTip text is shown as the overview's note.
            mAlarmOverviewView.setNote(getFunctionTip());
        }
    }

    private void initTimeTv() {
        // The SHORT time format follows the device locale, so labels appear as 12-hour or 24-hour
        // time.
        final DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        final Calendar calendar = Calendar.getInstance();
        // Only the hour matters; the date just gives Calendar a full time to format.
        calendar.set(2020, 4, 30, 0, 0);
        mFirstTimeTv.setText(dateFormat.format(calendar.getTime()));
        calendar.set(2020, 4, 30, 6, 0);
        mSecondTimeTv.setText(dateFormat.format(calendar.getTime()));
        calendar.set(2020, 4, 30, 12, 0);
        mThirdTimeTv.setText(dateFormat.format(calendar.getTime()));
        calendar.set(2020, 4, 30, 18, 0);
        mForthTimeTv.setText(dateFormat.format(calendar.getTime()));
        // The lenient Calendar accepts hour 24 and rolls it to midnight of the next day, so the
        // last label shows the same clock time as the first.
        calendar.set(2020, 4, 30, 24, 0);
        mFifthTimeTv.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Lets a subclass show three description lines under the legend. All three are made visible
     * together, so each needs a text.
     */
    protected void initTipsTvs(String firstDescription, String secondDescription, String thirdDescription){
        mFirstDescriptionTv.setVisibility(View.VISIBLE);
        mSecondDescriptionTv.setVisibility(View.VISIBLE);
        mThirdDescriptionTv.setVisibility(View.VISIBLE);
        mFirstDescriptionTv.setText(firstDescription);
        mSecondDescriptionTv.setText(secondDescription);
        mThirdDescriptionTv.setText(thirdDescription);
    }

    private void initAlarmTypeTip() {
        String showTxt ;

        List<Integer> scheduleTypeList = getSupportedAlarmTypes();
        // Timing changes the wording. With timing present, alarm types read as "alarm" and empty
        // hours as "none"; without it they read as "enabled" and "disabled".
        boolean isContainsTiming = scheduleTypeList.contains(SHOW_TIMING_SCHEDULE);
        if (null != scheduleTypeList) {
            int size = scheduleTypeList.size();
            for (int i = 0; i < size; i++) {
                // Only the first two supported types get a legend slot. For example, [MD, TIMING]
                // gives an alarm-colored first entry and a timer-colored second entry.
                if (i < 2) {
                    @TriggerScheduleType int item = scheduleTypeList.get(i);
                    int color;
                    // Reset for each entry, so a code outside the handled ones gets an empty label
                    // with the alarm color.
                    showTxt = "";
                    if (item == SHOW_TIMING_SCHEDULE) {
                        color = TIMING_ZONE_COLOR;
                        showTxt = Utility.getResString(R.string.common_schedule_page_time_sel_dialog_title_timer);
                    } else {
                        color = ALARM_ZONE_COLOR;
                        if ((item == SHOW_RF_SCHEDULE) || (item == SHOW_MD_SCHEDULE) || (item == SHOW_PIR_SCHEDULE)) {
                            showTxt = Utility.getResString(isContainsTiming ? R.string.common_schedule_page_time_sel_dialog_title_alarm : R.string.common_enabled);
                        }
                    }
                    if (i == 0) {
                        mFirstAlarmTypeTv.setText(showTxt);
                        mFirstAlarmTypeView.setBackgroundColor(color);
                    } else {
                        mSecondAlarmTypeTv.setText(showTxt);
                        mSecondAlarmTypeView.setBackgroundColor(color);
                        mSecondAlarmTypeLayout.setVisibility(View.VISIBLE);
                        mSecondAlarmTypeTv.setVisibility(View.VISIBLE);
                        mSecondAlarmTypeView.setVisibility(View.VISIBLE);
                    }
                }
            }
            mThirdTypeTv.setText(isContainsTiming ? R.string.common_view_none : R.string.common_disabled);
        }
    }

    /**
     * Types are added in the order MD, RF, PIR, then timing, and this order decides which types
     * take the two legend slots.
     */
    protected List<Integer> getSupportedAlarmTypes(){
        List<Integer> currentAlarmType = new ArrayList<>();
        if (getIsShowMd()) {
            currentAlarmType.add(SHOW_MD_SCHEDULE);
        }
        if (getIsShowRf()){
            currentAlarmType.add(SHOW_RF_SCHEDULE);
        }
        if (getIsShowPir()){
            currentAlarmType.add(SHOW_PIR_SCHEDULE);
        }
        if (getIsShowTiming()){
            currentAlarmType.add(SHOW_TIMING_SCHEDULE);
        }
        return currentAlarmType;
    }

    protected void initScheduleTable() {
        // Pushes the subclass's per-hour codes into the grid. refreshDataAndItems also calls this
        // to redraw after data changes.
        mAlarmOverviewView.setData(getScheduleInfoByType());
    }

    @Override
    protected void setListener() {
        super.setListener();
        // A tap on the grid reports the day, the hour range and the tapped zone's type, and these
        // are passed straight to the subclass.
        mAlarmOverviewView.setOnDayClickListener(new AlarmOverviewView.OnDayClickListener() {
            @Override
            public void onDayClick(int day, int hourStart, int hourEnd, int selType) {
                onHourZoneClick(day, hourStart, hourEnd, selType);
            }
        });
    }

    @Override
    protected TempBaseLoadingFragment.SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_schedule_page_title;
    }

    @Override
    protected void onTitleRightButtonClick() {
        /**Nothing to do*/
    }


    protected abstract String getFunctionTip();

    /**
     * Called for each tapped zone with the day, the start and end hour, and the type code taken
     * from the grid.
     */
    protected abstract void onHourZoneClick(int selectDay, int startHour, int endHour, int scheduleType);

    protected abstract boolean getIsShowMd();

    protected abstract boolean getIsShowTiming();

    protected abstract boolean getIsShowRf();

    protected abstract boolean getIsShowPir();

    /**
     * Must return the per-hour type codes the grid draws, using the constants above.
     */
    protected abstract List<Integer> getScheduleInfoByType();

    @Override
    protected void refreshDataAndItems() {
        initScheduleTable();
    }

    /**
     * Capability flags that an edit screen checks before reading or writing each alarm type's
     * bits.
     */
    interface OnAbilityProvider {
        boolean getIsSupportMd();

        boolean getIsSupportRf();

        boolean getIsSupportPir();

        boolean getIsSupportTiming();
    }
}

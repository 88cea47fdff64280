/*
 * Edits one weekday's hour-by-hour schedule. A ScheduleDayLineEdit holds a value for each hour of
 * the day, and the user selects a run of hours. A bubble beside the selection then writes an MD,
 * RF, PIR, timing or none value into those hours. Subclasses supply the starting hour values, the
 * first selection, the day index and the title tip, and they decide whether timing is supported;
 * the save button passes true to their saveData. Call setOnAbilityProvider before the views are
 * built, because the provider decides which type rows and legend entries appear. The results are
 * read back through getEditDayEnableList and getCopyToDayList.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.BubbleLayout;
import com.android.bc.component.ScheduleDayLineEdit;
import com.android.bc.component.ScheduleLineMaskTipsView;
import com.android.bc.remoteConfig.BaseRemoteLoadFragment;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.BC_ALARM_IN_TYPE;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class BaseEditScheduleFragment extends BaseRemoteLoadFragment {

    /**
     * Pads a number to at least two digits, so 7 formats as "07".
     */
    public DecimalFormat df = new DecimalFormat("00");

    private ScheduleDayLineEdit mScheduleDayLineEdit;
    private View mCardView, mSelectTypeView, mMdBtn, mRfBtn, mPirBtn, mTimingBtn, mNotTriggerBtn, mDescriptionLayout, mFirstAlarmTypeView, mSecondAlarmTypeLayout, mSecondAlarmTypeView;
    private LinearLayout mMdLl, mPirLl, mTimingLl, mRfLl, mNotTriggerLl;

    protected ScheduleLineMaskTipsView scheduleLineMaskTipsView;
    private BubbleLayout mBubble;

    private TextView mSelTimeTv, mDisableTv, mMDTv, mSelectTip, mTitleTip, mFirstAlarmTypeTv, mSecondAlarmTypeTv, mThirdTypeTv;
    private RecyclerView mCopyToList;
    private CopyToAdapter mCopyToAdapter;

    /**
     * findContainerChildViews checks this for null, but getSupportedAlarmTypes and
     * getLoadedHourValue call it directly, so those need it set.
     */
    protected BaseScheduleFragment.OnAbilityProvider mOnAbilityProvider;
    /**
     * getTitleByDay reads this: 0 is Sunday through 6 is Saturday, and any other value gives a
     * title resource of 0.
     */
    protected int mEditDayIndex;

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.base_edit_schedule_layout;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        mScheduleDayLineEdit = (ScheduleDayLineEdit) view.findViewById(R.id.day_line);
        mCardView = view.findViewById(R.id.base_edit_schedule_card_layout);
        mSelTimeTv = (TextView) view.findViewById(R.id.sel_time_tv);
        mMdBtn = view.findViewById(R.id.trigger_md_btn);
        mRfBtn = view.findViewById(R.id.rf_btn);
        mPirBtn = view.findViewById(R.id.pir_btn);
        mTimingBtn = view.findViewById(R.id.timing_btn);
        mNotTriggerBtn = view.findViewById(R.id.trigger_disable_btn);
        mDescriptionLayout = view.findViewById(R.id.description_view);
        mSelectTypeView = view.findViewById(R.id.enable_disable_ll);
        mMdLl = (LinearLayout) view.findViewById(R.id.md_ll);
        mRfLl = (LinearLayout) view.findViewById(R.id.rf_ll);
        mPirLl = (LinearLayout) view.findViewById(R.id.pir_ll);
        mTimingLl = (LinearLayout) view.findViewById(R.id.timing_ll);
        mNotTriggerLl = (LinearLayout) view.findViewById(R.id.disable_ll);
        mSelectTip = (TextView) view.findViewById(R.id.select_tip);
        mTitleTip = (TextView) view.findViewById(R.id.time_sel_tip);
        mFirstAlarmTypeView = getView().findViewById(R.id.first_type_img);
        mFirstAlarmTypeTv = (TextView) getView().findViewById(R.id.first_type_tv);
        mSecondAlarmTypeLayout = getView().findViewById(R.id.second_type_layout);
        mSecondAlarmTypeView = getView().findViewById(R.id.second_type_img);
        mSecondAlarmTypeTv = (TextView) getView().findViewById(R.id.second_type_tv);
        mThirdTypeTv = (TextView) getView().findViewById(R.id.third_type_tv);

        // Hides the row of each type the device lacks; with no provider, the rows keep the
        // visibility set in the layout.
        if(mOnAbilityProvider != null) {
            mMdLl.setVisibility(mOnAbilityProvider.getIsSupportMd() ? View.VISIBLE : View.GONE);
            mRfLl.setVisibility(mOnAbilityProvider.getIsSupportRf() ? View.VISIBLE : View.GONE);
            mPirLl.setVisibility(mOnAbilityProvider.getIsSupportPir() ? View.VISIBLE : View.GONE);
            mTimingLl.setVisibility(mOnAbilityProvider.getIsSupportTiming() ? View.VISIBLE : View.GONE);
        }

        // The hour values go in before the selection so that updateTriggerBtns, further down, can
        // compare the selected hours against them.
        mScheduleDayLineEdit.setHoursOfDayEnableList(getHourEnableList());

        mBubble = (BubbleLayout) view.findViewById(R.id.bubble);
        mScheduleDayLineEdit.setSelList(getSelectHourList());

        // The arrow offset needs real measured heights, so this waits until both the day line and
        // the bubble have been laid out. It then removes itself, so it runs only once.
        mBubble.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mScheduleDayLineEdit.getMeasuredHeight() > 0 && mBubble.getMeasuredHeight() > 0) {
                    setBubbleArrowHeight(mScheduleDayLineEdit.getSelCenter());
                    mBubble.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // The bubble and the type picker stay hidden until the first selection change in
        // setListener shows them.
        mBubble.setVisibility(View.GONE);
        mSelectTypeView.setVisibility(View.GONE);

        mMDTv = (TextView) view.findViewById(R.id.trigger_md_tv);
        mDisableTv = (TextView) view.findViewById(R.id.trigger_disable_tv);
        mCopyToList = (RecyclerView) view.findViewById(R.id.repeat_list);

        // Sunday comes first, matching day index 0 in getTitleByDay and the index from
        // getCurrentDayIndex given to the adapter.
        List<String> dayList = new ArrayList<String>();
        dayList.add(Utility.getResString(R.string.common_week_sunday));
        dayList.add(Utility.getResString(R.string.common_week_monday));
        dayList.add(Utility.getResString(R.string.common_week_tuesday));
        dayList.add(Utility.getResString(R.string.common_week_wednesday));
        dayList.add(Utility.getResString(R.string.common_week_thursday));
        dayList.add(Utility.getResString(R.string.common_week_friday));
        dayList.add(Utility.getResString(R.string.common_week_saturday));

        mCopyToAdapter = new CopyToAdapter(getContext(), dayList, getCurrentDayIndex());
        // Four columns lay the seven days out as a row of four and a row of three.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        mCopyToList.setLayoutManager(gridLayoutManager);
        mCopyToList.setAdapter(mCopyToAdapter);
        // The time label and button states start from the subclass's initial selection rather than
        // staying blank.
        updateSelHourRange(getSelectHourList());
        updateTriggerBtns(getSelectHourList());


        // With timing, the picker reads as a choice of type with "none" as the clear option.
        // Without timing, the MD button reads "enable" and the clear button reads "disable".
        if(getIsSupportTiming()){
            mSelectTip.setText(R.string.common_type);
            mDisableTv.setText(R.string.common_view_none);
        }else{
            mSelectTip.setText(R.string.common_status);
            mMDTv.setText(R.string.common_enable);
            mDisableTv.setText(R.string.common_disable);
        }
        mTitleTip.setText(getTitleTip());

        initAlarmTypeTip();

        // The tip is shown once per install. The flag is stored in shared file data and set only
        // after the tip is shown. The 500 ms delay lets the day line lay out before its line
        // location and hour height are read. The getActivity check skips the tip if the fragment
        // has detached in the meantime.
        Boolean isHaveShownSchedule = (Boolean) Utility.getShareFileData(getContext(),
                "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS", false);
        if (!isHaveShownSchedule) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        scheduleLineMaskTipsView = new ScheduleLineMaskTipsView(getActivity(), mScheduleDayLineEdit.getOneHourHeight());
                        int[] location = mScheduleDayLineEdit.getLineLocation();
                        scheduleLineMaskTipsView.show(getActivity(), location);
                        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS", true);
                    }
                }
            }, 500);
        }
    }

    /**
     * Safe to call when the tip was never created, because the field then stays null.
     */
    protected void hideTipsAnimationView() {
        if (scheduleLineMaskTipsView != null) {
            scheduleLineMaskTipsView.removeView();
        }
    }

    /**
     * Fills at most two legend entries from the supported types, in the order MD, RF, PIR, timing.
     * Timing uses the timing colour and the others use the alarm colour. For example, with MD and
     * timing supported the list is [MD, TIMING]: the first entry reads "alarm" in the alarm
     * colour, the second reads "timer" in the timing colour, and the third reads "none". With only
     * MD, the first reads "enabled", the second keeps its layout state, and the third reads
     * "disabled".
     */
    private void initAlarmTypeTip() {
        List<Integer> currentAlarmType = getSupportedAlarmTypes();
        boolean isContainsTiming = currentAlarmType.contains(BaseScheduleFragment.SHOW_TIMING_SCHEDULE);
        if (currentAlarmType != null) {
            int size = currentAlarmType.size();
            String alarmStr;
            int color;
            for (int i = 0; i < size && i < 2; i++) {
                int alarmType = currentAlarmType.get(i);
                alarmStr = "";
                if (alarmType == BaseScheduleFragment.SHOW_TIMING_SCHEDULE) {
                    color = BaseScheduleFragment.TIMING_ZONE_COLOR;
                    alarmStr = Utility.getResString(R.string.common_schedule_page_time_sel_dialog_title_timer);
                } else {
                    color = BaseScheduleFragment.ALARM_ZONE_COLOR;
                    if (alarmType == BaseScheduleFragment.SHOW_RF_SCHEDULE ||
                            alarmType == BaseScheduleFragment.SHOW_MD_SCHEDULE ||
                            alarmType == BaseScheduleFragment.SHOW_PIR_SCHEDULE) {
                        alarmStr = Utility.getResString(isContainsTiming ? R.string.common_schedule_page_time_sel_dialog_title_alarm : R.string.common_enabled);
                    }
                }
                if (i == 0) {
                    mFirstAlarmTypeTv.setText(alarmStr);
                    mFirstAlarmTypeView.setBackgroundColor(color);
                } else {
                    mSecondAlarmTypeTv.setText(alarmStr);
                    mSecondAlarmTypeView.setBackgroundColor(color);
                    mSecondAlarmTypeLayout.setVisibility(View.VISIBLE);
                    mSecondAlarmTypeTv.setVisibility(View.VISIBLE);
                    mSecondAlarmTypeView.setVisibility(View.VISIBLE);
                }
            }
            mThirdTypeTv.setText(isContainsTiming ? R.string.common_view_none : R.string.common_disabled);
        }
    }

    /**
     * The value getHourEnableList shows for an hour with the given bits: MD, else RF, else none.
     */
    protected int getLoadedHourValue(int value) {
        // A type counts only when its bit is set and the device supports it. With both bits set
        // and both supported, MD wins. If only RF is supported, the same value gives
        // SHOW_RF_SCHEDULE.
        if (mOnAbilityProvider.getIsSupportMd() && (value & BC_ALARM_IN_TYPE.BC_ALARM_IN_MD.getValue()) != 0) {
            return BaseScheduleFragment.SHOW_MD_SCHEDULE;
        }
        if (mOnAbilityProvider.getIsSupportRf() && (value & BC_ALARM_IN_TYPE.BC_ALARM_IN_RF.getValue()) != 0) {
            return BaseScheduleFragment.SHOW_RF_SCHEDULE;
        }
        return BaseScheduleFragment.NONE_SCHEDULE;
    }

    /**
     * Types are added in a fixed order. initAlarmTypeTip takes the first two of this list for its
     * legend entries.
     */
    protected List<Integer> getSupportedAlarmTypes() {
        List<Integer> currentAlarmType = new ArrayList<>();
        if (mOnAbilityProvider.getIsSupportMd()) {
            currentAlarmType.add(BaseScheduleFragment.SHOW_MD_SCHEDULE);
        }
        if (mOnAbilityProvider.getIsSupportRf()) {
            currentAlarmType.add(BaseScheduleFragment.SHOW_RF_SCHEDULE);
        }
        if (mOnAbilityProvider.getIsSupportPir()) {
            currentAlarmType.add(BaseScheduleFragment.SHOW_PIR_SCHEDULE);
        }
        if (mOnAbilityProvider.getIsSupportTiming()) {
            currentAlarmType.add(BaseScheduleFragment.SHOW_TIMING_SCHEDULE);
        }
        return currentAlarmType;
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each selection change refreshes the time label, the button states and the arrow
        // position. Only the first change reveals the bubble and the picker and hides the
        // description.
        mScheduleDayLineEdit.setOnSelHourChangeListener(new ScheduleDayLineEdit.OnSelHourChangeListener() {
            @Override
            public void onSelHourChange(List<Integer> selHourList, int selCenterY) {
                updateSelHourRange(selHourList);
                updateTriggerBtns(selHourList);

                setBubbleArrowHeight(selCenterY);
                if (mBubble.getVisibility() != View.VISIBLE) {
                    mBubble.setVisibility(View.VISIBLE);
                    mSelectTypeView.setVisibility(View.VISIBLE);
                    mDescriptionLayout.setVisibility(View.GONE);
                }
            }
        });

        mMdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the type into every selected hour, then refreshes the buttons. All
                // selected hours now share that value, so its button shows as selected.
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_MD_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });

        mRfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_RF_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });

        mPirBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_PIR_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });

        mTimingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.SHOW_TIMING_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });

        mNotTriggerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the selected hours, then refreshes the buttons from the new values.
                mScheduleDayLineEdit.disableSelectedHours();
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });

        // Nothing happens on each change; the chosen days are read when needed through
        // getCopyToDayList.
        mCopyToAdapter.setOnCopyToChangeListener(new CopyToAdapter.OnCopyToChangeListener() {
            @Override
            public void onCopyToChange(List<Integer> copytoDayList) {

            }
        });

        // The back action leaves through onBackPressed; the save action hands off to the subclass
        // with saveData(true).
        mBCNavigationBar.showEditMode(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData(true);
            }
        });
    }

    private void setBubbleArrowHeight(int selCenterY) {
        // selCenterY is measured inside the day line. Adding the day line's top moves it into the
        // parent's coordinates, subtracting the bubble's top moves it into the bubble's, and the
        // padding is added back. For example, 100 + 50 - 80 + 10 gives an offset of 80.
        mBubble.setTriangleOffset(mScheduleDayLineEdit.getTop() + selCenterY - mBubble.getTop() + mBubble.getPaddingTop());
    }

    /**
     * Selects a button only when every selected hour holds the same value, using the first
     * selected hour as the reference. With hour values [0, 2, 2] and selection [1, 2], both hold
     * 2, so button 2 is selected. With selection [0, 1] the values differ and all buttons clear.
     * Indexes outside the list are skipped in the loop. An empty selection clears all buttons, and
     * a null hour list leaves the buttons as they are.
     */
    private void updateTriggerBtns(List<Integer> selHourList) {
        List<Integer> hoursOfDayEnableList = mScheduleDayLineEdit.getHoursOfDayEnableList();
        if (hoursOfDayEnableList != null) {
            boolean isTheSameAlarmType = false;
            int alarmType = 0;
            if (hoursOfDayEnableList.size() == 0 || selHourList == null || selHourList.size() == 0) {
                isTheSameAlarmType = false;
            } else {
                alarmType = hoursOfDayEnableList.get(selHourList.get(0));
                for (Integer selHour : selHourList) {
                    if (selHour >= 0 && selHour < hoursOfDayEnableList.size()) {
                        Log.d(getClass().getName(), "fortest (updateTriggerBtns) --- hoursOfDayEnableList.get(selHour) = " + hoursOfDayEnableList.get(selHour) + "; alarmType = " + alarmType);
                        if (hoursOfDayEnableList.get(selHour) == alarmType) {
                            isTheSameAlarmType = true;
                        } else {
                            isTheSameAlarmType = false;
                            break;
                        }
                    }
                }
            }
            Log.d(getClass().getName(), "fortest (updateTriggerBtns) --- isTheSameAlarmType = " + isTheSameAlarmType);
            if (isTheSameAlarmType) {
                enableTheTypeAndDisableOthers(alarmType);
            } else {
                disableAllSelectBtns();
            }
        }
    }

    private void enableTheTypeAndDisableOthers(int alarmType) {
        // Clearing first leaves at most one button selected. A value that matches no case leaves
        // all of them cleared.
        disableAllSelectBtns();
        switch (alarmType) {
            case BaseScheduleFragment.NONE_SCHEDULE:
                mNotTriggerBtn.setSelected(true);
                break;
            case BaseScheduleFragment.SHOW_MD_SCHEDULE:
                mMdBtn.setSelected(true);
                break;
            case BaseScheduleFragment.SHOW_RF_SCHEDULE:
                mRfBtn.setSelected(true);
                break;
            case BaseScheduleFragment.SHOW_TIMING_SCHEDULE:
                mTimingBtn.setSelected(true);
                break;
            case BaseScheduleFragment.SHOW_PIR_SCHEDULE:
                mPirBtn.setSelected(true);
                break;
            default:
                break;
        }
    }

    private void disableAllSelectBtns() {
        mMdBtn.setSelected(false);
        mRfBtn.setSelected(false);
        mPirBtn.setSelected(false);
        mTimingBtn.setSelected(false);
        mNotTriggerBtn.setSelected(false);
    }

    /**
     * Treats the first entry as the start and the last as the end. The end shown is the hour after
     * the last one, in the locale's short time format, so [8, 9, 10] shows roughly "8:00- 11:00".
     * Calendar is used only to carry the hour. With a last hour of 23 the end rolls over to
     * midnight. Indexes outside 0 to 23, or an end before the start, leave the label unchanged. An
     * empty list clears it.
     */
    private void updateSelHourRange(List<Integer> selHourList) {
        if (selHourList.size() == 0) {
            mSelTimeTv.setText("");
        } else {
            int startHourIndex = selHourList.get(0);
            int endHourIndex = selHourList.get(selHourList.size() - 1);
            DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            Calendar startCalendar = Calendar.getInstance();
            Calendar endCalendar = Calendar.getInstance();
            startCalendar.set(2020, 4, 30, startHourIndex, 0);
            endCalendar.set(2020, 4, 30, endHourIndex + 1, 0);
            if (startHourIndex >= 0 && endHourIndex < 24 && endHourIndex >= startHourIndex) {
                String timeRange = dateFormat.format(startCalendar.getTime()) + "- " + dateFormat.format(endCalendar.getTime());
                mSelTimeTv.setText(timeRange);
            }
        }
    }

    /**
     * Returns the day line's current list, so it reflects every edit made so far.
     */
    protected List<Integer> getEditDayEnableList() {
        return mScheduleDayLineEdit.getHoursOfDayEnableList();
    }

    protected List<Integer> getCopyToDayList() {
        return mCopyToAdapter.getCopytoDayList();
    }

    @Override
    protected int getTitleTextRes() {
        return getTitleByDay();
    }

    /**
     * Maps mEditDayIndex to the weekday string shown as the page title; other indexes fall through
     * to 0.
     */
    private int getTitleByDay() {
        int dayRes = 0;
        switch (mEditDayIndex) {
            case 0:
                dayRes = R.string.common_week_sunday;
                break;
            case 1:
                dayRes = R.string.common_week_monday;
                break;
            case 2:
                dayRes = R.string.common_week_tuesday;
                break;
            case 3:
                dayRes = R.string.common_week_wednesday;
                break;
            case 4:
                dayRes = R.string.common_week_thursday;
                break;
            case 5:
                dayRes = R.string.common_week_friday;
                break;
            case 6:
                dayRes = R.string.common_week_saturday;
                break;
            default:
                break;
        }
        return dayRes;
    }

    /**
     * Nothing loads on entering the page; the hour data comes from getHourEnableList and
     * getSelectHourList.
     */
    @Override
    protected void callGetDataOnEnterPage() {

    }

    @Override
    protected void refreshDataAndItems() {

    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    /**
     * Subclass contract: the hour values, the first selection, the day the copy-to list starts
     * from, the save action, the timing wording and the title tip. findContainerChildViews reads
     * all of these except saveData.
     */
    protected abstract List<Integer> getHourEnableList();
    protected abstract List<Integer> getSelectHourList();
    protected abstract int getCurrentDayIndex();
    protected abstract void saveData(boolean isSave);
    protected abstract boolean getIsSupportTiming();
    protected abstract int getTitleTip();

    /**
     * Needs to be called before findContainerChildViews runs, so the row visibility and the legend
     * use the provider.
     */
    public void setOnAbilityProvider(BaseScheduleFragment.OnAbilityProvider onAbilityProvider) {
        mOnAbilityProvider = onAbilityProvider;
    }
}

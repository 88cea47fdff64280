/*
 * Edits one weekday's hourly schedule for one of five kinds of schedule (push, email, record,
 * audio, buzzer). newInstance packs the day index, schedule type model, fragment type and md flag
 * into the arguments. initView reads the day index and builds a seven-day copy-to grid, and
 * initData then uses that index to pick a presenter and load its per-hour values into the day
 * line. Each change of hour selection refreshes the time range text, the two trigger buttons and
 * the bubble arrow. On back, the edited hour list and the copy-to days go to the presenter's
 * convertData before the fragment leaves.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.os.Bundle;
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
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionEditScheduleContract;
import com.android.bc.remoteConfig.Presenter.RemoteEditBuzzerSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionEditAudioSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionEditEmailSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionEditPushSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionEditRecordSchedulePresenterImpl;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NewVersionBaseEditScheduleFragment extends BaseLoadingFragment implements RemoteNewVersionEditScheduleContract.View {
    /**
     * Argument keys shared by newInstance, initView and initData; the three readers must use the
     * same keys the writer used.
     */
    public static final String FRAGMENT_TYPE = "FRAGMENT_TYPE";
    public static final String DAY_INDEX_KEY = "DAY_INDEX_KEY";
    public static final String SCHEDULE_TYPE = "SCHEDULE_TYPE";
    public static final String IS_MD_TYPE = "IS_MD_TYPE";
    protected BaseScheduleFragment.OnAbilityProvider mOnAbilityProvider;
    /**
     * Weekday being edited, 0 for Sunday through 6 for Saturday, as getTitleByDay and the copy-to
     * list order assume. It stays 0 (Sunday) when the fragment has no arguments.
     */
    protected int mEditDayIndex;
    private ScheduleDayLineEdit mScheduleDayLineEdit;
    private LinearLayout mEnableLl;
    private TextView mEnableTv;
    private TextView mDisableTv;
    private LinearLayout mNotTriggerLl;
    private View mEnableBtn;
    private View mNotTriggerBtn;
    private BubbleLayout mBubble;
    private TextView mSelTimeTv;
    private TextView mSelectTip;
    private TextView mTitleTip;
    private View mCardView;
    private View mDescriptionLayout;
    private CopyToAdapter mCopyToAdapter;
    private RecyclerView mCopyToList;
    /**
     * Chosen in initData from FRAGMENT_TYPE; it supplies the hour values and title tip, and
     * receives the result in onBackPressed.
     */
    private RemoteNewVersionEditScheduleContract.Presenter mPresenter;
    private View mSelectTypeView;
    protected ScheduleLineMaskTipsView scheduleLineMaskTipsView;
    private View mFirstAlarmTypeView;
    private TextView mFirstAlarmTypeTv;
    private View mSecondAlarmTypeLayout;
    private View mSecondAlarmTypeView;
    private TextView mSecondAlarmTypeTv;

    /**
     * The schedule type model is stored as a Serializable, so it must be serializable for the
     * bundle to hold it.
     */
    public static NewVersionBaseEditScheduleFragment newInstance(int day, SelectedMotionTypeModel scheduleType, int fragmentType, boolean isMd) {
        NewVersionBaseEditScheduleFragment mFragment = new NewVersionBaseEditScheduleFragment();
        Bundle mBundle = new Bundle();
        mBundle.putInt(DAY_INDEX_KEY, day);
        mBundle.putSerializable(SCHEDULE_TYPE, scheduleType);
        mBundle.putInt(FRAGMENT_TYPE, fragmentType);
        mBundle.putBoolean(IS_MD_TYPE, isMd);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_new_edit_schedule_layout;
    }

    @Override
    public void initView(View mView) {
        // No loading is shown for this screen; the hour values come from the presenter, not from a
        // request made here.
        mLoadDataView.setVisibility(View.GONE);
        mScheduleDayLineEdit = mView.findViewById(R.id.day_line);
        mCardView = mView.findViewById(R.id.base_edit_schedule_card_layout);
        mSelTimeTv = mView.findViewById(R.id.sel_time_tv);

        mEnableBtn = mView.findViewById(R.id.trigger_md_btn);
        mNotTriggerBtn = mView.findViewById(R.id.trigger_disable_btn);
        mDescriptionLayout = mView.findViewById(R.id.description_view);
        //下方容器
        mSelectTypeView = mView.findViewById(R.id.enable_disable_ll);
        //不触发容器

        mNotTriggerLl = mView.findViewById(R.id.disable_ll);
        mSelectTip = mView.findViewById(R.id.select_tip);
        mTitleTip = mView.findViewById(R.id.time_sel_tip);

        //判断时间第一列
        mFirstAlarmTypeView = mView.findViewById(R.id.first_type_img);
        mFirstAlarmTypeTv = mView.findViewById(R.id.first_type_tv);

        //判断时间第二列
        mSecondAlarmTypeLayout=mView.findViewById(R.id.second_type_layout);
        mSecondAlarmTypeView=mView.findViewById(R.id.second_type_img);
        mSecondAlarmTypeTv=mView.findViewById(R.id.second_type_tv);

        mBubble = mView.findViewById(R.id.bubble);
        // The bubble and the panel below stay hidden until the first hour selection arrives in the
        // listener set in initListener.
        mBubble.setVisibility(View.GONE);
        //下方容器初始化不显示
        mSelectTypeView.setVisibility(View.GONE);

        mEnableTv = mView.findViewById(R.id.trigger_md_tv);
        mDisableTv = mView.findViewById(R.id.trigger_disable_tv);

        mNavigationBar.hideSaveButton();

        //气泡高度动态设置
        ViewTreeObserver vto = mBubble.getViewTreeObserver();
        // getTop and measured heights are zero before layout, so the arrow is placed only once
        // both the day line and the bubble have a height. The listener then removes itself so it
        // runs a single time.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mScheduleDayLineEdit.getMeasuredHeight() > 0 && mBubble.getMeasuredHeight() > 0) {
                    setBubbleArrowHeight(mScheduleDayLineEdit.getSelCenter());
                    mBubble.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        mCopyToList = mView.findViewById(R.id.repeat_list);

        // The order matters: the adapter position of each name is its day index, Sunday at 0
        // through Saturday at 6, matching mEditDayIndex.
        List<String> dayList = new ArrayList<>();
        dayList.add(Utility.getResString(R.string.common_week_sunday));
        dayList.add(Utility.getResString(R.string.common_week_monday));
        dayList.add(Utility.getResString(R.string.common_week_tuesday));
        dayList.add(Utility.getResString(R.string.common_week_wednesday));
        dayList.add(Utility.getResString(R.string.common_week_thursday));
        dayList.add(Utility.getResString(R.string.common_week_friday));
        dayList.add(Utility.getResString(R.string.common_week_saturday));

        if (getArguments() != null) {
            mEditDayIndex = getArguments().getInt(DAY_INDEX_KEY);
        }

        // The adapter receives the edited day's index so it can tell that day apart from the
        // copy-to targets.
        mCopyToAdapter = new CopyToAdapter(getContext(), dayList, mEditDayIndex);

        // Four columns put the seven days in two rows, four then three.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), 4);
        mCopyToList.setLayoutManager(mGridLayoutManager);
        mCopyToList.setAdapter(mCopyToAdapter);
        // The stored flag defaults to false, so the tip overlay appears on first use and is
        // skipped once the flag is saved.
        boolean isHaveShownSchedule = Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS", false);
        if (!isHaveShownSchedule) {
            // The tips are posted 500 ms later, and the getActivity check skips them if the
            // fragment is no longer attached.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        scheduleLineMaskTipsView = new ScheduleLineMaskTipsView(getActivity(), mScheduleDayLineEdit.getOneHourHeight());
                        int[] localtion = mScheduleDayLineEdit.getLineLocation();
                        scheduleLineMaskTipsView.show(getActivity(), localtion);
                        // The flag is saved only after the overlay is shown, so a detached run
                        // leaves it false and the tips are tried again next time.
                        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_HAVE_SHOWN_SCHEDULE_ANIMATION_TIPS", true);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void initListener() {
        mScheduleDayLineEdit.setOnSelHourChangeListener(new ScheduleDayLineEdit.OnSelHourChangeListener() {
            @Override
            public void onSelHourChange(List<Integer> selHourList, int selCenter) {
                updateSelHourRange(selHourList);
                updateTriggerBtns(selHourList);
                setBubbleArrowHeight(selCenter);
                // The first selection reveals the bubble and the button panel and hides the
                // description; nothing here hides them again.
                if (mBubble.getVisibility() != View.VISIBLE) {
                    mBubble.setVisibility(View.VISIBLE);
                    mSelectTypeView.setVisibility(View.VISIBLE);
                    mDescriptionLayout.setVisibility(View.GONE);
                }
            }
        });
        mEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen hours are set to ENABLE_SCHEDULE, and the buttons are then
                // re-evaluated so the enable button reads as selected.
                mScheduleDayLineEdit.enableSelectedHours(BaseScheduleFragment.ENABLE_SCHEDULE);
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });
        mNotTriggerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScheduleDayLineEdit.disableSelectedHours();
                updateTriggerBtns(mScheduleDayLineEdit.getSelList());
            }
        });
        // Copy-to changes are not acted on here; onBackPressed reads the chosen days straight from
        // the adapter.
        mCopyToAdapter.setOnCopyToChangeListener(new CopyToAdapter.OnCopyToChangeListener() {
            @Override
            public void onCopyToChange(List<Integer> copytoDayList) {
            }
        });
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void removeAllCallback() {

    }

    @Override
    public void initData(Bundle mBundle) {
        if (getArguments() != null) {
            // Every case passes the same day index, schedule type model and md flag; only the
            // presenter class differs.
            switch (getArguments().getInt(FRAGMENT_TYPE)) {
                case NewVersionBaseScheduleFragment.PUSH_SCHEDULE:
                    mPresenter = new RemoteNewVersionEditPushSchedulePresenterImpl(this,
                            mEditDayIndex,
                            (SelectedMotionTypeModel) getArguments().getSerializable(SCHEDULE_TYPE),
                            getArguments().getBoolean(IS_MD_TYPE));
                    break;
                case NewVersionBaseScheduleFragment.EMAIL_SCHEDULE:
                    mPresenter = new RemoteNewVersionEditEmailSchedulePresenterImpl(this,
                            mEditDayIndex,
                            (SelectedMotionTypeModel) getArguments().getSerializable(SCHEDULE_TYPE),
                            getArguments().getBoolean(IS_MD_TYPE));
                    break;
                case NewVersionBaseScheduleFragment.RECORD_SCHEDULE:
                    mPresenter = new RemoteNewVersionEditRecordSchedulePresenterImpl(this,
                            mEditDayIndex,
                            (SelectedMotionTypeModel) getArguments().getSerializable(SCHEDULE_TYPE),
                            getArguments().getBoolean(IS_MD_TYPE));
                    break;
                case NewVersionBaseScheduleFragment.AUDIO_SCHEDULE:
                    mPresenter = new RemoteNewVersionEditAudioSchedulePresenterImpl(this,
                            mEditDayIndex,
                            (SelectedMotionTypeModel) getArguments().getSerializable(SCHEDULE_TYPE),
                            getArguments().getBoolean(IS_MD_TYPE));
                    break;
                case NewVersionBaseScheduleFragment.BUZZER_SCHEDULE:
                    mPresenter = new RemoteEditBuzzerSchedulePresenterImpl(this,
                            mEditDayIndex,
                            (SelectedMotionTypeModel) getArguments().getSerializable(SCHEDULE_TYPE),
                            getArguments().getBoolean(IS_MD_TYPE));
                    break;
            }
            mNavigationBar.setTitle(getTitleByDay());
            // The presenter's per-hour values become the day line's editable state, which
            // onBackPressed later hands back through getHoursOfDayEnableList.
            mScheduleDayLineEdit.setHoursOfDayEnableList(mPresenter.getHourEnableList());

            mTitleTip.setText(mPresenter.getTitleTip());

            // Starting with an empty selection leaves the range text blank and both trigger
            // buttons unselected.
            mScheduleDayLineEdit.setSelList(new ArrayList<>());
            updateSelHourRange(mScheduleDayLineEdit.getSelList());
            updateTriggerBtns(mScheduleDayLineEdit.getSelList());
        }
    }

    /**
     * selCenter is measured within the day line, so it is shifted into the bubble's frame. For
     * example, day line top 100, selCenter 60, bubble top 40 and padding 8 give an offset of 128.
     */
    private void setBubbleArrowHeight(int selCenter) {
        mBubble.setTriangleOffset(mScheduleDayLineEdit.getTop()
                + selCenter - mBubble.getTop() + mBubble.getPaddingTop());
    }

    /**
     * The first and last entries are taken as the start and end hours, so the list is expected in
     * ascending order. An empty list clears the text.
     */
    private void updateSelHourRange(List<Integer> selHourList) {
        if (selHourList.size() == 0) {
            mSelTimeTv.setText("");
        } else {
            int startIndex = selHourList.get(0);
            int endIndex = selHourList.get(selHourList.size() - 1);
            DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);

            final Calendar startTime = Calendar.getInstance();
            final Calendar endTime = Calendar.getInstance();
            startTime.set(2020, 4, 30, startIndex, 0);
            // The end time is the hour after the last selected one, so hours [8, 9, 10] show 8:00
            // to 11:00 in the locale's short format. For hour 23 the value 24 rolls over, through
            // the lenient Calendar, to midnight. The fixed date only carries the hour.
            endTime.set(2020, 4, 30, endIndex + 1, 0);
            // A negative start, an end past 23 or a reversed range returns early and leaves the
            // previous text unchanged.
            if (startIndex < 0 || endIndex >= 24 || endIndex < startIndex) {
                return;
            }

            String timeRange = format.format(startTime.getTime()) + "- " + format.format(endTime.getTime());
            mSelTimeTv.setText(timeRange);
        }
    }

    /**
     * Only one button is selected, and only when every in-range selected hour has the same value
     * as the first selected hour. Any mismatch, an empty enable list or an empty selection clears
     * both buttons. A null enable list returns without changing either button.
     */
    private void updateTriggerBtns(List<Integer> selHourList) {
        List<Integer> hoursOfDayEnableList = mScheduleDayLineEdit.getHoursOfDayEnableList();
        if (hoursOfDayEnableList == null) {
            return;
        }
        boolean isTheSameAlarmType = false;
        int alarmType = 0;
        if (hoursOfDayEnableList.size() == 0 || selHourList == null || selHourList.size() == 0) {
            isTheSameAlarmType = false;
        } else {
            // The first selected hour sets the reference value that every other selected hour is
            // compared against.
            alarmType = hoursOfDayEnableList.get(selHourList.get(0));
            for (Integer selHour : selHourList) {
                // Selected hours outside the enable list are skipped and do not break a match. For
                // example, enable-list values ENABLE, ENABLE at hours 8 and 9 select the enable
                // button, while ENABLE, NONE select neither.
                if (selHour >= 0 && selHour < hoursOfDayEnableList.size()) {
                    Log.d(getClass().getName(),
                            "fortest (updateTriggerBtns) --- hoursOfDayEnableList.get(selHour) = "
                                    + hoursOfDayEnableList.get(selHour) + "; alarmType = " + alarmType);
                    if (hoursOfDayEnableList.get(selHour) != alarmType) {
                        isTheSameAlarmType = false;
                        break;
                    } else {
                        isTheSameAlarmType = true;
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

    /**
     * Both buttons are cleared first, so at most one is selected. Any value other than
     * ENABLE_SCHEDULE or NONE_SCHEDULE leaves both unselected.
     */
    private void enableTheTypeAndDisableOthers(int type) {
        disableAllSelectBtns();
        switch (type) {
            case BaseScheduleFragment.ENABLE_SCHEDULE:
                mEnableBtn.setSelected(true);
                break;
            case BaseScheduleFragment.NONE_SCHEDULE:
                mNotTriggerBtn.setSelected(true);
                break;
        }
    }

    /**
     * Maps the day index to its weekday string resource, 0 for Sunday through 6 for Saturday. Any
     * other index returns 0.
     */
    private int getTitleByDay() {
        int res = 0;
        switch (mEditDayIndex) {
            case 2:
                res = R.string.common_week_tuesday;
                break;
            case 1:
                res = R.string.common_week_monday;
                break;
            case 0:
                res = R.string.common_week_sunday;
                break;
            case 3:
                res = R.string.common_week_wednesday;
                break;
            case 4:
                res = R.string.common_week_thursday;
                break;
            case 5:
                res = R.string.common_week_friday;
                break;
            case 6:
                res = R.string.common_week_saturday;
                break;
        }
        return res;
    }

    @Override
    public boolean onBackPressed() {
        // The full hourly list and the copy-to days are handed to the presenter before leaving, so
        // edits reach it on every back press, whether from the navigation bar or the system.
        mPresenter.convertData(mScheduleDayLineEdit.getHoursOfDayEnableList(),
                mCopyToAdapter.getCopytoDayList());
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Shared by the mismatch path and as the first step of enableTheTypeAndDisableOthers.
     */
    private void disableAllSelectBtns() {
        mEnableBtn.setSelected(false);
        mNotTriggerBtn.setSelected(false);
    }

}

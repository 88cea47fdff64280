/*
 * Edits the weekly schedule for one alert kind (push, email, record, audio or buzzer), picked by
 * an int argument that decides which presenter initData creates. Two overview grids share the
 * screen: one for detection-triggered hours and one for timer hours, and a pair of tabs switches
 * between them. The presenter sends data back through updateScheduleView,
 * updateMotionSelectTypeView and updateSupportTimingView, and reports save results through
 * saveDataSuccess or saveDataFailed. Tapping a day opens an edit sub-fragment, the right
 * navigation text saves, and back asks about unsaved changes. The active tab is not kept in a
 * field; it is read back from the visibility of the detection-tab underline view.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.AlarmOverviewView;
import com.android.bc.component.AutoLinefeedLayout;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.playback.SelectedMotionTypeModel;
import com.android.bc.player.PlaybackFileMotionTypeSelectView;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.remoteConfig.Presenter.RemoteBuzzerSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionAudioSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionEmailSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionPushSchedulePresenterImpl;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionRecordSchedulePresenterImpl;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The view side of the schedule contract: the presenter calls the public update and save methods
 * below, and this fragment forwards user actions to the presenter.
 */
public class NewVersionBaseScheduleFragment extends BaseLoadingFragment implements RemoteNewVersionScheduleContract.View {

    /**
     * Bundle keys written by newInstance and read by initData and onHourZoneClick.
     */
    public static final String TITLE_STRING = "TITLE_STRING";
    public static final String SCHEDULE_TYPE = "SCHEDULE_TYPE";
    /**
     * Codes stored under SCHEDULE_TYPE. The switch in initData maps each one to a presenter, and
     * the same code is passed on to the edit sub-fragment.
     */
    public static final int PUSH_SCHEDULE = 0;
    public static final int EMAIL_SCHEDULE = 1;
    public static final int RECORD_SCHEDULE = 2;
    public static final int FTP_SCHEDULE = 3;
    public static final int AUDIO_SCHEDULE = 4;
    public static final int BUZZER_SCHEDULE = 5;

    private AlarmOverviewView mAlarmOverviewView;
    private View              mAlarmSelectLayout;
    private AutoLinefeedLayout mAlarmSelectContainer;
    private View mChooseMdOrTimerLayout;
    private AlarmOverviewView mTimerOverviewView;
    private TextView mMdScheduleSelectedTv;
    private TextView mTimerScheduleSelectedTv;
    private View mMdScheduleSelectedView;
    private View mTimerScheduleSelectedView;
    private View mTimerSelectButton;
    private View mMdSelectButton;
    private TextView mExplainTv;

    private RemoteNewVersionScheduleContract.Presenter mPresenter;

    /**
     * Chips currently shown in the selection row. updateMotionSelectTypeView rebuilds the list on
     * each call, and checkSelectViewUsable counts the selected chips in it.
     */
    private ArrayList<PlaybackFileMotionTypeSelectView> mPlaybackFileMotionTypeSelectViewList;

    /**
     * Explain texts for the timer tab and the detection tab, both set in initData and shown by
     * chooseMdOrTimerType. The timer text stays empty for push, audio and buzzer.
     */
    private String mTimeExplainString = "";
    private String mdExplainString    = "";


    /**
     * Packs the title and schedule code into the arguments bundle, which initData and
     * onHourZoneClick read later.
     */
    public static NewVersionBaseScheduleFragment newInstance(String title, int type){
        NewVersionBaseScheduleFragment remoteScheduleFragment = new NewVersionBaseScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_STRING, title);
        bundle.putInt(SCHEDULE_TYPE, type);
        remoteScheduleFragment.setArguments(bundle);
        return remoteScheduleFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_new_version_base_schedule_fragment_layout;
    }

    @Override
    public void initView(View view) {
        mAlarmOverviewView      = view.findViewById(R.id.new_version_schedule_alarm_overview_view);
        mAlarmSelectLayout      = view.findViewById(R.id.new_version_schedule_alarm_type_select_view);
        mAlarmSelectContainer   = view.findViewById(R.id.new_version_schedule_alarm_type_select_item_container);
        mChooseMdOrTimerLayout  = view.findViewById(R.id.choose_md_timer_layout);
        mTimerOverviewView      = view.findViewById(R.id.new_version_schedule_timer_overview_view);
        mMdScheduleSelectedTv   = view.findViewById(R.id.md_table_selected_tv);
        mTimerScheduleSelectedTv= view.findViewById(R.id.timer_table_selected_tv);
        mMdScheduleSelectedView = view.findViewById(R.id.md_table_selected_view);
        mTimerScheduleSelectedView = view.findViewById(R.id.timer_table_selected_view);
        mTimerSelectButton      = view.findViewById(R.id.timer_table_selected_button);
        mMdSelectButton         = view.findViewById(R.id.md_selected_layout);
        mExplainTv              = view.findViewById(R.id.explain_tv);
        mAlarmOverviewView.setNewVersionTipsLayoutVisible(true);
        mAlarmOverviewView.setTopTipsLayoutVisible(false);
        mTimerOverviewView.setNewVersionTipsLayoutVisible(true);
        mTimerOverviewView.setTopTipsLayoutVisible(false);
        mPlaybackFileMotionTypeSelectViewList = new ArrayList<>();
        // Hides the base class's loading view, because this page shows progress in the navigation
        // bar during saves instead.
        mLoadDataView.setVisibility(View.GONE);

        mNavigationBar.setDividerVisible(false);
        mNavigationBar.showEditPageBarMode();
    }

    @Override
    public void initListener() {
        mNavigationBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mNavigationBar.setRightTvListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        mAlarmOverviewView.setOnDayClickListener(new AlarmOverviewView.OnDayClickListener() {
            @Override
            public void onDayClick(int day, int notBelowY, int notUpperY, int beginWeek) {
                // Both grids send taps to the same handler. onHourZoneClick tells them apart only
                // through isMdType, which reads the tab that is active at the moment of the tap.
                onHourZoneClick(day, notBelowY,notUpperY,beginWeek);
            }
        });

        mTimerOverviewView.setOnDayClickListener(new AlarmOverviewView.OnDayClickListener() {
            @Override
            public void onDayClick(int day, int notBelowY, int notUpperY, int beginWeek) {
                onHourZoneClick(day, notBelowY,notUpperY,beginWeek);
            }
        });
        mMdSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMdOrTimerType(true);
            }
        });
        mTimerSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseMdOrTimerType(false);
            }
        });
    }

    /**
     * The progress spinner started here stops only when the presenter calls saveDataSuccess or
     * saveDataFailed.
     */
    private void saveData(){
        mNavigationBar.showProgress();
        mPresenter.saveData();
    }


    /**
     * Only the day index is passed on; notBelowY, notUpperY and beginWeek are dropped. The
     * sub-fragment also gets the presenter's current motion-type selection, the schedule code and
     * which tab is active.
     */
    private void onHourZoneClick(int week, int notBelowY, int notUpperY, int beginWeek){
        if (getArguments() != null) {
            NewVersionBaseEditScheduleFragment fragment = NewVersionBaseEditScheduleFragment.newInstance(week, mPresenter.getSelectMotionInfo(), getArguments().getInt(SCHEDULE_TYPE), isMdType());
            goToSubFragment(fragment);
        }
    }


    @Override
    public void removeAllCallback() {
        mPresenter.removeAllCallback();
    }

    /**
     * Chooses the presenter from the schedule code and picks the detection-tab text according to
     * whether the device supports AI. With a null bundle it returns early, so no title or
     * presenter is set.
     */
    @Override
    public void initData(Bundle argument) {
        if(argument == null){
            return;
        }
        mNavigationBar.setTitle(argument.getString(TITLE_STRING));
        // A missing code reads as 0, which means PUSH_SCHEDULE.
        switch (argument.getInt(SCHEDULE_TYPE, 0)){
            case PUSH_SCHEDULE:{
                mPresenter = new RemoteNewVersionPushSchedulePresenterImpl(this);
                // AI-capable devices get the detection-specific description; other devices get the
                // generic time-selection tip for push.
                mdExplainString = mPresenter.isSupportAi() ? Utility.getResString(R.string.push_schedule_page_describe) : Utility.getResString(R.string.common_schedule_page_select_time_tip_push);
            }break;
            case EMAIL_SCHEDULE:{
                mPresenter = new RemoteNewVersionEmailSchedulePresenterImpl(this);
                mdExplainString = mPresenter.isSupportAi() ? Utility.getResString(R.string.email_schedule_page_detection_tab_describe) : Utility.getResString(R.string.common_schedule_page_select_time_tip_email);
                mTimeExplainString = Utility.getResString(R.string.email_schedule_page_regular_tab_describe);
            }break;
            case RECORD_SCHEDULE:{
                mPresenter = new RemoteNewVersionRecordSchedulePresenterImpl(this);
                mdExplainString = mPresenter.isSupportAi() ? Utility.getResString(R.string.record_schedule_page_detection_tab_describe) : Utility.getResString(R.string.common_schedule_page_select_time_tip_record);
                mTimeExplainString = Utility.getResString(R.string.record_schedule_page_regular_record_tab_describe);
            }break;
            case FTP_SCHEDULE:{
            }break;
            case AUDIO_SCHEDULE:{
                mPresenter = new RemoteNewVersionAudioSchedulePresenterImpl(this);
                mdExplainString = mPresenter.isSupportAi() ? Utility.getResString(R.string.siren_schedule_page_describe) : Utility.getResString(R.string.common_schedule_page_select_time_tip_sound);
            }break;
            case BUZZER_SCHEDULE:{
                mPresenter = new RemoteBuzzerSchedulePresenterImpl(this);
                mdExplainString = mPresenter.isSupportAi() ? Utility.getResString(R.string.siren_schedule_page_describe) : Utility.getResString(R.string.common_schedule_page_select_time_tip_sound);
            }break;
        }
        // Always opens on the detection tab. This call must come after the presenter is assigned,
        // because chooseMdOrTimerType asks the presenter whether to show the AI selection row.
        chooseMdOrTimerType(true);
    }



    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Reloads each time the page becomes visible, so the grids pick up edits made in the
        // sub-fragment after it returns.
        mPresenter.getData();
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Clears the presenter's first-visit flag once the page is hidden, for example when a
        // sub-fragment is opened.
        mPresenter.setIsFirstTimeComing(false);
    }

    @Override
    public boolean onBackPressed() {
        // If the presenter reports changes, a dialog offers two choices. Yes saves, and the page
        // leaves only once saveDataSuccess arrives. No restores the presenter's data and then
        // leaves. With no changes it leaves at once.
        if(mPresenter.checkDataHaveChanged()){
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_schedule_page_title)
                    .setMessage(R.string.remote_config_page_back_to_save_dialog_message)
                    .setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveData();
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.restoreData();
                            backToLastFragment();
                        }
                    })
                    .create()
                    .show();
        }else{
            backToLastFragment();
        }
        // Returns straight away with the base result; it does not wait for the dialog choice.
        return super.onBackPressed();
    }

    @Override
    public void updateScheduleView(List<Integer> mdList, List<Integer> timerList) {
        // Detection hours go to the detection grid and timer hours to the timer grid, whichever
        // tab is showing.
        mAlarmOverviewView.setData(mdList);
        mTimerOverviewView.setData(timerList);
    }

    @Override
    public void updateMotionSelectTypeView(boolean isSupportPeopleAlarm, boolean isSupportVehicleAlarm, boolean isSupportMdAlarm, boolean isMdSelected,boolean isPeopleSelected, boolean isVehicleSelected) {
        // Removes the old chips and list entries first, so repeated presenter updates never stack
        // duplicate chips.
        mAlarmSelectContainer.removeAllViews();
        mPlaybackFileMotionTypeSelectViewList.clear();
        // The selection row is shown only when person or vehicle detection is supported and the
        // detection tab is active.
        if ((isSupportVehicleAlarm || isSupportPeopleAlarm) && isMdType()) {
            mAlarmSelectLayout.setVisibility(View.VISIBLE);
        } else {
            mAlarmSelectLayout.setVisibility(View.GONE);
        }

        // Chips are added in a fixed order: any motion, then person, then vehicle, each only if
        // the device supports it.
        if (isSupportMdAlarm) {
            mPlaybackFileMotionTypeSelectViewList.add(new PlaybackFileMotionTypeSelectView(getContext(), Utility.getResString(R.string.common_ai_any_motion_option), isMdSelected, new PlaybackFileMotionTypeSelectView.PlaybackFileMotionTypeSelectViewDelegate() {
                @Override
                public boolean onItemClick(boolean isSelected) {
                    // Each chip delegate first checks the keep-one-selected rule. It then sends
                    // all five flags to the presenter, changing only its own flag and copying the
                    // rest, face and animal included, from the current model. convertData then
                    // recomputes the schedule, and the usable result goes back to the chip.
                    boolean isUsable = checkSelectViewUsable(isSelected);
                    if (isUsable) {
                        SelectedMotionTypeModel model = mPresenter.getSelectMotionInfo();
                        mPresenter.selectMotionType(model.isSelectedPeopleType(), model.isSelectedVehicleType(),model.isSelectedFaceType(), model.isSelectedAnimalType(), isSelected);
                        mPresenter.convertData();
                    }
                    return isUsable;
                }
            }));
        }
        if (isSupportPeopleAlarm) {
            mPlaybackFileMotionTypeSelectViewList.add(new PlaybackFileMotionTypeSelectView(getContext(), Utility.getResString(R.string.common_ai_human_option), isPeopleSelected, new PlaybackFileMotionTypeSelectView.PlaybackFileMotionTypeSelectViewDelegate() {
                @Override
                public boolean onItemClick(boolean isSelected) {
                    boolean isUsable = checkSelectViewUsable(isSelected);
                    if (isUsable) {
                        SelectedMotionTypeModel model = mPresenter.getSelectMotionInfo();
                        mPresenter.selectMotionType(isSelected, model.isSelectedVehicleType(), model.isSelectedFaceType(), model.isSelectedAnimalType(), model.isSelectedMdType());
                        mPresenter.convertData();
                    }
                    return isUsable;
                }
            }));
        }
        if (isSupportVehicleAlarm) {
            mPlaybackFileMotionTypeSelectViewList.add(new PlaybackFileMotionTypeSelectView(getContext(), Utility.getResString(R.string.common_ai_vehicle_option), isVehicleSelected, new PlaybackFileMotionTypeSelectView.PlaybackFileMotionTypeSelectViewDelegate() {
                @Override
                public boolean onItemClick(boolean isSelected) {
                    boolean isUsable = checkSelectViewUsable(isSelected);

                    if (isUsable) {
                        SelectedMotionTypeModel model = mPresenter.getSelectMotionInfo();
                        mPresenter.selectMotionType(model.isSelectedPeopleType(), isSelected,model.isSelectedFaceType(), model.isSelectedAnimalType(), model.isSelectedMdType());
                        mPresenter.convertData();
                    }
                    return isUsable;
                }
            }));
        }

        // When none of the three flags is set, every chip is drawn selected; for example,
        // all-false flags turn all three chips on. Only the chips change here, and the presenter
        // is not told.
        final boolean selectAll = !(isMdSelected || isPeopleSelected || isVehicleSelected);
        for (PlaybackFileMotionTypeSelectView view : mPlaybackFileMotionTypeSelectViewList) {
            if(selectAll){
                view.setSelected(true);
            }
            mAlarmSelectContainer.addView(view);
        }
    }

    @Override
    public void updateSupportTimingView(boolean isSupport) {
        if(isSupport){
            mChooseMdOrTimerLayout.setVisibility(View.VISIBLE);
        }else{
            mChooseMdOrTimerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void saveDataSuccess() {
        // Posted to the UI thread because the presenter may report the result from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNavigationBar.stopProgress();
                backToLastFragment();
            }
        });
    }

    @Override
    public void saveDataFailed() {
        // The page stays open after a failure, with its edits kept, so the user can retry the
        // save.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNavigationBar.stopProgress();
                BCToast.showToast(getContext(), R.string.common_operate_failed);
            }
        });
    }

    /**
     * Selecting is always allowed. Deselecting is allowed only while more than one chip reports
     * isSelected. With chips on, off, on, the count goes 1, 1, 2, so the loop stops at the third
     * chip and returns true; with only one chip on, it returns false and shows the at-least-one
     * toast. An empty list returns true.
     */
    private boolean checkSelectViewUsable(boolean selected) {
        boolean isNeedTodoSomeThing = true;

        if (!selected) {
            int selectCount = 0;
            for (PlaybackFileMotionTypeSelectView view : mPlaybackFileMotionTypeSelectViewList) {
                if(view.isSelected()){
                    selectCount++;
                }
                if(selectCount > 1){
                    isNeedTodoSomeThing = true;
                    break;
                }
                isNeedTodoSomeThing = false;
            }
        } else {
            isNeedTodoSomeThing = true;
        }

        if (!isNeedTodoSomeThing) {
            BCToast.showToast(getContext(), Utility.getResString(R.string.common_schedule_page_detection_tab_at_least_one_type));
        }
        return isNeedTodoSomeThing;
    }

    /**
     * Switches the tab colours, the underline views, which grid is visible and the explain text.
     * The underline visibility set here is what isMdType reads, so it also serves as the tab
     * state.
     */
    private void chooseMdOrTimerType(boolean isMd){
        if(isMd){
            mMdScheduleSelectedTv.setTextColor(Utility.getResColor(R.color.common_blue_text));
            mMdScheduleSelectedView.setVisibility(View.VISIBLE);
            mTimerScheduleSelectedTv.setTextColor(Utility.getResColor(R.color.text_hint2));
            mTimerScheduleSelectedView.setVisibility(View.GONE);
            mAlarmOverviewView.setVisibility(View.VISIBLE);
            mTimerOverviewView.setVisibility(View.GONE);
            // On the detection tab, the row's visibility comes from the presenter's AI check, not
            // from the flags given to updateMotionSelectTypeView.
            mAlarmSelectLayout.setVisibility(mPresenter.isSupportToShowAiSelectedView() ? View.VISIBLE : View.GONE);
            mExplainTv.setText(mdExplainString);
        }else{
            mMdScheduleSelectedTv.setTextColor(Utility.getResColor(R.color.text_hint2));
            mMdScheduleSelectedView.setVisibility(View.GONE);
            mTimerScheduleSelectedTv.setTextColor(Utility.getResColor(R.color.common_blue_text));
            mTimerScheduleSelectedView.setVisibility(View.VISIBLE);
            mAlarmOverviewView.setVisibility(View.GONE);
            mTimerOverviewView.setVisibility(View.VISIBLE);
            // The timer tab always hides the selection row, because motion types only affect
            // detection schedules.
            mAlarmSelectLayout.setVisibility(View.GONE);
            mExplainTv.setText(mTimeExplainString);
        }
    }

    /**
     * True while the detection tab is active. It reads the underline visibility that
     * chooseMdOrTimerType sets.
     */
    private boolean isMdType(){
        return mMdScheduleSelectedView.getVisibility() == View.VISIBLE;
    }
}

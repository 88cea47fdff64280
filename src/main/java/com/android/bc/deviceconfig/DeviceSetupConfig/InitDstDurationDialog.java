/*
 * Dialog for picking a DST start or end time through five tabs: month, week, an optional day, hour
 * and minute. A single shared list adapter shows the options of the current tab. mSelectMap holds
 * one list position per tab, and its insertion order sets the tab order. Picking an item stores
 * its position and moves on to the next tab. Each tab header can reopen its tab once it has a
 * value. show(...) fills the map and title, deferring to onCreate if the views are not built yet.
 * Done reports all positions through OnConfirmListener only when none is -1, and dismiss resets
 * the mode and the map.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.CloudStorage.SingleSelectAdapter;
import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This dialog lets user choose month, week, day, hour and minute to set DST date time.
 *
 */
public class InitDstDurationDialog extends Dialog {

    /**
     * show date key
     */
    public static final int MONTH_MODE  = 1;
    public static final int WEEK_MODE   = 2;
    public static final int DAY_MODE    = 3;
    public static final int HOUR_MODE   = 4;
    public static final int MINUTE_MODE = 5;

    /**
     * Source-only int constraint so that RowMode-annotated values are limited to the five mode
     * constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {MONTH_MODE, WEEK_MODE, DAY_MODE, HOUR_MODE, MINUTE_MODE})
    public @interface RowMode {}

    /**
     * The tab whose options the list shows. It moves forward on item clicks, jumps back on header
     * clicks and is reset to month by dismiss.
     */
    @RowMode
    private int mUserSelectedMode = MONTH_MODE;

    private OnConfirmListener mOnConfirmListener;
    /**
     * Set by each show(...) call; it picks the title text and is handed back unchanged in
     * onConfirm.
     */
    private boolean mIsStartTime;

    public InitDstDurationDialog(@NonNull Context context) {
        super(context);
    }

    public InitDstDurationDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected InitDstDurationDialog(@NonNull Context context, boolean cancelable,
                                    @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private LinearLayout mSelMonthLayout, mSelWeekLayout, mSelDayLayout, mSelHourLayout, mSelMinuteLayout;
    private TextView     mSelMonthTv, mSelWeekTv, mSelDayTv, mSelHourTv, mSelMinuteTv;
    private View         mSelMonthLine, mSelWeekLine, mSelDayLine, mSelHourLine, mSelMinuteLine;
    private TextView     mCancelTv, mDoneTv, mTitleTv;


    // Month/Week/Day/Hour/Minute Adapter
    private SingleSelectAdapter mSingleSelectAdapter;
    private RecyclerView mList;

    // save selected postion form month->minute
    // the value of selection is -1 if the selection is not made.
    private Map<Integer, Integer> mSelectMap = Collections.synchronizedMap(new LinkedHashMap<Integer, Integer>());

    // to save the view for re-use
    private View mContentView;

    /**
     * Lets show(...) run before onCreate: realShow is stored here and onCreate posts it once the
     * views exist.
     */
    private boolean mIsCreated;
    private Runnable mRunnableAfterCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove the title
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // maybe the mContentView is used by another dialog
        if(mContentView != null && mContentView.getParent() instanceof ViewGroup){
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }

        // Inflation, view lookup, hour/minute data and listeners happen only on the first
        // creation; later onCreate calls reuse the same view and its listeners.
        if(mContentView == null) {
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dst_duration_select_layout, null);
            initView();
            initData();
            setListener();
        }

        setContentView(mContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //the rounded corner
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //prevent the dialog from dismiss when user click the back button or touch outside the button
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mIsCreated = true;
        // Posting on a Handler runs the deferred realShow after onCreate returns. The field is
        // cleared so it fires only once.
        if(mRunnableAfterCreated!=null){
            new Handler().post(mRunnableAfterCreated);
            mRunnableAfterCreated = null;
        }
    }

    private void setListener() {

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mDoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, Done only logs and the dialog stays open.
                if(mOnConfirmListener==null){
                    Log.e(getClass().getName(), "(onClick) --- mOnConfirmListener is null");
                    return;
                }
                // Confirms only when every stored position is >= 0, never -1. Day is passed as
                // null when the map has no day entry, e.g. month 2, week 1, no day, hour 3, minute
                // 30 gives onConfirm(2, 1, null, 3, 30, mIsStartTime). The dialog is then
                // dismissed, which clears the map.
                if(!mSelectMap.containsValue(-1)){
                    mOnConfirmListener.onConfirm( mSelectMap.get(MONTH_MODE), mSelectMap.get(WEEK_MODE),
                                                  mSelectMap.containsKey(DAY_MODE)?mSelectMap.get(DAY_MODE):null,
                                                  mSelectMap.get(HOUR_MODE),
                                                  mSelectMap.get(MINUTE_MODE), mIsStartTime);
                    dismiss();
                }
            }
        });

        // Stores the clicked list position under the current tab, advances to the next tab and
        // redraws.
        mSingleSelectAdapter.setOnItemClickListener(new SingleSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int pos, boolean shouldRefresh) {
                // use map to save the value to select
                switch (getDrawerMode()){
                    case MONTH_MODE:
                        mSelectMap.put(MONTH_MODE, pos);
                        break;
                    case WEEK_MODE:
                        mSelectMap.put(WEEK_MODE, pos);
                        break;
                    case DAY_MODE:
                        mSelectMap.put(DAY_MODE, pos);
                        break;
                    case HOUR_MODE:
                        mSelectMap.put(HOUR_MODE, pos);
                        break;
                    case MINUTE_MODE:
                        mSelectMap.put(MINUTE_MODE, pos);
                        break;
                }

                // Walks the entries in insertion order and takes the key after the current one.
                // With entries month, week, hour, minute and current week, the mode becomes hour,
                // skipping the missing day. Minute is last, so it stays on minute. The next tab is
                // opened even if it still holds -1, which is how unfilled tabs are reached.
                if(mUserSelectedMode!=MINUTE_MODE){
                    //auto switch to the next mode
                    Iterator<Map.Entry<Integer, Integer>> it = mSelectMap.entrySet().iterator();
                    while (it.hasNext()){
                        Map.Entry<Integer, Integer> entry = it.next();
                        if(entry.getKey()==mUserSelectedMode&&it.hasNext()){
                            Map.Entry<Integer, Integer> nextEntry = it.next();
                            mUserSelectedMode = nextEntry.getKey();
                        }
                    }
                }

                //drawer, need update to new mode
                updateDrawerMode();

            }
        });

        // Header clicks switch tabs only when that tab already has a position >= 0, so the user
        // cannot jump ahead to a tab that has not been filled yet.
        mSelMonthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( mSelectMap.get(MONTH_MODE) >=0 ){
                    mUserSelectedMode = MONTH_MODE;
                    updateDrawerMode();
                }
            }
        });

        mSelDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Day is checked with containsKey first, because the day entry is absent when
                // show(...) got a null day.
                if( mSelectMap.containsKey(DAY_MODE) && mSelectMap.get(DAY_MODE) >=0 ){
                    mUserSelectedMode = DAY_MODE;
                    updateDrawerMode();
                }
            }
        });
        mSelHourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( mSelectMap.get(HOUR_MODE) >=0 ){
                    mUserSelectedMode = HOUR_MODE;
                    updateDrawerMode();
                }
            }
        });

        mSelMinuteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( mSelectMap.get(MINUTE_MODE) >=0 ){
                    mUserSelectedMode = MINUTE_MODE;
                    updateDrawerMode();
                }
            }
        });

        mSelWeekLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if( mSelectMap.get(WEEK_MODE) >=0 ){
                    mUserSelectedMode = WEEK_MODE;
                    updateDrawerMode();
                }
            }
        });
    }

    /**
     * One adapter serves every tab; updateDrawerMode swaps its model and selected position
     * whenever the mode changes.
     */
    private void initView() {
        mCancelTv     = (TextView) mContentView.findViewById(R.id.cancel_tv);
        mDoneTv       = (TextView) mContentView.findViewById(R.id.done_tv);
        mSelMonthLayout        = (LinearLayout) mContentView.findViewById(R.id.month_select_ll);
        mSelWeekLayout         = (LinearLayout) mContentView.findViewById(R.id.week_select_ll);
        mSelDayLayout          = (LinearLayout) mContentView.findViewById(R.id.day_select_ll);
        mSelHourLayout         = (LinearLayout) mContentView.findViewById(R.id.hour_select_ll);
        mSelMinuteLayout       = (LinearLayout) mContentView.findViewById(R.id.minute_select_ll);
        mSelMonthTv      = (TextView) mContentView.findViewById(R.id.month_select_tv);
        mSelWeekTv      = (TextView) mContentView.findViewById(R.id.week_select_tv);
        mSelDayTv      = (TextView) mContentView.findViewById(R.id.day_select_tv);
        mSelHourTv      = (TextView) mContentView.findViewById(R.id.hour_select_tv);
        mSelMinuteTv    = (TextView) mContentView.findViewById(R.id.minute_select_tv);
        mTitleTv    = (TextView) mContentView.findViewById(R.id.title_tv);
        mSelMonthLine = mContentView.findViewById(R.id.month_drawer_line);
        mSelWeekLine = mContentView.findViewById(R.id.week_drawer_line);
        mSelDayLine = mContentView.findViewById(R.id.day_drawer_line);
        mSelHourLine = mContentView.findViewById(R.id.hour_drawer_line);
        mSelMinuteLine = mContentView.findViewById(R.id.minute_drawer_line);
        mList = (RecyclerView) mContentView.findViewById(R.id.list);

        mSingleSelectAdapter = new SingleSelectAdapter(getContext());
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mSingleSelectAdapter);
    }

    /**
     * Option strings "0" to "23" and "0" to "59", so a list position equals the hour or minute
     * value itself, e.g. position 7 is hour 7.
     */
    public List<String> mHourStrings = new ArrayList<>();
    public List<String> mMinuteStrings = new ArrayList<>();
    private void initData(){

        mHourStrings.clear();
        for(int i=0; i<24; i++){
            mHourStrings.add(""+i);
        }

        mMinuteStrings.clear();
        for(int i=0; i<60; i++){
            mMinuteStrings.add(""+i);
        }

    }

    /**
     * Redraws everything from mSelectMap and the current mode: header texts, day tab visibility,
     * Done visibility, the underline and the list content.
     */
    private void updateDrawerMode(){
        mSelMonthTv.setText("");
        mSelWeekTv.setText("");
        mSelDayTv.setText("");
        mSelHourTv.setText("");
        mSelMinuteTv.setText("");
        Iterator<Map.Entry<Integer, Integer>> it = mSelectMap.entrySet().iterator();
        // The day tab exists only when the map has a day entry.
        mSelDayLayout.setVisibility(mSelectMap.containsKey(DAY_MODE)?View.VISIBLE:View.GONE);
        while(it.hasNext()){
            Map.Entry<Integer, Integer> entry = it.next();
            int key = entry.getKey();
            // Stops labelling at the first -1 entry, so later tabs stay blank even if they hold
            // positions. With month 4 and week -1, only the month header gets text.
            if(entry.getValue() < 0){
                break;
            }
            switch (key){
                case MONTH_MODE:
                    Integer monthPosition = entry.getValue();
                    // A position beyond the string table leaves the header blank instead of
                    // indexing out of range.
                    if(monthPosition!=null&&monthPosition < BCDSTData.mMonthStrings.length){
                        mSelMonthTv.setText(BCDSTData.mMonthStrings[entry.getValue()]);
                    }
                    break;
                case WEEK_MODE:
                    Integer weekPosition = entry.getValue();
                    if(weekPosition!=null&&weekPosition < BCDSTData.mWeekStrings.length){
                        mSelWeekTv.setText(BCDSTData.mWeekStrings[entry.getValue()]);
                    }
                    break;
                case DAY_MODE:
                    Integer dayPosition = entry.getValue();
                    if(dayPosition!=null&&dayPosition < BCDSTData.getWeekDayStrings().size()){
                        mSelDayTv.setText(BCDSTData.getWeekDayStrings().get(entry.getValue()));
                    }
                    break;
                case HOUR_MODE:
                    Integer hourPosition = entry.getValue();
                    if(hourPosition!=null&&hourPosition < mHourStrings.size()){
                        mSelHourTv.setText(mHourStrings.get(entry.getValue()));
                    }
                    break;
                case MINUTE_MODE:
                    Integer minutePosition = entry.getValue();
                    if(minutePosition!=null&&minutePosition < mMinuteStrings.size()){
                        mSelMinuteTv.setText(mMinuteStrings.get(entry.getValue()));
                    }
                    break;
            }
        }


        // Done appears only once minute has a position >= 0. The click handler still checks that
        // no tab is -1.
        boolean isMinuteSelect = mSelectMap.containsKey(MINUTE_MODE) && (mSelectMap.get(MINUTE_MODE) >= 0);
        mDoneTv.setVisibility(isMinuteSelect ? View.VISIBLE : View.INVISIBLE);


        Integer selMode = getDrawerMode();
        mSelMonthLine.setVisibility(View.INVISIBLE);
        mSelWeekLine.setVisibility(View.INVISIBLE);
        mSelDayLine.setVisibility(View.INVISIBLE);
        mSelHourLine.setVisibility(View.INVISIBLE);
        mSelMinuteLine.setVisibility(View.INVISIBLE);

        // Loads the current tab's strings into the adapter, marking that tab's stored position as
        // selected. Month and week arrays are copied into lists first.
        switch (selMode){
            case MONTH_MODE:
                mSelMonthLine.setVisibility(View.VISIBLE);
                List<String> monthStringList = new ArrayList<>();
                for(String month:BCDSTData.mMonthStrings){
                    monthStringList.add(month);
                }
                mSingleSelectAdapter.setModel(monthStringList, mSelectMap.get(MONTH_MODE));
                break;
            case WEEK_MODE:
                mSelWeekLine.setVisibility(View.VISIBLE);
                List<String> weekStringList = new ArrayList<>();
                for(String week:BCDSTData.mWeekStrings){
                    weekStringList.add(week);
                }
                mSingleSelectAdapter.setModel(weekStringList, mSelectMap.get(WEEK_MODE));
                break;
            case DAY_MODE:
                // In day mode with no day entry, the adapter keeps its previous model and no
                // underline is shown.
                if(mSelectMap.containsKey(DAY_MODE)){
                    mSelDayLine.setVisibility(View.VISIBLE);
                    mSingleSelectAdapter.setModel(BCDSTData.getWeekDayStrings(), mSelectMap.get(DAY_MODE));
                }
                break;
            case HOUR_MODE:
                mSelHourLine.setVisibility(View.VISIBLE);
                mSingleSelectAdapter.setModel(mHourStrings, mSelectMap.get(HOUR_MODE));
                break;
            case MINUTE_MODE:
                mSelMinuteLine.setVisibility(View.VISIBLE);
                mSingleSelectAdapter.setModel(mMinuteStrings, mSelectMap.get(MINUTE_MODE));
                break;
        }
    }

    @RowMode
    private Integer getDrawerMode(){
        return mUserSelectedMode;
    }

    @Override
    public void dismiss() {
        mUserSelectedMode = MONTH_MODE;
        mSelectMap.clear();
        super.dismiss();
    }

    /**
     * Positions are list indexes, with -1 meaning not chosen, and a null day removes the day tab.
     * The dialog is shown first if needed; the data is then bound at once if the views exist, or
     * deferred to onCreate.
     */
    public void show(final Integer month, final Integer week, final Integer day, final Integer hour, final Integer minute, final boolean isStartTime){
        //Should bind the data to the view after the view is created,
        // otherwise, we can't get the view here by findViewById
        mIsStartTime = isStartTime;
        if(!isShowing()){
            show();
        }

        if(!mIsCreated){
            mRunnableAfterCreated = new Runnable() {
                @Override
                public void run() {
                    realShow( month, week, day,  hour,  minute, isStartTime);
                }
            };
        }else{
            realShow( month, week, day,  hour,  minute, isStartTime);
        }
    }

    /**
     * The given map is used directly, not copied. realShow and dismiss clear it, and tab advancing
     * follows its iteration order, so it must keep insertion order.
     */
    public void setSelectMap(Map<Integer, Integer> selectMap) {
        mSelectMap = selectMap;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    /**
     * Refills the map in tab order so iteration yields month, week, day, hour, minute. The mode is
     * left as is, which is month after a dismiss. E.g. (2, 1, null, -1, -1) labels month and week,
     * hides the day tab and keeps Done hidden.
     */
    private void realShow(final Integer month, final Integer week, final Integer day, final Integer hour, final Integer minute, boolean isStartTime) {
        //before showing is must set data(selected position)
        //show 1-5
        mSelectMap.clear();

        mSelectMap.put(MONTH_MODE,  month);
        mSelectMap.put(WEEK_MODE,   week);
        if(day!=null){
            mSelectMap.put(DAY_MODE,    day);

        }
        mSelectMap.put(HOUR_MODE,   hour);
        mSelectMap.put(MINUTE_MODE, minute);

        updateDrawerMode();
        // The title text tells whether the start or the end of DST is being edited.
        mTitleTv.setText(isStartTime?R.string.date_and_time_settings_dst_settings_page_start_time_tip:R.string.date_and_time_settings_dst_settings_page_end_time_tip);
    }


    /**
     * Receives the chosen list positions; day is null when the dialog had no day tab.
     */
    public interface OnConfirmListener{
        void onConfirm(Integer month, Integer week, Integer day,
                        Integer hour, Integer minute, boolean isStartTime);
    }
}

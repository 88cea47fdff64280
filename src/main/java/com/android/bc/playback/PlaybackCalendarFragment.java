/*
 * Shows a month calendar in a dialog where the user picks a playback day, and passes every month
 * change, date tap, confirm and cancel to a delegate set by the host. onViewCreated reads the
 * selected date and the delegate, so the host sets both before the view is created.
 * setHighlightDates can come later: it marks days with recordings, makes the other days
 * unclickable, and from then on confirm refuses any day not in that list. The cancel button and a
 * rotation to landscape do not dismiss the fragment here; they only call the delegate's
 * cancelClick.
 */
package com.android.bc.playback;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;
import java.util.List;

public class PlaybackCalendarFragment extends DialogFragment implements OnDateSelectedListener, OnMonthChangedListener {
    private static final String TAG = "PlaybackCalendarFragment";

    private View mCancelButton;
    private View mConfirmButton;
    private View mLastMonthButton;
    private View mNextMonthButton;
    private RelativeLayout mCalendarTitleBar;
    private MaterialCalendarView mMaterialCalendarView;

    /**
     * Null means the calendar opens on the current day.
     */
    private Calendar mSelectedDate;
    /**
     * Null means confirm accepts whatever day is selected; once set, it is the list confirm checks
     * against.
     */
    private List<CalendarDay> mHighlightDates;
    private Handler mUiHandler;

    private PlaybackCalendarDelegate mPlaybackCalendarDelegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog built in onCreateDialog already requested no title; this asks again on the
        // same dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.playback_calendar_dialog, container, false);
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to landscape while the dialog is showing asks the delegate to cancel;
        // changes to portrait do nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                getDialog() != null && getDialog().isShowing()) {
            hideSelf();
        }
    }

    /**
     * Closing is left to the delegate; with no delegate this only logs and the dialog stays open.
     */
    private void hideSelf() {
        if (mPlaybackCalendarDelegate == null) {
            Log.e(TAG, "(onClick) ---mPlaybackCalendarDelegate is null");
        } else {
            mPlaybackCalendarDelegate.cancelClick();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set can or not cancel dialog when touch the screen space except the dialog.
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.getWindow() != null) {
            // The window background is made transparent, so only the inflated layout draws a
            // background.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUiHandler = new Handler();
        mCalendarTitleBar = (RelativeLayout) view.findViewById(R.id.calendar_title_bar);
        mMaterialCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        mMaterialCalendarView.setSelectionColor(getResources().getColor(R.color.common_button_background));
        // Colors depend on night mode: by day normal days are light grey and highlighted days
        // black, by night normal days are dark grey and highlighted days light grey. The highlight
        // color is set again in setHighlightDates.
        mMaterialCalendarView.setNormalTextColor(!Utility.getIsNightMode() ? 0xFFE1E1E1 : Color.rgb(66, 66, 66));
        mMaterialCalendarView.setHighLightTextColor(!Utility.getIsNightMode() ? Color.BLACK : Color.rgb(225, 225, 225));
        mMaterialCalendarView.setDynamicHeightEnabled(true);
        mMaterialCalendarView.setOnDateChangedListener(this);
        mMaterialCalendarView.setOnMonthChangedListener(this);
        mMaterialCalendarView.setWeekDayTextAppearance(R.style.playback_calendar_weekday);
        mMaterialCalendarView.setTitleColor(!Utility.getIsNightMode() ? 0xFF333333 : 0xFFE1E1E1);
        Calendar selectedCalendar = Calendar.getInstance();
        // The stored Calendar itself is used, not a copy, and it is captured by the delayed task
        // below.
        if (mSelectedDate != null) {
            selectedCalendar = mSelectedDate;
        }
        final Calendar finalSelectedCalendar = selectedCalendar;
        // The month is shown at once without animation. The Handler made above runs on the thread
        // that calls onViewCreated, and 800 ms later it selects the day and sets the same month
        // again.
        mMaterialCalendarView.setCurrentDate(CalendarDay.from(finalSelectedCalendar), false);
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMaterialCalendarView.setSelectedDate(finalSelectedCalendar);
                mMaterialCalendarView.setCurrentDate(CalendarDay.from(finalSelectedCalendar), false);
            }
        }, 800);
        // The opening month is reported through the same delegate call as a page change, passing
        // the selected day.
        if (mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onMonthChanged(CalendarDay.from(selectedCalendar));
        } else {
            Log.e(TAG, "(onViewCreated) --- mPlaybackCalendarDelegate is null");
        }
        mConfirmButton = view.findViewById(R.id.done_btn);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlaybackCalendarDelegate == null) {
                    Log.e(TAG, "(onClick) ---mPlaybackCalendarDelegate is null");
                } else if (mHighlightDates != null && !mHighlightDates.contains(mMaterialCalendarView.getSelectedDate())) {
                    Utility.showToast(R.string.remote_playback_choose_file_bar_refresh_no_file);
                } else {
                    CalendarDay selectedDate = mMaterialCalendarView.getSelectedDate();
                    mPlaybackCalendarDelegate.confirmClick(selectedDate);
                }
            }
        });
        mCancelButton = view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSelf();
            }
        });

        // set up when click the button, change the date
        mLastMonthButton = view.findViewById(R.id.last_button);
        mNextMonthButton = view.findViewById(R.id.next_button);
        mLastMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These buttons only page the calendar; the month listener registered above is
                // what passes page changes to the delegate.
                mMaterialCalendarView.goToPrevious();
            }
        });
        mNextMonthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialCalendarView.goToNext();
            }
        });
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        if (mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onMonthChanged(date);
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        if (mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onDateSelected(date, selected);
        }
    }

    public void setPlaybackCalendarDelegate(PlaybackCalendarDelegate playbackCalendarDelegate) {
        this.mPlaybackCalendarDelegate = playbackCalendarDelegate;
    }

    /**
     * The list is stored even if the view does not exist yet. In that case the calendar is not
     * updated, but confirm still checks against the stored list.
     */
    public void setHighlightDates(List<CalendarDay> highlightDates) {
        this.mHighlightDates = highlightDates;
        if (mMaterialCalendarView == null) {
            Log.e(TAG, "(setHighlightDates) --- is null");
        } else {
            mMaterialCalendarView.setHighLightDate(highlightDates);
            mMaterialCalendarView.setHighLightTextColor(!Utility.getIsNightMode() ? Color.BLACK : Color.rgb(225, 225, 225));
            // After this, days outside the highlight list cannot be tapped.
            mMaterialCalendarView.setIsUnhighlightDatesClickable(false);
        }
    }

    /**
     * Only read in onViewCreated, so calling this after the view exists does not move the
     * calendar.
     */
    public void setSelectedDate(Calendar selectedDate) {
        this.mSelectedDate = selectedDate;
    }

    /**
     * The host's hooks; the fragment calls them and never closes itself.
     */
    public interface PlaybackCalendarDelegate {
        void onMonthChanged(CalendarDay calendarDay);
        void onDateSelected(CalendarDay calendarDay, boolean isSelected);

        void confirmClick(CalendarDay calendarDay);
        void cancelClick();
    }
}

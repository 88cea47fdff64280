/*
 * Lets the user pick the start date and time of a TimeLapse from a month calendar and hour/minute
 * wheels, while the recording length stays fixed. newInstance sets the TimeLapse, the Calendar
 * being edited and the length in milliseconds, and the view callbacks rely on all three. Calendar
 * taps change the date, and the wheels change the hour and minute of that same Calendar, each
 * refreshing the start label. Going back writes the choice into the TimeLapse either as an
 * absolute from/to pair or, when the start is not in the future, as a minute count from now.
 * onMonthChanged decides which days are highlighted.
 */
package com.android.bc.remoteConfig;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressWarnings("ALL")
public class StartRecordTimeFragment extends BCFragment implements OnDateSelectedListener, OnMonthChangedListener
{

    /**
     * The Calendar being edited; after newInstance it is timeLapse.from itself or a new Calendar
     * set to the current time.
     */
    private Calendar mSelectedDate;
    /**
     * Recording length in milliseconds plus 500 ms; it stays fixed while the start moves.
     */
    private long durationMillis;

    private RelativeLayout mCalendarTitleBar;
    private MaterialCalendarView mMaterialCalendarView;
    private View mLastMonthButton;
    private View mNextMonthButton;
    private BCNavigationBar nav;

    /**
     * The locale's default date-time format, used for the start label.
     */
    final DateFormat fmt = SimpleDateFormat.getInstance();
    private TimeLapse timeLapse;
    private TextView mTvStart;

    public static BCFragment newInstance( TimeLapse timeLapse )
    {
        StartRecordTimeFragment fragment = new StartRecordTimeFragment();
        fragment.timeLapse = timeLapse;
        // mSelectedDate is the TimeLapse's own from Calendar (or the current time when it has
        // none), so the calendar and wheels edit timeLapse.from directly, and onBackPressed reads
        // the edited value.
        fragment.mSelectedDate = timeLapse.from != null ? timeLapse.from : Calendar.getInstance();
        // For example, from and to two hours apart give 7,200,000 + 500 = 7,200,500, and
        // fromNowMinute 30 gives 1,800,500. The extra 500 ms lets a span a few milliseconds short
        // of a whole minute still divide to that minute in onBackPressed, and it is subtracted
        // again when to is rebuilt.
        long range = (timeLapse.from != null && timeLapse.to != null)
            ? timeLapse.to.getTime().getTime() - timeLapse.from.getTime().getTime() + 500L
            : timeLapse.fromNowMinute * 60000L + 500L;
        fragment.durationMillis = range;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(
            R.layout.start_record_time_fragment,
            container,
            false);
    }

    @Override
    public boolean onBackPressed()
    {
        Calendar now = Calendar.getInstance();
        // Only a start strictly after the current moment is stored as an absolute pair; to is a
        // clone, so changing it leaves from alone, and it lies exactly the original length after
        // the start.
        if (mSelectedDate.after(now))
        {
            timeLapse.from = mSelectedDate;
            timeLapse.to = (Calendar) mSelectedDate.clone();
            timeLapse.to.setTimeInMillis(mSelectedDate.getTimeInMillis() + durationMillis - 500L);
        }
        else
        {
            // A start at or before now becomes relative: both ends are cleared and the length is
            // kept in minutes, for example 7,200,500 / 60,000 = 120.
            timeLapse.from = null;
            timeLapse.to = null;
            timeLapse.fromNowMinute = (int) (durationMillis / 60000L);
        }

        //reset durationList
        if (!Utility.moreThanOneDay(timeLapse))
        {
            // When Utility.moreThanOneDay is false, the list is replaced by a single Duration
            // built from 0, 0, 0, 23, 59, 59, true.
            timeLapse.durationList.clear();
            timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 59, true));
        }

        // The nav back button also comes here, so both ways out write the TimeLapse before
        // leaving; the base class result is returned.
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.setOnBackClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        nav.setTitle(R.string.timelapse_start_at);
        nav.getRightButton().setVisibility(View.GONE);
        mTvStart = (TextView) view.findViewById(R.id.tv_start);
        mCalendarTitleBar = (RelativeLayout) view.findViewById(R.id.calendar_title_bar);
        mMaterialCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        mMaterialCalendarView.setSelectionColor(getResources().getColor(R.color.common_button_background));
        //set normal text color
        mMaterialCalendarView.setNormalTextColor(!Utility.getIsNightMode() ? Color.rgb(225, 225, 225) : Color.rgb(66, 66, 66));

        //set high light text color
        mMaterialCalendarView.setHighLightTextColor(!Utility.getIsNightMode() ? Color.BLACK : Color.rgb(225, 225, 225));

        mMaterialCalendarView.setDynamicHeightEnabled(true);
        mMaterialCalendarView.setOnDateChangedListener(this);
        mMaterialCalendarView.setOnMonthChangedListener(this);
        mMaterialCalendarView.setWeekDayTextAppearance(R.style.playback_calendar_weekday);
        mMaterialCalendarView.setTitleColor(!Utility.getIsNightMode() ? 0xFF333333 : Color.rgb(225, 225, 225));

        Calendar selectedCalendar;
        if (mSelectedDate != null)
        {
            selectedCalendar = mSelectedDate;
        }
        else
        {
            selectedCalendar = Calendar.getInstance();
        }
        // The label shows the start as it stands before any edit.
        mTvStart.setText(fmt.format(selectedCalendar.getTime()));
        mMaterialCalendarView.setCurrentDate(CalendarDay.from(selectedCalendar), false);

        final Calendar finalSelectedCalendar = selectedCalendar;
        // Highlighting and selecting the start day are deferred 100 ms on UIHandler, so they run
        // after this method returns; onMonthChanged is called directly with the start day because
        // no month-change event has fired yet.
        UIHandler.getInstance().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                onMonthChanged(null, CalendarDay.from(finalSelectedCalendar));
                mMaterialCalendarView.setSelectedDate(finalSelectedCalendar);
                mMaterialCalendarView.setCurrentDate(CalendarDay.from(finalSelectedCalendar), false);
            }
        }, 100);

        mLastMonthButton = view.findViewById(R.id.last_button);
        mNextMonthButton = view.findViewById(R.id.next_button);

        mLastMonthButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mMaterialCalendarView.goToPrevious();
            }
        });

        mNextMonthButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mMaterialCalendarView.goToNext();
            }
        });

        setWheelView();
    }

    private void setWheelView()
    {
        // The hour wheel lists 0..23 and the minute wheel 0..59, with each index equal to its
        // value, so a selected index goes straight into HOUR_OF_DAY or MINUTE of mSelectedDate.
        WheelView wh_hour = (WheelView) getView().findViewById(R.id.wh_hour);
        WheelView wh_minute = (WheelView) getView().findViewById(R.id.wh_minute);
        Utility.adaptNightMode(wh_hour);
        Utility.adaptNightMode(wh_minute);

        wh_hour.setAdapter(new WheelAdapter<Integer>()
        {
            @Override
            public int getItemsCount()
            {
                return 24;
            }

            @Override
            public Integer getItem(int index)
            {
                return index;
            }

            @Override
            public int indexOf(Integer integer)
            {
                return integer;
            }

        });
        wh_minute.setAdapter(new WheelAdapter<Integer>()
        {
            @Override
            public int getItemsCount()
            {
                return 60;
            }

            @Override
            public Integer getItem(int index)
            {
                return index;
            }

            @Override
            public int indexOf(Integer i)
            {
                return i;
            }

        });

        wh_hour.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index)
            {
                mSelectedDate.set(Calendar.HOUR_OF_DAY, index);
                mTvStart.setText(fmt.format(mSelectedDate.getTime()));
            }
        });

        wh_minute.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(int index)
            {
                mSelectedDate.set(Calendar.MINUTE, index);
                mTvStart.setText(fmt.format(mSelectedDate.getTime()));
            }
        });

        // Both wheels start at the edited Calendar's current hour and minute.
        wh_hour.setCurrentItem(mSelectedDate.get(Calendar.HOUR_OF_DAY));
        wh_minute.setCurrentItem(mSelectedDate.get(Calendar.MINUTE));

    }

    @Override
    public void onDateSelected(
            @NonNull MaterialCalendarView widget,
            @NonNull CalendarDay date,
            boolean selected)
    {
        if (selected)
        {
            // Only year, month and day are replaced, keeping the hour and minute set by the
            // wheels; the CalendarDay month is passed unchanged to Calendar.set.
            mSelectedDate.set(date.getYear(), date.getMonth(), date.getDay());
            mTvStart.setText(fmt.format(mSelectedDate.getTime()));
        }
    }

    /**
     * Builds the days to highlight: firstDay is date moved one month forward, and day starts on
     * the 1st of the month two months after date.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date)
    {
        Calendar firstDay = date.getCalendar();
        firstDay.set(
            Calendar.MONTH,
            firstDay.get(Calendar.MONTH) + 1);
        ArrayList<CalendarDay> calendarDays = new ArrayList<CalendarDay>();

        Calendar day = date.getCalendar();
        day.set(
            Calendar.MONTH,
            day.get(Calendar.MONTH) + 2);
        day.set(Calendar.DAY_OF_MONTH, 1);

        Calendar today = Calendar.getInstance();
        // Each pass steps day back once and adds it; the loop stops when day before the step is
        // earlier than now, or when the new day falls before firstDay. For example, with date on
        // March 10 and a current moment before April 10, the days from April 30 back to April 10
        // are added.
        while (day.compareTo(today) >= 0)
        {
            day.add(Calendar.DAY_OF_MONTH, -1);
            if (day.before(firstDay))
            {
                break;
            }

            CalendarDay toAdd = CalendarDay.from(day);
            calendarDays.add(toAdd);
        }

        mMaterialCalendarView.setHighLightDate(calendarDays);
        mMaterialCalendarView.setHighLightTextColor(!Utility.getIsNightMode() ? Color.BLACK
                : Color.rgb(225, 225, 225));
        // Dates outside the list just built are set not clickable, so the highlighting also limits
        // which days can be picked.
        mMaterialCalendarView.setIsUnhighlightDatesClickable(false);

    }


}

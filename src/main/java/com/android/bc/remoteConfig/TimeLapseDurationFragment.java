/*
 * Lets the user set how long a time-lapse task runs, editing in place the TimeLapse object passed
 * to newInstance. onViewCreated reads the object's isNeverEnd and overwrite flags into two
 * toggles. refreshView then shows either the overwrite row (no end) or the number and unit wheels
 * (limited), and setupWheel turns the stored length into a number and a unit. The wheel listeners
 * keep number and unit current, and onBackPressed writes them back into the object, either as an
 * end time or as minutes from now, before returning to the previous fragment.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.util.Utility;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class TimeLapseDurationFragment extends BCFragment implements View.OnClickListener {

    /**
     * Holds the same object the caller passed in, not a copy, so every toggle and the back handler
     * change the caller's TimeLapse directly.
     */
    private TimeLapse timeLapse;

    private BCNavigationBar nav;

    // Overwrite
    private View llOverWrite;
    private ImageView imToggleOverwrite;

    // Duration limit
    private TextView tvRemoteToggle;
    private TextView tvExplain;
    private ImageView imToggleLimit;
    private LinearLayout optionspicker;
    private WheelView whNumber;
    private WheelView whUnit;

    /**
     * Count chosen on the number wheel, starting at 1; together with unit it is the duration
     * onBackPressed writes back.
     */
    private int number;
    /**
     * Index into UNITS, one of DAY, HOUR or MINUTE; it also picks the number wheel's length from
     * UNIT_LENGTH.
     */
    private int unit;

    /**
     * Positions on the unit wheel; they must match the order of UNITS and UNIT_LENGTH.
     */
    private static final int DAY = 0;
    private static final int HOUR = 1;
    private static final int MINUTE = 2;

    private static final String[] UNITS = {Utility.getResString(R.string.common_days),
                                            Utility.getResString(R.string.common_hours),
                                            Utility.getResString(R.string.common_minutes)};
    /**
     * Number of entries the number wheel offers for each unit, in UNITS order; entry i is shown as
     * i + 1, so for hours it runs from 1 to 23.
     */
    private static final Integer[] UNIT_LENGTH = { 830, 23, 59};


    /**
     * Use this instead of the constructor: timeLapse is set only here, and onViewCreated
     * dereferences it.
     */
    public static BCFragment newInstance(TimeLapse timeLapse) {

        TimeLapseDurationFragment fragment = new TimeLapseDurationFragment();
        fragment.timeLapse = timeLapse;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.time_lapse_duration,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.getRightButton().setVisibility(View.GONE);

        nav.setTitle("Duration");
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // View find
        llOverWrite = view.findViewById(R.id.ll_overwrite_contain);
        tvRemoteToggle = (TextView) view.findViewById(R.id.tv_remote_toggle);
        tvExplain = (TextView) view.findViewById(R.id.tv_explain);
        imToggleLimit = (ImageView) view.findViewById(R.id.im_toggle_limit);
        optionspicker = (LinearLayout) view.findViewById(R.id.optionspicker);
        whNumber = (WheelView)  view.findViewById(R.id.wh_number);
        whUnit = (WheelView)  view.findViewById(R.id.wh_unit);

        Utility.adaptNightMode(whNumber);
        Utility.adaptNightMode(whUnit);

        imToggleOverwrite = (ImageView) view.findViewById(R.id.im_toggle_overwrite);

        imToggleOverwrite.setSelected(timeLapse.overwrite);
        // isNeverEnd drives the layout: true shows the overwrite row and hides the wheels, while
        // false does the opposite and fills the wheels.
        boolean isRemote = timeLapse.isNeverEnd;
        refreshView(isRemote);

        imToggleLimit.setOnClickListener(this);
        imToggleOverwrite.setOnClickListener(this);
    }

    /**
     * 刷新view
     */
    private void refreshView(boolean remote){
        // Overwrite toggle
        llOverWrite.setVisibility(remote ? View.VISIBLE : View.GONE);
        // The overwrite row and the picker are always set to opposite visibility.
        optionspicker.setVisibility(remote ? View.GONE : View.VISIBLE);

        if(!remote){
            // The wheels are set up only when a limit applies; with no end, number and unit stay
            // untouched and onBackPressed does not read them.
            setupWheel();
        }
        imToggleLimit.setSelected(!remote);
    }

    @Override
    public boolean onBackPressed() {

        if (timeLapse.isNeverEnd) {
            // No limit: the stored duration is kept as it is.
        } else if (timeLapse.fromNowMinute == 0) {
            // Absolute schedule (fromNowMinute of 0): the end becomes from plus the chosen amount,
            // added to a clone so that from itself does not move. For example, from 10:00 with
            // unit HOUR and number 3 gives a to of 13:00.
            Calendar from = timeLapse.from;
            Calendar to = (Calendar) from.clone();
            int type = Calendar.MINUTE;
            switch (unit) {
                case MINUTE:
                    type = Calendar.MINUTE;
                    break;
                case HOUR:
                    type = Calendar.HOUR;
                    break;
                case DAY:
                    type = Calendar.DATE;
                    break;
                default:
                    break;
            }
            to.add(type, number);
            timeLapse.to = to;
        } else {
            // Relative schedule: the chosen amount is stored as minutes, for example 2 days gives
            // 2 * 1440 = 2880.
            int factor = 0;
            switch (unit) {
                case MINUTE:
                    factor = 1;
                    break;
                case HOUR:
                    factor = 60;
                    break;
                case DAY:
                    factor = 60 * 24;
                    break;
                default:
                    break;
            }
            timeLapse.fromNowMinute = number * factor;
        }
        // When Utility.moreThanOneDay reports false, the daily windows are replaced by one window
        // covering the whole day, 00:00:00 to 23:59:59.
        if (!Utility.moreThanOneDay(timeLapse)) {
            timeLapse.durationList.clear();
            timeLapse.durationList.add(new TimeLapse.Duration(0, 0, 0, 23, 59, 59, true));
        }

        backToLastFragment();

        return super.onBackPressed();
    }

    private void setupWheel() {

        whUnit.setCyclic(false);
        whNumber.setCyclic(false);

        whUnit.setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                return UNITS.length;
            }

            @Override
            public String getItem(int index) {
                return UNITS[index];
            }

            @Override
            public int indexOf(String item) {
                for (int i = 0; i < UNITS.length; i++) {
                    if (item.equals(UNITS[i])) {
                        return i;
                    }
                }
                return 0;
            }
        });
        // Choosing a unit resets the count to 1, because the number wheel's length depends on unit
        // and the old position may not exist in the new range; invalidate redraws the wheel with
        // the new item count.
        whUnit.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                unit = index;
                number = 1;
                whNumber.setCurrentItem(0);
                whNumber.invalidate();
            }
        });

        whNumber.setAdapter(new WheelAdapter<String>() {
            @Override
            public int getItemsCount() {
                // Read at call time, so the item count follows whatever unit currently holds.
                return UNIT_LENGTH[unit];
            }

            @Override
            public String getItem(int index) {
                return "" + (index + 1);
            }

            @Override
            public int indexOf(String item) {
                // Inverse of getItem: "5" maps back to index 4.
                return Integer.parseInt(item) - 1;
            }
        });
        whNumber.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                number = i + 1;
            }
        });

        // Current length in minutes: a relative task stores it directly, otherwise it is the gap
        // between from and to.
        long minutes = timeLapse.fromNowMinute;
        if (minutes == 0) {
            minutes = (timeLapse.to.getTime().getTime() - timeLapse.from.getTime().getTime()) / (1000 * 60);
        }

        // Picks the largest unit that fits and rounds down. 150 minutes gives HOUR with 2, 3000
        // minutes gives DAY with 2 (3000 / 1440), and 0 minutes gives MINUTE with 1 because the
        // wheel starts at 1.
        if (minutes < 60) {
            unit = MINUTE;
            number = (int) Math.max(1, minutes);
        } else if (minutes >= (60 * 24)) {
            unit = DAY;
            number = (int) (minutes / (60 * 24));
        } else {
            unit = HOUR;
            number = (int) (minutes % (60 * 24) / 60);
        }
        whUnit.setCurrentItem(unit);
        // Wheel positions are zero-based while number starts at 1.
        whNumber.setCurrentItem(number - 1);
    }

    @Override
    public void onClick(View view) {
        // Trace: if the limit toggle is selected, remote becomes false, isNeverEnd becomes true,
        // and refreshView(true) hides the wheels; a second click reverses all of this.
        if (view == imToggleLimit) {
            boolean remote = !imToggleLimit.isSelected();
            timeLapse.isNeverEnd = !remote;
            refreshView(!remote);
        } else if (view == imToggleOverwrite) {
            boolean overwrite = imToggleOverwrite.isSelected();
            // The overwrite notice appears only when overwrite is being switched on; switching it
            // off shows nothing.
            if (!overwrite) {

                new BCDialogBuilder(getContext()).setTitle(R.string.timelapse_overwrite_files)
                            .setMessage(R.string.timelapse_overwrite_msg)
                            .setPositiveButton(R.string.common_i_got_it_button, null)
                            .show();
            }

            // The model flag and the toggle's selected state flip together, so they stay in step.
            timeLapse.overwrite = !overwrite;
            imToggleOverwrite.setSelected(!overwrite);
        }
    }
}

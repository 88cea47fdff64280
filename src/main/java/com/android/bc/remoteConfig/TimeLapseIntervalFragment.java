/*
 * Lets the user pick the time-lapse capture interval in seconds from a wheel, and writes the
 * choice into the TimeLapse object given to newInstance when the user leaves. The option list is
 * chosen once per view from the device's battery flag and the stream type. The wheel starts on the
 * current interval, and fixed example labels are shown beside it. Nothing is sent to the device
 * here; the caller sees the change through the shared TimeLapse reference.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.Locale;

public class TimeLapseIntervalFragment extends BCFragment
{
    /**
     * Full list of 27 intervals, from 2 seconds up to 21600 seconds (six hours). It is used for
     * non-battery devices whose stream type is not 1.
     */
    private static final int[] OPTIONS = {2, 3, 4, 5, 6, 8, 10, 20, 30, 40, 50, 60, 120, 180, 240, 300, 600,
        1200, 1800, 2400, 3000, 3600, 7200, 10800, 14400, 18000, 21600};

    /**
     * The full list without 2 and 3, giving 25 entries. It is used for stream type 1 on
     * non-battery devices.
     */
    private static final int[] OPTIONS_SUB_STREAM = {4, 5, 6, 8, 10, 20, 30, 40, 50, 60, 120, 180, 240, 300, 600,
        1200, 1800, 2400, 3000, 3600, 7200, 10800, 14400, 18000, 21600};

    /**
     * Starts at 10 seconds, 21 entries. Battery devices get this list whatever their stream type.
     */
    private static final int[] OPTIONS_BATTERY = {10, 20, 30, 40, 50, 60, 120, 180, 240, 300, 600,
        1200, 1800, 2400, 3000, 3600, 7200, 10800, 14400, 18000, 21600};

    private BCNavigationBar nav;

    private WheelView whSec;

    private TextView tvTime1;

    private TextView tvTime2;

    private TextView tvTime3;

    private TextView tvTime4;

    private TextView tvTime5;

    private TimeLapse timeLapse;

    /**
     * The list chosen in onViewCreated. The adapter, the initial selection and onBackPressed all
     * index into this same array.
     */
    private int[] mOptions;

    /**
     * timeLapse must be set through this factory before the view is created, because onViewCreated
     * and onBackPressed read it.
     */
    public static BCFragment newInstance(TimeLapse timeLapse)
    {
        TimeLapseIntervalFragment fragment = new TimeLapseIntervalFragment();
        fragment.timeLapse = timeLapse;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.time_l_interval_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The battery check takes precedence: a battery device on stream type 1 still gets
        // OPTIONS_BATTERY.
        mOptions = GlobalAppManager.getInstance().getCurrentGlDevice().isBatteryDevice() ? OPTIONS_BATTERY :
            timeLapse.streamType == 1 ? OPTIONS_SUB_STREAM : OPTIONS;

        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        nav.getRightButton().setVisibility(View.GONE);
        nav.setTitle(R.string.timelapse_interval);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        whSec = (WheelView) view.findViewById(R.id.wh_sec);
        Utility.adaptNightMode(whSec);
        tvTime1 = (TextView) view.findViewById(R.id.tv_time1);
        tvTime2 = (TextView) view.findViewById(R.id.tv_time2);
        tvTime3 = (TextView) view.findViewById(R.id.tv_time3);
        tvTime4 = (TextView) view.findViewById(R.id.tv_time4);
        tvTime5 = (TextView) view.findViewById(R.id.tv_time5);

        TextView tvSunrise = (TextView) view.findViewById(R.id.tv_sunrise);
        tvSunrise.setText(String.format("%s/%s", Utility.getResString(R.string.timelapse_sunrise_scene), Utility
            .getResString(R.string.timelapse_sunset_scene)));
        whSec.setAdapter(new WheelAdapter<String>()
        {
            @Override
            public int getItemsCount()
            {
                return mOptions.length;
            }

            @Override
            public String getItem(int index)
            {
                return Utility.getTimeStrFromSecond(mOptions[index], false);
            }

            // Searches by comparing formatted labels rather than seconds. A label not in the list
            // yields index 0.
            @Override
            public int indexOf(String o)
            {
                for (int i = 0; i < mOptions.length; i++)
                {
                    if (o.equals(Utility.getTimeStrFromSecond(mOptions[i], false)))
                    {
                        return i;
                    }
                }
                return 0;
            }
        });

        // Positions the wheel on the stored interval. Example: interval 60 on a battery device
        // matches index 5. A value missing from the list sets nothing, leaving the wheel on its
        // own initial item.
        for (int i = 0; i < mOptions.length; i++)
        {
            if (timeLapse.interval == mOptions[i])
            {
                whSec.setCurrentItem(i);
                break;
            }
        }

        boolean isBattery = GlobalAppManager.getInstance().getCurrentGlDevice().isBatteryDevice();
        tvTime1.setVisibility(isBattery ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tv_hide_2).setVisibility(isBattery ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tv_hide_2_d).setVisibility(isBattery ? View.GONE : View.VISIBLE);

        tvTime1.setVisibility(isBattery ? View.GONE : View.VISIBLE);
        // Fixed numbers for the layout's example rows; they do not follow the chosen interval.
        tvTime1.setText(String.format(Locale.US, "%d %s", 2, Utility.getResString(R.string.common_seconds)));
        tvTime2.setText(String.format(Locale.US, "%d %s", 10, Utility.getResString(R.string.common_seconds)));
        tvTime3.setText(String.format(Locale.US, "%d %s", 10, Utility.getResString(R.string.common_seconds)));
        tvTime4.setText(String.format(Locale.US, "%d %s", 5, Utility.getResString(R.string.common_minutes)));
        tvTime5.setText(String.format(Locale.US, "%d %s", 50, Utility.getResString(R.string.common_minutes)));
    }

    /**
     * Copies the wheel's current index back into timeLapse.interval before leaving. Every back
     * navigation therefore saves the selection; there is no cancel path.
     */
    @Override
    public boolean onBackPressed()
    {
        int index = whSec.getCurrentItem();
        timeLapse.interval = mOptions[index];
        backToLastFragment();
        return super.onBackPressed();
    }
}

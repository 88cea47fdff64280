/*
 * Shows a day split into four motion-sensitivity periods as a nine-row list. Each period's value
 * row is placed between time labels, so the rows alternate time, value, time and so on.
 * getItemViewType picks each row's layout from its position. onBindViewHolder turns a row position
 * into an index into the sensitivity list and sends taps to the delegate with that index. The hour
 * and minute lists are built once in the constructor and exposed for callers.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MdSensitivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds: disabled time labels are the first and last rows, enabled ones are the inner time
     * labels, and value rows hold a period's sensitivity.
     */
    private static final int disabledTimeItem = 0;//Disabled Item
    private static final int enableTimeItem = 1;//EnabledItem
    private static final int valueItem = 2;
    /**
     * Nine rows are five time labels and four value rows, so binding expects exactly four
     * Sensitivity entries; fewer makes the get(position / 2) calls throw.
     */
    private static final int itemsCount = 9;

    private ArrayList<Sensitivity> mSensitivities;
    /**
     * Hours 0 to 23, and for each hour a list of minutes 0 to 59, giving 24 identical minute lists
     * indexed by hour.
     */
    private ArrayList<Integer> mHours;
    private ArrayList<List<Integer>> mMinutes;
    /**
     * Optional listener; both click handlers check it for null, so taps do nothing until
     * setMdSensitivityAdapterDelegate is called.
     */
    private MdSensitivityAdapterDelegate mdSensitivityAdapterDelegate;

    /**
     * Constructor
     *
     * @param sensitivities : A constant list contains all the data
     */
    MdSensitivityAdapter(ArrayList<Sensitivity> sensitivities) {
        // The list is kept by reference, so changes the caller makes show up on the next bind.
        mSensitivities = sensitivities;
        if (mHours == null) {
            mHours = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                mHours.add(i);
            }

            mMinutes = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                ArrayList<Integer> arr = new ArrayList<>();
                for (int j = 0; j < 60; j++) {
                    arr.add(j);
                }
                mMinutes.add(arr);
            }
        }
    }

    public ArrayList<Integer> getHours() {
        return mHours;
    }

    /**
     * Builds a new list on each call, for example "0" to "23".
     */
    public ArrayList<String> getHoursStringList() {
        ArrayList<String> hours = new ArrayList<>();
        for (Integer i : mHours) {
            hours.add(i.toString());
        }
        return hours;
    }

    public ArrayList<List<Integer>> getMinutes() {
        return mMinutes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        Context context = parent.getContext();

        if (viewType == valueItem) {
            View view = LayoutInflater.from(context).inflate(R.layout.sensityvity_value_item, parent, false);
            holder = new sensitivityViewHolder(view);
        } else {

            View view = LayoutInflater.from(context).inflate(R.layout.sensitivity_time_item, parent, false);
            holder = new TimeViewHolder(view, viewType);
        }

        return holder;
    }

    /**
     * Maps a value of 1 to 50 or so into three bands: above 34 is high, 17 or less is low, 18 to
     * 34 is mid, and the number is put into the chosen format string.
     */
    private String getSensitivityText(int value) {

        if (value > 34) {
            return String.format(Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_high_sensi), (value + ""));
        } else if (value <= 17) {
            return String.format(Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_low_sensi), (value + ""));
        } else {
            return String.format(Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_mid_sensi), (value + ""));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TimeViewHolder) {
            final TimeViewHolder timeHolder = ((TimeViewHolder) holder);
            // Only inner time labels get the blue text and a click listener; the first and last
            // labels stay fixed.
            if (timeHolder.viewType == enableTimeItem) {
                //only EnableTimeItem can click
                timeHolder.timeTv.setTextColor(Utility.getResColor(R.color.common_blue_text));
                timeHolder.timeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mdSensitivityAdapterDelegate != null) {
                            // The adapter position is read at click time, not captured at bind, so
                            // it stays correct after moves; positions 2, 4 and 6 give indexes 0, 1
                            // and 2.
                            mdSensitivityAdapterDelegate.onTimeClicked(holder.getAdapterPosition() / 2 - 1);
                        }
                    }
                });
            }

            // Rows 0, 2, 4 and 6 show the start time of period position / 2, for example row 4
            // shows period 2's start as "08:30".
            if (position < getItemCount() - 1) {
                timeHolder.timeTv.setText(String.format("%02d:%02d", mSensitivities.get(position / 2).getStartHour(), mSensitivities.get(position / 2).getStartMin()));
            }
            // The last row (8) has no period of its own, so it shows the end time of period 8 / 2
            // - 1 = 3.
            if (position == getItemCount() - 1) {
                timeHolder.timeTv.setText(String.format("%02d:%02d", mSensitivities.get(position / 2 - 1).getEndHour(), mSensitivities.get(position / 2 - 1).getEndMin()));
            }
        } else if (holder instanceof sensitivityViewHolder) {
            sensitivityViewHolder sensitivityViewHolder = ((sensitivityViewHolder) holder);
            // The shown value is 51 minus the stored one, so a stored 10 shows as 41 and falls in
            // the high band.
            sensitivityViewHolder.valueTv.setText(getSensitivityText(51 - mSensitivities.get(position / 2).getSensitivity()));

            sensitivityViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mdSensitivityAdapterDelegate != null) {
                        // Value rows 1, 3, 5 and 7 report period indexes 0, 1, 2 and 3.
                        mdSensitivityAdapterDelegate.onItemClicked(holder.getAdapterPosition() / 2);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemsCount;
    }

    /**
     * Decide the viewType of current item
     */
    @Override
    public int getItemViewType(int position) {

        int viewType;

        // Odd positions are value rows; of the even ones, 0 and 8 are disabled and 2, 4 and 6 are
        // enabled.
        if (position % 2 == 1) {
            viewType = valueItem;
        } else if (position == 0 || position == getItemCount() - 1) {
            viewType = disabledTimeItem;
        } else {
            viewType = enableTimeItem;
        }

        return viewType;
    }

    class sensitivityViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView valueTv;

        sensitivityViewHolder(View view) {
            super(view);

            valueTv = (TextView) view.findViewById(R.id.sensitivity_value_tv);
            cardView = (CardView) view.findViewById(R.id.sensitivity_value_card_view);
        }
    }

    class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        /**
         * Kept so onBindViewHolder can tell an enabled label from a disabled one, since both share
         * this holder class.
         */
        int viewType;

        TimeViewHolder(View view, int viewType) {
            super(view);

            timeTv = (TextView) view.findViewById(R.id.sensitivity_tv);
            this.viewType = viewType;
        }
    }

    public void setMdSensitivityAdapterDelegate(MdSensitivityAdapterDelegate mdSensitivityAdapterDelegate) {
        this.mdSensitivityAdapterDelegate = mdSensitivityAdapterDelegate;
    }

    interface MdSensitivityAdapterDelegate {
        void onTimeClicked(int position);

        void onItemClicked(int position);
    }
}

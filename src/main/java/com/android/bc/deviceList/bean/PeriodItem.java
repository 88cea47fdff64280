/*
 * Wraps a TimeLapse.Duration for a row drawn with the period_item layout; ObtainViewHolderIfMatch
 * creates a PeriodHolder only for that layout id and returns null otherwise.
 */
package com.android.bc.deviceList.bean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.bc.R;
import com.android.bc.deviceList.viewholder.PeriodHolder;
import com.android.bc.devicemanager.TimeLapse;

public class PeriodItem implements Viewable {

    /**
     * Stored as passed in, with no setter to replace it.
     */
    private TimeLapse.Duration duration;

    public PeriodItem(TimeLapse.Duration d) {
        this.duration = d;
    }

    @Override
    public int layoutID() {
        return R.layout.period_item;
    }

    @Override
    public RecyclerView.ViewHolder ObtainViewHolderIfMatch(int layoutID, View view) {
        return layoutID == layoutID() ? new PeriodHolder(view) : null;
    }

    public TimeLapse.Duration getDuration() {
        return duration;
    }
}

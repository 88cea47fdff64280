/*
 * A LinearLayout holding a label and a MaterialRangeSlider, with subclasses supplying the reaction
 * to slider moves. Only the five-argument constructor looks up the views, sets the slider's bounds
 * and initial range, and registers a listener. That listener forwards each move of either thumb as
 * the full selected pair. The other constructors only inflate, leaving textView1 and firstSeekbar
 * null.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public abstract class RemoteDisplaySoloSeekbarView extends LinearLayout {

    protected TextView textView1;
    protected MaterialRangeSlider firstSeekbar;

    public RemoteDisplaySoloSeekbarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.remote_config_display_advance_solo_seekbar_bubble, this, true);
    }

    /**
     * min and max bound the slider; defMin and defMax set its initial selected range.
     */
    public RemoteDisplaySoloSeekbarView(Context context, int min, int max, int defMin, int defMax) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_advance_solo_seekbar_bubble, this, true);
        initView(view, min, max, defMin, defMax);
    }

    public RemoteDisplaySoloSeekbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.remote_config_display_advance_solo_seekbar_bubble, this, true);
    }

    public RemoteDisplaySoloSeekbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.remote_config_display_advance_solo_seekbar_bubble, this, true);
    }

    private void initView(View view, int min, int max, int defMin, int defMax) {
        textView1 = view.findViewById(R.id.solo_seekbar_text);
        firstSeekbar = view.findViewById(R.id.solo_seekbar);

        firstSeekbar.setStartingMinMax(min, max);
        firstSeekbar.setMin(defMin);
        firstSeekbar.setMax(defMax);

        // Each callback pairs the new value with the slider's current other end; with 10..40
        // selected, moving the low end to 15 passes (15, 40).
        firstSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMinChanged(int newValue) {
                doSomethingOnValueChanged(newValue, firstSeekbar.getSelectedMax());
            }
            @Override
            public void onMaxChanged(int newValue) {
                doSomethingOnValueChanged(firstSeekbar.getSelectedMin(), newValue);
            }
        });
    }

    /**
     * Receives the selected low and high values, in that order.
     */
    protected abstract void doSomethingOnValueChanged(int value1, int value2);
}

/*
 * Base bubble holding two labelled MaterialRangeSlider controls inflated from one layout, with
 * fields kept protected so subclasses can label them and attach listeners. Every constructor
 * inflates the layout and runs initVIew, which sets each slider's bounds and then its starting
 * selection. The String and resource-id constructors also set both labels afterwards. Subclasses
 * that call the plain constructor set the labels themselves.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public class RemoteDisplayDoubleSeekView extends LinearLayout {
    protected TextView textView1;
    protected TextView textView2;
    /**
     * Protected so subclasses can attach listeners and read getSelectedMax. Both are non-null once
     * a constructor returns, provided the layout holds their ids.
     */
    protected MaterialRangeSlider firstSeekbar;
    protected MaterialRangeSlider secondSeekbar;

    /**
     * Leaves both labels as they are in the layout, for subclasses to set.
     */
    public RemoteDisplayDoubleSeekView(Context context, int seekData1Min, int seekData1Max,
                                       int seekData1DefMin, int seekData1DefMax,
                                       int seekData2Min, int seekData2Max,
                                       int seekData2DefMin, int seekData2DefMax) {
        super(context);
        View view = LayoutInflater.from(context).
                inflate(R.layout.remote_config_display_advance_double_seekbar_bubble, this, true);
        initVIew(view, seekData1Min, seekData1Max, seekData1DefMin, seekData1DefMax,
                seekData2Min, seekData2Max, seekData2DefMin, seekData2DefMax);
    }

    public RemoteDisplayDoubleSeekView(Context context, String text1, String text2,
                                       int seekData1Min, int seekData1Max,
                                       int seekData1DefMin, int seekData1DefMax,
                                       int seekData2Min, int seekData2Max,
                                       int seekData2DefMin, int seekData2DefMax) {
        super(context);
        View view = LayoutInflater.from(context).
                inflate(R.layout.remote_config_display_advance_double_seekbar_bubble, this, true);
        initVIew(view, seekData1Min, seekData1Max, seekData1DefMin, seekData1DefMax,
                seekData2Min, seekData2Max, seekData2DefMin, seekData2DefMax);
        initTextView(text1, text2);
    }

    /**
     * text1 and text2 are string resource ids, passed to TextView.setText(int).
     */
    public RemoteDisplayDoubleSeekView(Context context, int text1, int text2,
                                       int seekData1Min, int seekData1Max,
                                       int seekData1DefMin, int seekData1DefMax,
                                       int seekData2Min, int seekData2Max,
                                       int seekData2DefMin, int seekData2DefMax) {
        super(context);
        View view = LayoutInflater.from(context).
                inflate(R.layout.remote_config_display_advance_double_seekbar_bubble, this, true);
        initVIew(view, seekData1Min, seekData1Max, seekData1DefMin, seekData1DefMax,
                seekData2Min, seekData2Max, seekData2DefMin, seekData2DefMax);
        initTextView(text1, text2);
    }

    /**
     * The DefMin/DefMax pairs become each slider's bounds through setMin and setMax, and the plain
     * Min/Max pairs its starting selection through setStartingMinMax. For example, bounds 0 and
     * 100 with a start of 20 to 50.
     */
    private void initVIew(View view, int seekData1Min, int seekData1Max,
                          int seekData1DefMin, int seekData1DefMax,
                          int seekData2Min, int seekData2Max,
                          int seekData2DefMin, int seekData2DefMax) {
        textView1 = view.findViewById(R.id.first_seek_textview);
        textView2 = view.findViewById(R.id.second_seek_textview);
        firstSeekbar = view.findViewById(R.id.first_seek);
        secondSeekbar = view.findViewById(R.id.second_seek);
        // Each slider gets its bounds before its starting selection.
        firstSeekbar.setMin(seekData1DefMin);
        firstSeekbar.setMax(seekData1DefMax);
        firstSeekbar.setStartingMinMax(seekData1Min, seekData1Max);
        secondSeekbar.setMin(seekData2DefMin);
        secondSeekbar.setMax(seekData2DefMax);
        secondSeekbar.setStartingMinMax(seekData2Min, seekData2Max);
    }

    /**
     * The overload is chosen by argument type: an int goes to the resource-id setText and a String
     * to the text setter.
     */
    private void initTextView(int text1, int text2) {
        textView1.setText(text1);
        textView2.setText(text2);
    }

    private void initTextView(String text1, String text2) {
        textView1.setText(text1);
        textView2.setText(text2);
    }

}

/*
 * Builds a slider row for PTZ zoom or focus: a BCSeekBar with minus and plus buttons that reports
 * new values to a PtzOrFocusSliderDelegate. Dragging reports only when the touch ends. Each button
 * press moves the value by the step size, clamped to 0 or the seek bar's maximum, before the
 * delegate is told. setAutoFocusMode swaps the normal controls for an auto-focus layout.
 */
package com.android.bc.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.util.Utility;

public class PtzOrFocusSlider extends LinearLayout {

    protected BCSeekBar mSeekBar;
    private View mMinusButton;
    private View mAddButton;
    private View mAutoFocusLayout;
    private View mNormalModeLayout;
    /**
     * Amount one button press moves the value; the constructor replaces it with its stepSize.
     */
    private int mStepSize = 1;

    private TextView mTitle;

    public PtzOrFocusSlider(Context context, boolean isZoom, int min, int max, int currentValue,int stepSize, PtzOrFocusSliderDelegate delegate) {
        super(context);
        LayoutInflater inflator = LayoutInflater.from(context);

        // Inflated with attachToRoot true, so the layout's views become children of this
        // LinearLayout and are found through the returned view.
        View v = inflator.inflate(R.layout.console_ptz_zoom_or_focus_seek_bar_layout,this,true);

        mStepSize = stepSize;

        initView(v,  min, max, currentValue);

        // Assigned after initView, which works because the listeners read mDelegate when they
        // fire, not when they are created.
        mDelegate = delegate;

        // isZoom only picks the title text; the controls behave the same for zoom and focus.
        if (isZoom){
            mTitle.setText(R.string.live_page_toolbar_ptz_zoom);
        }else {
            mTitle.setText(R.string.live_page_toolbar_ptz_focus);
        }
    }


    private void initView(View view, int min, int max, int currentValue) {
        mSeekBar = (BCSeekBar) view.findViewById(R.id.zoom_or_focus_seek_bar);
        mMinusButton = view.findViewById(R.id.minus_button);
        mAddButton = view.findViewById(R.id.add_button);
        mAutoFocusLayout = view.findViewById(R.id.auto_focus_layout);
        mNormalModeLayout = view.findViewById(R.id.normal_mode_layout);

        mTitle = (TextView)view.findViewById(R.id.ptz_zoom_or_focus_seek_bar_title);


        mSeekBar.setIsMagnifyWhenTouched(false);
        mSeekBar.setRollerStyle(1);
        mSeekBar.setUnpressedRollerHeight(Utility.dip2px(28));
        // The seek bar gets max as its maximum and currentValue as its starting position.
        mSeekBar.setMax(max);
        mSeekBar.setProgress(currentValue);
        mSeekBar.setLeftProgressColor(Utility.getResColor(R.color.white));
        mSeekBar.setIsNeedShadow(false);
        mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(BCSeekBar seekBar) {
            }

            // Changes during a drag are not reported; the delegate gets one onSeek with the final
            // value when the finger lifts.
            @Override
            public void onStopTrackingTouch(BCSeekBar seekBar) {
                if (mDelegate != null){
                    mDelegate.onSeek( (int) mSeekBar.getProgress());
                }
            }
        });

        mMinusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    int newValue;

                    // Clamped at 0: with stepSize 5 and progress 3, 3 - 5 is below 0, so the new
                    // value is 0.
                    if (mSeekBar.getProgress() - mStepSize < 0.0) {
                        newValue = 0;
                    } else {
                        newValue = (int) mSeekBar.getProgress() - mStepSize;
                    }
                    setCurrentValue(newValue);
                    // The delegate receives the progress read back from the seek bar after it was
                    // set, not newValue directly.
                    mDelegate.onMinus((int) mSeekBar.getProgress());
                }
            }
        });

        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    // Clamped at the maximum: with max 100, stepSize 5 and progress 98, 103
                    // exceeds 100, so the new value is 100; with progress 90 it is 95.
                    int newValue = mSeekBar.getProgress() + mStepSize > mSeekBar.getMaxProgress() ?
                            (int)mSeekBar.getMaxProgress() :
                            (int)mSeekBar.getProgress() + mStepSize;
                    setCurrentValue(newValue);
                    mDelegate.onAdd((int) mSeekBar.getProgress());
                }
            }
        });
    }

    /**
     * Does not call the delegate itself, and this class's onProgressChanged is empty.
     */
    public void setCurrentValue(int currentValue){
        mSeekBar.setProgress(currentValue);
    }

    public int getCurrentValue(){
       return ((int) mSeekBar.getProgress());
    }

    /**
     * True shows the auto-focus layout in place of the normal controls; false restores them.
     * Either way the other layout is hidden with GONE.
     */
    public void setAutoFocusMode(boolean isFocusing){
        if (isFocusing){
            mNormalModeLayout.setVisibility(View.GONE);
            mAutoFocusLayout.setVisibility(View.VISIBLE);
        }else {
            mNormalModeLayout.setVisibility(View.VISIBLE);
            mAutoFocusLayout.setVisibility(View.GONE);
        }
    }

    private PtzOrFocusSliderDelegate mDelegate;

    /**
     * Each callback carries the seek bar's progress as an int.
     */
    public interface PtzOrFocusSliderDelegate {
        void onSeek( int progress);
        void onAdd( int progress);
        void onMinus( int progress);
    }
}

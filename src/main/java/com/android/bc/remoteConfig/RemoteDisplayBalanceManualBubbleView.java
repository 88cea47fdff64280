/*
 * Labels the two sliders of the double-seekbar bubble as red and blue gain, and sends both
 * selected upper values to an optional delegate on any slider change. The slider ranges come from
 * the superclass constructor, so initData runs only after both sliders exist. Each of the four
 * callbacks makes the same call, so the delegate always gets the pair (red max, blue max),
 * whichever thumb moved.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public class RemoteDisplayBalanceManualBubbleView extends RemoteDisplayDoubleSeekView {

    /**
     * Public and optional; while it is null, slider moves are not reported.
     */
    public RemoteDisplayBalanceManualBubbleViewDelegate delegate;

    public RemoteDisplayBalanceManualBubbleView(Context context, int seekData1Min, int seekData1Max,
                                                int seekData1DefMin, int seekData1DefMax,
                                                int seekData2Min, int seekData2Max,
                                                int seekData2DefMin, int seekData2DefMax) {
        super(context, seekData1Min, seekData1Max, seekData1DefMin, seekData1DefMax,
                seekData2Min, seekData2Max, seekData2DefMin, seekData2DefMax);
        initData();
    }

    /**
     * Called from the constructor after super has inflated the layout and set both slider ranges.
     */
    private void initData() {
        textView1.setText(R.string.display_advanced_page_white_balance_item_red_gain_label);
        textView2.setText(R.string.display_advanced_page_white_balance_item_blue_gain_label);
        firstSeekbar.setIsHideTarget(true);
        secondSeekbar.setIsHideTarget(true);

        // The value argument is ignored, and both sliders are read so the pair stays in step:
        // moving blue to 40 while red's max is 60 sends (60, 40).
        firstSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int value) {
                if (delegate != null) {
                    delegate.setBalanceData(firstSeekbar.getSelectedMax(),
                            secondSeekbar.getSelectedMax());
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    delegate.setBalanceData(firstSeekbar.getSelectedMax(),
                            secondSeekbar.getSelectedMax());
                }
            }
        });
        secondSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int value) {
                if (delegate != null) {
                    delegate.setBalanceData(firstSeekbar.getSelectedMax(),
                            secondSeekbar.getSelectedMax());
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    delegate.setBalanceData(firstSeekbar.getSelectedMax(),
                            secondSeekbar.getSelectedMax());
                }
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * main1 is the first (red) slider's selected max and main2 the second (blue) one's.
     */
    interface RemoteDisplayBalanceManualBubbleViewDelegate {
        void setBalanceData(int main1, int main2);
    }

}

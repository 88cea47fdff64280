/*
 * Shows one range slider labelled with the gain-range string and sends its selected min and max to
 * a delegate on every thumb change. The inherited doSomethingOnValueChanged hook is overridden
 * with an empty body, so values reach the delegate only through the listener set here.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public class RemoteDisplayExposureNoiseBubbleView extends RemoteDisplaySoloSeekbarView {

    public RemoteDisplayExposureNoiseBubbleView(Context context, int _lowerBound, int _upperBound, int _defaultLowerBound, int _defaultUpperBound) {
        super(context, _lowerBound, _upperBound, _defaultLowerBound, _defaultUpperBound);

        textView1.setText(R.string.display_advanced_page_exposure_item_gain_range_label);

        // Both callbacks ignore the value argument and send the current pair. For example, if the
        // min thumb moves to 3 while the max sits at 8, the delegate gets (3, 8).
        firstSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int value) {
                // A null delegate drops the change, and nothing is sent again once the delegate is
                // assigned.
                if (delegate != null) {
                    delegate.setNoiseData(firstSeekbar.getSelectedMin(), firstSeekbar.getSelectedMax());
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    delegate.setNoiseData(firstSeekbar.getSelectedMin(), firstSeekbar.getSelectedMax());
                }
            }
        });
    }

    // region - Overrides
    @Override
    protected void doSomethingOnValueChanged(int minValue, int maxValue) {

    }
    // endregion

    // region - Delegate
    public RemoteDisplayExposureNoiseBubbleViewDelegate delegate;
    /**
     * Package-private callback that receives the slider's selected min and max.
     */
    interface RemoteDisplayExposureNoiseBubbleViewDelegate {
        void setNoiseData(int minValue, int maxValue);
    }

    // endregion
}

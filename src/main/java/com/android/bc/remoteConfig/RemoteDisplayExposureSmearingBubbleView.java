/*
 * Shows one range slider labelled with the shutter-range string and forwards its selected min and
 * max to a delegate through setSmearingData on every thumb change. The inherited value-changed
 * hook is left empty, so the listener is the only reporting path. It also writes a debug log line
 * when the view is detached from its window.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.Log;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public class RemoteDisplayExposureSmearingBubbleView extends RemoteDisplaySoloSeekbarView {

    public RemoteDisplayExposureSmearingBubbleView(Context context, int _lowerBound, int _upperBound, int _defaultLowerBound, int _defaultUpperBound) {
        super(context, _lowerBound, _upperBound, _defaultLowerBound, _defaultUpperBound);

        // region - UI
        textView1.setText(R.string.display_advanced_page_exposure_item_shutter_range_label);
        // endregion

        // region - Listener
        firstSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            // Both callbacks read the slider again instead of using the value argument, so the
            // delegate always sees a consistent min and max pair.
            @Override
            public void onMaxChanged(int value) {
                // Changes made before the delegate is assigned are dropped, not queued.
                if (delegate != null) {
                    delegate.setSmearingData(firstSeekbar.getSelectedMin(), firstSeekbar.getSelectedMax());
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    delegate.setSmearingData(firstSeekbar.getSelectedMin(), firstSeekbar.getSelectedMax());
                }
            }
        });
        // endregion
    }

    // region - Life cycle
    @Override
    protected void onDetachedFromWindow() {
        // The Android framework expects overrides of this lifecycle callback to call through to
        // the superclass.
        super.onDetachedFromWindow();

        // The class name is used as the log tag, so each subclass instance logs under its own
        // name.
        Log.d(this.getClass().toString(), "onDetachedFromWindow: ");
    }

    // endregion

    // region - Overrides
    @Override
    protected void doSomethingOnValueChanged(int minValue, int maxValue) {

    }
    // endregion

    // region - Delegate
    public RemoteDisplayExposureSmearingBubbleViewDelegate delegate;
    /**
     * Package-private callback that receives the selected min and max.
     */
    interface RemoteDisplayExposureSmearingBubbleViewDelegate {
        void setSmearingData(int minValue, int maxValue);
    }
    // endregion
}

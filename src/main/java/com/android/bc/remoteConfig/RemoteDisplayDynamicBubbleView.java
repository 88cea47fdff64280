/*
 * Shows one range slider labelled for dynamic range and sends its selected upper value to an
 * optional delegate whenever either thumb changes. The range and defaults come from the superclass
 * constructor. This class only sets the label, hides the slider target and attaches the listener.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public class RemoteDisplayDynamicBubbleView extends RemoteDisplaySoloSeekbarView {
    public RemoteDisplayDynamictBubbleViewDelegate delegate;

    public RemoteDisplayDynamicBubbleView(Context context, int selectMin, int selectMax,
                                   int defaultMin, int defaultMax) {
        super(context, selectMin, selectMax, defaultMin, defaultMax);
        this.textView1.setText(R.string.display_advanced_page_backlight_item_dynamic_label);
        firstSeekbar.setIsHideTarget(true);
        // Both callbacks discard the value and report getSelectedMax, so moving the lower thumb
        // re-sends the unchanged upper value.
        firstSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int value) {
                if (delegate != null) {
                    delegate.setDynamicData(firstSeekbar.getSelectedMax());
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    delegate.setDynamicData(firstSeekbar.getSelectedMax());
                }
            }
        });

    }

    /**
     * Empty override; all reporting happens in the slider listener.
     */
    @Override
    protected void doSomethingOnValueChanged(int value1, int value2) {

    }

    /**
     * Package-private; the owner assigns the public delegate field after construction, and slider
     * moves are dropped until then.
     */
    interface RemoteDisplayDynamictBubbleViewDelegate {
        void setDynamicData(int dynamic);
    }


}

/*
 * Shows one range slider labelled for backlight and reports its selected upper value to an
 * optional delegate whenever either thumb moves. The superclass builds the slider from the given
 * range and defaults. This class only labels it, hides its target and attaches the listener.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public class RemoteDisplayBackLightBubbleView extends RemoteDisplaySoloSeekbarView {
    public RemoteDisplayBacklightBubbleViewDelegate delegate;

    public RemoteDisplayBackLightBubbleView(Context context, int selectMin, int selectMax,
                                     int defaultMin, int defaultMax) {
        super(context, selectMin, selectMax, defaultMin, defaultMax);
        this.textView1.setText(R.string.display_advanced_page_backlight_item_backlight_label);
        firstSeekbar.setIsHideTarget(true);
        // Both callbacks ignore the passed value and send getSelectedMax, so a move of the lower
        // thumb re-sends the current upper value.
        firstSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int value) {
                if (delegate != null) {
                    delegate.setBackLightData(firstSeekbar.getSelectedMax());
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    delegate.setBackLightData(firstSeekbar.getSelectedMax());
                }
            }
        });
    }

    /**
     * Empty override; all reporting goes through the slider listener above.
     */
    @Override
    protected void doSomethingOnValueChanged(int value1, int value2) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    interface RemoteDisplayBacklightBubbleViewDelegate {
        void setBackLightData(int backlight);
    }
}

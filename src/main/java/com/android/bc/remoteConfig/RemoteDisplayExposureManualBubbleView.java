/*
 * Shows two range sliders, labelled with the gain-range and shutter-range strings, and reports all
 * four selected values to a delegate whenever any thumb moves. The superclass constructor receives
 * every bound first. This constructor then sets the labels, gives each inherited slider its full
 * range and attaches a listener to each. Every listener reads both sliders, so the delegate always
 * gets a full snapshot rather than only the value that changed.
 */
package com.android.bc.remoteConfig;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.component.MaterialRangeSlider;

public class RemoteDisplayExposureManualBubbleView extends RemoteDisplayDoubleSeekView {

    /**
     * Only the superclass receives the default bounds. Here the sliders get just the outer bounds
     * as their starting min and max.
     */
    public RemoteDisplayExposureManualBubbleView(Context context,
                                                 int _gainLowerBound,
                                                 int _gainUpperBound,
                                                 int _gainDefaultLowerBound,
                                                 int _gainDefaultUpperBound,
                                                 int _shutterLowerBound,
                                                 int _shutterUpperBound,
                                                 int _shutterDefaultLowerBound,
                                                 int _shutterDefaultUpperBound) {
        super(context, _gainLowerBound, _gainUpperBound, _gainDefaultLowerBound, _gainDefaultUpperBound, _shutterLowerBound,
                _shutterUpperBound, _shutterDefaultLowerBound, _shutterDefaultUpperBound);

        // Sets the two labels. It runs inside the constructor, so the labels are in place before
        // any listener can fire.
        initialize();

        // The gain slider spans _gainLowerBound.._gainUpperBound. For example, with bounds 0 and
        // 100 a thumb can move anywhere from 0 to 100.
        firstSeekbar.setStartingMinMax(_gainLowerBound, _gainUpperBound);
        secondSeekbar.setStartingMinMax(_shutterLowerBound, _shutterUpperBound);

        // The value argument is ignored. Both callbacks read the current min and max of both
        // sliders, so a move of one gain thumb still sends the unchanged shutter pair along with
        // it.
        firstSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int value) {
                // The delegate is a public field assigned after construction. Slider moves made
                // while it is still null are not reported, and they are not sent later either.
                if (delegate != null) {
                    int gain_min = firstSeekbar.getSelectedMin();
                    int gain_max = firstSeekbar.getSelectedMax();
                    int shutter_min = secondSeekbar.getSelectedMin();
                    int shutter_max = secondSeekbar.getSelectedMax();

                    // The argument order is gain min, gain max, shutter min, shutter max, matching
                    // the parameter names of setManualData.
                    delegate.setManualData(gain_min, gain_max, shutter_min, shutter_max);
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    int gain_min = firstSeekbar.getSelectedMin();
                    int gain_max = firstSeekbar.getSelectedMax();
                    int shutter_min = secondSeekbar.getSelectedMin();
                    int shutter_max = secondSeekbar.getSelectedMax();

                    delegate.setManualData(gain_min, gain_max, shutter_min, shutter_max);
                }
            }
        });

        // Same reporting for the shutter slider. The snapshot is taken in the same order, so the
        // delegate cannot tell which slider moved.
        secondSeekbar.setRangeSliderListener(new MaterialRangeSlider.RangeSliderListener() {
            @Override
            public void onMaxChanged(int value) {
                if (delegate != null) {
                    int gain_min = firstSeekbar.getSelectedMin();
                    int gain_max = firstSeekbar.getSelectedMax();
                    int shutter_min = secondSeekbar.getSelectedMin();
                    int shutter_max = secondSeekbar.getSelectedMax();

                    delegate.setManualData(gain_min, gain_max, shutter_min, shutter_max);
                }
            }

            @Override
            public void onMinChanged(int value) {
                if (delegate != null) {
                    int gain_min = firstSeekbar.getSelectedMin();
                    int gain_max = firstSeekbar.getSelectedMax();
                    int shutter_min = secondSeekbar.getSelectedMin();
                    int shutter_max = secondSeekbar.getSelectedMax();

                    delegate.setManualData(gain_min, gain_max, shutter_min, shutter_max);
                }
            }
        });
    }

    // region - Initialize
    private void initialize() {
        textView1.setText(R.string.display_advanced_page_exposure_item_gain_range_label);
        textView2.setText(R.string.display_advanced_page_exposure_item_shutter_range_label);
    }
    // endregion

    // region - Delegate

    public RemoteDisplayExposureManualBubbleViewDelegate delegate;
    /**
     * Package-private callback. Its single method receives the four selected values on every thumb
     * change of either slider.
     */
    interface RemoteDisplayExposureManualBubbleViewDelegate {
        void setManualData(int gain_min, int gain_max, int shutter_min, int shutter_max);
    }

    // endregion
}

/*
 * An AppCompatImageView with only the three standard view constructors. The connect fragment uses
 * it for its failure-sound buttons and toggles their selected state there.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PlaySoundAnimationImageView extends AppCompatImageView {
    public PlaySoundAnimationImageView(Context context) {
        super(context);
    }

    public PlaySoundAnimationImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaySoundAnimationImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Inflates a two-button bubble for the day/night threshold and maps taps to integer codes for a
 * delegate: the adjust button sends 1 and the default button sends 0. The delegate is supplied
 * after construction through setDelegate, and until then taps do nothing.
 * setIsCanClickAdjustButton lets the owner turn the adjust button off and grey its text.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class RemoteDisplayDayNightThresholdBubbleView extends LinearLayout {

    private TextView mAdjustButton;
    private TextView mDefaultButton;

    /**
     * Set only through setDelegate; while it is null, taps on either button are dropped.
     */
    private RemoteDisplayDayNightThresholdBubbleViewDelegate mDelegate;

    public RemoteDisplayDayNightThresholdBubbleView(Context context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.remote_display_fragment_day_night_threshold_layout, this, true);
        initView(view);
    }

    private void initView(View view) {
        mAdjustButton = view.findViewById(R.id.remote_display_day_night_threshold_adjust_tv);
        mDefaultButton = view.findViewById(R.id.remote_display_day_night_threshold_default_tv);
        mAdjustButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    // 1 means adjust; the default button below sends 0.
                    mDelegate.setDayNightThreshold(1);
                }
            }
        });
        mDefaultButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDelegate != null) {
                    mDelegate.setDayNightThreshold(0);
                }

            }
        });
    }

    public void setDelegate(RemoteDisplayDayNightThresholdBubbleViewDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * Works because the constructor has already attached the click listener, since
     * setOnClickListener makes a view clickable again. The text colour is the only visible cue,
     * and the default button is left untouched.
     */
    public void setIsCanClickAdjustButton(boolean mIsCanClickAdjustButton) {
        mAdjustButton.setClickable(mIsCanClickAdjustButton);
        if (mIsCanClickAdjustButton) {
            mAdjustButton.setTextColor(
                    Utility.getResColor(R.color.mode_normal_color));
        } else {
            mAdjustButton.setTextColor(
                    Utility.getResColor(R.color.not_clickable_color_in_black_bg));
        }
    }

    interface RemoteDisplayDayNightThresholdBubbleViewDelegate {
        public void setDayNightThreshold(int data);
    }
}

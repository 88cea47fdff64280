/*
 * Custom row view for one video-quality entry. Each of its three constructors inflates the same
 * item layout into itself and then runs initView to bind the public text fields. Callers then fill
 * those fields directly with a title, resolution, frame rate and maximum bitrate.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

public class RemoteConfigQualityItemView extends LinearLayout {
    public TextView titleTv;
    public TextView titleRightTv;

    public TextView resolutionTv;
    public TextView frameRateTv;
    public TextView maxBitrateTv;

    public RemoteConfigQualityItemView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_quality_item, this, true);
        initView(view);
    }

    public RemoteConfigQualityItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_quality_item, this, true);
        initView(view);
    }

    public RemoteConfigQualityItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.remote_config_display_quality_item, this, true);
        initView(view);
    }

    /**
     * Looks each TextView up on this view itself. That works because the layout was inflated into
     * this view with attachToRoot set to true.
     */
    private void initView(View view) {
        this.titleTv = (TextView) findViewById(R.id.tv_remote_sub);
        this.titleRightTv = (TextView) findViewById(R.id.tv_sub_right);

        this.resolutionTv = (TextView) findViewById(R.id.quality_resolution_tv);
        this.frameRateTv = (TextView) findViewById(R.id.frame_rate_tv);
        this.maxBitrateTv = (TextView) findViewById(R.id.quality_max_bitrate_tv);

        // The right-side title starts hidden, so a caller that needs it must set it visible again
        // after construction.
        titleRightTv.setVisibility(GONE);
    }
}

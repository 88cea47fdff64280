/*
 * Three-tab header for devices, cloud and base, inflated from bc_tab into this FrameLayout.
 * mCurrentSelectedType stores the selected tab as 0, 1 or 2, matching the public type constants. A
 * click on an unselected tab updates the TextViews' selected states, updates the indicator views
 * v_1/v_2 for the first two tabs, and reports the new type to the listener. hideCloud turns all
 * switching off.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCTab extends FrameLayout implements View.OnClickListener {
    /**
     * These values are the same codes stored in mCurrentSelectedType and passed to onSwitch.
     */
    public static final int deviceType = 0;
    public static final int cloudType = 1;
    public static final int baseType = 2;
    private TextView mTvDevices;
    private TextView mTvCloud;
    private TextView mTvBase;
    private boolean mCloudSelected;
    private View mV2;
    private View mV1;
    private SelectSwitchListener listener;
    private boolean mHideCloud;
    /**
     * Starts at 0 to match init, which selects the devices tab.
     */
    private int mCurrentSelectedType = 0;
    private boolean mHideBase;

    public BCTab(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BCTab(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BCTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getCurrentSelectedType() {
        return mCurrentSelectedType;
    }

    private void init(Context context) {
        // Passing this as root attaches the layout to this view, and the returned view is this
        // container.
        View inflate = View.inflate(context, R.layout.bc_tab, this);
        mTvDevices = inflate.findViewById(R.id.tv_devices);
        mTvCloud = inflate.findViewById(R.id.tv_cloud);
        mTvBase = inflate.findViewById(R.id.tv_base);
        mV1 = inflate.findViewById(R.id.v_1);
        mV2 = inflate.findViewById(R.id.v_2);

        // Initial look for the devices tab: indicator v_1 visible, v_2 hidden and the devices text
        // selected.
        mV2.setVisibility(INVISIBLE);
        mTvDevices.setSelected(true);
        mTvDevices.setOnClickListener(this);
        mTvCloud.setOnClickListener(this);
        mTvBase.setOnClickListener(this);
    }

    /**
     * The flag makes onClick ignore every tab, so the selection stays fixed at its current value.
     * The text size is given in pixels from a dimension resource.
     */
    public void hideCloud() {
        mHideCloud = true;
        mTvCloud.setVisibility(INVISIBLE);
        mTvDevices.setBackgroundResource(R.drawable.null_shape);
        mTvDevices.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utility.getResDimention(R.dimen.dp_23));
    }

    /**
     * Only hides the view. Clicks are not blocked, and a base selection already made stays.
     */
    public void hideBase(){
        mTvBase.setVisibility(INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (mHideCloud) {
            return;
        }
        if (v == mTvDevices) {
            // Clicking the already-selected tab returns early, so onSwitch fires only on a real
            // change.
            if (mCurrentSelectedType == 0) {
                return;
            }
            mV1.setVisibility(VISIBLE);
            mV2.setVisibility(INVISIBLE);
            mCloudSelected = false;
            mTvDevices.setSelected(true);
            mTvCloud.setSelected(false);
            mTvBase.setSelected(false);
            // The listener runs before mCurrentSelectedType is updated, so getCurrentSelectedType
            // inside onSwitch still returns the previous tab.
            if (listener != null) {
                listener.onSwitch(deviceType);
            }
            mCurrentSelectedType = 0;
            Log.d(getClass().toString(), "onClick: mTvDevices");
        }

        if (v == mTvCloud) {
            if (mCurrentSelectedType == 1) {
                return;
            }
            mV2.setVisibility(VISIBLE);
            mV1.setVisibility(INVISIBLE);
            mCloudSelected = true;
            mTvCloud.setSelected(true);
            mTvDevices.setSelected(false);
            mTvBase.setSelected(false);
            if (listener != null) {
                listener.onSwitch(cloudType);
            }
            mCurrentSelectedType = 1;
            Log.d(getClass().toString(), "onClick: mTvCloud");
        }

        // This branch changes only the selected states and leaves mV1, mV2 and mCloudSelected as
        // they were.
        if (v == mTvBase) {
            if (mCurrentSelectedType == 2) {
                return;
            }
            mTvCloud.setSelected(false);
            mTvDevices.setSelected(false);
            mTvBase.setSelected(true);
            if (listener != null) {
                listener.onSwitch(baseType);
            }
            mCurrentSelectedType = 2;
            Log.d(getClass().toString(), "onClick: mTvBase");
        }
    }

    public void setListener(SelectSwitchListener listener) {
        this.listener = listener;
    }

    public interface SelectSwitchListener {
        public void onSwitch(int type);
    }

    public int getmCurrentSelectedType() {
        return mCurrentSelectedType;
    }
}

/*
 * Draws one Wi-Fi network row: the SSID text, a signal icon, an optional lock icon and divider
 * lines above and below. Every constructor inflates the row layout into this RelativeLayout
 * through init, so the child views exist before setParmas or setDiverMode is called. setDiverMode
 * picks which dividers show from the row's place in its group.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class RemoteWifiItemLayout extends RelativeLayout{

    /**
     * Top and bottom dividers each come as a long and a short view, and every mode of setDiverMode
     * shows at most one of each pair.
     */
    private View mTopLongDiver;
    private View mTopShortDiver;
    private View mBottomLongDiver;
    private View mBottomShortDiver;

    private TextView mTextView;
    private ImageView mLockImg;
    private ImageView mSignalImg;

    /**
     * Divider modes for a row that is first, in the middle, last, or alone in its group.
     */
    public static final int ITEM_DIVER_MODE_TOP = 0;
    public static final int ITEM_DIVER_MODE_CENTER = 1;
    public static final int ITEM_DIVER_MODE_BOTTOM = 2;
    public static final int ITEM_DIVER_MODE_SINGLE = 3;

    public RemoteWifiItemLayout(Context context) {
        super(context);
        init();
    }

    public RemoteWifiItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteWifiItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent, then added with full width and the fixed row height from
        // remote_config_item_height.
        RelativeLayout parentLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.remote_wifi_item, null, false);
        RelativeLayout.LayoutParams parentParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.remote_config_item_height));
        addView(parentLayout, parentParam);

        mTopLongDiver = parentLayout.findViewById(R.id.remote_base_item_top_lone_diver);
        mTopShortDiver = parentLayout.findViewById(R.id.remote_base_item_top_short_diver);
        mBottomLongDiver = parentLayout.findViewById(R.id.remote_base_item_bottom_lone_diver);
        mBottomShortDiver = parentLayout.findViewById(R.id.remote_base_item_bottom_short_diver);

        mTextView = (TextView)parentLayout.findViewById(R.id.ssid_tv);
        mLockImg = (ImageView)parentLayout.findViewById(R.id.lock_img);
        mSignalImg = (ImageView)parentLayout.findViewById(R.id.signal_intensity);

        // New rows start as a standalone item with long lines above and below.
        setDiverMode(ITEM_DIVER_MODE_SINGLE);
    }

    /**
     * signal must be a drawable resource id, since it goes to setImageResource. Highlighted rows
     * use the remote_blue_text color; other rows get one of two fixed colors chosen by night mode.
     */
    public void setParmas(String ssid, int signal, boolean isShowLock, boolean isHighlightText) {
        mTextView.setText(ssid);
        mSignalImg.setImageResource(signal);
        mLockImg.setVisibility(isShowLock ? View.VISIBLE : View.GONE);

        if (isHighlightText) {
            mTextView.setTextColor(Utility.getResColor(R.color.remote_blue_text));
        } else {
            if(Utility.getIsNightMode()) {
                mTextView.setTextColor(0xFFE1E1E1);
            } else {
                mTextView.setTextColor(0xFF333333);
            }
        }
    }

    public void setDiverMode(int diverMode) {
        // For a three-row group use TOP, CENTER, BOTTOM: this gives a long line above the first
        // row, short lines under the first and second rows, and a long line under the last.
        switch (diverMode){
            case ITEM_DIVER_MODE_TOP: {
                mTopShortDiver.setVisibility(View.GONE);
                mTopLongDiver.setVisibility(View.VISIBLE);
                mBottomShortDiver.setVisibility(View.VISIBLE);
                mBottomLongDiver.setVisibility(View.GONE);
                break;
            }
            case ITEM_DIVER_MODE_CENTER: {
                mTopShortDiver.setVisibility(View.GONE);
                mTopLongDiver.setVisibility(View.GONE);
                mBottomShortDiver.setVisibility(View.VISIBLE);
                mBottomLongDiver.setVisibility(View.GONE);
                break;
            }
            case ITEM_DIVER_MODE_BOTTOM: {
                mTopShortDiver.setVisibility(View.GONE);
                mTopLongDiver.setVisibility(View.GONE);
                mBottomShortDiver.setVisibility(View.GONE);
                mBottomLongDiver.setVisibility(View.VISIBLE);
                break;
            }
            case ITEM_DIVER_MODE_SINGLE: {
                mTopShortDiver.setVisibility(View.GONE);
                mTopLongDiver.setVisibility(View.VISIBLE);
                mBottomShortDiver.setVisibility(View.GONE);
                mBottomLongDiver.setVisibility(View.VISIBLE);
                break;
            }
            // Unknown modes only log, and the dividers keep their previous visibility.
            default: Log.e(getClass().getName(), "(refreshDiverMode) --- error mode");
        }
    }
}

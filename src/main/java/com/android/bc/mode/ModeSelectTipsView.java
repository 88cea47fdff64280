package com.android.bc.mode;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.remoteConfig.BubbleLayout;

/**
 * This class is a custom bubble view, implement a view with an arrow,
 * it is used in select mode page, when enter in the first time user will see this tip
 */

public class ModeSelectTipsView extends BubbleLayout {
    private TextView mTitleView;

    public ModeSelectTipsView(Context context) {
        super(context);
        initView();
    }

    /**
     * The view's own background stays transparent; BubbleLayout paints the rounded dark fill and
     * leg.
     */
    private void initView() {
        this.setBackgroundColor(Color.TRANSPARENT);
        this.setBgColor(0xFF424242);
        this.setRadius(20);
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.mode_select_tips_layout, null);
        // Set in the constructor, so setText is usable as soon as the view exists.
        mTitleView = (TextView) view.findViewById(R.id.select_state_text_view);
        this.addView(view);
    }

    /**
     * Set tip content
     * @param string
     */
    public void setText(String string) {
        mTitleView.setText(string);
    }
}

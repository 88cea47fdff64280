/*
 * A banner that inflates a tips layout into itself and is shown only while PIR is reported not
 * open. All three constructors share initView.
 */
package com.android.bc.remoteConfig;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;

/**
 * 用来页面顶部PIR状态提示的view
 */
public class PirNotOpenTipsView extends LinearLayout {
    private TextView mTipsTv;

    public PirNotOpenTipsView(Context context) {
        super(context);
        initView(context);
    }

    public PirNotOpenTipsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PirNotOpenTipsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout to the view, and the text view is found
        // in the returned root.
        mTipsTv = LayoutInflater.from(context).inflate(R.layout.remote_pir_not_open_tips_layout, this)
                .findViewById(R.id.pir_have_closed_tv);
    }

    public void setVisibleByState(boolean isOpen) {
        // An open state hides the banner.
        setVisibility(isOpen ? GONE : VISIBLE);
    }

    public void setMessage(String text) {
        mTipsTv.setText(text);
    }
}

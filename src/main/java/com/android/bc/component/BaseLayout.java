package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Base of the composite views: holds the inflater and the view that a subclass inflates as its
 * content.
 */
public class BaseLayout extends RelativeLayout {

    protected LayoutInflater mLayoutInflater;
    protected View mInflateLayout;

    public BaseLayout(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLayoutInflater = LayoutInflater.from(context);
    }
}

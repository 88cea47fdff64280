/*
 * Base FrameLayout that inflates the layout resource given to its constructor, adds it as a
 * full-size child, and then calls setListener. Subclasses override findViews, calling super first,
 * to look up child views, and override setListener to wire them. Both hooks run from the
 * constructor, before the subclass's own field initializers.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class BCLayout extends FrameLayout {

    private static final String TAG = "BCLayout";
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;

    /**
     * 需要inflate的layout
     */
    protected View mInflateLayout;

    /**
     * Must be set before findViews runs, since findViews inflates this resource.
     */
    private int mLayoutRes = 0;

    public BCLayout(Context context , int layoutRes) {
        super(context);
        mContext = context;
        mLayoutRes = layoutRes;
        // These are virtual calls made during construction. Subclass overrides run before the
        // subclass's field initializers, so values they assign to fields that have initializers
        // are overwritten afterwards.
        findViews();
        setListener();
    }

    public BCLayout(Context context, AttributeSet attributeSet , int layoutRes) {
        super(context, attributeSet);
        mContext = context;
        mLayoutRes = layoutRes;
        findViews();
        setListener();
    }

    public BCLayout(Context context, AttributeSet attributeSet, int style , int layoutRes) {
        super(context, attributeSet, style);
        mContext = context;
        mLayoutRes = layoutRes;
        findViews();
        setListener();
    }

    /**
     * 加载页面布局
     */
    public void findViews() {
        /** 实例化布局对象 */
        mLayoutInflater = LayoutInflater.from(mContext);
        // With a null root, the layout params in the resource's root element are not applied; the
        // MATCH_PARENT params below replace them.
        mInflateLayout = mLayoutInflater.inflate(mLayoutRes, null, false);
        // 主布局
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mInflateLayout, param);
    }

    /**
     * 设置监听器
     */
    public void setListener() {
    }

    /**
     * 获取inflate成功后的view
     */
    public View getInflateLayout()
    {
        // Returns the view inflated in findViews; it is set once construction is complete.
        return mInflateLayout;
    }
}

/*
 * Wraps a gradient button and a progress view, inflated from one layout, into a single control
 * that can switch to a loading state. showLoading disables the button, hides its text by making it
 * transparent and spins the progress view. stopLoading reverses each of those steps, using the
 * remembered mTextColor. Click listeners, text and enabled state are forwarded to the inner
 * button.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCLoadButton extends FrameLayout
{
    private BCGradientButton mBtn;
    private View             mIm;

    /**
     * The configured text color, kept so that stopLoading can restore it after showLoading makes
     * the text transparent.
     */
    private int mTextColor = Color.WHITE;

    public BCLoadButton(Context context)
    {
        super(context);

        initView(context, null);
    }

    public BCLoadButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initView(context, attrs);
    }

    public BCLoadButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs)
    {
        // With this view as the root, the inflated children are attached to it and the returned
        // view is this layout.
        View btn_layout = View.inflate(context, R.layout.bc_load_button, this);
        mBtn = (BCGradientButton) btn_layout.findViewById(R.id.bottom_button);

        if (attrs != null)
        {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    R.styleable.LoadingButton);
            // index 1: text color, index 0: text
            mTextColor = typedArray.getColor(1, Color.WHITE);
            mBtn.setTextColor(mTextColor);
            mBtn.setText(typedArray.getString(0));
            mBtn.setTextSize(17.f);
            typedArray.recycle();
        }

        mIm = btn_layout.findViewById(R.id.im_progress);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l)
    {
        // The listener goes to the inner button, not to this frame; disabling that button in
        // showLoading is what stops clicks from being handled.
        mBtn.setOnClickListener(l);
    }

    public void stopLoading()
    {
        setEnabled(true);
        mIm.setVisibility(GONE);
        mBtn.setTextColor(mTextColor);
        // Clearing the animation stops the rotation started in showLoading.
        mIm.clearAnimation();
    }

    public void showLoading()
    {
        setEnabled(false);
        mIm.setVisibility(VISIBLE);
        // Transparent text keeps the button's size and label while leaving the progress view
        // visible.
        mBtn.setTextColor(Color.TRANSPARENT);
        mIm.startAnimation(Utility.getRotateProgressAnimation());
    }

    public void setText(String text)
    {
        mBtn.setText(text);
    }

    public void setText(int res)
    {
        mBtn.setText(res);
    }

    public String getText()
    {
        return mBtn.getText().toString();
    }

    public void setEnabled(boolean enabled)
    {
        // The inner button's setEnabled also swaps its gradient palette.
        mBtn.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setTextSizePx(float sizePx)
    {
        // Uses pixel units, unlike the scaled-pixel 17 set in initView.
        mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }
}

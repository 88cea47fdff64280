/*
 * A frame that inflates a text label and a progress view and swaps between them. showLoading hides
 * the label, shows and spins the progress view and makes the frame unclickable, and stopLoading
 * reverses all three. When created from XML, the label's color, text and size come from the
 * LoadingButton styleable at indices 1, 0 and 2.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class LoadingButton extends FrameLayout {

    private TextView mTv;
    private View mIm;

    public LoadingButton(Context context) {
        super(context);
        initView(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }


    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        final View v = View.inflate(context, R.layout.loading_button, this);
        mTv = (TextView) v.findViewById(R.id.tv_content);

        if (attrs != null) {
            TypedArray attribute = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingButton);
            mTv.setTextColor(attribute.getColor(1, Color.WHITE));
            mTv.setText(attribute.getString(0));

            //尺寸按像素设置
            mTv.setTextSize(0);
            // The dimension is already in pixels, so it is applied as pixels to avoid a second
            // scaling; without the attribute the size defaults to 14 dp converted to pixels.
            mTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    attribute.getDimension(2, Utility.dip2px(14)));

            // The styled attribute array must be recycled once read.
            attribute.recycle();
        }

        mIm = v.findViewById(R.id.im_progress);
    }

    public void stopLoading() {
        setClickable(true);

        mIm.setVisibility(View.GONE);
        mTv.setVisibility(View.VISIBLE);

        mIm.clearAnimation();
    }

    public void showLoading() {
        setClickable(false);
        mIm.setVisibility(View.VISIBLE);
        mTv.setVisibility(View.GONE);

        mIm.startAnimation(Utility.getRotateProgressAnimation());
    }

    public void setText(String str) {
        mTv.setText(str);
    }

    public void setText(int res) {
        mTv.setText(res);
    }

    public String getText() {
        // Returns the label text even while the label is hidden during loading.
        return mTv.getText().toString();
    }
}

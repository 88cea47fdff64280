/*
 * Extends the seek bar with three number labels: the minimum at the lower left, the maximum at the
 * lower right, and the current value above the roller. Its constructors switch the parent to a
 * shadowed white ball that does not grow when touched. onMeasure reserves two text lines of extra
 * height around the roller. onDraw lets the parent draw the track centred in that height, then
 * draws the labels with one centred text paint, placing the current value at the parent's roller
 * centre.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCSeekBarWithNumber extends BCSeekBar {

    private Paint mTextPaint;

    public BCSeekBarWithNumber(Context context) {
        super(context);
        initView();
    }

    public BCSeekBarWithNumber(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BCSeekBarWithNumber(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs after the parent's constructor, so these settings are in place before the first draw;
     * with magnification off, getRollerCenterX uses the resting roller size.
     */
    private void initView() {
        setRollerStyle(WHITE_BALL_MODE);
        setIsNeedShadow(true);
        setIsMagnifyWhenTouched(false);
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(Utility.getResDimention(R.dimen.dp_11));
        mTextPaint.setColor(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int viewHeightSize = 0;

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                // 确定高度, 即高度已设置为具体的值或match_parent(不过对于非竖向的滑动条, match_parent可能会出现问题)
                viewHeightSize = heightSize;
                break;
            case View.MeasureSpec.AT_MOST:
                // wrap_content
                viewHeightSize = isVertical ? heightSize : Math.min(PRESSED_ROLLER_HEIGHT + getTextHeight() * 2, heightSize);
                break;
            case View.MeasureSpec.UNSPECIFIED:
                // unknown height
                viewHeightSize = PRESSED_ROLLER_HEIGHT + getTextHeight() * 2;
                break;
            default:
                break;
        }

        setMeasuredDimension(getMeasuredWidth(), viewHeightSize);
    }

    /**
     * Font-metrics top lies above the baseline and is negative, so bottom - top is the full line
     * height; top -14 and bottom 4 give 18.
     */
    private int getTextHeight() {
        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        int top = fm.top;
        int bottom = fm.bottom;
        int height  = bottom - top;
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetricsInt fm = mTextPaint.getFontMetricsInt();
        int bottom = fm.bottom;
        int top = fm.top;

        // 画slider上方的显示当前值的文字
        String minText = "" + (int) getMinProgress();
        String maxText = "" + (int) getMaxProgress();
        String currentTimeText = "" + (int) getProgress();
        int currentTimeCenterX = getRollerCenterX();
        // 当前时间在尾部时文字不画出view
        if (getMeasuredWidth() - mTextPaint.measureText(maxText) / 2f < currentTimeCenterX) {
            currentTimeCenterX = (int) (getMeasuredWidth() - mTextPaint.measureText(maxText) / 2f);
        }

        // Text is centred on x, so the minimum is centred 20 px in and the maximum ends 20 px from
        // the right edge; baselines sit fm.bottom above the bottom edge, so descenders end at it.
        canvas.drawText(minText, 20, getMeasuredHeight() - bottom, mTextPaint);
        // With the baseline at bottom - top, the top of the value's line box lands fm.bottom below
        // the view's top edge.
        canvas.drawText(currentTimeText, currentTimeCenterX, bottom - top, mTextPaint);
        canvas.drawText(maxText, getMeasuredWidth() - mTextPaint.measureText(maxText) / 2f - 20, getMeasuredHeight() - bottom, mTextPaint);
    }
}

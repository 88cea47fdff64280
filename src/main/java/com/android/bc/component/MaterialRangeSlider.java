/*
 * Maps values to x positions on a track inset by the thumb radius at each end, and draws the
 * track, the selected segment and the thumbs there. A touch down chooses a thumb, and each down or
 * move turns the finger's x back into a value through moveThumb. moveThumb keeps min no more than
 * max, unless the min thumb is hidden, and calls the listener only when the value changes. The
 * setters store values without checking them against each other or the range; drawing clamps
 * positions and touches clamp values.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over a range (setMin .. setMax) with two thumbs, the selected min and max
 * (setStartingMinMax sets them first). Dragging a thumb changes its value and reports it to the
 * {@link RangeSliderListener}. With setIsHideTarget(true) the min thumb is hidden and fixed, so
 * the slider picks one value, its max.
 */
public class MaterialRangeSlider extends View {

    private int mMin = 0;
    private int mMax = 100;
    private int mSelectedMin = 0;
    private int mSelectedMax = 100;
    private boolean mIsHideTarget = false;
    /**
     * Called only from touches; the setters change values without notifying it.
     */
    private RangeSliderListener mRangeSliderListener;

    /** The thumb being dragged: 0 none, 1 min, 2 max. */
    private int mDraggingThumb = 0;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Besides the thumb size this sets the track's inset at both ends and the view's height.
     */
    private final float mThumbRadius;
    private final float mTrackHeight;

    public MaterialRangeSlider(Context context) {
        this(context, null);
    }

    public MaterialRangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        mTrackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                context.getResources().getDisplayMetrics());
        mTrackPaint.setColor(Color.LTGRAY);
        mRangePaint.setColor(Color.parseColor("#00A3FF"));
        mThumbPaint.setColor(Color.parseColor("#00A3FF"));
    }

    public void setMin(int min) {
        mMin = min;
        invalidate();
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setStartingMinMax(int startingMin, int startingMax) {
        mSelectedMin = startingMin;
        mSelectedMax = startingMax;
        invalidate();
    }

    public int getSelectedMin() {
        return mSelectedMin;
    }

    public int getSelectedMax() {
        return mSelectedMax;
    }

    public void setIsHideTarget(boolean isHideTarget) {
        mIsHideTarget = isHideTarget;
        invalidate();
    }

    public void setRangeSliderListener(RangeSliderListener rangeSliderListener) {
        mRangeSliderListener = rangeSliderListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three thumb radii plus padding, reduced by resolveSize if the parent gives less.
        int height = (int) (mThumbRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        // Inset by the radius so a thumb at either end of the range is drawn in full.
        return getPaddingLeft() + mThumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float valueToX(int value) {
        // An empty or inverted range puts every value at the left end and avoids dividing by zero.
        if (mMax <= mMin) {
            return trackLeft();
        }
        int clamped = Math.max(mMin, Math.min(mMax, value));
        // Example: range 0..100, track from 20 to 220, value 25 gives 20 + 200 * 25 / 100 = 70.
        return trackLeft() + (trackRight() - trackLeft()) * (clamped - mMin) / (mMax - mMin);
    }

    private int xToValue(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0 || mMax <= mMin) {
            return mMin;
        }
        // The inverse of valueToX, clamped to the track and rounded: with the same track, x 70
        // gives ratio 0.25 and value 25.
        float ratio = Math.max(0, Math.min(1, (x - trackLeft()) / width));
        return mMin + Math.round(ratio * (mMax - mMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        canvas.drawRect(trackLeft(), centerY - mTrackHeight / 2, trackRight(), centerY + mTrackHeight / 2, mTrackPaint);
        // With the min thumb hidden the segment always starts at the left end of the track.
        float minX = mIsHideTarget ? trackLeft() : valueToX(mSelectedMin);
        float maxX = valueToX(mSelectedMax);
        canvas.drawRect(minX, centerY - mTrackHeight / 2, maxX, centerY + mTrackHeight / 2, mRangePaint);
        if (!mIsHideTarget) {
            canvas.drawCircle(minX, centerY, mThumbRadius, mThumbPaint);
        }
        canvas.drawCircle(maxX, centerY, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIsHideTarget) {
                    mDraggingThumb = 2;
                } else {
                    // The nearer thumb is taken; on a tie, the max one when right of it.
                    float toMin = Math.abs(x - valueToX(mSelectedMin));
                    float toMax = Math.abs(x - valueToX(mSelectedMax));
                    // When both thumbs sit at the same place, touching left of them takes min and
                    // touching right takes max, so the pair can be pulled apart either way.
                    mDraggingThumb = toMin < toMax || toMin == toMax && x < valueToX(mSelectedMin) ? 1 : 2;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away from the slider.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point on down, not only when the finger
                // moves.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With no thumb chosen, moveThumb does nothing until the next down.
                mDraggingThumb = 0;
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (mDraggingThumb == 1) {
            // Min may reach max but not pass it.
            value = Math.min(value, mSelectedMax);
            if (value != mSelectedMin) {
                mSelectedMin = value;
                invalidate();
                if (mRangeSliderListener != null) {
                    mRangeSliderListener.onMinChanged(value);
                }
            }
        } else if (mDraggingThumb == 2) {
            // With the min thumb hidden, max ranges over the whole track, even below the stored
            // min.
            value = mIsHideTarget ? value : Math.max(value, mSelectedMin);
            // Moves that round to the same value cause no redraw and no callback.
            if (value != mSelectedMax) {
                mSelectedMax = value;
                invalidate();
                if (mRangeSliderListener != null) {
                    mRangeSliderListener.onMaxChanged(value);
                }
            }
        }
    }

    public interface RangeSliderListener {
        void onMaxChanged(int newValue);

        void onMinChanged(int newValue);
    }
}

/*
 * A touch down starts a rectangle at the finger if fewer than the maximum are kept; moves stretch
 * it between the down point and the finger, and up or cancel keeps it only if it has both width
 * and height. Kept rectangles are stored in view pixels and filled black, and getShelter turns
 * them into the frame. Each change to the list goes through onCountChange, which redraws and
 * reports the new count to the delegate. Touch points are clamped to the view, so every rectangle
 * lies within it.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy-mask editor over the live picture: each drag draws one rectangle, up to the
 * maximum. The rectangles go out through getShelter as four ints each (x, y, width, height), in a
 * frame of SHELTER_FRAME x SHELTER_FRAME spanning the view, each a 16.16 fixed-point number.
 */
public class RectView extends View {

    public static final int SHELTER_FRAME = 100;

    private final List<RectF> mRects = new ArrayList<>();
    /**
     * The rectangle being dragged; null when no drag is under way, including after a refused down.
     */
    private RectF mDrawingRect;
    private float mDownX;
    private float mDownY;
    /**
     * Only a new down is checked against the maximum; lowering it does not remove rectangles
     * already kept.
     */
    private int mMax = 4;
    private CountDelegate mDelegate;

    private final Paint mPaint = new Paint();

    public RectView(Context context) {
        super(context);
        init();
    }

    public RectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setMax(int max) {
        mMax = max;
    }

    public void setDelegate(CountDelegate delegate) {
        mDelegate = delegate;
    }

    public boolean hasShelter() {
        return !mRects.isEmpty();
    }

    /**
     * Removes the rectangle drawn last.
     */
    public void delete() {
        if (!mRects.isEmpty()) {
            mRects.remove(mRects.size() - 1);
            onCountChange();
        }
    }

    public void deleteAll() {
        mRects.clear();
        onCountChange();
    }

    public int[] getShelter() {
        int[] shelter = new int[mRects.size() * 4];
        // A view not yet laid out can't be divided by, so each rectangle comes out as four zeros;
        // the array still has four entries per rectangle.
        if (getWidth() == 0 || getHeight() == 0) {
            return shelter;
        }
        for (int i = 0; i < mRects.size(); i++) {
            RectF rect = mRects.get(i);
            shelter[i * 4] = toFrame(rect.left, getWidth());
            shelter[i * 4 + 1] = toFrame(rect.top, getHeight());
            shelter[i * 4 + 2] = toFrame(rect.width(), getWidth());
            shelter[i * 4 + 3] = toFrame(rect.height(), getHeight());
        }
        return shelter;
    }

    private static int toFrame(float value, int size) {
        // Example: view 400 px wide, left 100 gives 100 / 400 * 100 = 25, times 65536 is 1638400,
        // that is 25.0 in 16.16. The cast truncates any fraction below one part in 65536.
        return (int) (value / size * SHELTER_FRAME * 65536);
    }

    private void onCountChange() {
        invalidate();
        if (mDelegate != null) {
            mDelegate.onCountChange(mRects.size());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps each rectangle inside the view, so its frame values lie in
        // 0..SHELTER_FRAME.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRects.size() >= mMax) {
                    // Refusing the down means no move or up arrives for this gesture, so nothing
                    // is drawn past the maximum.
                    return false;
                }
                // Keeps a scrolling parent from taking the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = x;
                mDownY = y;
                mDrawingRect = new RectF(x, y, x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrawingRect != null) {
                    // Min and max give a proper rectangle whichever way the finger goes from the
                    // down point.
                    mDrawingRect.set(Math.min(mDownX, x), Math.min(mDownY, y), Math.max(mDownX, x), Math.max(mDownY, y));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrawingRect != null) {
                    // A tap or a straight-line drag has no area and is dropped without a count
                    // change.
                    if (mDrawingRect.width() > 0 && mDrawingRect.height() > 0) {
                        mRects.add(mDrawingRect);
                        // The same object goes into the list, so the field is cleared to keep
                        // later events from changing the kept rectangle.
                        mDrawingRect = null;
                        onCountChange();
                    } else {
                        mDrawingRect = null;
                        invalidate();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RectF rect : mRects) {
            canvas.drawRect(rect, mPaint);
        }
        if (mDrawingRect != null) {
            // The rectangle in progress is drawn in the same paint as the kept ones.
            canvas.drawRect(mDrawingRect, mPaint);
        }
    }

    public interface CountDelegate {
        void onCountChange(int count);
    }
}

/*
 * A flat wheel that turns only while a finger drags it and settles as soon as the finger lifts.
 * wheelview's WheelView also flings on with inertia after release and draws its items on a curve.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stands in for wheelview's WheelView (com.contrarywind), used by three remoteConfig fragments,
 * Utility and the stand-in OptionsPickerView: a small working wheel. It shows its adapter's items
 * around the selected one (the middle row, between two divider lines), turns by one item per row
 * height dragged, stops on whole items (wrapping round when cyclic) and tells its listener the
 * item it settled on.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private boolean mCyclic = true;
    private int mCurrentItem;
    private int mTextColorCenter = 0xFF2A2A2A;
    private int mTextColorOut = 0xFFA8A8A8;
    private int mDividerColor = 0xFFD5D5D5;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mItemHeight;
    /** How far the items are dragged off their rest position, less than one row. */
    private float mDragOffset;
    private float mLastY;
    private boolean mDragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemHeight = textSize * 2f;
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    /** Selects an item without telling the listener. */
    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
        mDragOffset = 0;
        invalidate();
    }

    /** The selected item, kept within the adapter's items. */
    public int getCurrentItem() {
        return normalize(mCurrentItem);
    }

    public void setTextColorCenter(int textColorCenter) {
        mTextColorCenter = textColorCenter;
        invalidate();
    }

    public void setTextColorOut(int textColorOut) {
        mTextColorOut = textColorOut;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        mDividerColor = dividerColor;
        invalidate();
    }

    private int itemCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int normalize(int index) {
        int count = itemCount();
        if (count <= 0) {
            return 0;
        }
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) Math.ceil(mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        mPaint.setColor(mDividerColor);
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
        int count = itemCount();
        if (count <= 0) {
            return;
        }
        int current = getCurrentItem();
        int half = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        for (int i = -half; i <= half; i++) {
            int index = current + i;
            if (!mCyclic && (index < 0 || index >= count)) {
                continue;
            }
            Object item = mAdapter.getItem(normalize(index));
            float y = centerY + i * mItemHeight + mDragOffset;
            mPaint.setColor(Math.abs(y - centerY) < mItemHeight / 2 ? mTextColorCenter : mTextColorOut);
            canvas.drawText(item == null ? "" : item.toString(), centerX, y + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                mLastY = event.getY();
                mDragged = mDragged || dy != 0;
                dragBy(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest whole item.
                if (mDragOffset > mItemHeight / 2) {
                    moveBy(-1);
                } else if (mDragOffset < -mItemHeight / 2) {
                    moveBy(1);
                }
                mDragOffset = 0;
                invalidate();
                if (mDragged && mListener != null && itemCount() > 0) {
                    mListener.onItemSelected(getCurrentItem());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Dragging down brings the earlier items into the middle, dragging up the later ones. */
    private void dragBy(float dy) {
        mDragOffset += dy;
        while (mDragOffset >= mItemHeight) {
            mDragOffset -= mItemHeight;
            moveBy(-1);
        }
        while (mDragOffset <= -mItemHeight) {
            mDragOffset += mItemHeight;
            moveBy(1);
        }
        if (!mCyclic) {
            int current = getCurrentItem();
            if ((current == 0 && mDragOffset > 0) || (current == itemCount() - 1 && mDragOffset < 0)) {
                mDragOffset = 0;
            }
        }
        invalidate();
    }

    private void moveBy(int items) {
        mCurrentItem = normalize(getCurrentItem() + items);
    }
}

/*
 * Item view that inflates the preset item layout into itself and decides, on the first clear
 * movement of each touch, whether the gesture is a drag or a scroll. A mostly vertical move keeps
 * the parent from intercepting and notifies OnDraggingListener. Otherwise the parent may intercept
 * and scroll.
 */
package com.android.bc.component.Cruise;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.bc.R;

/**
 * 用于判断是滑动还是拖动
 */

public class PositionItemView extends FrameLayout {

    public PositionItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public PositionItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PositionItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.preset_item_of_cruise, null, false);
        addView(contentView);
    }

    private float mXDownDispatch;
    private float mYDownDispatch;
    private float mXMoveDispatch;
    private float mYMoveDispatch;
    /**
     * Makes the drag-or-scroll decision happen only once per touch; it is cleared on DOWN and UP.
     */
    private boolean mIsOperationModeSettled;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first; the classification below only adjusts the parent's
        // interception and never changes the returned value.
        boolean handled = super.dispatchTouchEvent(ev);
        // 判断是移动（拖动）还是滑动（scroll），是滑动呢就把判断权给父view，只有是拖动才可进行
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw coordinates are screen-based, so the offsets stay comparable even if the item
            // moves during the gesture.
            mXDownDispatch = ev.getRawX();
            mYDownDispatch = ev.getRawY();
            mIsOperationModeSettled = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mXMoveDispatch = ev.getRawX();
            mYMoveDispatch = ev.getRawY();
            float dx = Math.abs(mXMoveDispatch - mXDownDispatch);
            float dy = Math.abs(mYMoveDispatch - mYDownDispatch);
            double distance = Math.sqrt(dx * dx + dy * dy);
            Log.d(getClass().getName(), "fortest (dispatchTouchEvent) --- " + "dx = " + dx + ";  dy = " + dy);
            // Decides once the finger has moved at least 2 px and dx is nonzero; a purely vertical
            // move with dx 0 leaves the choice open. For example, from (100,200) to (101,205): dx
            // 1, dy 5, distance about 5.1, so dragging starts. Moving to (104,201) gives dx 4, dy
            // 1, which is a scroll.
            if (!mIsOperationModeSettled && dx != 0 &&distance >= 2) {
                mIsOperationModeSettled = true;
                if (dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (mOnDraggingListener != null) {
                        mOnDraggingListener.onStartDragging(this, ev);
                    }
                    Log.d(getClass().getName(), "fortest (dispatchTouchEvent) --- " + "start dragging");
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    Log.d(getClass().getName(), "fortest (dispatchTouchEvent) --- " + "scroll");
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            mIsOperationModeSettled = false;
            Log.d(getClass().getName(), "fortest (dispatchTouchEvent) --- " + "ev.getAction() == MotionEvent.ACTION_UP");
            // Lets the parent intercept again, so the next gesture starts from normal behaviour.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return handled;
    }

    public void setOnDraggingListener(OnDraggingListener onDraggingListener) {
        mOnDraggingListener = onDraggingListener;
    }

    private OnDraggingListener mOnDraggingListener;

    /**
     * Called once per touch, when the move is classified as a drag, with this view and the
     * triggering MOVE event.
     */
    interface OnDraggingListener {
        void onStartDragging(View itemView, MotionEvent ev);
    }
}

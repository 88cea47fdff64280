/*
 * Hosts the inflated cruise_item layout and watches each touch on its way down to the children,
 * deciding once per gesture whether it is a vertical drag or a horizontal scroll. Children always
 * see the event first, because super.dispatchTouchEvent runs before any classification and its
 * result is returned unchanged. ACTION_DOWN records the raw start point, and the first ACTION_MOVE
 * at least 2 px away picks the mode. A vertical move keeps the parent from intercepting and
 * notifies the listener; otherwise the parent may intercept. ACTION_UP resets the state.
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

public class CruiseItemView extends FrameLayout {

    /**
     * Set once the current gesture has been classified, so the drag/scroll decision and the
     * listener callback happen at most once between ACTION_DOWN and ACTION_UP.
     */
    private boolean mIsOperationModeSettled;

    /**
     * Raw screen coordinates, so values do not shift if this view itself moves inside a scrolling
     * parent during the gesture.
     */
    private float mXMoveDispatch;

    private float mYMoveDispatch;

    /**
     * Raw screen point where the gesture began; every move distance is measured from here.
     */
    private float mXDownDispatch;

    private float mYDownDispatch;

    /**
     * Optional; when null, a vertical drag only changes the parent's interception.
     */
    private OnDraggingListener mOnDraggingListener;

    public CruiseItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public CruiseItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CruiseItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Inflated with no root, so the layout's own root layout params are not applied; addView
        // gives it FrameLayout defaults.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cruise_item,null,false);
        addView(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(getClass().getName(), "fortest ( CruiseItemViewdispatchTouchEvent) --- ev = " + ev.getAction());
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mXDownDispatch = ev.getRawX();
            mYDownDispatch = ev.getRawY();
            mIsOperationModeSettled = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            mXMoveDispatch = ev.getRawX();
            mYMoveDispatch = ev.getRawY();
            // Example: down at (100,200) and move to (101,203) give dx=1, dy=3 and distance≈3.16,
            // which passes the 2 px threshold; dy>dx, so it is a drag.
            float dx = Math.abs(mXMoveDispatch - mXDownDispatch);
            float dy = Math.abs(mYMoveDispatch - mYDownDispatch);
            double distance = Math.sqrt(dx * dx + dy * dy);
            Log.d(getClass().getName(), "fortest (CruiseItemViewdispatchTouchEvent) --- dx = " + dx + ";  dy = " + dy + "; distance = " + distance);
            if (!mIsOperationModeSettled && distance >= 2) {
                mIsOperationModeSettled = true;
                if (dy > dx) {
                    // Vertical: stops the parent from stealing the rest of this gesture, so the
                    // drag keeps receiving moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (mOnDraggingListener != null) {
                        mOnDraggingListener.onStartDragging(this, ev);
                    }
                    Log.d(getClass().getName(), "fortest2 (CruiseItemViewdispatchTouchEvent) --- start dragging");
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    Log.d(getClass().getName(), "fortest2 (CruiseItemViewdispatchTouchEvent) --- scroll");
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            mIsOperationModeSettled = false;
            Log.d(getClass().getName(), "fortest2 (CruiseItemViewdispatchTouchEvent) --- MotionEvent.ACTION_UP");
            // Releases the interception lock so the next gesture starts with the parent free to
            // intercept.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return handled;
    }

    public void setOnDraggingListener(OnDraggingListener onDraggingListener) {
        mOnDraggingListener = onDraggingListener;
    }

    /**
     * Called once per gesture, at the move that classifies it as vertical, with this view and that
     * move event.
     */
    interface OnDraggingListener{
        void onStartDragging(View view, MotionEvent event);
    }
}

/*
 * Handles touch so that a horizontal drag past either end moves the whole view by translationX
 * instead of scrolling it. On release or cancel the translation animates back to 0. Only
 * horizontal movement and horizontal scroll limits are checked. Events that are not taken for the
 * bounce go on to RecyclerView's own handling.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A list that follows the finger a little past its ends and springs back when released.
 */
public class BounceRecyclerView extends RecyclerView {

    /**
     * The view moves 0.4 of the finger's movement: a 50 px drag moves it 20 px.
     */
    private static final float DRAG_RATIO = 0.4f;
    private static final long BACK_DURATION_MS = 200;

    private float mLastX;
    /**
     * True from the first over-drag move until the finger lifts or the gesture is cancelled.
     */
    private boolean mIsDraggingOver;

    public BounceRecyclerView(Context context) {
        super(context);
    }

    public BounceRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = e.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement since the previous event; mLastX is updated on every move, so the
                // deltas add up to the whole drag.
                float deltaX = e.getX() - mLastX;
                mLastX = e.getX();
                // canScrollHorizontally(-1) is false when no content is left to the left, so
                // dragging right there pulls past the start.
                boolean atStart = !canScrollHorizontally(-1) && deltaX > 0;
                boolean atEnd = !canScrollHorizontally(1) && deltaX < 0;
                // The last clause keeps following the finger after it reverses direction during an
                // over-drag, until the translation is back at exactly 0.
                if (atStart || atEnd || mIsDraggingOver && getTranslationX() != 0) {
                    mIsDraggingOver = true;
                    setTranslationX(getTranslationX() + deltaX * DRAG_RATIO);
                    // The move is consumed without calling super, so the list does not scroll
                    // while it is pulled past an end.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDraggingOver) {
                    mIsDraggingOver = false;
                    // Springs back over 200 ms.
                    animate().translationX(0).setDuration(BACK_DURATION_MS).start();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}

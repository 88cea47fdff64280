/*
 * A LinearLayout that reports every touch event dispatched to it to an optional listener before
 * normal dispatch. The listener's callback returns nothing, so it can observe events but cannot
 * consume or change them.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ListenTouchLinearLayout extends LinearLayout {

    private OnDispatchTouchEventListener mOnDispatchTouchEventListener;

    public ListenTouchLinearLayout(Context context) {
        super(context);
    }

    public ListenTouchLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenTouchLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a listener this behaves exactly like LinearLayout. The result always comes from
        // the normal dispatch, whatever the listener does.
        if (mOnDispatchTouchEventListener != null) {
            mOnDispatchTouchEventListener.onDispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Passing null stops reporting.
     */
    public void setOnDispatchTouchListener(OnDispatchTouchEventListener onDispatchTouchEventListener) {
        mOnDispatchTouchEventListener = onDispatchTouchEventListener;
    }

    public interface OnDispatchTouchEventListener {
        void onDispatchTouchEvent(MotionEvent ev);
    }
}

/*
 * RecyclerView that reports each touch-down, release (UP or CANCEL) and move to an optional
 * DispatchEventListener before normal dispatch. Other action values reach no callback. The
 * listener sees every event, even ones a child later consumes, and cannot change how the event is
 * handled.
 */
package com.android.bc.component.Cruise;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 监听dispatchTouchEvent
 */

public class ListenDispatchRecyclerView extends RecyclerView {

    public ListenDispatchRecyclerView(Context context) {
        super(context);
    }

    public ListenDispatchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenDispatchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(getClass().getName(), "fortest (dispatchTouchEvent) --- ev"+ ev.getAction());
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN :
                if (mDispatchEventListener != null) {
                    mDispatchEventListener.onActionDown(ev);
                }
                break;
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL :
                if (mDispatchEventListener != null) {
                    mDispatchEventListener.onRelease(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE :
                if (mDispatchEventListener != null) {
                    mDispatchEventListener.onMoving(ev);
                }
                break;
            default :
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDispatchEventListener(DispatchEventListener dispatchEventListener) {
        mDispatchEventListener = dispatchEventListener;
    }

    /**
     * Optional; with it null, every event is dispatched normally and no callback fires.
     */
    public DispatchEventListener mDispatchEventListener;

    public interface DispatchEventListener {

        void onActionDown(MotionEvent ev);

        void onRelease(MotionEvent ev);

        void onMoving(MotionEvent ev);
    }
}

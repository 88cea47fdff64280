/*
 * A FrameLayout that watches touches on their way to its children and turns them into delegate
 * callbacks. A release within 500 ms of the press is reported as a click. A rightward drag of more
 * than 20 px whose horizontal move is more than twice the vertical one is reported as a scroll.
 * When onInterceptTouchEvent returns true, the rest of the gesture is taken from the children.
 * dispatchTouchEvent always reports the event as handled to the parent.
 */
package com.android.bc.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * @description:The layout that contains the preview ListView
 */
public class PreviewListContainer extends FrameLayout
{
    private int mStartX = 0;

    private int mStartY = 0;

    private ContainerDelegate mDelegate;

    /**
     * Time of the last ACTION_DOWN, used to tell a short tap from a long press on release.
     */
    private long mDownMills;

    public void setDelegate(ContainerDelegate delegate)
    {
        this.mDelegate = delegate;
    }

    public PreviewListContainer(@NonNull Context context)
    {
        super(context);
    }

    public PreviewListContainer(@NonNull Context context,
        @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PreviewListContainer(@NonNull Context context,
        @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Dispatches the event to the children as usual but always reports it as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        super.onInterceptTouchEvent(ev);

        Log.d(getClass().toString(), "onInterceptTouchEvent: ");
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // The press time and raw screen position are stored, so later events are measured
                // against this down.
                mDownMills = System.currentTimeMillis();
                mStartX = (int)ev.getRawX();
                mStartY = (int)ev.getRawY();
                break;

            case MotionEvent.ACTION_UP:

                //if the click has pressed too long,don't response the click event
                if (System.currentTimeMillis() - mDownMills < 500)
                {
                    // The delegate's return value decides whether the release is intercepted from
                    // the children.
                    return mDelegate.onClick();
                }
                break;

            case MotionEvent.ACTION_MOVE:

                // Raw coordinates are used, so the offsets do not depend on the container's
                // position on screen.
                int offsetX = (int)ev.getRawX() - mStartX;
                int offsetY = (int)ev.getRawY() - mStartY;

                // A scroll needs dx > 20 and |dx| > |2 * dy|; e.g. dx 30, dy 10 passes, while dx
                // 30, dy -20 fails because 30 < 40. A leftward drag never passes.
                if (20 < offsetX && Math.abs(offsetX) > Math.abs(offsetY * 2) && mDelegate != null)
                {
                    Log.d(getClass().toString(), "onTouchEvent: onScroll");
                    mDelegate.onScroll();
                    return true;
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event with the children.
        return false;
    }

    /**
     * The boolean from onClick becomes the intercept result for the release.
     */
    interface ContainerDelegate
    {
        boolean onClick();

        void onScroll();
    }
}

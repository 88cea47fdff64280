package com.android.bc.bcsurface;

import android.view.MotionEvent;

/**
 * A rectangle drawn by the GL root surface, and the touch listeners a meta can take. Events given
 * to the listeners are in the meta's own coordinates (its top-left corner is 0,0).
 */
public interface IGLSurfaceMeta {

    void setFrame(Frame frame);

    void setFrame(float x, float y, float w, float h);

    Frame getFrame();

    void setVisible(boolean visible);

    boolean getIsVisible();

    void invalidate();

    /**
     * Single and double taps. onDown and onUp come with every touch of the meta.
     */
    interface IOnTapListener {
        void onDown(MotionEvent e);

        void onSingleTap(MotionEvent e);

        void onDoubleTap(MotionEvent e);

        void onUp(MotionEvent e);
    }

    /**
     * One-finger drags. accept() is asked at touch down; a meta that refuses leaves the drag to
     * the metas under it.
     */
    interface IOnScrollListener {
        boolean accept();

        void onDown(MotionEvent e);

        void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onUp(MotionEvent e);
    }

    /**
     * Two-finger gestures. e1 is the touch down, e2 the current event.
     */
    interface IOnPinchListener {
        void onDown(MotionEvent e);

        void onPinch(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onUp(MotionEvent e);
    }
}

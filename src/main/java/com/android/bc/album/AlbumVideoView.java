/*
 * Routes every touch on the video through a gesture detector and reports single taps to an
 * optional delegate; while no delegate is set, taps are swallowed.
 */
package com.android.bc.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * VideoView of the album's video viewer that reports a single tap on the video, so the viewer
 * can show or hide its tools.
 */
public class AlbumVideoView extends VideoView {

    public interface OnSingleTapUpDelegate {
        void OnSingleTapUp();
    }

    private OnSingleTapUpDelegate mOnSingleTapUpDelegate;
    private final GestureDetector mGestureDetector;

    public AlbumVideoView(Context context) {
        this(context, null);
    }

    public AlbumVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlbumVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors end here, so the detector always exists.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (null != mOnSingleTapUpDelegate) {
                    mOnSingleTapUpDelegate.OnSingleTapUp();
                }
                return true;
            }
        });
    }

    public void setOnSingleTapUpDelegate(OnSingleTapUpDelegate delegate) {
        mOnSingleTapUpDelegate = delegate;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // VideoView's own touch handling is not called. Returning true for every event,
        // ACTION_DOWN included, keeps the whole gesture coming so the detector can recognise the
        // tap.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }
}

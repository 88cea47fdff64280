/*
 * Hosts the meta tree in an OpenGL ES 2 view that draws only when asked. Size changes set the root
 * meta's frame, each frame draws the whole tree under mContentLock, and a new surface makes every
 * program be built again. A touch picks its tap, scroll and pinch metas once, at the down. Moves
 * then go to the scroll or pinch meta, the up goes to all three, and the GestureDetector turns the
 * same event stream into single and double taps for the tap meta.
 */
package com.android.bc.bcsurface;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView (OpenGL ES 2, drawn when dirty) that draws a tree of metas. The root meta takes
 * the view's size. Touches go to the metas: taps to the deepest meta under the finger with a tap
 * listener, drags to the deepest one whose scroll listener accepts, two-finger gestures to the
 * deepest one with a pinch listener.
 */
public class GLRootSurface extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "GLRootSurface";

    private final GLSurfaceMeta mRootMeta = new GLSurfaceMeta();
    /**
     * Shared by the UI thread, through lockContent, and the GL thread, in onDrawFrame; a frame
     * waits until the content is unlocked.
     */
    private final ReentrantLock mContentLock = new ReentrantLock();
    /**
     * Set by onSurfaceChanged on the GL thread and used as the root's drawing size.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private final GestureDetector mGestureDetector;
    /**
     * A finger must move farther than this many pixels from the down point before it counts as a
     * drag.
     */
    private final int mTouchSlop;

    /**
     * Copies of the down event and of the previous move; they are recycled at the next down.
     */
    private MotionEvent mDownEvent = null;
    private MotionEvent mLastEvent = null;
    /**
     * Chosen at each down and kept for that gesture; each offset array holds the top-left corner
     * of its meta in view coordinates, filled by findMeta.
     */
    private GLSurfaceMeta mTapMeta = null;
    private GLSurfaceMeta mScrollMeta = null;
    private GLSurfaceMeta mPinchMeta = null;
    private final float[] mTapOffset = new float[2];
    private final float[] mScrollOffset = new float[2];
    private final float[] mPinchOffset = new float[2];
    /**
     * Both are reset at each down; once set, each stays set until the next down.
     */
    private boolean mIsScrolling = false;
    private boolean mIsPinching = false;

    public GLRootSurface(Context context) {
        this(context, null);
    }

    public GLRootSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRootMeta.setRootSurface(this);

        // The client version must be set before setRenderer, and the render mode after it.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when a redraw is requested, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Used only for taps: a single tap is confirmed after the double-tap time runs out, so one
        // press never gives both a single and a double tap.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // mTapMeta is read at delivery time; onTouchUp clears it after a drag or pinch, so
                // those gestures give no tap.
                GLSurfaceMeta meta = mTapMeta;
                if (null != meta && null != meta.getOnTapListener()) {
                    meta.getOnTapListener().onSingleTap(localEvent(e, mTapOffset));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                GLSurfaceMeta meta = mTapMeta;
                if (null != meta && null != meta.getOnTapListener()) {
                    meta.getOnTapListener().onDoubleTap(localEvent(e, mTapOffset));
                }
                return true;
            }
        });
    }

    public GLSurfaceMeta getRootMeta() {
        return mRootMeta;
    }

    public void addSubMeta(GLSurfaceMeta meta) {
        mRootMeta.addSubMeta(meta);
    }

    public void removeAllSubMetas() {
        mRootMeta.removeAllSubMetas();
    }

    /**
     * Between lockContent and unlockContent no frame is drawn, so several changes show at once.
     */
    public void lockContent() {
        // The lock is held by the calling thread, so every lockContent needs an unlockContent on
        // the same thread.
        mContentLock.lock();
    }

    public void unlockContent() {
        mContentLock.unlock();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The root meta always covers the whole view.
        mRootMeta.setFrame(0, 0, w, h);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface has a new GL context, where the old program ids mean nothing, so every
        // program is rebuilt at its next draw.
        mRootMeta.releasePrograms();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each frame starts from opaque black; metas draw over it.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        mContentLock.lock();
        try {
            mRootMeta.drawMeta(0, 0, mSurfaceWidth, mSurfaceHeight);
        } finally {
            mContentLock.unlock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getActionMasked strips the pointer index, so a second finger shows as
        // ACTION_POINTER_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger marks the gesture as a pinch before any move arrives.
                mIsPinching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(event);
                break;
            default:
                break;
        }
        // Every event also goes to the detector; returning true keeps the rest of the gesture
        // coming here.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        mIsScrolling = false;
        mIsPinching = false;
        // Drops the copies kept from the previous gesture before keeping new ones.
        recycleEvents();
        mDownEvent = MotionEvent.obtain(event);
        mLastEvent = MotionEvent.obtain(event);
        float x = event.getX();
        float y = event.getY();

        // Three separate searches from the root at offset 0, 0; the tap, scroll and pinch metas
        // may be different metas or the same one.
        mTapMeta = mRootMeta.findMeta(x, y, 0, 0, new GLSurfaceMeta.MetaChooser() {
            @Override
            public boolean choose(GLSurfaceMeta meta) {
                return null != meta.getOnTapListener();
            }
        }, mTapOffset);
        mScrollMeta = mRootMeta.findMeta(x, y, 0, 0, new GLSurfaceMeta.MetaChooser() {
            @Override
            public boolean choose(GLSurfaceMeta meta) {
                // accept is asked only at the down; a meta that refuses then gets no drag for this
                // gesture.
                return null != meta.getOnScrollListener() && meta.getOnScrollListener().accept();
            }
        }, mScrollOffset);
        mPinchMeta = mRootMeta.findMeta(x, y, 0, 0, new GLSurfaceMeta.MetaChooser() {
            @Override
            public boolean choose(GLSurfaceMeta meta) {
                return null != meta.getOnPinchListener();
            }
        }, mPinchOffset);

        // Each chosen meta gets the down in its own coordinates.
        if (null != mTapMeta) {
            mTapMeta.getOnTapListener().onDown(localEvent(event, mTapOffset));
        }
        if (null != mScrollMeta) {
            mScrollMeta.getOnScrollListener().onDown(localEvent(event, mScrollOffset));
        }
        if (null != mPinchMeta) {
            mPinchMeta.getOnPinchListener().onDown(localEvent(event, mPinchOffset));
        }
    }

    private void onTouchMove(MotionEvent event) {
        // A move with no recorded down is ignored.
        if (null == mDownEvent) {
            return;
        }
        // Distance from the previous event to this one, positive when the finger moves left or up;
        // e.g. a last x of 100 and a new x of 90 give distanceX = 10. Only the first pointer is
        // used.
        float distanceX = mLastEvent.getX() - event.getX();
        float distanceY = mLastEvent.getY() - event.getY();
        // Once a pinch starts, the gesture stays a pinch until the next down; with one finger
        // left, it gets neither onPinch nor onScroll.
        if (event.getPointerCount() > 1 || mIsPinching) {
            mIsPinching = true;
            if (null != mPinchMeta && null != mPinchMeta.getOnPinchListener() && event.getPointerCount() > 1) {
                mPinchMeta.getOnPinchListener().onPinch(localEvent(mDownEvent, mPinchOffset),
                        localEvent(event, mPinchOffset), distanceX, distanceY);
            }
        } else {
            if (!mIsScrolling) {
                float dx = event.getX() - mDownEvent.getX();
                float dy = event.getY() - mDownEvent.getY();
                // Compares squared lengths, so no square root is needed; e.g. dx = 6 and dy = 8
                // give 100, above a slop of 8 (64), so the drag starts. It stays started for the
                // rest of the gesture.
                mIsScrolling = dx * dx + dy * dy > mTouchSlop * mTouchSlop;
            }
            if (mIsScrolling && null != mScrollMeta && null != mScrollMeta.getOnScrollListener()) {
                mScrollMeta.getOnScrollListener().onScroll(localEvent(mDownEvent, mScrollOffset),
                        localEvent(event, mScrollOffset), distanceX, distanceY);
            }
        }
        // The kept event is replaced after dispatch, so the next distance is measured from this
        // move.
        mLastEvent.recycle();
        mLastEvent = MotionEvent.obtain(event);
    }

    private void onTouchUp(MotionEvent event) {
        // All three chosen metas get the up, each in its own coordinates.
        if (null != mScrollMeta && null != mScrollMeta.getOnScrollListener()) {
            mScrollMeta.getOnScrollListener().onUp(localEvent(event, mScrollOffset));
        }
        if (null != mPinchMeta && null != mPinchMeta.getOnPinchListener()) {
            mPinchMeta.getOnPinchListener().onUp(localEvent(event, mPinchOffset));
        }
        if (null != mTapMeta && null != mTapMeta.getOnTapListener()) {
            mTapMeta.getOnTapListener().onUp(localEvent(event, mTapOffset));
        }
        // A drag or a pinch is no tap.
        if (mIsScrolling || mIsPinching) {
            mTapMeta = null;
        }
        // Scroll and pinch end here; the tap meta is kept because the detector may confirm a
        // single tap after the up.
        mScrollMeta = null;
        mPinchMeta = null;
    }

    private void recycleEvents() {
        if (null != mDownEvent) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
        if (null != mLastEvent) {
            mLastEvent.recycle();
            mLastEvent = null;
        }
    }

    /**
     * A copy of the event moved into the coordinates of a meta whose top-left corner is at offset.
     */
    private static MotionEvent localEvent(MotionEvent event, float[] offset) {
        // A new copy is offset, so the caller's event keeps its coordinates; e.g. an offset of
        // (50, 20) turns x = 80, y = 30 into 30, 10.
        MotionEvent local = MotionEvent.obtain(event);
        local.offsetLocation(-offset[0], -offset[1]);
        return local;
    }
}

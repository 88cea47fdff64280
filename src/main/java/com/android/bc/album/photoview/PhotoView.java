/*
 * Keeps three matrices: a base matrix that fits the picture centred into the padded view, a
 * supplementary matrix holding the user's zoom and pan, and their product, which the ImageView
 * draws. onTouchEvent tracks single-finger drags itself and feeds every event to a scale detector
 * and a gesture detector. Each gesture edits the supplementary matrix, checkBounds pulls the
 * picture back into place, and applyMatrix pushes the product to the view. A fling runs through an
 * OverScroller stepped by a posted runnable, and the next touch down stops it.
 */
package com.android.bc.album.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * ImageView that shows its picture fitted to the view and lets the user zoom it (pinch, double
 * tap) between 1 and the maximum scale, drag it within its edges and fling it. A drag that
 * reaches an edge of the picture is left to the parent (e.g. a pager). A single tap clicks the
 * view.
 */
public class PhotoView extends ImageView implements OnGestureListener {
    private static final float DEFAULT_MAX_SCALE = 3.0f;
    private static final float MIN_SCALE = 1.0f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    private final RectF mDisplayRect = new RectF();
    private float mMaxScale = DEFAULT_MAX_SCALE;

    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean mIsDragging;
    /**
     * The last scroller position already applied, so each fling step translates only by the
     * difference.
     */
    private int mFlingX;
    private int mFlingY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly, because the override below ignores every scale type.
        super.setScaleType(ScaleType.MATRIX);
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Rejects a factor that would corrupt the matrix.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                PhotoView.this.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Zooms in to the middle of the range, or back out to the whole picture.
                float scale = getScale();
                // With the default maximum of 3, a picture at scale 1 gets a target of 2 and so a
                // factor of 2. At any larger scale the target is 1.
                float target = scale > MIN_SCALE ? MIN_SCALE : (MIN_SCALE + mMaxScale) / 2;
                PhotoView.this.onScale(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoView.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }
        });
    }

    public void setMaximumScale(float maximumScale) {
        // Values below 1 are raised to 1. A current zoom above a lowered maximum stays until the
        // next scale.
        mMaxScale = Math.max(MIN_SCALE, maximumScale);
    }

    public float getScale() {
        // Reads only the user's zoom, so 1 means the fitted size whatever the picture's pixel
        // size.
        mSuppMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Field initialisers run after the superclass constructor, which can already set a
        // drawable. At that point the matrix is null, and the reset waits for onSizeChanged.
        if (null != mSuppMatrix) {
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change drops any zoom and pan.
        resetMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The picture is always placed by the matrix.
    }

    private void resetMatrix() {
        mSuppMatrix.reset();
        mBaseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, a laid-out view or an intrinsic size, the base matrix stays
        // identity.
        if (null != drawable && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (null == drawable) {
            return null;
        }
        // Maps the picture's intrinsic bounds through the base and then the supplementary matrix
        // to get its on-screen rectangle. The returned object is shared and is overwritten on the
        // next call.
        mDisplayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    /**
     * Moves the picture back so that it covers the view where it is larger than the view, and is
     * centred where it is smaller.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (null == rect) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            // A dimension that fits is centred, and one that is larger has any gap at an edge
            // closed. For example, in a view 1000 wide, a picture 600 wide at left 100 gets dx =
            // 200 − 100 = 100, so it spans 200 to 800. Only the supplementary matrix moves, and
            // callers apply it afterwards.
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        checkBounds();
        applyMatrix();

        // At a horizontal edge (or unzoomed) the parent may take the drag over.
        RectF rect = getDisplayRect();
        ViewParent parent = getParent();
        if (null != parent && null != rect) {
            // Only horizontal edges count. The parent may intercept when the picture fits the
            // width, or when the drag pushes toward an edge already reached, for example dragging
            // right with the left edge at 0.
            boolean atEdge = rect.width() <= getWidth() || (dx > 0 && rect.left >= 0)
                    || (dx < 0 && rect.right <= getWidth());
            parent.requestDisallowInterceptTouchEvent(!atEdge);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        if (null == rect) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int minX = 0, maxX = 0, minY = 0, maxY = 0;
        // Scroll positions are the negated picture offsets, so left −300 gives 300, and the range
        // runs from 0 to the picture width minus the view width (2000 − 1000 = 1000). A dimension
        // that fits gets a zero-width range at its current position, so it does not move.
        // Velocities are negated below because scrolling right moves the picture left.
        int startScrollX = Math.round(-rect.left);
        int startScrollY = Math.round(-rect.top);
        if (viewWidth < rect.width()) {
            maxX = Math.round(rect.width() - viewWidth);
        } else {
            minX = maxX = startScrollX;
        }
        if (viewHeight < rect.height()) {
            maxY = Math.round(rect.height() - viewHeight);
        } else {
            minY = maxY = startScrollY;
        }
        mFlingX = startScrollX;
        mFlingY = startScrollY;
        // No fling starts when both positions already sit at their maxima.
        if (startScrollX != maxX || startScrollY != maxY) {
            mScroller.fling(startScrollX, startScrollY, Math.round(-velocityX), Math.round(-velocityY),
                    minX, maxX, minY, maxY, 0, 0);
            postOnAnimation(mFlingRunnable);
        }
    }

    private final Runnable mFlingRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every frame until the scroller finishes, and each step also goes
            // through checkBounds.
            if (mScroller.computeScrollOffset()) {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                mSuppMatrix.postTranslate(mFlingX - newX, mFlingY - newY);
                checkBounds();
                applyMatrix();
                mFlingX = newX;
                mFlingY = newY;
                postOnAnimation(this);
            }
        }
    };

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // The new scale is clamped to [1, max] before scaling. For example, scale 2.5 × 1.5 = 3.75
        // becomes 3, so the applied factor is 1.2, taken around the given focus.
        float target = Math.max(MIN_SCALE, Math.min(mMaxScale, scale * scaleFactor));
        float factor = target / scale;
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkBounds();
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == getDrawable()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling, and the parent is asked not to intercept until onDrag
                // finds an edge.
                mScroller.forceFinished(true);
                ViewParent parent = getParent();
                if (null != parent) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch in progress. A move must exceed 1 px
                // before dragging starts; after that, every move counts.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - mLastTouchX;
                    float dy = event.getY() - mLastTouchY;
                    if (mIsDragging || Math.abs(dx) > 1 || Math.abs(dy) > 1) {
                        mIsDragging = true;
                        onDrag(dx, dy);
                    }
                }
                // Updated even while pinching, so the first drag after a pinch does not jump.
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the remaining one becomes the reference: pointer 1 if
                // pointer 0 left, otherwise pointer 0.
                int index = 0 == event.getActionIndex() ? 1 : 0;
                mLastTouchX = event.getX(index);
                mLastTouchY = event.getY(index);
                break;
            default:
                break;
        }
        // Both detectors see every event, and true is always returned so the view keeps the whole
        // gesture.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}

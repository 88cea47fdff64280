/*
 * Draws a background image scaled into a 16:9 area centred in the view, outlines a crop rectangle
 * inside it and dims the four strips of the area around the crop. Touches go through a
 * GestureDetector into CropGesture, and the touch listener forwards move and up events that the
 * detector does not consume, so dragging and release still reach the gesture code. A one-finger
 * drag moves the crop and a two-finger pinch resizes it when the delegate allows. After each
 * change resetCropRect clamps the crop back into the area and redraws. The delegate gets
 * area-relative coordinates through cropInfoChanging during a gesture and through
 * cropInfoDidChanged when the gesture ends.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.bc.R;

public class LiveCropView extends View {
    public static interface ICropViewDelegate {
        /**
         * Called repeatedly during a drag or pinch, only after the crop's left or top has moved
         * more than the touch slop since the last report; coordinates are relative to the 16:9
         * area.
         */
        void cropInfoChanging(int totalWidth, int totalHeight, int x, int y, int width, int height);

        /**
         * Called once a tap, release or fling finishes, after the crop has been clamped into the
         * area.
         */
        void cropInfoDidChanged(int totalWidth, int totalHeight, int x, int y, int width, int height);

        /**
         * Pinch resizing happens only when this returns true; with no delegate set, pinching never
         * resizes.
         */
        boolean canChangeCropSize();
    }

    //region Constant Define
    private static final String TAG = "liveCropView";
    //endregion

    //region Field Define
    // control
    private GestureDetector mGestureDetector;
    private ICropViewDelegate mDelegate;
    // draw
    private Paint mBoundsPaint;
    private Paint mCoverPaint;
    private Paint mCropPaint;
    private Paint mBitmapPaint;
    private Bitmap mBackgroundBitmap;
    private Rect mBounds;                   // 16:9 画面区域
    private Rect mCropRect;                 // crop 的尺寸
    private Rect mBitmapRect;
    Rect mCoverRectTop;
    Rect mCoverRectLeft;
    Rect mCoverRectRight;
    Rect mCoverRectBottom;
    /**
     * onSizeChanged sets this to 0 before laying out, so the area fills the view along whichever
     * axis limits it.
     */
    public int MARGIN_BOUNDS = 40;       // 摄像机画面与 View 边缘的间隙

    /**
     * Minimum crop size in view pixels, scaled by setCropInfo; it stays 0 by 0 until setCropInfo
     * is called.
     */
    private Point mMinCropSize;
    /**
     * Crop rectangle at the last cropInfoChanging report, used to apply the touch-slop threshold.
     */
    private Rect mLastCropRect;
    private int mTouchSlop;
    private CropGesture mCropGesture;
    //endregion

    //region Construction
    public LiveCropView(Context context) {
        this(context, null, 0);
    }

    public LiveCropView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout editor preview skips init, leaving the rectangles and bitmap null; onDraw
        // returns early in that case.
        if (!isInEditMode()) {
            init();
        }
    }
    //endregion

    //region Init Function
    private void init() {

        mCropGesture = new CropGesture();

        mGestureDetector = new GestureDetector(getContext(), mCropGesture);

        setOnTouchListener(new OnTouchListener() {
            MotionEvent mDownEvent;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mGestureDetector.onTouchEvent(event)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mDownEvent = event;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        mDownEvent = null;
                        mCropGesture.onUp(event);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // onScroll reads only e2, so the current event is an acceptable e1 when no
                        // down event was stored.
                        MotionEvent e1 = (mDownEvent != null) ? mDownEvent : event;
                        MotionEvent e2 = event;
                        mCropGesture.onScroll(e1, e2, 0.0f, 0.0f);
                    }
                }
                return true;
            }
        });

        mBoundsPaint = new Paint();
        mBoundsPaint.setStyle(Paint.Style.STROKE);
        mBoundsPaint.setColor(Color.BLACK);
        mBoundsPaint.setStrokeWidth(3);
        mBoundsPaint.setAlpha(128);

        mBitmapPaint = new Paint();

        mCropPaint = new Paint();
        mCropPaint.setStyle(Paint.Style.STROKE);
        mCropPaint.setColor(getResources().getColor(R.color.blue_line));
        mCropPaint.setStrokeWidth(3);


        mCoverPaint = new Paint();
        mCoverPaint.setStyle(Paint.Style.FILL);
        mCoverPaint.setColor(Color.BLACK);
        mCoverPaint.setAlpha(64);

        Context context = getContext();
        if (context != null) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            mTouchSlop = vc.getScaledTouchSlop();

            mBackgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.device_background);
            mBitmapRect = new Rect(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());

            mCoverRectTop = new Rect();
            mCoverRectLeft = new Rect();
            mCoverRectRight = new Rect();
            mCoverRectBottom = new Rect();

            mBounds = new Rect();
            mCropRect = new Rect();
            mLastCropRect = new Rect();

            mMinCropSize = new Point();
        }
    }
    //endregion

    //region Life Circle
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isInEditMode()) {
            MARGIN_BOUNDS = 0;
            // Layout runs on first sizing (empty crop) and whenever the view's size changes, so the
            // area always fits the view.
            if ((mCropRect.width() == 0) ||
                    (w != oldw) || (h != oldh)) {
                int l, r, t, b;
                // Chooses the limiting axis: for w=1080, h=720, 720*16 > 1080*9, so the width is
                // used, height = 1080*9/16 = 607, and t = (720-607)/2 = 56, b = 663.
                if (h * 16 > w * 9) {
                    l = MARGIN_BOUNDS;
                    r = w - MARGIN_BOUNDS;

                    int width = r - l;
                    int height = width * 9 / 16;

                    t = (h - height) / 2;
                    b = t + height;
                } else {
                    t = MARGIN_BOUNDS;
                    b = h - MARGIN_BOUNDS;

                    int height = b - t;
                    int width = height * 16 / 9;

                    l = (w - width) / 2;
                    r = l + width;
                }

                mBounds.set(l, t, r, b);

                // A fresh layout puts a 320 by 180 crop at the area's top-left, replacing any
                // earlier crop.
                mCropRect.set(l, t, l + 320, t + 180);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((mBackgroundBitmap == null) || (mBounds == null) || (mBitmapRect == null)) {
            return;
        }

        // Scales the whole bitmap into the area, stretching it if its aspect ratio differs from
        // 16:9.
        canvas.drawBitmap(mBackgroundBitmap, mBitmapRect, mBounds, mBitmapPaint);
        canvas.drawRect(mBounds, mBoundsPaint);
        canvas.drawRect(mCropRect, mCropPaint);

        // The top and bottom strips span the full area width, while the left and right strips
        // cover only the crop's height, so the four strips never overlap.
        mCoverRectTop.set(mBounds.left, mBounds.top, mBounds.right, mCropRect.top);
        mCoverRectLeft.set(mBounds.left, mCropRect.top, mCropRect.left, mCropRect.bottom);
        mCoverRectRight.set(mCropRect.right, mCropRect.top, mBounds.right, mCropRect.bottom);
        mCoverRectBottom.set(mBounds.left, mCropRect.bottom, mBounds.right, mBounds.bottom);

        canvas.drawRect(mCoverRectTop, mCoverPaint);
        canvas.drawRect(mCoverRectLeft, mCoverPaint);
        canvas.drawRect(mCoverRectRight, mCoverPaint);
        canvas.drawRect(mCoverRectBottom, mCoverPaint);
    }
    //endregion

    //region Public Function
    public void setCropInfo(int totalWidth, int totalHeight,
                            int cropX, int cropY, int cropWidth, int cropHeight,
                            int minCropWidth, int minCropHeight) {
        // Maps source coordinates into view pixels. For example, with a 1920 by 1080 source and an
        // area 1080 wide, scaleX = 0.5625, so cropX 320 lands 180 px from the area's left edge.
        // The area is sized only in onSizeChanged, so before the first layout every value scales
        // to 0.
        float scaleX = (float) mBounds.width() / (float) totalWidth;
        float scaleY = (float) mBounds.height() / (float) totalHeight;
        mCropRect.left = mBounds.left + (int) (cropX * scaleX);
        mCropRect.top = mBounds.top + (int) (cropY * scaleY);
        mCropRect.right = mCropRect.left + (int) (cropWidth * scaleX);
        mCropRect.bottom = mCropRect.top + (int) (cropHeight * scaleY);

        mMinCropSize.x = (int) (minCropWidth * scaleX);
        mMinCropSize.y = (int) (minCropHeight * scaleY);
    }

    public void setDelegate(ICropViewDelegate delegate) {
        mDelegate = delegate;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the previous background stays.
        if (bitmap != null) {
            mBackgroundBitmap = bitmap;
            mBitmapRect.set(0, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
            invalidate();
        }
    }
    //endregion

    //region Control And Gesture
    private class CropGesture extends GestureDetector.SimpleOnGestureListener {
        private static final int MIX_CONTROL_DISTANCE = 20;
        private final boolean mShowGestureLog = false;

        /**
         * Set in onDown to whether the touch began inside the 16:9 area; drags and pinches that
         * start outside do nothing.
         */
        private Boolean mIsTouchInside;
        private Point mTouchDownPoint = new Point();
        private Rect mTouchDownRect = new Rect();

        /**
         * Highest pointer count seen since the last down; it is reset in onDown.
         */
        private int mPointerCount = 0;

        /**
         * Finger distance when the pinch began; -1 means no pinch has started in this gesture yet.
         */
        private float mStartDistance = -1.0f;

        public boolean onSingleTapUp(MotionEvent e) {
            int touchX = (int) e.getX();
            int touchY = (int) e.getY();
            // A tap within 100 px of the crop leaves it in place; a tap farther away centres the
            // crop on the tap point.
            Rect tempRect = new Rect(mCropRect.left - 100, mCropRect.top - 100, mCropRect.right + 100, mCropRect.bottom + 100);
            if (!tempRect.contains(touchX, touchY)) {

                mCropRect.offsetTo((touchX - mCropRect.width() / 2), (touchY - mCropRect.height() / 2));
            }

            resetCropRect();

            if (mDelegate != null) {
                mDelegate.cropInfoDidChanged(mBounds.width(), mBounds.height(), mCropRect.left - mBounds.left, mCropRect.top - mBounds.top, mCropRect.width(), mCropRect.height());
            }

            return true;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 确定有效点
            if (mPointerCount < e2.getPointerCount()) {
                mPointerCount = e2.getPointerCount();
            }

            if (e2.getPointerCount() != mPointerCount) {
                return true;
            }

            int touchX = (int) e2.getX();
            int touchY = (int) e2.getY();

            if (!mIsTouchInside) {
                return true;
            } else {

                boolean isActive = false;
                if (mDelegate != null) {
                    isActive = mDelegate.canChangeCropSize();
                }

                if (e2.getPointerCount() > 1 && isActive) {
                    // 修改大小
                    float disX = e2.getX(0) - e2.getX(1);
                    float disY = e2.getY(0) - e2.getY(1);
                    float dis = (float) Math.sqrt(disX * disX + disY * disY);

                    // 两指距离大于一定值时才缩放
                    if (dis > MIX_CONTROL_DISTANCE) {
                        if (-1.0f == mStartDistance) {
                            mStartDistance = dis;
                        }
                        float scale = dis / mStartDistance;
                        // Each step restarts from the rectangle saved at touch-down, so the size
                        // follows the total finger movement rather than adding up per-event
                        // changes.
                        mCropRect.set(mTouchDownRect);

                        // A negative inset grows the rectangle. Spreading the fingers from 200 to
                        // 260 px gives offsetDis = -60, and with a 160 by 90 minimum, offsetY =
                        // -60*90/160 = -33, so the crop grows in the minimum size's aspect ratio.
                        int offsetDis = (int) (mStartDistance - dis);
                        int offsetY = (int) ((mStartDistance - dis) * mMinCropSize.y / mMinCropSize.x);
                        if (!((mCropRect.width() - 2 * offsetDis < mMinCropSize.x) || (mCropRect.height() - 2 * offsetY <= mMinCropSize.y))) {
                            mCropRect.inset(offsetDis, offsetY);
                        } else {
                            // When shrinking would pass the minimum, the crop snaps to exactly the
                            // minimum size, centred on its current centre.
                            offsetDis = (mCropRect.width() - mMinCropSize.x) / 2;
                            offsetY = (mCropRect.height() - mMinCropSize.y) / 2;
                            mCropRect.inset(offsetDis, offsetY);
                        }
                    }

                } else if (1 == e2.getPointerCount()) {
                    // Moves the crop by the finger's total travel since touch-down, keeping the
                    // crop's size.
                    mCropRect.offsetTo((mTouchDownRect.left + touchX - mTouchDownPoint.x), (mTouchDownRect.top + touchY - mTouchDownPoint.y));
                }
            }

            resetCropRect();

            if ((Math.abs(mLastCropRect.left - mCropRect.left) > mTouchSlop)
                    || (Math.abs(mLastCropRect.top - mCropRect.top) > mTouchSlop)) {
                mLastCropRect.set(mCropRect);
                if (mDelegate != null) {
                    mDelegate.cropInfoChanging(mBounds.width(), mBounds.height(), mCropRect.left - mBounds.left, mCropRect.top - mBounds.top, mCropRect.width(), mCropRect.height());
                }
            }
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling ends the gesture like a release, so the final crop is still reported.
            return onUp(e2);
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onDown(MotionEvent e) {
            mPointerCount = 0;

            mStartDistance = -1.0f;

            int touchX = (int) e.getX();
            int touchY = (int) e.getY();

            mIsTouchInside = mBounds.contains(touchX, touchY);
            // Stops parent views from taking over gestures that start inside the area; touches
            // outside it stay available to the parent.
            LiveCropView.this.getParent().requestDisallowInterceptTouchEvent(mIsTouchInside);
            if (mIsTouchInside) {
                mTouchDownPoint.set(touchX, touchY);
                // Snapshots the crop and touch point as the base that onScroll offsets or insets
                // from.
                mTouchDownRect.set(mCropRect);

                mLastCropRect.set(mCropRect);
            }

            return true;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        public boolean onContextClick(MotionEvent e) {
            return true;
        }

        public boolean onUp(MotionEvent e) {
            resetCropRect();

            if (mDelegate != null) {
                mDelegate.cropInfoDidChanged(mBounds.width(), mBounds.height(), mCropRect.left - mBounds.left, mCropRect.top - mBounds.top, mCropRect.width(), mCropRect.height());
            }

            return true;
        }

        private void resetCropRect() {
            // The size is capped at the area's size first, so clamping one edge cannot leave the
            // opposite edge outside. For example, with the area spanning 0 to 1080, a crop at left
            // -30 and width 320 becomes 0 to 320.
            int width = Math.min(mCropRect.width(), mBounds.width());
            int height = Math.min(mCropRect.height(), mBounds.height());

            if (mCropRect.left < mBounds.left) {
                mCropRect.left = mBounds.left;
                mCropRect.right = mCropRect.left + width;
            }

            if (mCropRect.right > mBounds.right) {
                mCropRect.right = mBounds.right;
                mCropRect.left = mCropRect.right - width;
            }

            if (mCropRect.top < mBounds.top) {
                mCropRect.top = mBounds.top;
                mCropRect.bottom = mCropRect.top + height;
            }
            if (mCropRect.bottom > mBounds.bottom) {
                mCropRect.bottom = mBounds.bottom;
                mCropRect.top = mCropRect.bottom - height;
            }

            // Every path that changes the crop ends here, so this call is what triggers the
            // redraw.
            invalidate();
        }
    }
    //endregion

}

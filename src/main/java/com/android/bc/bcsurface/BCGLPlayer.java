/*
 * A horizontally paged GL surface. Cells are sub-metas of the root meta, and paging shifts every
 * sub-meta's x by the same delta. mOffsetX holds the current shift, and setOffsetX clamps it to
 * the range from -(mPageCount-1)*width to 0, so page p sits at offset -p*width. A ScrollListener
 * on the root meta drags the offset while the finger moves. On release it picks a page and moves
 * to it through offsetXToPage, which reports onPageSelected. addCell and setCellFrame add mOffsetX
 * to x, so cells laid out in page coordinates stay in step with the current shift.
 */
package com.android.bc.bcsurface;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.android.bc.bcplayer.BCPlayerCell;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BCGLPlayer extends GLRootSurface {

    private static final String TAG = BCGLPlayer.class.getSimpleName();

    /**
     * Set by the caller and not validated. Both the offset clamp and the page clamps depend on it.
     */
    private int mPageCount = 1;
    /**
     * Zero-based page index.
     */
    private int mCurrentPage = 0;
    /**
     * Kept only to compute the delta applied to sub-meta frames.
     */
    private float mLastOffsetX = 0;
    private float mOffsetX = 0;
    /**
     * Most recent page animation. onDown ends it if it has not finished.
     */
    ValueAnimator mAnimator = null;

    //scroll direction
    private static int TOUCH_DIRCTION_NO = 0;
    private static int TOUCH_DIRCTION_RIGHT = 1;
    private static int TOUCH_DIRCTION_LEFT = -1;

    private OnPageChangeListener mOnPageChangeListener = null;

    private OnSizeChangeListener mOnSizeChangeListener = null;

    public interface OnPageChangeListener {
        void onPageSelected(int pageIndex);

        void onPageScroll();

        void onPageScrollDown();
    }

    public interface OnSizeChangeListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public BCGLPlayer(Context context) {
        this(context, null);
    }

    public BCGLPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Scrolling is enabled by default.
        getRootMeta().setOnScrollListener(new ScrollListener());
    }

    /**
     * Passing false removes the scroll listener, so swipes no longer move pages.
     */
    public void setScrollable(boolean isScrollable) {
        if (isScrollable) {
            getRootMeta().setOnScrollListener(new ScrollListener());
        } else {
            getRootMeta().setOnScrollListener(null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChanged(w, h, oldw, oldh);
            // Re-snaps to the current page using the new width; for example, page 2 at width 1080
            // gives -2160. This only happens when a size listener is registered.
            setOffsetX(-mCurrentPage * getWidth());
        }
    }

    /**
     * Clamps first. For example, with 3 pages of width 1000, 500 becomes 0 and -2500 becomes
     * -2000. The clamped change is then added to each sub-meta's x, and an unchanged offset moves
     * and redraws nothing. synchronized serializes calls from the animator and from touch
     * handling.
     */
    private synchronized void setOffsetX(float offsetX) {
        if (offsetX > 0) {
            offsetX = 0;
        }
        if (offsetX < -(mPageCount - 1) * getWidth()) {
            offsetX = -(mPageCount - 1) * getWidth();
        }
        if (offsetX != mOffsetX) {
            GLSurfaceMeta rootMeta = getRootMeta();
            mLastOffsetX = mOffsetX;
            mOffsetX = offsetX;
            float deltaOffsetX = mOffsetX - mLastOffsetX;

            // The sub-meta list is walked under its read lock. Frames move only when the lock is
            // available.
            ReentrantReadWriteLock rwlock = rootMeta.getSubMetaReadWriteLock();
            if (rwlock != null) {
                rwlock.readLock().lock();
                for (GLSurfaceMeta meta : rootMeta.getSubMetas()) {
                    Frame frame = meta.getFrame();
                    meta.setFrame(frame.origin.x + deltaOffsetX, frame.origin.y, frame.size.width,
                            frame.size.height);
                }
                rwlock.readLock().unlock();
            }

            rootMeta.invalidate();
        }
    }

    /**
     * Without animation it jumps and reports the page immediately. With animation the page is
     * reported when the animator reaches its end.
     */
    private void offsetXToPage(final int page, boolean isAnimation, float speed) {
        if (!isAnimation) {
            setOffsetX(-page * getWidth());
            if (mOnPageChangeListener != null) {
                mOnPageChangeListener.onPageSelected(page);
            }
        } else {
            final float start = mOffsetX;
            final float end = -page * getWidth();
            int duration = 250;
            // The duration is distance divided by speed in px/ms, clamped to 30–250 ms, and zero
            // speed keeps 250. For example, 1000 px at 10 px/ms gives 100 ms, while at 2 px/ms it
            // clamps to 250 ms.
            if (Math.abs(speed) > 0) {
                duration = (int) Math.abs((end - start) / speed);
                if (duration < 30) {
                    duration = 30;
                }
                if (duration > 250) {
                    duration = 250;
                }
            }
            // Animates a fraction from 0 to 1 with deceleration. Each update sets the offset by
            // interpolating between start and end.
            mAnimator = ValueAnimator.ofFloat(0, 1);
            mAnimator.setInterpolator(new DecelerateInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    float offsetX = start + (end - start) * fraction;
                    setOffsetX(offsetX);
                    // onPageSelected fires only on the update whose fraction is exactly 1.0.
                    if (1.0f == fraction) {
                        if (mOnPageChangeListener != null) {
                            mOnPageChangeListener.onPageSelected(page);
                        }
                    }
                }
            });

            mAnimator.setDuration(duration);
            mAnimator.setRepeatCount(0);
            mAnimator.start();
        }
    }

    /**
     * Does not re-clamp mCurrentPage or mOffsetX.
     */
    public void setScrollPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public int getScrollPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * Clamps the page into 0 to mPageCount-1 and jumps without animation. Passing the current page
     * does nothing.
     */
    public void setCurrentPage(int selectPage) {
        if (selectPage != mCurrentPage) {
            mCurrentPage = selectPage;
            if (mCurrentPage < 0) {
                mCurrentPage = 0;
            }
            if (mCurrentPage > mPageCount - 1) {
                mCurrentPage = mPageCount - 1;
            }
            offsetXToPage(mCurrentPage, false, 0);
        }
    }

    /**
     * Edits the frame from getFrame in place, shifting it by mOffsetX before adding the cell.
     */
    public void addCell(BCPlayerCell cell) {
        Frame frame = cell.getFrame();
        frame.origin.x += mOffsetX;
        cell.setFrame(frame);
        addSubMeta(cell);
    }

    /**
     * x is given in page coordinates and shifted by the current offset.
     */
    public void setCellFrame(BCPlayerCell cell, float x, float y, float width, float height) {
        cell.setFrame(mOffsetX + x, y, width, height);
    }

    private class ScrollListener implements IGLSurfaceMeta.IOnScrollListener {

        //scroll direction
        private int mTouchDirection;
        //touch down time in millis
        private long mDownMillis;
        private float mDownX;
        private float mDownY;

        /**
         * Pixel distance from the down point before a drag starts moving pages.
         */
        private static final int MIX_CONTROL_DISTANCE = 40;

        /**
         * Offset at touch down. The drag position is measured from it, not built up from scroll
         * deltas.
         */
        private float mDownOffsetX;

        @Override
        public boolean accept() {
            return true;
        }

        @Override
        public void onDown(MotionEvent e) {
            // ValueAnimator.end jumps to the final value and runs the update listener. A running
            // snap therefore finishes and reports its page before the new drag begins.
            if (mAnimator != null) {
                if (1.0f != (float) mAnimator.getAnimatedValue()) {
                    mAnimator.end();
                }
            }

            mDownMillis = System.currentTimeMillis();
            mDownOffsetX = mOffsetX;
            mDownX = e.getX();
            mDownY = e.getY();
            mTouchDirection = TOUCH_DIRCTION_NO;
        }

        @Override
        public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float disX = e2.getX() - mDownX;
            float disY = e2.getY() - mDownY;

            // Motion within 40 px of the down point leaves the offset alone. Beyond that, the
            // offset follows the finger's total displacement from the down position.
            if (Math.abs(disX) < MIX_CONTROL_DISTANCE) {
                // moves shorter than the threshold are ignored
            } else {
                // Direction comes from the total displacement on the latest scroll event past the
                // threshold.
                if (disX < 0) {
                    mTouchDirection = TOUCH_DIRCTION_LEFT;
                } else if (disX > 0) {
                    mTouchDirection = TOUCH_DIRCTION_RIGHT;
                } else {
                    mTouchDirection = TOUCH_DIRCTION_NO;
                }

                float offsetX = mDownOffsetX + e2.getX() - mDownX;
                setOffsetX(offsetX);

                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScroll();
                }
            }
        }

        /**
         * Snaps to the previous or next page when the swipe was fast or long enough, otherwise back
         * to the current page; a fast downward swipe is reported as scroll down.
         */
        @Override
        public void onUp(MotionEvent e) {
            // offsetDisX is absolute; offsetDisY is signed, with downward movement positive.
            float offsetDisX = Math.abs(e.getX() - mDownX);
            float offsetDisY = e.getY() - mDownY;
            long suspend = System.currentTimeMillis() - mDownMillis;

            // Any horizontal movement leads to a snap: to a new page if the test below passes,
            // otherwise back to the current page at the default 250 ms.
            if (offsetDisX > 0) {
                float speed = 0;
                // Changes page when the swipe is quick (under 300 ms), not mostly downward (dy ≤
                // 3·dx) and wider than width/20, or when it is wider than width/3. At width 1080,
                // a quick 60 px flick (over 54) flips the page, while a slow drag needs more than
                // 360 px.
                if ((suspend < 300 && offsetDisY <= 3 * offsetDisX
                        && offsetDisX > getWidth() / 20.0f) || offsetDisX > getWidth() / 3.0f) {
                    //swipe is fast or long enough to change page
                    if (TOUCH_DIRCTION_RIGHT == mTouchDirection
                            || (TOUCH_DIRCTION_NO == mTouchDirection && e.getX() > mDownX)) {
                        //swiped right: previous page
                        mCurrentPage--;
                        if (mCurrentPage < 0) {
                            mCurrentPage = 0;
                        }
                    } else {
                        //otherwise: next page
                        mCurrentPage++;
                        if (mCurrentPage > mPageCount - 1) {
                            mCurrentPage = mPageCount - 1;
                        }
                    }

                    //select current page
                    speed = (mOffsetX - mDownOffsetX) / suspend;
                }

                // A release with several pointers down jumps without animation.
                offsetXToPage(mCurrentPage, e.getPointerCount() > 1 ? false : true, speed);
            }

            // Reported as scroll down when horizontal travel is under 120 px, the gesture takes
            // under 500 ms, and it moves more than 100 px down and more than three times the
            // horizontal travel.
            if (offsetDisX < 120 && suspend < 500 && offsetDisY > 3 * offsetDisX
                    && offsetDisY > 100) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollDown();
                }
            }
        }
    }

    /**
     * Resets only the stored values; it neither moves sub-metas nor redraws.
     */
    public void resetOffsetX() {
        mLastOffsetX = mOffsetX = 0.0f;
        mCurrentPage = 0;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        mOnPageChangeListener = onPageChangeListener;
    }

    public void setOnSizeChangeListener (OnSizeChangeListener onSizeChangeListener) {
        mOnSizeChangeListener = onSizeChangeListener;
    }
}

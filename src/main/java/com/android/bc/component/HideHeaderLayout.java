package com.android.bc.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Use nested scrolling parent to scroll the header (first child) away
 * before the scrolling child ({@link RecyclerView} or {@link NestedScrollView}) scrolls.
 */
public class HideHeaderLayout extends LinearLayout implements NestedScrollingParent
{
    private NestedScrollingParentHelper mNestedScrollingParentHelper;
    private ScrollDelegate mScrollDelegate;
    /**
     * Distance that hides the header; 0 means the header's own height is used.
     */
    private int mScrollHeight = 0;


    public HideHeaderLayout(Context context)
    {
        super(context);
        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    }

    public HideHeaderLayout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    }

    public HideHeaderLayout(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mNestedScrollingParentHelper = new NestedScrollingParentHelper(this);
    }

    /**
     * @param child The ViewGroup that acts as a nested scrolling parent for view.
     * @param target The descendant view of this ViewParent that initiated the nested scroll.
     * @param nestedScrollAxes Flags consisting of SCROLL_AXIS_HORIZONTAL, SCROLL_AXIS_VERTICAL or both
     * @return True if the nested scroll should be accepted, false otherwise.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target,
            int nestedScrollAxes)
    {
        // Every nested scroll is accepted; mostly horizontal movement is filtered out in
        // onNestedPreScroll and onNestedFling.
        return true;
    }

    /**
     *
     * @param child The direct child of this ViewParent containing target or
     *              the actual target view. The view that this
     *              ViewParent has registered to handle the nested scroll for.
     * @param target The descendant view of this ViewParent
     *               that initiated the nested scroll.
     * @param nestedScrollAxes Flags consisting of SCROLL_AXIS_HORIZONTAL,
     *                         SCROLL_AXIS_VERTICAL or both
     */
    @Override
    public void onNestedScrollAccepted(View child, View target,
            int nestedScrollAxes)
    {
        mNestedScrollingParentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    /**
     *
     * @param target The descendant view of this ViewParent that is ending a nested scroll
     */
    @Override
    public void onStopNestedScroll(View target)
    {
        mNestedScrollingParentHelper.onStopNestedScroll(target);
    }

    /**
     *
     * @param dxConsumed Horizontal distance in pixels consumed by target's own scrolling operation
     * @param dyConsumed Vertical distance in pixels consumed by target's own scrolling operation
     * @param dxUnconsumed Horizontal scroll distance in pixels
     *                     not consumed by target's own scrolling operation
     * @param dyUnconsumed Vertical scroll distance in pixels
     *                     not consumed by target's own scrolling operation
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed)
    {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Measured taller by the scroll height so the content still fills the view once the header
        // is scrolled away: 800 with a scroll height of 120 becomes 920. With 0, the header's
        // measured height is used.
        int scrollHeight = getScrollHeight();
        if (scrollHeight == 0 && getChildCount() > 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            scrollHeight = getChildAt(0).getMeasuredHeight();
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec) + scrollHeight,
                MeasureSpec.getMode(heightMeasureSpec)));
    }

    /**
     * Scrolls the header first while it is visible; the rest of the
     * scroll is left to the target view.
     *
     * @param target The view that started the nested scroll
     * @param dx Delta at x
     * @param dy Delta at y
     * @param consumed Receives the delta consumed by this layout
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy,
            int[] consumed)
    {
        // Mostly horizontal gestures pass untouched to the target.
        if(Math.abs(dx) > Math.abs(dy))
        {
            return;
        }

        boolean childCanScrollDown = getChildCanScrollDown(target);
        final View header = getChildAt(0);
        int headerHeight;
        if (getScrollHeight() > 0)
        {
            headerHeight = getScrollHeight();
        }
        else
        {
            headerHeight = header.getHeight();
        }
        int dest = getScrollY() + dy;

        // Positive dy hides the header, and this happens before the target itself scrolls.
        if(dy > 0)
        {
            if(getScrollY() == 0)
            {
                if(null != mScrollDelegate)
                {
                    mScrollDelegate.onHeaderStartHide();
                }
            }
            //Scroll header
            if(getScrollY() < headerHeight)
            {
                // Overshoot is clamped at headerHeight, but the whole dy is still marked consumed,
                // so the target does not scroll the remainder in this event.
                if(dest > headerHeight)
                {
                    scrollTo(0, headerHeight);
                    if(null != mScrollDelegate)
                    {
                        mScrollDelegate.onScroll(getScrollY());
                        mScrollDelegate.onHeaderDisappear();
                    }
                }
                else
                {
                    scrollBy(0, dy);
                    if(null != mScrollDelegate)
                    {
                        mScrollDelegate.onScroll(getScrollY());
                        if (getScrollY() == headerHeight)
                        {
                            mScrollDelegate.onHeaderDisappear();
                        }
                    }
                }
                consumed[1] = dy;
            }
        }
        else
        {
            // The header comes back only once the target is at its top, so scrolling up first
            // brings the list back to its start.
            if(!childCanScrollDown && getScrollY() > 0)
            {
                if(getScrollY() == headerHeight)
                {
                    if(null != mScrollDelegate)
                    {
                        mScrollDelegate.onHeaderStartAppear();
                    }
                }
                if(dest < 0)
                {
                    scrollTo(0, 0);
                    if(null != mScrollDelegate)
                    {
                        mScrollDelegate.onScroll(getScrollY());
                        mScrollDelegate.onCompleteHeaderVisible();
                    }
                }
                else
                {
                    scrollBy(0, dy);
                    if(null != mScrollDelegate)
                    {
                        mScrollDelegate.onScroll(getScrollY());
                        if(getScrollY() == 0)
                        {
                            mScrollDelegate.onCompleteHeaderVisible();
                        }
                    }
                }
                consumed[1] = dy;
            }
        }
    }

    /**
     * True when the target is not at its top. A RecyclerView must use a LinearLayoutManager; any
     * other target type gives false.
     */
    private boolean getChildCanScrollDown(View target)
    {
        boolean childCanScrollDown = false;
        //check RecyclerView
        if(target instanceof RecyclerView)
        {
            RecyclerView recyclerView = (RecyclerView)target;
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int i = linearLayoutManager.findFirstVisibleItemPosition();
            //Find the first view
            View view = linearLayoutManager.findViewByPosition(i);
            // At the top means item 0 is the first visible item and is not shifted above the top
            // edge.
            if (!(i == 0 && view.getY() >= 0))
            {
                childCanScrollDown = true;
            }
            else
            {
                childCanScrollDown = false;
            }
        }
        //check NestedScrollView
        else if(target instanceof NestedScrollView)
        {
            NestedScrollView nestedScrollView = (NestedScrollView)target;
            // A NestedScrollView counts as at its top only while its own scrollY is 0.
            if(nestedScrollView.getScrollY() <= 0)
            {
                childCanScrollDown = false;
            }
            else
            {
                childCanScrollDown = true;
            }
        }

        return childCanScrollDown;
    }

    /**
     * @param target The view flying
     * @param velocityX Velocity at x
     * @param velocityY Velocity at y
     * @param consumed Whether the child consumed this fling or not
     * @return Whether this layout consumed the fling
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY,
            boolean consumed)
    {
        if(Math.abs(velocityX) > Math.abs(velocityY))
        {
            return false;
        }
        boolean childCanScrollDown = getChildCanScrollDown(target);
        boolean fling = false;
        final View header = getChildAt(0);
        int headerHeight;

        if (getScrollHeight() > 0)
        {
            headerHeight = getScrollHeight();
        } else
        {
            headerHeight = header.getHeight();
        }

        if(velocityY > 0)
        {
            //Scroll header
            if(getScrollY() < headerHeight)
            {
                // A fling jumps straight to the end position without animation, and the start and
                // end callbacks fire together.
                scrollTo(0, headerHeight);

                if(null != mScrollDelegate)
                {
                    mScrollDelegate.onScroll(getScrollY());
                    mScrollDelegate.onHeaderStartHide();
                    mScrollDelegate.onHeaderDisappear();
                }
                // Returning true consumes the fling, so the target does not fling as well.
                fling = true;
            }
        }
        else
        {
            if(!childCanScrollDown && getScrollY() > 0)
            {
                scrollTo(0, 0);
                if(null != mScrollDelegate)
                {
                    mScrollDelegate.onScroll(getScrollY());
                    mScrollDelegate.onHeaderStartAppear();
                    mScrollDelegate.onCompleteHeaderVisible();
                }
                fling = true;
            }
        }
        return fling;
    }

    /**
     *
     * @param target Target view of the nested fling.
     * @param velocityX Horizontal velocity of the attempted fling
     * @param velocityY Vertical velocity of the attempted fling
     * @return Whether the parent has consumed the fling
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX,
            float velocityY)
    {
        // Returns false so the target always receives the fling first; this layout reacts
        // afterwards in onNestedFling.
        return false;
    }

    @Override
    public int getNestedScrollAxes()
    {
        return mNestedScrollingParentHelper.getNestedScrollAxes();
    }

    public void setScrollDelegate(ScrollDelegate scrollDelegate)
    {
        mScrollDelegate = scrollDelegate;
    }

    public int getScrollHeight()
    {
        return mScrollHeight;
    }

    /**
     * Takes effect on the next measure; no layout is requested here.
     */
    public void setScrollHeight(
            int mScrollHeight)
    {
        this.mScrollHeight = mScrollHeight;
    }

    /**
     * Hiding reports onHeaderStartHide, then onScroll, then onHeaderDisappear at full height;
     * showing reports onHeaderStartAppear, then onScroll, then onCompleteHeaderVisible at 0.
     */
    public interface ScrollDelegate
    {
        void onHeaderStartAppear();
        void onHeaderStartHide();
        void onHeaderDisappear();
        void onCompleteHeaderVisible();
        void onScroll(int scrollHeight);
    }
}

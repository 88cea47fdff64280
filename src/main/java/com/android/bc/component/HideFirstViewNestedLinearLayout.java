/*
 * Lets a vertically scrolling descendant hide the first child by scrolling this layout before that
 * descendant scrolls. In onNestedPreScroll the layout moves its own scroll offset between 0 and
 * the first child's measured height and reports what it used, so the descendant scrolls only by
 * the rest. Scrolling up brings the first child back only once the descendant can no longer scroll
 * up. onMeasure stretches the last child so the children below the first fill the full height once
 * the first is scrolled away. Flings and the other nested-scroll callbacks are left to the
 * descendant or do nothing.
 */
package com.android.bc.component;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose first child scrolls away before a nested scrolling child below it
 * scrolls, and comes back once that child is back at its top. Off (plain layout) unless
 * setIsNeedNestedScroll(true).
 */
public class HideFirstViewNestedLinearLayout extends LinearLayout implements NestedScrollingParent {

    /**
     * While false, onStartNestedScroll refuses every nested scroll and onMeasure adds nothing, so
     * the layout acts as a plain vertical LinearLayout.
     */
    private boolean mIsNeedNestedScroll = false;

    public HideFirstViewNestedLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HideFirstViewNestedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HideFirstViewNestedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setIsNeedNestedScroll(boolean isNeedNestedScroll) {
        mIsNeedNestedScroll = isNeedNestedScroll;
        if (!isNeedNestedScroll) {
            // Returns the scroll offset to 0, so a first child hidden while the feature was on is
            // shown again.
            scrollTo(0, 0);
        }
    }

    private int getFirstViewHeight() {
        // The farthest this layout scrolls itself; 0 with no children, so onNestedPreScroll then
        // consumes nothing.
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an UNSPECIFIED height there is no given size to fill, so the measure from super is
        // kept.
        if (mIsNeedNestedScroll && getChildCount() > 1
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // The views below the first one may take the whole height once it is hidden.
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The layout takes the whole given height, not its content height; its extra room
            // holds the last child once the first is scrolled off.
            setMeasuredDimension(getMeasuredWidth(), height);
            View lastView = getChildAt(getChildCount() - 1);
            // Starts from the inner height, then takes off every visible child's margins from
            // index 1 on and the heights of all but the last; the first child is left out because
            // it is scrolled away. Example: height 1000, no padding or margins, one middle child
            // of 200 gives the last child 800.
            int lastViewHeight = height - getPaddingTop() - getPaddingBottom();
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                lastViewHeight -= lp.topMargin + lp.bottomMargin + (child == lastView ? 0 : child.getMeasuredHeight());
            }
            if (lastView.getVisibility() != GONE) {
                // The width measured by super is kept; only the height changes, clamped at 0 when
                // the other children fill more than the height.
                lastView.measure(MeasureSpec.makeMeasureSpec(lastView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, lastViewHeight), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        return mIsNeedNestedScroll && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
    }

    @Override
    public void onStopNestedScroll(View target) {
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        int firstViewHeight = getFirstViewHeight();
        // Scrolling down is taken while part of the first child is still showing.
        boolean hideFirst = dy > 0 && getScrollY() < firstViewHeight;
        boolean showFirst = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hideFirst || showFirst) {
            // Clamps the new offset to 0..firstViewHeight. Example: first child 150, offset 100,
            // dy 80 gives offset 150 and consumed 50, so the descendant scrolls by the other 30.
            int newScrollY = Math.max(0, Math.min(firstViewHeight, getScrollY() + dy));
            consumed[1] = newScrollY - getScrollY();
            scrollTo(0, newScrollY);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Returning false leaves every fling to the descendant; the first child moves only by drag
        // scrolling.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public int getNestedScrollAxes() {
        return ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}

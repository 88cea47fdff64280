/*
 * Implements the header by fixing the content layout's height at its measured height and hiding
 * part of it with a negative top margin. The visible height is that height plus the top margin.
 * onMove changes it with each drag step and sets mCanReleaseToOpenHeader once more than three
 * fifths of the header shows while it is closed. onHeaderOpen and closeWithAnim animate over 300
 * ms to full height or to zero and update the open flags. While mIsRefreshing is set, drag moves
 * and moveToOriginalLocation leave the height unchanged.
 */
package com.android.bc.component.HeaderRecycler;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.bc.R;

/**
 * An implementation of {@link IRecyclerHeader}.
 */
public class NormalHeader implements IRecyclerHeader {
    private final String TAG = getClass().getSimpleName();
    /**
     * The root view of the header.
     */
    private final View mContainer;
    /**
     * Content layout of the header.
     */
    private final ViewGroup mContentLayout;

    /**
     * Measurement height.
     */
    private final int mMeasuredHeight;

    /**
     * Whether releasing the touch opens the header.
     */
    private boolean mCanReleaseToOpenHeader = false;

    /**
     * Whether header has opened.
     */
    private boolean mIsHeaderOpen = false;

    private boolean mIsHideHeader = false;


    /**
     * Whether refreshing.
     */
    private boolean mIsRefreshing;

    public NormalHeader(Context context) {
        mContainer = LayoutInflater.from(context).inflate(R.layout.item_normal_header, new LinearLayout(context), false);
        mContentLayout = (ViewGroup) mContainer.findViewById(R.id.ll_header_content);
        mContainer.measure(-2, -2);
        // The full height is the reference for the top-margin calculation, the opening point and
        // the open animation.
        mMeasuredHeight = mContainer.getMeasuredHeight();
        Log.e(TAG, "mMeasuredHeight:" + mMeasuredHeight);
        initContainerHeight();
        // Starts collapsed, with a top margin equal to minus the measured height.
        setVisibleHeight(0);

    }

    public NormalHeader(Context context, int headerRes) {
        mContainer = LayoutInflater.from(context).inflate(headerRes, new LinearLayout(context), false);
        // Uses the first child of the given layout as the content layout, so that layout's root
        // must be a ViewGroup.
        mContentLayout = (ViewGroup) ((ViewGroup) mContainer).getChildAt(0);
        mContainer.measure(-2, -2);
        mMeasuredHeight = mContainer.getMeasuredHeight();
        Log.e(TAG, " mMeasuredHeight:" + mMeasuredHeight);
        initContainerHeight();
        setVisibleHeight(0);
    }

    /**
     * Set content layout height to the measured height
     */
    private void initContainerHeight() {
        final ViewGroup.LayoutParams layoutParams = mContentLayout.getLayoutParams();
        layoutParams.height = mMeasuredHeight;
        mContentLayout.setLayoutParams(layoutParams);
    }

    @Override
    public int getVisibleHeight() {

        final ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
        // Example: height 200 with top margin -80 gives 120 visible pixels; without margin params
        // the result is always the layout height.
        int topMargin = lp instanceof ViewGroup.MarginLayoutParams ?
                ((ViewGroup.MarginLayoutParams) lp).topMargin : 0;
        return lp.height + topMargin;
    }

    /**
     * Set header visible height
     *
     * @param height
     */
    private void setVisibleHeight(int height) {
        // Only the lower bound is clamped: with a measured height of 200, a height of 250 gives a
        // top margin of +50.
        if (height < 0) {
            height = 0;
        }

        int topMargin = height - mMeasuredHeight;
        final ViewGroup.LayoutParams lp = mContentLayout.getLayoutParams();
        // With layout params that carry no margins this call changes nothing.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin = topMargin;
            mContentLayout.setLayoutParams(lp);
        }
    }


    @Override
    public void smoothScrollTo(int destHeight) {
        if (destHeight == 0) {
            setNormalMode();
        }

        // Animates from the current visible height to destHeight, applying each frame through
        // setVisibleHeight.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();


    }

    @Override
    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        mIsRefreshing = refreshing;

    }

    @Override
    public boolean isCanReleaseToOpenHeader() {
        return mCanReleaseToOpenHeader;
    }

    @Override
    public boolean getIsHeaderOpen() {
        return mIsHeaderOpen;
    }

    @Override
    public boolean getIsRefreshing() {
        return mIsRefreshing;
    }

    @Override
    public ViewGroup getContentLayout() {
        return mContentLayout;
    }

    @Override
    public void showHeaderView() {
        setVisibleHeight(mMeasuredHeight);
    }

    @Override
    public void hideHeaderView() {
        setVisibleHeight(0);
    }

    @Override
    public void onMove(int deltaY) {
        // While refreshing, the height is frozen and the release flag is cleared below.
        if (!mIsRefreshing) {
            setVisibleHeight(getVisibleHeight() + deltaY);
        }

        if (getIsRefreshing()) {
            mCanReleaseToOpenHeader = false;
        } else {

            int headerActualVisibleHeight = getVisibleHeight();
            //如果header的可见高度大于比例条件，并且当前的header还没有展开过的状态
            if (headerActualVisibleHeight > mMeasuredHeight * 3 / 5 && !mIsHeaderOpen) {
                mCanReleaseToOpenHeader = true;

            } else {
                mCanReleaseToOpenHeader = false;
            }
        }
    }

    @Override
    public void moveToOriginalLocation() {
        if (!mIsRefreshing) {
            int headerOriginalHeight = getMeasuredHeight();
            smoothScrollTo(headerOriginalHeight);
        }
    }

    @Override
    public View getContainer() {
        return mContainer;
    }

    public void setNormalMode() {

    }

    @Override
    public void onHeaderOpen() {
        // Set before the animation starts, so later onMove calls clear mCanReleaseToOpenHeader
        // while the header stays open.
        mIsHeaderOpen = true;
        smoothScrollTo(mMeasuredHeight);
    }

    @Override
    public void closeWithAnim() {
        // Clears both flags, so the next release cannot open the header until a new drag passes
        // the threshold.
        mIsHeaderOpen = false;
        mCanReleaseToOpenHeader = false;
        smoothScrollTo(0);
        setNormalMode();
    }
}

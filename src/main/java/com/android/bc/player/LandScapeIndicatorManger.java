/*
 * Drives a landscape page indicator. It hides the indicator when there are fewer than two pages,
 * and otherwise enlarges one of two or three dots to mark the position.
 */
package com.android.bc.player;

import android.content.Context;
import android.view.View;

import com.android.bc.component.CircleIndicate;

/**
 * Help to manage the indicator of landscape version.
 */

class LandScapeIndicatorManger {

    private static final String TAG = "LandScapeIndicatorManger";

    private CircleIndicate mIndicator = null;

    LandScapeIndicatorManger(Context context, View rootView) {
        findViews(context, rootView);
    }

    private void findViews(Context context, View rootView) {
    }

    /**
     * With more than two pages only three dots are used: the first page enlarges dot 0, the last
     * page enlarges dot 2, and any other page enlarges dot 1, so 5 pages at index 4 gives
     * setEnlargeIndex(3, 2). Exactly two pages map index 0 to dot 0 and any other index to dot 1.
     * Zero or one page hides the indicator.
     */
    void updateViews(int totalPageCount, int currentPageIndex) {
        if (totalPageCount < 2) {
            mIndicator.setVisibility(View.INVISIBLE);
        } else if (totalPageCount > 2) {
            mIndicator.setVisibility(View.VISIBLE);
            if (currentPageIndex == 0) {
                mIndicator.setEnlargeIndex(3, 0);
            } else if (currentPageIndex == totalPageCount - 1) {
                mIndicator.setEnlargeIndex(3, 2);
            } else {
                mIndicator.setEnlargeIndex(3, 1);
            }
        } else {
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setEnlargeIndex(2, currentPageIndex == 0 ? 0 : 1);
        }
    }

    public void setVisible(Boolean flag) {
        mIndicator.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }
}

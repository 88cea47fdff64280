package com.android.bc.component.HeaderRecycler;

import android.view.View;
import android.view.ViewGroup;

/**
 * The pull-down header of a {@link HeaderRecyclerView}: its view, how far it is pulled, and its
 * open / refreshing state.
 */
public interface IRecyclerHeader {
    int getVisibleHeight();

    void smoothScrollTo(int destHeight);

    int getMeasuredHeight();

    void setRefreshing(boolean refreshing);

    boolean isCanReleaseToOpenHeader();

    boolean getIsHeaderOpen();

    boolean getIsRefreshing();

    ViewGroup getContentLayout();

    void showHeaderView();

    void hideHeaderView();

    void onMove(int deltaY);

    void moveToOriginalLocation();

    View getContainer();

    void onHeaderOpen();

    void closeWithAnim();
}

package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * A whole page: a navigation bar on top, a content area that the subclass fills, and a bar
 * under the navigation bar that the subclass shows or hides.
 */
public class BasePageLayout extends BaseLayout {

    protected BCNavigationBar mNavigationBar;
    protected LinearLayout mUnderBarLayout;
    protected RelativeLayout mContentLayout;
    /** The list of a list page, set by the subclass from its content. */
    protected ListView mListView;

    public BasePageLayout(Context context) {
        super(context);
        initPage(context);
    }

    public BasePageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPage(context);
    }

    public BasePageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPage(context);
    }

    private void initPage(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mNavigationBar = new BCNavigationBar(context);
        page.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mUnderBarLayout = new LinearLayout(context);
        page.addView(mUnderBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentLayout = new RelativeLayout(context);
        page.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public BCNavigationBar getNavigationBar() {
        return mNavigationBar;
    }
}

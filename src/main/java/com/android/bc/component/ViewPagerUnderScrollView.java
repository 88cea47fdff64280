package com.android.bc.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.bc.remoteConfig.RemoteSettingNvrViewPagerAdapter;

/** The viewPager is under scrollView */
public class ViewPagerUnderScrollView extends ViewPager implements NestedScrollingChild {
    private final static String TAG = "ViewPagerUnderScrollView";

    /** Height of the current page as measured in onMeasure */
    private int currentHeight = 0;

    public ViewPagerUnderScrollView(@NonNull Context context) {
        super(context);

        initPagerListener();
    }

    public ViewPagerUnderScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPagerListener();
    }

    /**
     * On page change, passes the adapter the height from the most recent measure pass. The adapter
     * must be a RemoteSettingNvrViewPagerAdapter, or the cast fails.
     */
    private void initPagerListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                RemoteSettingNvrViewPagerAdapter remoteSettingNvrViewPagerAdapter = (RemoteSettingNvrViewPagerAdapter)getAdapter();
                if (remoteSettingNvrViewPagerAdapter != null) {
                    remoteSettingNvrViewPagerAdapter.setCurrentHeight(currentHeight);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureHeight = 0;
        // The pager adds its pages in its own measure: let it add them before the current one is looked up
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Finds the page whose view id equals the current position, so pages must carry their
        // position as id.
        View childView = findViewById(getCurrentItem());
        if (childView != null) {
            // Measure the current page without a height constraint
            childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.UNSPECIFIED));
            measureHeight = childView.getMeasuredHeight();
            Log.d(TAG, "onMeasure: height = " + measureHeight);
        }
        // The pager takes exactly the height of its current page
        currentHeight = measureHeight;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
    }
}

/*
 * Feeds a ViewPager the fragments of the given list, in list order; the list reference is kept as
 * passed, not copied.
 */
package com.android.bc.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the player activity: the player fragment, then the preview list fragment.
 */
public class PlayerFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList;

    public PlayerFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragmentList) {
        super(fragmentManager);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the pager asks getItem for no position, since getItem
        // has no null check of its own.
        return null == mFragmentList ? 0 : mFragmentList.size();
    }
}

/*
 * Serves a fixed list of fragments to a ViewPager by position.
 */
package com.tornerio.paoke.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页列表区的分页: 找高手 / 高手 / 留言板, 顺序即传入列表的顺序
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept by reference, not copied; FragmentPagerAdapter reuses a fragment it has already created
     * for a position, so replacing an entry later does not change a page already built.
     */
    private List<Fragment> fragments;

    public HomeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

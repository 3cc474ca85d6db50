package com.tornerio.paoke.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 公司页的分页: 查找大神的帮助 / 大神 / 留言板.
 * The list is the caller's own instance, so fragments added to it before setAdapter are shown.
 */
public class CompanyPageAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public CompanyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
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

    /**
     * Each fragment instance gets its own id, so a new adapter built with new fragments for
     * another company shows them instead of the pages the FragmentManager still holds from the
     * previous one.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragments.get(position));
    }
}

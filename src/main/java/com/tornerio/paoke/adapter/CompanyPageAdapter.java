/*
 * Pages the company screen's fragments in list order, using HomeFragmentPagerAdapter's lookups but
 * giving each fragment instance its own item id.
 */
package com.tornerio.paoke.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 公司页的分页: 查找大神的帮助 / 大神 / 留言板.
 * The list is the caller's own instance, so fragments added to it before setAdapter are shown.
 */
public class CompanyPageAdapter extends HomeFragmentPagerAdapter {

    public CompanyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }

    /**
     * Each fragment instance gets its own id, so a new adapter built with new fragments for
     * another company shows them instead of the pages the FragmentManager still holds from the
     * previous one.
     */
    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names its cached fragment tags after this id, so with position ids
        // page 0 of a new company would find the old company's fragment.
        return System.identityHashCode(getItem(position));
    }
}

/*
 * Fixes the helper type of PokerBaseAdapter to PokerBaseAdapterHelper and builds each row's helper
 * from the recycled view. The row layout comes from MultiItemTypeSupport when one is given,
 * otherwise from the single layoutResId.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

abstract public class PokerAdapter<T> extends PokerBaseAdapter<T, PokerBaseAdapterHelper> {

    public PokerAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public PokerAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public PokerAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemSupport) {
        super(context, data, multiItemSupport);
    }

    @Override
    protected PokerBaseAdapterHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
        // In the multi-type case the layout is chosen from the item at this position, so data must
        // hold an element there before a row is requested.
        return mMultiItemSupport != null ?
                PokerBaseAdapterHelper.get(context, convertView, parent,
                        mMultiItemSupport.getLayoutId(position, data.get(position)), position)
                : PokerBaseAdapterHelper.get(context, convertView, parent, layoutResId, position);
    }
}

/*
 * Base for list adapters whose rows are built by a PokerBaseAdapterHelper subclass. getView asks
 * the subclass for a new or recycled helper for the position, lets convert fill it with the item
 * and returns the helper's root view. An optional MultiItemTypeSupport supplies the view type
 * count and each position's type, so rows of different layouts are recycled separately.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 子类给出行助手(getAdapterHelper)和填值方法(convert).
 * The adapter keeps its own copy of the rows; callers change them through addAll and replaceAll,
 * which redraw the list.
 */
public abstract class PokerBaseAdapter<T, H extends PokerBaseAdapterHelper> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;
    /**
     * Null for single-layout adapters; getViewTypeCount and getItemViewType then report the single
     * type 0.
     */
    protected MultiItemTypeSupport<T> mMultiItemSupport;

    public PokerBaseAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public PokerBaseAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // A null list starts empty; otherwise the rows are copied, so later changes to the
        // caller's list are not seen.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    public PokerBaseAdapter(Context context, List<T> data, MultiItemTypeSupport<T> multiItemSupport) {
        // layoutResId is 0 here, so getAdapterHelper has to pick the layout from the item's view
        // type.
        this(context, 0, data);
        this.mMultiItemSupport = multiItemSupport;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mMultiItemSupport != null ? mMultiItemSupport.getViewTypeCount() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The type must lie between 0 and getViewTypeCount() - 1, as ListView requires.
        return mMultiItemSupport != null ? mMultiItemSupport.getItemViewType(position, data.get(position)) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H helper = getAdapterHelper(position, convertView, parent);
        convert(helper, getItem(position));
        return helper.getView();
    }

    public void addAll(List<T> elem) {
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * Clearing first makes this a full swap: replacing three rows with a list of two leaves two
     * rows.
     */
    public void replaceAll(List<T> elem) {
        data.clear();
        data.addAll(elem);
        notifyDataSetChanged();
    }

    protected abstract void convert(H helper, T item);

    protected abstract H getAdapterHelper(int position, View convertView, ViewGroup parent);
}

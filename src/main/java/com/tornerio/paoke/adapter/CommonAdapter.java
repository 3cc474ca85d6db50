/*
 * Gives list adapters with a single row layout their counting, item lookup and row recycling, so
 * subclasses only fill in a row. getView gets a ViewHolder for the row, which is reused when the
 * recycled view came from the same layout. It then hands that holder and the item at the position
 * to setValueForView and returns the holder's root view.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的通用适配器: 子类只在 setValueForView 里给一行填值.
 * The list is the caller's own instance, so changing it and calling notifyDataSetChanged() is
 * enough to redraw.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected int layoutId;

    public CommonAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when rows are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
        setValueForView(holder, getItem(position));
        return holder.getView();
    }

    /**
     * Called for every row that is shown, recycled ones included, so it must set every view it
     * touches each time; anything left unset keeps what the previous row put there.
     */
    public abstract void setValueForView(ViewHolder holder, T item);
}

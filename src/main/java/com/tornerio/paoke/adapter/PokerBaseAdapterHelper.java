/*
 * Row holder for list adapters: it inflates one row layout, stores itself as the row's tag so a
 * recycled row can be recognized, and caches child views by id. get chooses between reuse and
 * inflation by the tag's layout id and updates the position on reuse. The setters look views up
 * through the cache and return the helper so calls can be chained.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * PokerBaseAdapter 的行助手: 持有一行的根布局, 缓存按 id 找到的控件, 记着这一行当前的位置
 */
public class PokerBaseAdapterHelper {

    /**
     * Keyed by view id and filled lazily on the first getView(id) for each id.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    protected final Context context;
    protected final View convertView;
    protected final int layoutId;
    /**
     * Not final: get rewrites it whenever the row is reused for another position.
     */
    protected int position;

    protected PokerBaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.layoutId = layoutId;
        this.position = position;
        // Inflating against parent with attachToRoot false gives the row layout params from the
        // parent without adding it, since AdapterView does not allow children to be added.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get recognizes this row when it comes back as convertView.
        this.convertView.setTag(this);
    }

    /**
     * A recycled row made from the same layout keeps its helper, which then takes the new
     * position; any other row is inflated anew.
     */
    public static PokerBaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A tag of another type, or a row made from another layout as in a multi-type list, is not
        // reused, because its cached views belong to a different tree.
        if (convertView != null && convertView.getTag() instanceof PokerBaseAdapterHelper
                && ((PokerBaseAdapterHelper) convertView.getTag()).layoutId == layoutId) {
            PokerBaseAdapterHelper helper = (PokerBaseAdapterHelper) convertView.getTag();
            helper.position = position;
            return helper;
        }
        return new PokerBaseAdapterHelper(context, parent, layoutId, position);
    }

    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id not found stores null, so it is searched again on the next call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: if the caller's expected type does not match the view, a
        // ClassCastException is thrown where the result is assigned.
        return (T) view;
    }

    /**
     * 当前行在适配器数据里的位置
     */
    public int getPosition() {
        return position;
    }

    public PokerBaseAdapterHelper setText(int viewId, String value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public PokerBaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public PokerBaseAdapterHelper setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        view.setRating(rating);
        return this;
    }

    public PokerBaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden means GONE, so the view also gives up its space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public PokerBaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}

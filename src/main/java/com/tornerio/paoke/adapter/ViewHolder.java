/*
 * Row holder used by CommonAdapter: it has the same reuse-by-layout rule and view cache as
 * PokerBaseAdapterHelper, plus setters for images.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * CommonAdapter 的通用行缓存: PokerBaseAdapterHelper 的行助手, 另能设图片
 */
public class ViewHolder extends PokerBaseAdapterHelper {

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        super(context, parent, layoutId, position);
    }

    /**
     * Reuses the recycled row when it was made from the same layout, otherwise inflates a new one.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // Only a ViewHolder tag counts, so a row holding a plain PokerBaseAdapterHelper is
        // inflated anew rather than reused.
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
        return new ViewHolder(context, parent, layoutId, position);
    }

    /**
     * Same cached lookup as getView(id), typed as View for callers that need no cast.
     */
    public View getViewById(int viewId) {
        return getView(viewId);
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    /**
     * 网络图片, url 原样交给 Glide
     */
    public ViewHolder setImg(int viewId, String url) {
        // Glide.with(context) ties the load to that context's lifecycle, and a recycled ImageView
        // gets the new load in place of the old one.
        Glide.with(context).load(url).into((ImageView) getView(viewId));
        return this;
    }
}

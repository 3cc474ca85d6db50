/*
 * Shows each selected image path in a cell of grid_item_picture1.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;

import com.tornerio.paoke.R;

import java.util.ArrayList;

/**
 * 已选图片的宫格: 每格一张本地图片.
 * The only caller passes showDelete false, so cells have no delete mark.
 */
public class SelectPhotoAdapter extends CommonAdapter<String> {

    public SelectPhotoAdapter(ArrayList<String> paths, Context context, boolean showDelete) {
        super(context, paths, R.layout.grid_item_picture1);
    }

    @Override
    public void setValueForView(ViewHolder holder, String path) {
        // The path goes to Glide unchanged through ViewHolder.setImg and loads after the cell is
        // returned.
        holder.setImg(R.id.iv_img, path);
    }
}

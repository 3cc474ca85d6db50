package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tornerio.paoke.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 已选图片的宫格: 每格一张本地图片.
 * The list is the caller's own instance. With showDelete, each cell has a delete mark that removes
 * its path from that list.
 */
public class SelectPhotoAdapter extends BaseAdapter {
    private ArrayList<String> paths;
    private Context context;
    private boolean showDelete;

    public SelectPhotoAdapter(ArrayList<String> paths, Context context, boolean showDelete) {
        this.paths = paths;
        this.context = context;
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_picture1, parent, false);
            viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Glide.with(context).load(new File(paths.get(position))).into(viewHolder.iv_img);
        if (showDelete) {
            viewHolder.iv_delete.setVisibility(View.VISIBLE);
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paths.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.iv_delete.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv_img;
        private ImageView iv_delete;
    }
}

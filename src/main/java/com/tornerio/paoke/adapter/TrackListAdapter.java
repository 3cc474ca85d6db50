package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.widget.SwipeListView;

import java.util.List;

/**
 * 关注列表: 左边是公司名和地址, 右边藏着"取消关注", 行左滑后露出.
 * The list is the caller's own instance; the right part is as wide as the SwipeListView's
 * right view width.
 */
public class TrackListAdapter extends BaseAdapter {
    private List<list> lists;
    private Context context;
    private int rightWidth;
    private SwipeListView swipeListView;
    private onCaiItemClickListener mListener;

    public TrackListAdapter(List<list> lists, Context context, int rightWidth, SwipeListView swipeListView) {
        this.lists = lists;
        this.context = context;
        this.rightWidth = rightWidth;
        this.swipeListView = swipeListView;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_signin, parent, false);
            viewHolder.item_right = convertView.findViewById(R.id.item_right);
            viewHolder.tv_companyname = (TextView) convertView.findViewById(R.id.tv_companyname);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The left part fills the row (match_parent in the layout); the right part lies past the
        // row's right edge until the row is swiped open.
        viewHolder.item_right.setLayoutParams(new LinearLayout.LayoutParams(
                rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // A recycled row may still be swiped open.
        convertView.scrollTo(0, 0);
        viewHolder.tv_companyname.setText(lists.get(position).getCpName());
        viewHolder.tv_address.setText(lists.get(position).getAddress());
        viewHolder.item_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeListView.hiddenRight();
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
        return convertView;
    }

    public void setOnCaiItemClickListener(onCaiItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 右边按钮(取消关注)的点击
     */
    public interface onCaiItemClickListener {
        void onRightItemClick(View v, int position);
    }

    private static class ViewHolder {
        private View item_right;
        private TextView tv_companyname;
        private TextView tv_address;
    }
}

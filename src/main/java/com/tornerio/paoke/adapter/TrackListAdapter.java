/*
 * Binds each followed company to a swipeable row, with the company name and address on the left
 * and a right-hand button sized to rightWidth. Tapping that button closes the open row through
 * SwipeListView.hiddenRight. It then reports the row position to the listener set with
 * setOnCaiItemClickListener.
 */
package com.tornerio.paoke.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tornerio.paoke.R;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.widget.SwipeListView;

import java.util.List;

/**
 * 关注列表: 左边是公司名和地址, 右边藏着"取消关注", 行左滑后露出.
 * The right part is as wide as the SwipeListView's right view width.
 */
public class TrackListAdapter extends CommonAdapter<list> {
    /**
     * Pixel width given to the right part on every bind.
     */
    private int rightWidth;
    private SwipeListView swipeListView;
    private onCaiItemClickListener mListener;

    public TrackListAdapter(List<list> lists, Context context, int rightWidth, SwipeListView swipeListView) {
        super(context, lists, R.layout.listview_item_signin);
        this.rightWidth = rightWidth;
        this.swipeListView = swipeListView;
    }

    @Override
    public void setValueForView(ViewHolder holder, list item) {
        // Captured for the click listener, which is replaced on every bind, so a recycled row
        // reports its current position.
        final int position = holder.getPosition();
        View right = holder.getViewById(R.id.item_right);
        // The left part fills the row (match_parent in the layout); the right part lies past the
        // row's right edge until the row is swiped open.
        right.setLayoutParams(new LinearLayout.LayoutParams(rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        // A recycled row may still be swiped open.
        holder.getView().scrollTo(0, 0);
        holder.setText(R.id.tv_companyname, item.getCpName());
        holder.setText(R.id.tv_address, item.getAddress());
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is closed before the callback, so the listener works on a list with no
                // row swiped open.
                swipeListView.hiddenRight();
                if (mListener != null) {
                    mListener.onRightItemClick(v, position);
                }
            }
        });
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
}

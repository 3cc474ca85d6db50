/*
 * List view that wraps the caller's adapter so that each row becomes a SwipeMenuLayout: the
 * content fills the row's width and a horizontal strip of menu items sits just past its right
 * edge. Touch events go to RowSwiper first, and XListView's own handling sees them only when
 * RowSwiper declines. Each row's menu is made once by the SwipeMenuCreator and kept when the row
 * view is recycled. A recycled row is closed and given its new position. Item clicks and menu
 * clicks report adapter positions, with header views subtracted.
 */
package com.tornerio.paoke.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.tornerio.paoke.widget.RowSwiper;
import com.tornerio.paoke.xlistview.XListView;

/**
 * 带侧滑菜单的下拉刷新列表: 行左滑露出 SwipeMenuCreator 建的菜单, 点菜单项回调 OnMenuItemClickListener.
 * Unlike XListView, positions given to the OnItemClickListener and to the menu listener are the
 * adapter's own positions: the pull-down header is not counted. Only one row is open at a time.
 */
public class SwipeMenuListView extends XListView {

    /**
     * RowSwiper is told how to find a row among the children, how far a row may slide (its
     * measured menu width) and how to pass a touch on to the list. listTouch calls
     * super.onTouchEvent rather than this class's override, so forwarding never loops back into
     * the swiper.
     */
    private final RowSwiper mSwiper = new RowSwiper(this) {
        @Override
        protected View row(View child) {
            // Children that are not menu rows, such as header views, yield null here.
            return child instanceof SwipeMenuLayout ? child : null;
        }

        @Override
        protected int width(View row) {
            // The strip is measured with unbounded width, so this is the sum of the item widths;
            // it is 0 for a row with no menu or one not yet measured.
            return ((SwipeMenuLayout) row).getMenuWidth();
        }

        @Override
        protected void listTouch(MotionEvent ev) {
            SwipeMenuListView.super.onTouchEvent(ev);
        }
    };

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, so getAdapter never returns the caller's adapter itself;
        // getWrappedAdapter leads back to it.
        super.setAdapter(new MenuAdapter(adapter));
    }

    /**
     * Only rows that have no menu get one on bind, so replacing the creator does not rebuild menus
     * already attached.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        // Rows already shown get their menus on the next bind.
        invalidateViews();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // A null listener is passed through directly, so clearing it leaves no wrapper behind.
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every header view counts, not only the pull-down one: with one header, the first
                // data row arrives as 1 and is reported as 0. The id is passed unchanged.
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The swiper gets the first say; because of the short-circuit, XListView's intercept logic
        // is skipped whenever the swiper claims the event.
        return mSwiper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super.onTouchEvent runs only when the swiper returns false, so an event the swiper
        // consumes never reaches XListView's scrolling or refresh handling.
        return mSwiper.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    /**
     * Called from a menu item's click listener. The menu closes when no listener is set or when
     * the listener returns false. position is whatever getView last stored, so it is the adapter
     * position with no header offset.
     */
    private void onMenuItemClick(SwipeMenuLayout layout, int index) {
        // Returning false from the listener closes the menu.
        if (mOnMenuItemClickListener == null
                || !mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index)) {
            mSwiper.close(layout);
        }
    }

    /**
     * 菜单项点击: position 是该行在适配器里的位置, index 是菜单项的序号
     */
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout and hands the row's own view back
     * to that adapter for reuse.
     */
    private class MenuAdapter implements WrapperListAdapter {

        /**
         * The caller's adapter. Every method except getView delegates to it, so counts, ids, view
         * types and observers are all the caller's.
         */
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A row is reused only when the list hands back a SwipeMenuLayout; its inner content
            // goes to the caller's adapter as the convertView, so that adapter recycles its own
            // views as usual.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                // Does nothing if the adapter returned the same view; otherwise it swaps the new
                // view in at index 0.
                layout.setContentView(content);
                // A recycled row may still be slid open from the item it showed before, so it is
                // closed before it shows new data.
                mSwiper.close(layout);
            } else {
                // A fresh row wraps the content view the caller's adapter built with no
                // convertView.
                layout = new SwipeMenuLayout(getContext(), mAdapter.getView(position, null, parent));
            }
            // create receives no position, and a recycled row keeps the menu made for it first,
            // whatever item it now shows.
            if (!layout.hasMenu() && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu();
                mMenuCreator.create(menu);
                layout.setMenu(menu);
            }
            // Set on every bind so menu clicks report the row's current adapter position.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // The list recycles by view type, so a reused SwipeMenuLayout always holds content of
            // the type the caller's adapter expects for that position.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * 一行: 内容占满行宽, 菜单排在行的右边界之外, 行横向滚动时露出
     */
    private class SwipeMenuLayout extends ViewGroup {

        private View mContentView;
        /**
         * Horizontal strip of item views; it becomes child 0 first, and the content is later
         * inserted ahead of it.
         */
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;

        SwipeMenuLayout(Context context, View contentView) {
            super(context);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(LinearLayout.HORIZONTAL);
            // Added before the content, so that setContentView's addView at index 0 puts the
            // content first in child order.
            addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            setContentView(contentView);
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            // The recycling adapter returned the same view, so there is nothing to swap.
            if (contentView == mContentView) {
                return;
            }
            if (mContentView != null) {
                removeView(mContentView);
            }
            mContentView = contentView;
            LayoutParams lp = contentView.getLayoutParams();
            // A view with no layout params gets MATCH_PARENT width and WRAP_CONTENT height; the
            // height matters because onMeasure reads it from these params.
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Index 0 keeps the content ahead of the menu strip in child order.
            addView(contentView, 0, lp);
        }

        boolean hasMenu() {
            return mMenu != null;
        }

        SwipeMenu getMenu() {
            return mMenu;
        }

        /**
         * Appends one view per item without clearing the strip; getView calls it only while
         * hasMenu is false, so each strip is filled once.
         */
        void setMenu(SwipeMenu menu) {
            mMenu = menu;
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                mMenuView.addView(createItemView(menu.getMenuItems().get(i), i));
            }
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            // Fixed pixel width from the item, and the full height of the strip, which onMeasure
            // sets to the content's height.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            // View.setBackground needs API level 16 or later.
            itemView.setBackground(item.getBackground());
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(Color.WHITE);
            itemView.addView(title);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the item's place in the SwipeMenu, captured for each view, so it
                    // matches the index the menu listener receives.
                    onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            return itemView;
        }

        int getMenuWidth() {
            // Valid only after a measure pass; before that it is 0.
            return mMenuView.getMeasuredWidth();
        }

        int getPosition() {
            return mPosition;
        }

        void setPosition(int position) {
            mPosition = position;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row takes the width the list offers; for example, a 1080-pixel list makes the
            // content exactly 1080 wide.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The content always fills the row's width.
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, mContentView.getLayoutParams().height));
            // The row's height is the content's height; the menu plays no part in it.
            int height = mContentView.getMeasuredHeight();
            // With unspecified width the strip takes the sum of its items, so items of 200 and 160
            // pixels give 360, and it is stretched to the row's height.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // In row coordinates the menu spans from width to width plus menu width, for example
            // 1080 to 1440 for a 360-pixel menu, so it stays out of view until the row is scrolled
            // sideways.
            mContentView.layout(0, 0, width, height);
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
    }
}

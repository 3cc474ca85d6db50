/*
 * Plugs RowSwiper into a ListView. The whole list child is the view that slides, every row opens
 * by the same mRightViewWidth, and events the swiper does not take go on to ListView's own
 * handling.
 */
package com.tornerio.paoke.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tornerio.paoke.R;

/**
 * 可左滑的列表: 行左滑后露出右边宽 rightViewWidth 的部分(由适配器放在行的右边界之外), 右滑或点别的行收回.
 * Only one row is open at a time.
 */
public class SwipeListView extends ListView {

    private final int mRightViewWidth;
    private final RowSwiper mSwiper = new RowSwiper(this) {
        @Override
        protected View row(View child) {
            return child;
        }

        @Override
        protected int width(View row) {
            return mRightViewWidth;
        }

        @Override
        protected void listTouch(MotionEvent ev) {
            // Calls ListView's handler directly and skips this class's override, so the swiper's
            // cancel does not come back through mSwiper.
            SwipeListView.super.onTouchEvent(ev);
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
        // 默认 80dp
        mRightViewWidth = (int) a.getDimension(R.styleable.swipelistviewstyle_right_width,
                80 * getResources().getDisplayMetrics().density);
        a.recycle();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    /**
     * 收回打开着的行
     */
    public void hiddenRight() {
        mSwiper.close();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The swiper is asked first, so a horizontal swipe claims the gesture even when the list
        // would not have intercepted it.
        return mSwiper.onInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwiper.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}

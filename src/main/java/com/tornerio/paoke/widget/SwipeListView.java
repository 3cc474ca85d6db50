package com.tornerio.paoke.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.tornerio.paoke.R;

/**
 * 可左滑的列表: 行左滑后露出右边宽 rightViewWidth 的部分(由适配器放在行的右边界之外), 右滑或点别的行收回.
 * Only one row is open at a time.
 */
public class SwipeListView extends ListView {

    private final int mRightViewWidth;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * null until the gesture has moved past the touch slop, then whether it is horizontal.
     */
    private Boolean mIsHorizontal;
    private boolean mCancelSent;
    private View mCurrentItemView;
    private View mOpenedItemView;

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
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    /**
     * 收回打开着的行
     */
    public void hiddenRight() {
        if (mOpenedItemView != null) {
            mOpenedItemView.scrollTo(0, 0);
            mOpenedItemView = null;
        }
    }

    private void showRight(View view) {
        view.scrollTo(mRightViewWidth, 0);
        mOpenedItemView = view;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mIsHorizontal = null;
        mCancelSent = false;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        mCurrentItemView = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        if (mOpenedItemView != null && mOpenedItemView != mCurrentItemView) {
            hiddenRight();
        }
    }

    private void decide(MotionEvent ev) {
        if (mIsHorizontal == null) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop || dy > mTouchSlop) {
                mIsHorizontal = dx > dy;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                decide(ev);
                if (Boolean.TRUE.equals(mIsHorizontal) && mCurrentItemView != null) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                decide(ev);
                if (Boolean.TRUE.equals(mIsHorizontal) && mCurrentItemView != null) {
                    if (!mCancelSent) {
                        // The list stops treating the gesture as a press or a scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        mCancelSent = true;
                    }
                    int start = mCurrentItemView == mOpenedItemView ? mRightViewWidth : 0;
                    int scroll = (int) (start - (ev.getX() - mDownX));
                    mCurrentItemView.scrollTo(Math.max(0, Math.min(mRightViewWidth, scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (Boolean.TRUE.equals(mIsHorizontal) && mCurrentItemView != null) {
                    // More than half shown opens the row, less closes it.
                    if (mCurrentItemView.getScrollX() > mRightViewWidth / 2) {
                        hiddenRight();
                        showRight(mCurrentItemView);
                    } else {
                        if (mCurrentItemView == mOpenedItemView) {
                            mOpenedItemView = null;
                        }
                        mCurrentItemView.scrollTo(0, 0);
                    }
                    mIsHorizontal = null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

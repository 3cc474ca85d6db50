/*
 * Turns horizontal drags on a list row into sideways scrolling of that row and tracks at most one
 * opened row. The list calls onInterceptTouchEvent and onTouchEvent first. Both run track, which
 * records the down point and the row under it, then decides once the slop is passed whether the
 * gesture is horizontal. Subclasses say which view slides (row), how far it slides (width), and
 * how events go back to the list (listTouch).
 */
package com.tornerio.paoke.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 列表行的左滑, SwipeListView 和 SwipeMenuListView 共用: 横向拖动一行, 它跟着手指滚动, 露出右边界之外宽
 * width(row) 的部分; 松手时露出超过一半就打开, 否则收回. Only one row is open at a time: pressing
 * another row closes it. The list hands its touch events here first and handles them itself when
 * these return false.
 */
public abstract class RowSwiper {

    private final ListView mList;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * null until the gesture has moved past the touch slop, then whether it is horizontal.
     */
    private Boolean mIsHorizontal;
    /**
     * Set once the first horizontal move has passed an ACTION_CANCEL to the list, so only one
     * cancel goes per gesture.
     */
    private boolean mCancelSent;
    /**
     * Row under the current down, or null when the down missed every row or row() gave null.
     */
    private View mTouchView;
    /**
     * The single row left scrolled open; close() and a release at half or less clear it.
     */
    private View mOpenedView;

    public RowSwiper(ListView list) {
        mList = list;
        mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /**
     * The row that swipes when this child of the list is pressed, or null.
     */
    protected abstract View row(View child);

    /**
     * How far the row opens, in pixels.
     */
    protected abstract int width(View row);

    /**
     * Hands the event to the list's own touch handling (its super.onTouchEvent).
     */
    protected abstract void listTouch(MotionEvent ev);

    /**
     * 收回打开着的行
     */
    public void close() {
        if (mOpenedView != null) {
            close(mOpenedView);
        }
    }

    /**
     * scrollTo(0, 0) hides the part past the right edge. Any row can be passed, but the opened
     * marker is cleared only when it is that row.
     */
    public void close(View row) {
        row.scrollTo(0, 0);
        if (row == mOpenedView) {
            mOpenedView = null;
        }
    }

    /**
     * Follows the gesture and says whether it is swiping a row.
     */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsHorizontal = null;
                mCancelSent = false;
                // pointToPosition returns a list position that counts header rows, so subtracting
                // the first visible position turns it into a child index.
                int position = mList.pointToPosition((int) mDownX, (int) mDownY);
                mTouchView = position == ListView.INVALID_POSITION ? null
                        : row(mList.getChildAt(position - mList.getFirstVisiblePosition()));
                // Pressing the open row keeps it open so it can be dragged shut; pressing anything
                // else, or no row at all, closes it first.
                if (mOpenedView != mTouchView) {
                    close();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsHorizontal == null) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    // The direction is fixed once per gesture: the first move past the slop on
                    // either axis decides it, and a tie counts as vertical.
                    if (dx > mTouchSlop || dy > mTouchSlop) {
                        mIsHorizontal = dx > dy;
                    }
                }
                break;
        }
        // Both entry points may see the same event. Repeating it gives the same answer, because a
        // down resets the same fields and the direction is set only while it is null.
        return Boolean.TRUE.equals(mIsHorizontal) && mTouchView != null && width(mTouchView) > 0;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!track(ev)) {
            return false;
        }
        int width = width(mTouchView);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mCancelSent) {
                    // The list stops treating the gesture as a press, a scroll or a pull of its own.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listTouch(cancel);
                    cancel.recycle();
                    mCancelSent = true;
                }
                // The drag is measured from where the row sat at the down: 0 if it was closed,
                // width if it was the open row. With width 200, a closed row dragged 120 px left
                // scrolls to 120, and the open row dragged 50 px right scrolls to 150.
                int start = mTouchView == mOpenedView ? width : 0;
                int scroll = (int) (start - (ev.getX() - mDownX));
                // Clamped to 0..width, so the row never slides past fully closed or fully open.
                mTouchView.scrollTo(Math.max(0, Math.min(width, scroll)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // More than half shown opens the row, less closes it.
                if (mTouchView.getScrollX() > width / 2) {
                    // Closes any other opened row first, so only one row stays open.
                    close();
                    mTouchView.scrollTo(width, 0);
                    mOpenedView = mTouchView;
                } else {
                    close(mTouchView);
                }
                // Clears the direction, so events that arrive before the next down are not taken
                // as a swipe.
                mIsHorizontal = null;
                return true;
        }
        return false;
    }
}

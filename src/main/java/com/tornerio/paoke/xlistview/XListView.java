/*
 * A ListView with a pull-down header and a load-more footer, both driven from onTouchEvent. Moves
 * near the top change the header container's height through updateHeaderHeight, which also
 * switches the header between normal and ready. Releasing above full height starts a refresh;
 * otherwise the header shrinks back. Upward drags at the end of the list add up in mPullUp, and a
 * release past mPullLoadDelta, or a footer click, starts a load. mPullRefreshing and mPullLoading
 * stop each action from starting again until the caller ends it with stopRefresh or stopLoadMore.
 */
package com.tornerio.paoke.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tornerio.paoke.R;

/**
 * 下拉刷新、上拉(或点底部)加载更多的列表.
 * The header is list row 0 and is not clickable, so item positions given to an
 * OnItemClickListener are one more than the adapter's. Pulling the header past its full height
 * and letting go calls onRefresh(); clicking the footer, or pulling up at the end of the list,
 * calls onLoadMore(). Both stay in progress until stopRefresh() / stopLoadMore().
 */
public class XListView extends ListView {

    /**
     * 头部跟随手指的比例: 手指移动 1.8 像素头部长高 1 像素
     */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Header states: NORMAL shows the down arrow, READY (pulled past full height) the up arrow,
     * and REFRESHING the spinner.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * -1 means no move has been seen since the last up or cancel, so the next move counts from its
     * own position.
     */
    private float mLastY = -1;
    /**
     * Upward drag in pixels collected at the end of the list during this gesture; it is reset on
     * down and on release.
     */
    private float mPullUp;
    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContainer;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHintTextView;
    private TextView mHeaderTimeView;
    /**
     * Full header height, which a pull has to exceed to become ready.
     */
    private int mHeaderViewHeight;
    /**
     * Starts as NORMAL, so setHeaderState does nothing until the state really changes.
     */
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHintView;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mIsFooterReady = false;
    /**
     * 50 dp in pixels, for example 150 px on a density-3 screen.
     */
    private final int mPullLoadDelta;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPullLoadDelta = (int) (50 * getResources().getDisplayMetrics().density);
        initHeader(context);
        initFooter(context);
    }

    private void initHeader(Context context) {
        // The list measures a header row of height 0 as unspecified, so the row is a plain
        // wrapper and the pull changes the height of the inflated container inside it.
        mHeaderView = new LinearLayout(context);
        mHeaderContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, mHeaderView, false);
        // The container starts at height 0, so the header stays hidden until it is pulled.
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
        mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHintTextView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        // The content has a fixed height in the layout; the container starts at height 0 and
        // grows with the pull.
        mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
        // Added in the constructor, before any setAdapter, so it is row 0; isSelectable is false.
        addHeaderView(mHeaderView, null, false);
    }

    private void initFooter(Context context) {
        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer content stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次, 放在所有数据行之后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // addFooterView is held back until setAdapter, and the flag makes sure it runs only
            // once however many adapters are set.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * enable or disable pull down refresh feature.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the content's space, and with refresh off the touch code no longer grows
        // the header.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * enable or disable pull up load more feature.
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(View.GONE);
            // Without the listener, clicks on the footer do nothing.
            mFooterView.setOnClickListener(null);
        } else {
            // Enabling clears any load in progress and resets the footer text, so a load still
            // running is no longer tracked.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterLoading(false);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        // Does nothing unless a refresh is in progress, so extra calls have no effect.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            resetHeaderHeight();
            setHeaderState(STATE_NORMAL);
        }
    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    /**
     * 头部显示的上次刷新时间
     */
    public void setRefreshTime(String time) {
        mHeaderTimeView.setText(time);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    /**
     * Shrinks the header to nothing, or to its full height while a refresh is in progress.
     */
    public void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // While refreshing, a header taller than full height is cut back to full and a shorter one
        // is left as it is; otherwise it closes to 0.
        if (mPullRefreshing && height > mHeaderViewHeight) {
            setHeaderVisibleHeight(mHeaderViewHeight);
        } else if (!mPullRefreshing) {
            setHeaderVisibleHeight(0);
        }
    }

    private int getHeaderVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Negative heights from upward drags are clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // Example: a finger moving 90 px down gives a delta of 50, which grows a 0 px header to
        // 50.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // With a full height of 100, heights of 101 and above are READY and 100 and below are
            // NORMAL; during a refresh the state stays REFRESHING.
            setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps row 0 at the top, so the list does not scroll while the header grows.
        setSelection(0);
    }

    private void setHeaderState(int state) {
        // Skipping repeats keeps the arrow and text from being reset on every move.
        if (state == mHeaderState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            mHeaderArrow.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHintTextView.setText("正在加载...");
        } else {
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            // 箭头朝下: 下拉刷新; 朝上: 松开刷新
            mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
            mHeaderHintTextView.setText(state == STATE_READY ? "松开刷新数据" : "下拉刷新");
        }
        mHeaderState = state;
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHintView.setText(loading ? "正在加载..." : "加载更多");
    }

    private void startRefresh() {
        mPullRefreshing = true;
        setHeaderState(STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a load when the footer is disabled, and a second load before stopLoadMore.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // The down may have gone to a row's own child, so the first move starts the count.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                // A positive deltaY is a downward move since the previous event, in raw screen
                // pixels.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger while it is open, even upward, or when pulling
                // down at the top; once it shrinks to 0, upward moves go back to normal scrolling.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUp -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // The header is handled on release only while the top of the list is in view.
                if (getFirstVisiblePosition() == 0) {
                    // A CANCEL never starts a refresh or a load; only an UP past the thresholds
                    // does.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight
                            && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    }
                    // Runs after startRefresh, so a refreshing header settles at full height
                    // instead of closing.
                    resetHeaderHeight();
                }
                // Example on a density-3 screen: 151 px of upward drag at the end starts a load,
                // and 150 px does not.
                if (mPullUp > mPullLoadDelta && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startLoadMore();
                }
                mPullUp = 0;
                break;
        }
        // The list still scrolls normally on every event; the header and footer logic only watches
        // the events and never consumes them.
        return super.onTouchEvent(ev);
    }

    /**
     * implements this interface to get refresh/load more event.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

/*
 * A touch drag at the top of the list grows a header view. Releasing it past mHeaderHeight calls
 * IXListViewListener.onRefresh. At the end of the list, upward drags add bottom padding to a
 * footer. Releasing past the same height, tapping the footer, or stopping a scroll on the last row
 * calls onLoadMore. mPullRefreshing and mPullLoading stay true until the caller's stopRefresh or
 * stopLoadMore, and while set they block new pulls of the same kind. The header is added in the
 * constructors and the footer on the first setAdapter.
 */
package com.welvilin.welvilin.ui.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilin.welvilin.R;

/**
 * ListView with pull-down refresh (a header whose visible height follows the finger) and load-more
 * (footer tap, pull-up at the end, or a scroll that stops on the last row).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * These states pick the progress bar's visibility and the hint text in setHeaderState and
     * setFooterState.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /** Drag resistance: the header grows by 1/OFFSET_RADIO of the finger's travel. */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListener;
    /**
     * -1 means no gesture is being tracked; onTouchEvent reseeds it from the next event and clears
     * it on release.
     */
    private float mLastY = -1;

    private View mHeaderView, mHeaderContent, mHeaderProgress;
    private TextView mHeaderHint;
    /**
     * The distance a header or footer must be pulled past before release starts a refresh or load.
     */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView, mFooterContent, mFooterProgress;
    private TextView mFooterHint;
    /**
     * False until setPullLoadEnable(true), so load-more is off by default.
     */
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    private boolean mFooterAdded;
    /**
     * The footer's current extra bottom padding in pixels; setFooterState resets it to 0.
     */
    private int mFooterPull;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The list listens to its own scrolling so that stopping on the last row can start a load;
        // a caller's setOnScrollListener would replace this listener.
        super.setOnScrollListener(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        // The header content starts at height 0, so it takes no space until pulled.
        mHeaderContent.getLayoutParams().height = 0;
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
        // Added as a non-selectable header, so it is list position 0, which the pull check in
        // onTouchEvent relies on.
        addHeaderView(mHeaderView, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // The footer content stays hidden until setPullLoadEnable(true).
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after the caller's own footers.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            mFooterContent.setOnClickListener(null);
        } else {
            // Enabling again clears a loading flag left set, so load-more can fire again.
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * Hides the load-more footer until setPullLoadEnable(true) shows it again.
     */
    public void setFooterHide() {
        mFooterContent.setVisibility(View.GONE);
    }

    /**
     * Shows the refreshing header and calls onRefresh, as if the user had pulled it down.
     */
    public void startRefesh() {
        if (!mEnablePullRefresh) {
            return;
        }
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        setHeaderHeight(mHeaderHeight);
        // Scrolls to the top so the header, now at full height, is on screen.
        setSelection(0);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void stopRefresh() {
        // Does nothing if no refresh is running, so extra stop calls have no effect.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    private void startLoadMore() {
        // A disabled, already loading or hidden footer blocks the call, so onLoadMore fires once
        // per load until stopLoadMore.
        if (!mEnablePullLoad || mPullLoading || mFooterContent.getVisibility() != View.VISIBLE) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    private void setHeaderHeight(int height) {
        // Upward drags can ask for a negative height; it is clamped to 0.
        mHeaderContent.getLayoutParams().height = Math.max(height, 0);
        mHeaderContent.requestLayout();
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                : state == STATE_READY ? R.string.xlistview_header_hint_ready
                : R.string.xlistview_header_hint_normal);
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        // The loading hint reuses the header's loading string.
        mFooterHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                : state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
        // Any footer state change snaps the padding back to 0 and forgets the pull distance.
        mFooterContent.setPadding(0, 0, 0, 0);
        mFooterPull = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds mLastY when this method did not see the gesture's ACTION_DOWN, so the first move
        // has no jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int visible = mHeaderContent.getLayoutParams().height;
                // The header is pulled only while list position 0 is visible and it is either
                // already open or the finger moves down. A 90px drag grows it by 90/1.8 = 50px.
                // The ready check uses the height from before this move.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (visible > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (visible + deltaY / OFFSET_RADIO));
                    setHeaderState(visible > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    // Consuming the move keeps the list from scrolling while the header resizes.
                    return true;
                }
                if (mEnablePullLoad && !mPullLoading && mFooterContent.getVisibility() == View.VISIBLE
                        && getLastVisiblePosition() == getCount() - 1 && (mFooterPull > 0 || deltaY < 0)) {
                    // A -36px move from 0 gives 0 - (-36/1.8) = 20px of padding; downward moves
                    // shrink it, but never below 0.
                    int pull = Math.max((int) (mFooterPull - deltaY / OFFSET_RADIO), 0);
                    // setFooterState clears mFooterPull and the padding, so the new pull is stored
                    // and applied after it.
                    setFooterState(pull > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    mFooterPull = pull;
                    mFooterContent.setPadding(0, 0, 0, pull);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release: a header or footer pulled past its height starts its job.
                mLastY = -1;
                // A header left open by a running refresh stays at full height.
                if (!mPullRefreshing && mHeaderContent.getLayoutParams().height > 0) {
                    if (mEnablePullRefresh && mHeaderContent.getLayoutParams().height > mHeaderHeight) {
                        startRefesh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (mFooterPull > 0) {
                    // Read before setFooterState clears mFooterPull.
                    boolean ready = mFooterPull > mHeaderHeight;
                    setFooterState(STATE_NORMAL);
                    if (ready) {
                        startLoadMore();
                    }
                }
                break;
        }
        // The list still gets every event except the moves the header pull consumed.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll that stops with the last row (the footer) visible starts a load, subject to the
        // guards in startLoadMore.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Refresh and load-more callbacks; the listener ends each with stopRefresh/stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}

/*
 * Wraps the caller's StickyListHeadersAdapter in HeadersAdapter. HeadersAdapter puts each row
 * under its header view and shows the header only where the header id changes. dispatchDraw then
 * draws one more header, for the first visible row, over the top of the list. It moves that header
 * up as the next section's row arrives. The caller's adapter must also implement SectionIndexer,
 * because HeadersAdapter casts to it for the fast-scroll sections.
 */
package com.welvilin.welvilin.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.welvilin.welvilin.ui.adapter.StickyListHeadersAdapter;

/**
 * List with sticky section headers from a {@link StickyListHeadersAdapter}: each row that starts a
 * new header id shows its header above it, and the header of the top row stays pinned at the top.
 * The fast-scroll index comes from the adapter's SectionIndexer. Search mode hides all headers.
 */
public class IndexerHeadersListView extends ListView {

    private StickyListHeadersAdapter mAdapter;
    private boolean mInSearchMode;
    private View mPinnedHeader;

    public IndexerHeadersListView(Context context) {
        super(context);
    }

    public IndexerHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexerHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter that is not a StickyListHeadersAdapter fails this cast. mPinnedHeader is
        // dropped so a view from the old adapter is not handed to the new one for reuse.
        mAdapter = (StickyListHeadersAdapter) adapter;
        mPinnedHeader = null;
        super.setAdapter(adapter == null ? null : new HeadersAdapter());
    }

    public void setInSearchMode(boolean inSearchMode) {
        mInSearchMode = inSearchMode;
        // Rebinds the visible rows, so header visibility follows the new mode at once.
        invalidateViews();
    }

    private boolean startsSection(int position) {
        // With header ids A, A, B, positions 0 and 2 start sections and position 1 does not.
        return !mInSearchMode && (position == 0
                || mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // List header views come before the adapter's rows, so they are subtracted to get the
        // adapter position.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (mInSearchMode || mAdapter == null || first < 0 || first >= mAdapter.getCount()) {
            return;
        }
        // The previous pinned view is passed back as convertView so the adapter can reuse it.
        mPinnedHeader = mAdapter.getHeaderView(first, mPinnedHeader, this);
        mPinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mPinnedHeader.getMeasuredHeight();
        mPinnedHeader.layout(0, 0, getWidth(), height);
        // The next section's header pushes the pinned one up as it arrives.
        int top = 0;
        // Child 1 is the second visible row. With a 40px header and that row's top at 25px, top
        // becomes -15; once the row's top is 40px or more, top stays 0.
        if (getChildCount() > 1 && first + 1 < mAdapter.getCount() && startsSection(first + 1)) {
            top = Math.min(0, getChildAt(1).getTop() - height);
        }
        canvas.save();
        canvas.translate(0, top);
        mPinnedHeader.draw(canvas);
        canvas.restore();
    }

    /**
     * Wraps each row with its section header; data and sections come from the caller's adapter.
     */
    private class HeadersAdapter extends BaseAdapter implements SectionIndexer {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a wrapper this method returned earlier; its two children go back to
            // the caller's adapter for reuse.
            LinearLayout wrapper = (LinearLayout) convertView;
            View header = null, item = null;
            if (wrapper == null) {
                wrapper = new LinearLayout(getContext());
                wrapper.setOrientation(LinearLayout.VERTICAL);
            } else {
                header = wrapper.getChildAt(0);
                item = wrapper.getChildAt(1);
                // The children are removed before re-adding, since the caller's adapter may return
                // the same views or new ones.
                wrapper.removeAllViews();
            }
            header = mAdapter.getHeaderView(position, header, wrapper);
            // A header is built for every row but is GONE, taking no space, unless the row starts
            // a section.
            header.setVisibility(startsSection(position) ? View.VISIBLE : View.GONE);
            item = mAdapter.getView(position, item, wrapper);
            wrapper.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            wrapper.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            return wrapper;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the caller's adapter, so its data changes reach the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public Object[] getSections() {
            return ((SectionIndexer) mAdapter).getSections();
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return ((SectionIndexer) mAdapter).getPositionForSection(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return ((SectionIndexer) mAdapter).getSectionForPosition(position);
        }
    }
}

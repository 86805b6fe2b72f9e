/*
 * Builds one TextView tab per page of the pager's adapter and keeps the selected tab and the
 * ViewPager in step in both directions. A tab click goes to the pager. The pager's page changes
 * come back through onPageSelected, which marks the matching tab. Scroll callbacks are passed on
 * to an optional outer listener. setViewPager must run before notifyDataSetChanged or
 * setCurrentItem, since both read mViewPager.
 */
package com.welvilin.welvilin.ui.view.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilin.welvilin.R;

/**
 * A row of tabs, one per page: icon from {@link IconPagerAdapter#getIconResId(int)} above the page
 * title. Tapping a tab selects its page unless the OnTabSelectedListener returns true.
 */
public class IconTabPageIndicator extends LinearLayout implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private OnTabSelectedListener mTabSelectedListener;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // The tag holds the tab's page index, set when notifyDataSetChanged built the tab.
            int index = (Integer) view.getTag();
            if (mTabSelectedListener == null || !mTabSelectedListener.onTabSelected(index)) {
                mViewPager.setCurrentItem(index);
            }
        }
    };

    public IconTabPageIndicator(Context context) {
        this(context, null);
    }

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Passing the same pager again returns early, so this indicator is not registered as its
        // listener twice and the tabs are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so its page changes stop moving this row of tabs.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch on each call, so their count always matches
        // adapter.getCount() and tab i is page i.
        removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // Adapters that don't implement IconPagerAdapter still get tabs, with text only.
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        // The first matching state set wins: selected tabs get blue, and the empty set matches
        // every other tab, which gets grey.
        int[][] states = { { android.R.attr.state_selected }, {} };
        ColorStateList textColor = new ColorStateList(states, new int[] {
                getResources().getColor(R.color.blue), getResources().getColor(R.color.grey_text) });
        // 6dp in pixels; at density 2.0 this is 12px above and below each title.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(textColor);
            if (iconAdapter != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
            }
            tab.setOnClickListener(mTabClickListener);
            // Width 0 with weight 1 splits the row equally, so three tabs each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the tab of the pager's current page once the new tabs exist.
        setCurrentItem(mViewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); i++) {
            // When item is in range exactly one tab is selected; an out-of-range item leaves none
            // selected.
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mTabSelectedListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes on the pager reach here, so the tabs follow swipes as well as taps.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Asked before a tapped tab's page is selected; returning true keeps the current page.
     */
    public interface OnTabSelectedListener {
        boolean onTabSelected(int position);
    }
}

/*
 * Declares an indicator that binds to a ViewPager, optionally at a starting page, receives its
 * page-change callbacks, and accepts a separate page-change listener.
 */
package com.welvilin.welvilin.ui.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}

/*
 * Supplies a page count and an icon resource id for each page index.
 */
package com.welvilin.welvilin.ui.view.viewpagerindicator;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}

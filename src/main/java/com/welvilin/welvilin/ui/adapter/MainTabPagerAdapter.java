/*
 * Supplies the three main tabs to a ViewPager with an icon tab indicator. Titles come from
 * CONTENT, icons from ICONS, and each position gets a newly created fragment in getItem. CONTENT,
 * ICONS and the switch in getItem line up by index, so adding a tab means extending all three
 * together.
 */
package com.welvilin.welvilin.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.fragment.BaseFragment;
import com.welvilin.welvilin.ui.fragment.MainTabDreamShowFragment;
import com.welvilin.welvilin.ui.fragment.MainTabMeFragment;
import com.welvilin.welvilin.ui.fragment.MainTabTodayTaskFragment;
import com.welvilin.welvilin.ui.view.viewpagerindicator.IconPagerAdapter;

public class MainTabPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    /**
     * Tab titles. Their count sets the number of pages.
     */
    private static final String[] CONTENT = new String[] { "单单", "蛋蛋秀", "我的" };
    private static final int[] ICONS = new int[] {
            R.drawable.main_tab_today_task_selector,
            R.drawable.main_tab_dream_show_selector,
            R.drawable.main_tab_me_selector,
    };

    public MainTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so a
        // new instance is built here each time.
        BaseFragment fragment = null;
        // Taking the position modulo the tab count maps any non-negative position onto one of the
        // three cases. For example, position 4 becomes 1, the dream show tab.
        switch (position % CONTENT.length) {
            case 0:
                fragment = new MainTabTodayTaskFragment();
                break;
            case 1:
                fragment = new MainTabDreamShowFragment();
                break;
            case 2:
                fragment = new MainTabMeFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return CONTENT.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT[position % CONTENT.length];
    }

    @Override
    public int getIconResId(int index) {
        // ICONS is indexed without a modulo, so the index has to be 0, 1 or 2.
        return ICONS[index];
    }
}

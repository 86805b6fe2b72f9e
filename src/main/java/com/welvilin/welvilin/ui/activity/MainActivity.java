/*
 * Builds the main tabbed screen: a NoScrollViewPager filled by MainTabPagerAdapter and driven by
 * an IconTabPageIndicator, which reports page changes and tab taps back to this activity. It also
 * starts DDService, and after creation it asks DDAlarmManager to refresh the alarms. The
 * page-change and click callbacks do nothing, and onTabSelected always returns false.
 */
package com.welvilin.welvilin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.service.DDService;
import com.welvilin.welvilin.ui.adapter.MainTabPagerAdapter;
import com.welvilin.welvilin.ui.view.NoScrollViewPager;
import com.welvilin.welvilin.ui.view.viewpagerindicator.IconTabPageIndicator;
import com.welvilin.welvilin.utils.alarm.DDAlarmManager;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener, IconTabPageIndicator.OnTabSelectedListener {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        NoScrollViewPager viewPager = (NoScrollViewPager) findView(R.id.pager);
        IconTabPageIndicator indicator = (IconTabPageIndicator) findView(R.id.indicator);
        FragmentPagerAdapter adapter = new MainTabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // ViewPager keeps up to two pages on each side of the current one, so their fragments are
        // not destroyed when the user moves between nearby tabs.
        viewPager.setOffscreenPageLimit(2);
        // Turns on the pager's no-scroll setting, so the indicator is the intended way to change
        // pages.
        viewPager.setNoScroll(true);
        indicator.setViewPager(viewPager);
        // The page listener is given to the indicator, not to the pager, because the indicator was
        // bound to the pager on the line above.
        indicator.setOnPageChangeListener(this);
        indicator.setOnTabSelectedListener(this);

        // Starting a service that is already running only sends it another start command;
        // SystemBroadcastReceiver starts the same service.
        startService(new Intent(this, DDService.class));
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        DDAlarmManager.getInstance().refreshAlarm();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onTabSelected(int position) {
        return false;
    }

}

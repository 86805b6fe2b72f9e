/*
 * Tests the app's custom views inside a bare Robolectric activity. Each test builds the view in
 * code, makes it the content with show, then drives it with clicks, synthetic drags or selection
 * changes. It then checks listener calls, hint texts, child counts and sizes. Laid-out sizes and
 * positions are read only after layout has let the main looper run through 100 ms of fake time, so
 * posted layout and scroll work is done first.
 */
package com.welvilin.welvilin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilin.welvilin.AppTestCase;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.view.ListViewForScrollView;
import com.welvilin.welvilin.ui.view.NoScrollViewPager;
import com.welvilin.welvilin.ui.view.viewpagerindicator.IconTabPageIndicator;
import com.welvilin.welvilin.ui.view.xlistview.XListView;
import com.welvilin.welvilin.ui.widget.wheel.OnWheelChangedListener;
import com.welvilin.welvilin.ui.widget.wheel.WheelView;
import com.welvilin.welvilin.ui.widget.wheel.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's own widgets (issue 8), each driven in a real activity the way its screens drive it.
 */
public class WidgetsTest extends AppTestCase {

    private static void show(Activity activity, View view) {
        activity.setContentView(view);
        // Idling runs the first layout pass before the test touches the view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at y, moved to toY and lifted there. */
    private static void drag(View view, float y, float toY) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // All three events share one down time and are 500 ms apart, with x fixed at 50. Only
            // the DOWN is at y; the MOVE and the UP are both at toY. Each event goes back to the
            // pool with recycle after dispatch.
            MotionEvent ev = MotionEvent.obtain(t, t + 500 * i, actions[i], 50, i == 0 ? y : toY, 0);
            view.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** Lets the window lay out what changed. */
    private static void layout() {
        // idleFor moves the looper clock forward by 100 ms, so delayed posts run as well as
        // pending ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void xListViewPullRefreshThenLoadMoreReachListenerInOrder() {
        final List<String> calls = new ArrayList<String>();
        // setup takes the activity through create, start and resume, so its window can lay out the
        // content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] {"a", "b", "c"}));
        list.setPullLoadEnable(true);
        list.setXListViewListener(new XListView.IXListViewListener() {
            public void onRefresh() {
                calls.add("refresh");
            }

            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        show(activity, list);
        // The 400-pixel pull down is expected to take the header past its refresh point, so it
        // calls onRefresh once.
        drag(list, 50, 450);
        View footer = list.findViewById(R.id.xlistview_footer_content);
        // Two footer taps are expected to give a single onLoadMore call, as the second comes while
        // loading is still under way.
        footer.performClick();
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "loadMore"), calls);
        assertEquals("正在加载...", text(list, R.id.xlistview_header_hint_textview));
        assertEquals("正在加载...", text(list, R.id.xlistview_footer_hint_textview));

        // After both stops, the hints must return to their idle texts, and the next footer tap
        // must call onLoadMore again.
        list.stopRefresh();
        list.stopLoadMore();
        assertEquals("下拉刷新", text(list, R.id.xlistview_header_hint_textview));
        assertEquals("查看更多", text(list, R.id.xlistview_footer_hint_textview));
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "loadMore", "loadMore"), calls);
    }

    @Test
    public void xListViewHeaderTakesRoomOnlyWhileRefreshing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
        show(activity, list);
        layout();
        View header = list.getChildAt(0);
        // Before any refresh the header row has zero height, so the first item starts exactly one
        // divider below it.
        assertEquals(0, header.getHeight());
        assertEquals(list.getDividerHeight(), list.getChildAt(1).getTop());
        // startRefesh must give the header the full xlistview_header_height dimen until
        // stopRefresh brings it back to 0.
        list.startRefesh();
        layout();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.xlistview_header_height), header.getHeight());
        list.stopRefresh();
        layout();
        assertEquals(0, header.getHeight());
    }

    @Test
    public void listForScrollViewShowsRowsAddedWhileScrolledAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayAdapter<String> comments = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<String>(Arrays.asList("1")));
        ListViewForScrollView inner = new ListViewForScrollView(activity);
        inner.setAdapter(comments);
        LinearLayout footer = new LinearLayout(activity);
        footer.addView(inner);
        ListView page = new ListView(activity);
        page.addFooterView(footer);
        String[] rows = new String[30];
        Arrays.fill(rows, "task");
        page.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        show(activity, page);
        // Position 30 is the footer, so the page scrolls it into view and then back to the top.
        // The two comments are added while the footer is off screen.
        page.setSelection(30);
        layout();
        page.setSelection(0);
        layout();
        comments.add("2");
        comments.add("3");
        page.setSelection(30);
        layout();
        // Once scrolled back into view, the inner list must have all three comment rows laid out,
        // not just the one it had at first.
        assertEquals(3, inner.getChildCount());
    }

    @Test
    public void iconTabTapSelectsItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoScrollViewPager pager = new NoScrollViewPager(activity);
        pager.setNoScroll(true);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            public CharSequence getPageTitle(int position) {
                return "tab" + position;
            }
        });
        IconTabPageIndicator indicator = new IconTabPageIndicator(activity);
        indicator.setViewPager(pager);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Width -1 is MATCH_PARENT. A height of 0 with weight 1 gives the pager whatever height
        // the indicator leaves.
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(indicator);
        show(activity, root);

        // The indicator's children are expected to be the tabs in page order. Tapping the third
        // must select page 2 and take the selected state off tab 0.
        indicator.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
    }

    @Test
    public void wheelScrollChangesCurrentItemAndNotifies() {
        final List<String> changes = new ArrayList<String>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        // The adapter holds the values 1 to 12; the current index is 0 before any drag.
        wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12, ""));
        wheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(oldValue + "->" + newValue);
            }
        });
        show(activity, wheel);
        // Dragging up by 200 pixels scrolls forward. The index reached depends on item height, so
        // the test checks only that it moved and that exactly one change, from 0 to that index,
        // was reported.
        drag(wheel, 300, 100);
        assertTrue(wheel.getCurrentItem() > 0);
        assertEquals(Arrays.asList("0->" + wheel.getCurrentItem()), changes);
    }
}

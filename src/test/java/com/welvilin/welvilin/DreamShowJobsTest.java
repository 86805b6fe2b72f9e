/*
 * Tests the public dream list tab and the dream detail screen against the replacement server. The
 * jobs cover paging, pull-to-refresh and load-more, keyword search, task records with photos,
 * likes, comments and replies, friend requests, sharing and the quote screen. Data is set up
 * through the service singletons, usually with ownerDream creating an owner and his dream, then
 * newUser switching the session to a second user who views it. Screen state is read by walking
 * adapters and view trees with rows and shows, and each asynchronous load is awaited with waitFor
 * before anything is asserted.
 */
package com.welvilin.welvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.security.MD5;
import com.welvilin.welvilin.http.DomainManager;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.http.inter.IDreamService;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.DreamDetailActivity;
import com.welvilin.welvilin.ui.activity.DreamOnekeyQuoteActivity;
import com.welvilin.welvilin.ui.activity.DreamSearchResultActivity;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.activity.PhotoViewActivity;
import com.welvilin.welvilin.ui.adapter.DreamListAdapter;
import com.welvilin.welvilin.ui.view.xlistview.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The jobs of the main screen's second tab "蛋蛋秀" (J22-J29) against the replacement server.
 */
public class DreamShowJobsTest extends AppTestCase {

    private static IDreamService dreams() {
        return DreamManager.getInstance().getDreamService();
    }

    /** A new user whose saved profile (type 1007) gave him his first, public dream; its id. */
    private static int ownerDream() throws Exception {
        User u = newUser();
        DomainManager.getInstance().getDomainService().addTask(u.getUserId(), 1007, 1, System.currentTimeMillis());
        // The owner is still the current user when this returns; callers that want another viewer
        // call newUser afterwards, and j27 reads the owner's id in between.
        return dreams().getMyDreamList("", u.getUserId()).get(0).getId();
    }

    /** The main screen on its second tab; returns its dream list once the first page is in. */
    private static XListView dreamShowTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(1).performClick();
        // Child 1 of the indicator is the second tab; its list fills asynchronously, hence the
        // wait for a first dream row.
        final XListView list = (XListView) main.findViewById(R.id.xlvDreamShow);
        waitFor("the first page", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() > 0;
            }
        });
        return list;
    }

    private static List<String> rows(AdapterView<?> list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Dream items count, so positions holding anything else, such as the list's
            // footer, are left out and the titles compare directly with the server's pages.
            if (list.getAdapter().getItem(i) instanceof Dream) {
                titles.add(((Dream) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    private static List<String> titles(List<Dream> list) {
        List<String> titles = new ArrayList<String>();
        for (Dream d : list) {
            titles.add(d.getTitle());
        }
        return titles;
    }

    /** Taps the list's load-more footer and waits until the page is in. */
    private static void loadMore(XListView list) {
        ListAdapter adapter = list.getAdapter();
        // The last adapter position is the list's footer; getView for it gives the footer view
        // whose content starts load-more.
        final View footer = adapter.getView(adapter.getCount() - 1, null, list);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor("the next page", new Callable<Boolean>() {
            public Boolean call() {
                // The page counts as loaded once the footer's progress bar is no longer visible.
                return footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE;
            }
        });
    }

    /** Whether a view under root shows the text. */
    private static boolean shows(View root, String text) {
        // Depth-first: a TextView with exactly this text matches, otherwise each child of a
        // ViewGroup is searched; a view that is neither ends that branch.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static DreamDetailActivity detail(int dreamId) {
        final DreamDetailActivity detail = start(DreamDetailActivity.class, new Intent().putExtra("dreamId", dreamId));
        waitFor("the dream's comments", new Callable<Boolean>() {
            public Boolean call() {
                // The comments total label gets its text once the detail has loaded, so it serves
                // as the ready signal.
                return ((TextView) detail.findViewById(R.id.tvDreamCommentsTotal)).getText().length() > 0;
            }
        });
        return detail;
    }

    @Test
    public void j22BrowsePagesRefreshAndLoadMore() throws Exception {
        newUser();
        // Six dreams, more than the five rows a full page holds in the loop below, so there is
        // always a second page.
        for (int i = 0; i < 6; i++) {
            dreams().addDream("浏览" + i, "", 3);
        }
        MainActivity main = start(MainActivity.class, new Intent());
        final XListView list = dreamShowTab(main);
        // The first page on screen must match page 0 from the server, in the same order.
        assertEquals(titles(dreams().getDreamShowList("", 0)), rows(list));

        // Pull down: the new dream comes in at the top, then load-more adds the second page.
        dreams().addDream("新梦想", "", 3);
        // A drag from y=10 to y=600, 590 pixels down from the top, is the pull that starts the
        // list's refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
        waitFor("the refresh", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).get(0).equals("新梦想");
            }
        });
        // The expected titles are rebuilt after the refresh, then page 1 is appended to them just
        // as load-more should append it.
        List<String> expected = titles(dreams().getDreamShowList("", 0));
        assertEquals(expected, rows(list));
        loadMore(list);
        expected.addAll(titles(dreams().getDreamShowList("", 1)));
        assertEquals(expected, rows(list));

        // Load-more until a short page: the footer is gone and every public dream is listed.
        View footerContent = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.xlistview_footer_content);
        int before;
        // A full page is five rows, so loading stops at the first page that brings fewer; with 13
        // rows in all, say, the last load brings 3.
        do {
            before = rows(list).size();
            loadMore(list);
        } while (rows(list).size() - before == 5);
        assertEquals(View.GONE, footerContent.getVisibility());
        // The tail after the last multiple of five must equal the server's last page: for 13 rows
        // that is page 13/5 = 2 against rows 10 to 12, and for 15 rows it is page 3 against an
        // empty tail.
        assertEquals(titles(dreams().getDreamShowList("", rows(list).size() / 5)),
                rows(list).subList(rows(list).size() / 5 * 5, rows(list).size()));

        // A row opens that dream's detail.
        int row = list.getHeaderViewsCount();
        // Adapter position row is the first dream after the headers; its child index subtracts the
        // first visible position.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Intent next = nextStarted(main);
        assertEquals(DreamDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent must carry the id of the first dream on page 0.
        assertEquals(dreams().getDreamShowList("", 0).get(0).getId(), next.getIntExtra("dreamId", 0));
    }

    /** J22: a row that the list reuses for a dream with no slogan shows none. */
    @Test
    public void j22ReusedRowShowsOnlyItsDream() throws Exception {
        DreamListAdapter adapter = new DreamListAdapter(RuntimeEnvironment.getApplication());
        // Row 0, which has a slogan, is built first and passed as the reused view for row 1, whose
        // slogan is null; the reused row must show an empty slogan, not row 0's.
        adapter.add(new Dream(new JSONObject().put("title", "画画").put("slogan", "每天一张")));
        Dream bare = new Dream(new JSONObject().put("title", "跑步"));
        bare.setSlogan(null);
        adapter.add(bare);
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.tvDreamSlogan)).getText().toString());
    }

    @Test
    public void j23SearchListsOnlyMatchingDreams() throws Exception {
        newUser();
        // The uptime makes the keyword unique, so dreams from other tests do not match it.
        String keyword = "搜" + SystemClock.uptimeMillis();
        dreams().addDream(keyword + "甲", "", 3);
        dreams().addDream("乙" + keyword, "", 3);
        dreams().addDream("丙", "", 3);
        MainActivity main = start(MainActivity.class, new Intent());
        dreamShowTab(main);
        EditText input = (EditText) ((ViewGroup) main.findViewById(R.id.svDreamShow)).getChildAt(0);
        input.setText(keyword);
        // The search action on the search view's text field queues the result screen, which is
        // then started here with that intent.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent next = nextStarted(main);
        assertEquals(DreamSearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(keyword, next.getStringExtra("keyword"));
        DreamSearchResultActivity result = start(DreamSearchResultActivity.class, next);
        final XListView list = (XListView) result.findViewById(R.id.xlvDreamShow);
        waitFor("the results", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() > 0;
            }
        });
        List<String> found = rows(list);
        // Sorted because result order is not tested; in String order 乙 comes before 搜, the
        // keyword's first character.
        Collections.sort(found);
        assertEquals(Arrays.asList("乙" + keyword, keyword + "甲"), found);
    }

    @Test
    public void j24DetailShowsTasksRecordsPhotosAndComments() throws Exception {
        int dreamId = ownerDream();
        long now = System.currentTimeMillis();
        // The owner adds one task, and its id is read back as the only task in the dream's detail.
        TaskManager.getInstance().getTaskService().addTask(dreamId, now, now, 0, "每天跑步", 0);
        int taskId = dreams().getDreamDetail(dreamId).getTaskList().get(0).getId();
        File png = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // The same image uploaded twice gives the two photo URLs attached to the task record.
        List<String> photos = Arrays.asList(TaskManager.getInstance().getTaskService().uploadFile(png),
                TaskManager.getInstance().getTaskService().uploadFile(png));
        TaskManager.getInstance().getTaskService().addTaskContent(taskId, "跑了五公里", photos);
        dreams().saveComment(dreamId, 0, 0, 0, "加油");
        // Switches to a second user, so the detail is viewed by someone other than the owner.
        newUser();

        DreamDetailActivity detail = detail(dreamId);
        View page = detail.findViewById(R.id.elvTaskList);
        assertTrue(shows(page, "每天跑步") && shows(page, "跑了五公里") && shows(page, "加油"));
        // One comment was saved above, so the total label reads 共1条.
        assertEquals("共1条", ((TextView) detail.findViewById(R.id.tvDreamCommentsTotal)).getText().toString());

        AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.gvTaskContentImages);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the second photo must open the viewer with the full list of URLs, not just the
        // one tapped.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = nextStarted(detail);
        assertEquals(PhotoViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photos, next.getStringArrayListExtra("photoList"));
        PhotoViewActivity viewer = start(PhotoViewActivity.class, next);
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.photoViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first pager page holds a BitmapDrawable only once its image has been loaded.
        waitFor("the photo", new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void j25LikeShowsCountAndReachesServer() throws Exception {
        int dreamId = ownerDream();
        newUser();
        DreamDetailActivity detail = detail(dreamId);
        // The viewer, not the owner, likes the dream; the label and the server's count must both
        // reach 1.
        click(detail, R.id.rlFavour);
        waitForToast("点赞成功！");
        assertEquals("1", ((TextView) detail.findViewById(R.id.tvFavour)).getText().toString());
        assertEquals(1, dreams().getDreamDetail(dreamId).getFavourCount());
    }

    @Test
    public void j26CommentOnDreamTaskAndReply() throws Exception {
        int dreamId = ownerDream();
        long now = System.currentTimeMillis();
        TaskManager.getInstance().getTaskService().addTask(dreamId, now, now, 0, "读书", 0);
        int taskId = dreams().getDreamDetail(dreamId).getTaskList().get(0).getId();
        newUser();
        final DreamDetailActivity detail = detail(dreamId);

        // A dream comment from the tip, a task comment from the task row's button and a reply from
        // the first comment's button; the helper waits for each to show as the 1st, 2nd and 3rd
        // item.
        click(detail, R.id.tvDreamCommentTip);
        comment(detail, "梦想真好", 1);
        detail.findViewById(R.id.elvTaskList).findViewById(R.id.ivCommentBtn).performClick();
        comment(detail, "任务加油", 2);
        detail.findViewById(R.id.lvCommentList).findViewById(R.id.ivCommentBtn).performClick();
        comment(detail, "谢谢", 3);
        // Whitespace only: the send fails with the failure toast, and the input keeps its text.
        type(detail, R.id.etDreamComment, "  ");
        click(detail, R.id.btnDreamComment);
        waitForToast("评论失败!");
        assertEquals("  ", ((TextView) detail.findViewById(R.id.etDreamComment)).getText().toString());

        List<Comment> saved = dreams().getAllComments(dreamId, 0);
        // On the server the dream comments carry task id 0 and the task comment carries the task's
        // id; the reply names the first comment as both its parent and its reply target.
        assertEquals(Arrays.asList(0, taskId, 0), Arrays.asList(saved.get(0).getTaskId(), saved.get(1).getTaskId(),
                saved.get(2).getTaskId()));
        assertEquals(saved.get(0).getId(), saved.get(2).getParentId());
        assertEquals(saved.get(0).getId(), saved.get(2).getReplyId());
        // The commenter deletes his reply (DreamDao.delComment, which no screen calls yet).
        assertTrue(dreams().delComment(0, saved.get(2).getId()));
        // After the delete, two comments remain.
        assertEquals(2, dreams().getAllComments(dreamId, 0).size());
    }

    /** Types and sends a comment, then waits until the list shows it as the count-th. */
    private static void comment(final DreamDetailActivity detail, final String text, final int count) {
        type(detail, R.id.etDreamComment, text);
        click(detail, R.id.btnDreamComment);
        waitFor("comment " + text, new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> comments = (AdapterView<?>) detail.findViewById(R.id.lvCommentList);
                // Checks the count and also the text at index count-1, so an older comment in that
                // slot does not end the wait.
                return comments.getAdapter().getCount() == count
                        && text.equals(((Comment) comments.getAdapter().getItem(count - 1)).getContent());
            }
        });
    }

    @Test
    public void j27AskOwnerToBeFriends() throws Exception {
        int dreamId = ownerDream();
        // Read while the owner is still the current user, before newUser switches the session to
        // the asker.
        int ownerId = UserManager.getInstance().getUserService().getCurrentUser().getUserId();
        User asker = newUser();
        DreamDetailActivity detail = detail(dreamId);
        click(detail, R.id.llAddFriend);
        waitForToast("请求已发送，请等待对方同意");
        // The owner must have exactly one pending request, and it must come from the asker.
        List<User> requests = UserManager.getInstance().getUserService().getFriendAddRequstList(ownerId);
        assertEquals(1, requests.size());
        assertEquals(asker.getUserId(), requests.get(0).getUserId());
    }

    @Test
    public void j28ShareHandsTitleTextAndLinkToChooser() throws Exception {
        int dreamId = ownerDream();
        // Gives the dream a known title and text for the share intent.
        dreams().modifyDream(dreamId, "", "分享的梦想", "一起来", 3);
        User me = newUser();
        DreamDetailActivity detail = detail(dreamId);
        click(detail, R.id.rlShare);
        Intent chooser = nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("蛋蛋秀--分享的梦想", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The check value is the MD5 of the viewer's token, the viewer's user id, the dream id and
        // the fixed suffix, joined in that order.
        String sec = MD5.getMD5(me.getToken() + me.getUserId() + dreamId + "SHARE_SALT_PLACEHOLDER");
        assertEquals("一起来\nhttp://share.dream.example:9999/share.html?id=" + dreamId + "&sec=" + sec,
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void j29OneKeyQuoteScreenOpens() throws Exception {
        int dreamId = ownerDream();
        newUser();
        DreamDetailActivity detail = detail(dreamId);
        click(detail, R.id.rlQuote);
        Intent next = nextStarted(detail);
        assertEquals(DreamOnekeyQuoteActivity.class.getName(), next.getComponent().getClassName());
        DreamOnekeyQuoteActivity quote = start(DreamOnekeyQuoteActivity.class, next);
        // The quote screen's window must show the text 一键引用 somewhere in its view tree.
        assertTrue(shows(quote.getWindow().getDecorView(), "一键引用"));
    }
}

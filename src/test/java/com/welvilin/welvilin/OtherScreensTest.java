/*
 * Starts screens directly, with the extras their callers would send, and drives them through
 * clicks, typed text, wheel dialogs and faked activity results. Each test first builds its own
 * state: users from newUser or userNamed, dreams and tasks added through DreamManager and
 * TaskManager, friendships through IUserService, and phone contacts from the FakeContacts
 * provider. After acting, most tests read the server back through the same services, so they check
 * what was saved and not only what is displayed. Results and toasts are awaited with waitFor and
 * waitForToast. The helpers at the end find a dream by title, read TextViews and collect the
 * visible texts of list rows. myDreamDetail hosts a fragment that has no activity of its own.
 */
package com.welvilin.welvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.http.inter.IUserService;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.AccountSwitchActivity;
import com.welvilin.welvilin.ui.activity.CreateDreamActivity;
import com.welvilin.welvilin.ui.activity.DreamDetailActivity;
import com.welvilin.welvilin.ui.activity.FriendsAddActivity;
import com.welvilin.welvilin.ui.activity.FriendsListActivity;
import com.welvilin.welvilin.ui.activity.RemindDelayActivity;
import com.welvilin.welvilin.ui.activity.RemindRepeatActivity;
import com.welvilin.welvilin.ui.activity.RemindSettingActivity;
import com.welvilin.welvilin.ui.activity.SystemContactActivity;
import com.welvilin.welvilin.ui.activity.TaskDetailActivity;
import com.welvilin.welvilin.ui.adapter.ChooseDreamListAdapter;
import com.welvilin.welvilin.ui.adapter.MyDreamListAdapter;
import com.welvilin.welvilin.ui.fragment.MyDreamDetailFragment;
import com.welvilin.welvilin.ui.widget.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Screens that no tab reaches in the first commit (jobs.md §2.E): each host activity is started with
 * the extras its caller sends and does its job against the replacement server.
 */
public class OtherScreensTest extends AppTestCase {

    /** J35: an empty title is refused with the code's toast; a new dream lands on the server. */
    @Test
    public void createDream() throws Exception {
        // The dream is created by the screen itself, so the server holds nothing for this user
        // until the save below.
        User me = newUser();
        final CreateDreamActivity screen = start(CreateDreamActivity.class, new Intent());
        // Saving before anything is typed must be refused with a toast and leave the form open.
        click(screen, R.id.actionbar_right_btn);
        waitForToast("请输入梦想名称");
        type(screen, R.id.etDreamTitle, "环游世界");
        type(screen, R.id.etDreamSlogan, "走遍七大洲");
        // The public row selects the publish type that the server later reports as 3.
        click(screen, R.id.rlPublishPublic);
        click(screen, R.id.actionbar_right_btn);
        // A successful save finishes the activity, and its RESULT_OK is checked right after.
        waitFor("the form to close", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // myDream looks the dream up on the server by title and throws AssertionError if it is
        // missing.
        Dream dream = myDream(me, "环游世界");
        assertEquals("走遍七大洲", dream.getSlogan());
        assertEquals(3, dream.getPublishType());
    }

    /** J35: given "dream" as MyDreamDetailFragment sends it, the form shows it and saves the change. */
    @Test
    public void editDream() throws Exception {
        User me = newUser();
        // Type 1 is chosen so the edit can show that the publish type survives unchanged.
        DreamManager.getInstance().getDreamService().addDream("学吉他", "一年弹唱", 1);
        // The Dream read from the server goes in as the "dream" extra. That switches the screen to
        // edit mode with its fields filled in.
        Intent intent = new Intent().putExtra("dream", myDream(me, "学吉他"));
        final CreateDreamActivity screen = start(CreateDreamActivity.class, intent);
        assertEquals("编辑梦想", text(screen, R.id.actionbar_title));
        assertEquals("一年弹唱", text(screen, R.id.etDreamSlogan));
        // Only the title changes. The slogan and type checked afterwards must come through
        // untouched.
        type(screen, R.id.etDreamTitle, "学钢琴");
        click(screen, R.id.actionbar_right_btn);
        waitFor("the form to close", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The lookup by the new title fails if the rename was not saved.
        Dream dream = myDream(me, "学钢琴");
        assertEquals("一年弹唱", dream.getSlogan());
        assertEquals(1, dream.getPublishType());
    }

    /** J39: the task's detail with its comment; title, time (wheel picker) and repeat edited and saved to the server. */
    @Test
    public void editTaskInTaskDetail() throws Exception {
        User me = newUser();
        // The slogan is empty and the type is 2, because only the task matters in this test.
        DreamManager.getInstance().getDreamService().addDream("跑马拉松", "", 2);
        Dream dream = myDream(me, "跑马拉松");
        long now = System.currentTimeMillis();
        // One task is made with all three time arguments set to now. Its id is then read from the
        // dream detail as the first and only task.
        TaskManager.getInstance().getTaskService().addTask(dream.getId(), now, now, now, "晨跑五公里", 0);
        int taskId = DreamManager.getInstance().getDreamService().getDreamDetail(dream.getId()).getTaskList().get(0).getId();
        // One comment is seeded, so the detail's total must read one comment.
        DreamManager.getInstance().getDreamService().saveComment(dream.getId(), taskId, 0, 0, "加油");

        final TaskDetailActivity screen = start(TaskDetailActivity.class, new Intent().putExtra("taskId", taskId));
        waitFor("the task's detail", new Callable<Boolean>() {
            public Boolean call() {
                // The title here comes from the task's dream. Both it and the comment total must
                // match before the rest is read.
                return "跑马拉松".equals(text(screen, R.id.actionbar_title)) && "共1条".equals(text(screen, R.id.tvTaskCommentsTotal));
            }
        });
        assertEquals("晨跑五公里", text(screen, R.id.tvTaskTitle));
        type(screen, R.id.tvTaskTitle, "晨跑十公里");

        click(screen, R.id.llDataTime);
        // The time row shows a wheel dialog whose wheels are set by index. The year wheel starts
        // at 1990, so index 40 is 2030. Month index 5 is the sixth month, day index 14 is day 15,
        // and the hour and minute indices are the values themselves.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2030 - 1990);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(5);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(14);
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(8);
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(30);
        picker.findViewById(R.id.ok).performClick();
        // The chosen indices 40, 5, 14, 8 and 30 are shown as 2030-06-15 08:30 before anything is
        // saved.
        assertEquals("2030-06-15 08:30", text(screen, R.id.tvTaskRemindTime));

        click(screen, R.id.llRemindRepeat);
        // The repeat row starts RemindRepeatActivity for a result. The test answers with repeat 2
        // without running that screen.
        Intent repeat = nextStarted(screen);
        assertEquals(RemindRepeatActivity.class.getName(), repeat.getComponent().getClassName());
        shadowOf(screen).receiveResult(repeat, Activity.RESULT_OK, new Intent().putExtra("repeat", 2));
        // Repeat 2 is shown as the weekly text and is saved later as the task's type 2.
        assertEquals("每周", text(screen, R.id.tvRepeat));

        click(screen, R.id.actionbar_right_btn);
        waitForToast("任务修改成功");
        // The task is read back through getEmergencyTaskDetail to see what the server stored.
        Task task = DreamManager.getInstance().getDreamService().getEmergencyTaskDetail(taskId);
        assertEquals("晨跑十公里", task.getTitle());
        assertEquals(2, task.getType());
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(task.getRemindTime());
        // Calendar.MONTH is 0-based, so 5 here is the month shown as 06 above. The same default
        // time zone is used for writing and reading.
        assertEquals(Arrays.asList(2030, 5, 15, 8, 30), Arrays.asList(time.get(Calendar.YEAR),
                time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
    }

    /** J39: a comment typed in the task's detail goes out on the keyboard's action, as a reply once a comment's reply
     * button is tapped and to the task again after a tap on the comment tip; one the server refuses keeps its text. */
    @Test
    public void commentAndReplyInTaskDetail() throws Exception {
        User me = newUser();
        DreamManager.getInstance().getDreamService().addDream("练书法", "", 2);
        Dream dream = myDream(me, "练书法");
        long now = System.currentTimeMillis();
        TaskManager.getInstance().getTaskService().addTask(dream.getId(), now, now, now, "每天一页", 0);
        int taskId = DreamManager.getInstance().getDreamService().getDreamDetail(dream.getId()).getTaskList().get(0).getId();
        final TaskDetailActivity screen = start(TaskDetailActivity.class, new Intent().putExtra("taskId", taskId));
        waitFor("the task's detail", new Callable<Boolean>() {
            public Boolean call() {
                return "练书法".equals(text(screen, R.id.actionbar_title));
            }
        });
        final ListView comments = (ListView) screen.findViewById(R.id.lvCommentList);
        // Each sendComment waits for the running total, so the next step sees the previous comment
        // already in the list.
        sendComment(screen, "写完了", 1);
        // Row 0 is built through the adapter, and its reply button is tapped, so the next comment
        // becomes a reply to the first one.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.ivCommentBtn).performClick();
        sendComment(screen, "写得好", 2);
        // Tapping the comment tip switches the input back to commenting on the task itself.
        click(screen, R.id.tvTaskCommentTip);
        sendComment(screen, "明天继续", 3);
        // The comments come back in send order. The reply's parentId is the first comment's id,
        // and the two task comments have parentId 0.
        List<Comment> saved = DreamManager.getInstance().getDreamService().getTaskComments(taskId, 0);
        assertEquals(Arrays.asList("写完了", "写得好", "明天继续"),
                Arrays.asList(saved.get(0).getContent(), saved.get(1).getContent(), saved.get(2).getContent()));
        assertEquals(Arrays.asList(0, saved.get(0).getId(), 0),
                Arrays.asList(saved.get(0).getParentId(), saved.get(1).getParentId(), saved.get(2).getParentId()));
        // A single space goes out as a comment and the server refuses it. The text must stay in
        // the box instead of being cleared like a sent comment.
        type(screen, R.id.etTaskComment, " ");
        ((TextView) screen.findViewById(R.id.etTaskComment)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForToast("评论失败!");
        assertEquals(" ", text(screen, R.id.etTaskComment));
    }

    /**
     * Types the text and fires IME_ACTION_DONE as the keyboard would. It then waits until the
     * total reads the given count and the box is empty; for count 2 the expected total is 共2条.
     */
    private static void sendComment(final Activity screen, String comment, final int count) {
        type(screen, R.id.etTaskComment, comment);
        ((TextView) screen.findViewById(R.id.etTaskComment)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(count + " comments", new Callable<Boolean>() {
            public Boolean call() {
                return ("共" + count + "条").equals(text(screen, R.id.tvTaskCommentsTotal)) && text(screen, R.id.etTaskComment).isEmpty();
            }
        });
    }

    /** J36-J38 on the screen of my own dream: a failed cover upload gives the cover back, a new cover stays when the
     * visibility changes, and a comment the server refuses keeps its text. */
    @Test
    public void myDreamCoverVisibilityAndComment() throws Exception {
        User me = newUser();
        DreamManager.getInstance().getDreamService().addDream("学画画", "每周一幅", 1);
        // The dream's detail fragment is hosted by myDreamDetail and loads the dream by its id.
        final FragmentActivity screen = myDreamDetail(myDream(me, "学画画").getId());
        waitFor("the dream", new Callable<Boolean>() {
            public Boolean call() {
                return "学画画".equals(text(screen, R.id.actionbar_title));
            }
        });
        ListView list = (ListView) screen.findViewById(R.id.lvTaskList);
        // The cover sits in the list's header, built here from adapter position 0. The same View
        // object is checked after both uploads.
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.ivDreamCover).performClick();
        // The cover click starts a picker. Its answer is faked as a "Data" string array holding
        // the chosen path.
        Intent pick = nextStarted(screen);
        File cover = new File(screen.getFilesDir(), "cover.png");
        cover.createNewFile(); // empty: the server refuses it
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Data", new String[]{cover.getPath()}));
        waitForToast("封面添加失败");
        // After the failed upload, the progress bar must be hidden again and the cover view
        // visible.
        assertEquals(View.GONE, header.findViewById(R.id.pbLoadingCover).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.ivDreamCover).getVisibility());

        // Three bytes make the file non-empty, and this upload ends with the success toast.
        FileOutputStream out = new FileOutputStream(cover);
        out.write(new byte[]{1, 2, 3});
        out.close();
        header.findViewById(R.id.ivDreamCover).performClick();
        pick = nextStarted(screen);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Data", new String[]{cover.getPath()}));
        waitForToast("封面添加成功");
        // The fragment's mDream field is read by reflection to see the cover URL it holds once the
        // upload has returned.
        final Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        waitFor("the dream with its new cover", new Callable<Boolean>() {
            public Boolean call() {
                return !((Dream) ReflectionHelpers.getField(page, "mDream")).getCover().isEmpty();
            }
        });
        // Switching visibility to public must keep the new cover. The server copy is then checked
        // for both type 3 and a cover URL.
        click(screen, R.id.rlPublish);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPublishPublic).performClick();
        waitFor("the new visibility", new Callable<Boolean>() {
            public Boolean call() {
                return screen.getString(R.string.publish_public_).equals(text(screen, R.id.tvDreamPublish));
            }
        });
        Dream dream = myDream(me, "学画画");
        assertEquals(3, dream.getPublishType());
        assertTrue(dream.getCover(), dream.getCover().startsWith("http://img.app.example:9191/files/"));

        // A refused dream comment must keep its text, as in the task detail.
        type(screen, R.id.etDreamComment, " ");
        click(screen, R.id.btnDreamComment);
        waitForToast("评论失败!");
        assertEquals(" ", text(screen, R.id.etDreamComment));
    }

    /** J36, J39: a dream or a task deleted meanwhile (on another phone) is told as failed, and saving the task then does nothing. */
    @Test
    public void deletedDreamOrTaskIsToldFailed() throws Exception {
        User me = newUser();
        DreamManager.getInstance().getDreamService().addDream("旧梦", "", 1);
        Dream dream = myDream(me, "旧梦");
        long now = System.currentTimeMillis();
        TaskManager.getInstance().getTaskService().addTask(dream.getId(), now, now, now, "旧任务", 0);
        int taskId = DreamManager.getInstance().getDreamService().getDreamDetail(dream.getId()).getTaskList().get(0).getId();
        // The dream is deleted after its task was made, so both ids point at nothing on the
        // server.
        DreamManager.getInstance().getDreamService().delDream(dream.getId());
        // Each of the three screens must report the failure. Toasts are reset in between, so each
        // waitForToast waits for a new one.
        myDreamDetail(dream.getId());
        waitForToast("失败!");
        ShadowToast.reset();
        start(DreamDetailActivity.class, new Intent().putExtra("dreamId", dream.getId()));
        waitForToast("失败!");
        ShadowToast.reset();
        TaskDetailActivity screen = start(TaskDetailActivity.class, new Intent().putExtra("taskId", taskId));
        waitForToast("失败!");
        // The test then ends without checks, so passing only requires that saving the unloaded
        // task throws nothing.
        type(screen, R.id.tvTaskTitle, "新任务");
        click(screen, R.id.actionbar_right_btn);
    }

    /** MyDreamDetailFragment has no activity of its own; a plain host gives it the "dreamId" extra its callers would send. */
    private static FragmentActivity myDreamDetail(int dreamId) {
        // The intent carries the "dreamId" extra, and commitNow attaches the fragment
        // synchronously, so it exists when this method returns.
        FragmentActivity host = start(AccountSwitchActivity.class, new Intent().putExtra("dreamId", dreamId));
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new MyDreamDetailFragment()).commitNow();
        return host;
    }

    /** J41: my friends (made through the app's services), under their pinyin letters, filtered by the search box. */
    @Test
    public void friendsListGroupedAndFiltered() throws Exception {
        // These two users are registered before newUser, so the newUser account is the last one
        // made.
        User zhang = userNamed("张三");
        User li = userNamed("李四");
        User me = newUser();
        IUserService users = UserManager.getInstance().getUserService();
        for (User friend : Arrays.asList(zhang, li)) {
            // Each friend sends the request and the current user confirms it, which makes both of
            // them friends.
            users.addFriend(friend.getUserId(), me.getUserId());
            users.confirmFriendAddRequst(me.getUserId(), friend.getUserId());
        }
        FriendsListActivity screen = start(FriendsListActivity.class, new Intent());
        final ListView list = (ListView) screen.findViewById(R.id.indexstickylistview);
        waitFor("two friends", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, R.id.name).size() == 2;
            }
        });
        // The expected order is 张三 then 李四, under the headers Z and L. Headers count only where
        // their view is visible.
        assertEquals(Arrays.asList("张三", "李四"), rows(list, R.id.name));
        assertEquals(Arrays.asList("Z", "L"), rows(list, R.id.headtext));

        // The search field is the first child of the search ViewGroup. The pinyin initials "ls"
        // must leave only 李四.
        ViewGroup search = (ViewGroup) screen.findViewById(R.id.searchView);
        ((TextView) search.getChildAt(0)).setText("ls");
        waitFor("the filtered friends", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, R.id.name).equals(Arrays.asList("李四"));
            }
        });
    }

    /** J42: a friend request is listed; agreeing to it makes us friends on the server. */
    @Test
    public void agreeFriendRequest() throws Exception {
        User wang = userNamed("王五");
        User me = newUser();
        IUserService users = UserManager.getInstance().getUserService();
        // The request is sent but not confirmed, so it is listed on the add screen.
        users.addFriend(wang.getUserId(), me.getUserId());
        FriendsAddActivity screen = start(FriendsAddActivity.class, new Intent());
        final ListView list = (ListView) screen.findViewById(R.id.lvFriendList);
        waitFor("the request", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, R.id.name).equals(Arrays.asList("王五"));
            }
        });
        // Agreeing must remove the request from the list. The server's friend list then starts
        // with that user.
        list.getChildAt(0).findViewById(R.id.btnAgree).performClick();
        waitFor("the request to go", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 0;
            }
        });
        assertEquals(wang.getUserId(), users.getFriendList(me.getUserId()).get(0).getUserId());
    }

    /** J43: the phone's contacts, sorted under their letters and filtered by the search box. */
    @Test
    public void systemContactsGroupedAndSearched() throws Exception {
        // READ_CONTACTS is granted and FakeContacts is registered under
        // ContactsContract.AUTHORITY, so the screen's contact query gets the fake rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildContentProvider(FakeContacts.class).create(ContactsContract.AUTHORITY);
        SystemContactActivity screen = start(SystemContactActivity.class, new Intent());
        final ListView list = (ListView) screen.findViewById(R.id.indexstickylistview);
        waitFor("the contacts", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, R.id.name).size() == 3;
            }
        });
        // The provider gives 张三, 李四, Alice, and the screen must sort them by letter into Alice,
        // 李四, 张三 under A, L and Z.
        assertEquals(Arrays.asList("Alice", "李四", "张三"), rows(list, R.id.name));
        assertEquals(Arrays.asList("A", "L", "Z"), rows(list, R.id.headtext));
        // Index 1 is 李四, whose fake number is the second one.
        assertEquals("13900000002", rows(list, R.id.phone).get(1));
        // Here the searchView itself takes the text, unlike the friends list, where it goes to a
        // nested field.
        type(screen, R.id.searchView, "zs");
        waitFor("the filtered contacts", new Callable<Boolean>() {
            public Boolean call() {
                return rows(list, R.id.name).equals(Arrays.asList("张三"));
            }
        });
    }

    /** J46, J47: reminder settings (with its delay screen) and account switch open as their fragments set them up. */
    @Test
    public void settingsAndAccountSwitchOpen() {
        RemindSettingActivity settings = start(RemindSettingActivity.class, new Intent());
        assertEquals("消息通知", text(settings, R.id.actionbar_title));
        click(settings, R.id.rlRemindDelay);
        Intent delay = nextStarted(settings);
        assertEquals(RemindDelayActivity.class.getName(), delay.getComponent().getClassName());
        // The delay intent is replayed into a started RemindDelayActivity to check that screen's
        // title.
        assertEquals("默认延迟提醒时间", text(start(RemindDelayActivity.class, delay), R.id.actionbar_title));
        assertEquals("切换账户", text(start(AccountSwitchActivity.class, new Intent()), R.id.actionbar_title));
    }

    /** J45, J48: a row that the list reuses for a dream with no cover or slogan shows nothing of the last dream. */
    @Test
    public void reusedDreamRowsShowOnlyTheirDream() throws Exception {
        // An 8x8 PNG written with ImageIO gives the first dream a real local cover to load.
        File png = File.createTempFile("cover", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Dream 0 has a title, slogan and image path, while dream 1 has only a title. Rebinding
        // row 0's view to dream 1 must therefore clear both the cover and the slogan.
        List<Dream> dreams = Arrays.asList(new Dream(new JSONObject().put("title", "画画").put("slogan", "每天一张")
                .put("imagePath", Uri.fromFile(png).toString())), new Dream(new JSONObject().put("title", "跑步")));
        ChooseDreamListAdapter choose = new ChooseDreamListAdapter(RuntimeEnvironment.getApplication());
        choose.setData(dreams);
        MyDreamListAdapter mine = new MyDreamListAdapter(RuntimeEnvironment.getApplication());
        mine.setData(dreams);
        // Both dream list adapters get the same check, each with its own view ids.
        assertRowReused(choose, R.id.ivDreamCover, R.id.tvDreamSlogan);
        assertRowReused(mine, R.id.ivMyDreamCover, R.id.tvMyDreamSlogan);
    }

    /** Binds row 0 and lets its cover load, then binds the same view to row 1, as a ListView recycles it. */
    private static void assertRowReused(BaseAdapter adapter, int coverId, int sloganId) {
        // The bare ListView serves only as the parent passed to getView.
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);
        final ImageView cover = (ImageView) row.findViewById(coverId);
        waitFor("the cover", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once the cover is no longer the loading placeholder, meaning the
                // PNG has been set.
                return shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.bg_default_loading;
            }
        });
        // Passing the old row as convertView rebinds the same view, as a ListView does when it
        // recycles rows.
        adapter.getView(1, row, list);
        // The cover must be back to the placeholder and the slogan empty, with nothing left over
        // from dream 0.
        assertEquals(R.drawable.bg_default_loading, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertEquals("", ((TextView) row.findViewById(sloganId)).getText().toString());
    }

    /** Phone contacts as ContactsContract.CommonDataKinds.Phone.CONTENT_URI gives them. */
    public static class FakeContacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, and each row supplies three values in the
            // order id, name and number.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"1", "张三", "13900000001"});
            cursor.addRow(new Object[]{"2", "李四", "13900000002"});
            cursor.addRow(new Object[]{"3", "Alice", "13900000003"});
            return cursor;
        }

        /**
         * Only query returns data. The other operations return null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static User userNamed(String nickname) throws Exception {
        // Runs the verify-code flow: request a code, read it back from StubServer, register with
        // the nickname, then log in to get the User.
        String mobile = newMobile();
        IUserService users = UserManager.getInstance().getUserService();
        users.getVerifycode(1, mobile);
        users.register(mobile, PASSWORD, StubServer.lastCode(mobile), nickname);
        return users.login(mobile, PASSWORD);
    }

    private static Dream myDream(User me, String title) throws Exception {
        // The list comes from the server for this user. The first dream whose title matches
        // exactly is returned, so the tests use distinct titles.
        for (Dream dream : DreamManager.getInstance().getDreamService().getMyDreamList(null, me.getUserId())) {
            if (title.equals(dream.getTitle())) {
                return dream;
            }
        }
        throw new AssertionError("no dream " + title + " on the server");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id in the list's shown rows (header views only where shown). */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        // Only the rows the ListView currently holds as children are read, not all the adapter's
        // items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Views that are missing or not VISIBLE are skipped, so a hidden header adds nothing
            // to the result.
            if (view != null && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }
}

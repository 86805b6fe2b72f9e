/*
 * Drives the screens for recording a task's completion end to end against the server, through the
 * app's manager singletons. Most tests first create a fresh user and task with newTask. They then
 * work the UI through the base class helpers (start, type, click, waitFor, waitForToast) and check
 * both the widgets and the state read back from the dream and task services. Media is an in-memory
 * SQLite provider registered under the MediaStore authority, and it answers the photo picker's
 * image queries. The private helpers at the end build picture files, tasks, intents and dialog
 * clicks; userId() and todayTask() always read whichever user is current at the time of the call.
 */
package com.welvilin.welvilin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilin.welvilin.http.DomainManager;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.TaskContent;
import com.welvilin.welvilin.model.TaskFocusInfo;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.service.DDService;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.activity.ParticipantsTaskContentListActivity;
import com.welvilin.welvilin.ui.activity.PhotoPickActivity;
import com.welvilin.welvilin.ui.activity.RemindingActivity;
import com.welvilin.welvilin.ui.activity.TaskContentDetailActivity;
import com.welvilin.welvilin.ui.activity.TaskDetailActivity;
import com.welvilin.welvilin.ui.activity.TodayTaskDetailActivity;
import com.welvilin.welvilin.utils.alarm.DDAlarmManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Jobs J15-J21: recording a task's completion, photos, records, comments, participants and the alarm. */
public class TaskRecordJobsTest extends AppTestCase {
    /**
     * One minute in milliseconds, used to place reminder times relative to now.
     */
    private static final long MIN = 60 * 1000L;

    @Test
    public void recordWithTextAndPhotosIsUploadedAndSaved() throws Exception {
        Task task = newTask("晨跑", 1, System.currentTimeMillis());
        TaskContentDetailActivity screen = start(TaskContentDetailActivity.class, taskIntent(TaskContentDetailActivity.class, task));
        type(screen, R.id.etTaskContent, "跑了五公里");
        AbsListView grid = (AbsListView) screen.findViewById(R.id.gvTaskContentImages);
        // Position 0 of the image grid is the add tile, and clicking it starts the photo picker.
        grid.performItemClick(null, 0, 0); // the add tile
        Intent pick = nextStarted(screen);
        assertEquals(PhotoPickActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is asked for up to 9 photos while none have been chosen yet.
        assertEquals(9, pick.getIntExtra("Num", 0));
        String[] photos = {png("a.png"), png("b.png")};
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Data", photos));
        // The two returned photos plus the add tile give 3 grid cells.
        assertEquals(3, grid.getAdapter().getCount());
        click(screen, R.id.actionbar_right_btn);
        waitForToast("成功");
        assertTrue(screen.isFinishing());
        TaskContent saved = detail(task.getId()).getContents().get(0);
        assertEquals("跑了五公里", saved.getDesc());
        assertEquals(2, saved.getImages().size());
        for (String url : saved.getImages()) {
            // The saved image entries are upload URLs on the image host, not the local file paths
            // that were picked.
            assertTrue(url, url.startsWith("http://img.app.example:9191/"));
        }
    }

    @Test
    public void recordRefusedByServerIsNotTakenForSaved() throws Exception {
        Task task = newTask("午睡", 1, System.currentTimeMillis());
        TaskContentDetailActivity screen = start(TaskContentDetailActivity.class, taskIntent(TaskContentDetailActivity.class, task));
        // Deleting the task on the server after the screen has opened makes the later save fail.
        TaskManager.getInstance().getTaskService().delTask(task.getDreamId(), task.getId()); // deleted meanwhile, on another phone
        type(screen, R.id.etTaskContent, "睡了一小时");
        click(screen, R.id.actionbar_right_btn);
        waitForToast("失败");
        // After the refusal the screen stays open rather than finishing as it does on success.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recordWithoutTextOrPhotoIsRefused() throws Exception {
        Task task = newTask("读书", 1, System.currentTimeMillis());
        TaskContentDetailActivity screen = start(TaskContentDetailActivity.class, taskIntent(TaskContentDetailActivity.class, task));
        click(screen, R.id.actionbar_right_btn);
        // The toast is read right after the click with no waiting, so the refusal happens on the
        // screen before any request is sent; the server then holds no record.
        assertEquals("请输入任务完成情况描述或添加图片", ShadowToast.getTextOfLatestToast());
        assertTrue(detail(task.getId()).getContents().isEmpty());
    }

    @Test
    public void photoPickReturnsTheChosenGalleryJpeg() throws Exception {
        // The picker needs mounted external storage and the media provider before it starts,
        // because its scan begins when the screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Modified times of 100 and 200 set the expected order, newest first. The PNG row is the
        // newest at 300 but is expected to be left out because of its mime type; every file is a
        // PNG on disk, so only the stored mime_type decides this.
        String older = image("old.jpg", "image/jpeg", 100), newer = image("new.jpg", "image/jpeg", 200);
        image("skip.png", "image/png", 300);
        final PhotoPickActivity screen = start(PhotoPickActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class).putExtra("Num", 2));
        final AbsListView grid = (AbsListView) screen.findViewById(R.id.id_gridView);
        waitFor("the scanned images", new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null;
            }
        });
        Adapter cells = grid.getAdapter();
        // The adapter's first item is an empty string; the gallery JPEGs follow it in descending
        // date_modified order.
        assertEquals(Arrays.asList("", newer, older), Arrays.asList(cells.getItem(0), cells.getItem(1), cells.getItem(2)));
        // A fresh cell is built for position 2 (the older JPEG), and clicking its image selects
        // that photo, which raises the counter to 1.
        cells.getView(2, null, grid).findViewById(R.id.id_item_image).performClick();
        assertEquals("1", ((TextView) screen.findViewById(R.id.image_count)).getText().toString());
        click(screen, R.id.confirm_tv);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(older), Arrays.asList(shadowOf(screen).getResultIntent().getStringArrayExtra("Data")));
    }

    @Test
    public void photoPickReturnsTheCameraPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class).putExtra("Num", 1);
        // The camera writes a photo that needs turning upright to the file asked for, while the
        // system recreates the picker.
        ActivityController<PhotoPickActivity> picker = Robolectric.buildActivity(PhotoPickActivity.class, pick).setup();
        // Opening the capture menu starts a camera request whose EXTRA_OUTPUT names the file the
        // photo must be written to.
        picker.get().openImageCaptureMenu();
        File taken = new File(((Uri) nextStarted(picker.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 64x32 JPEG tagged ROTATE_90 is written to that file, so the picker has to produce a
        // rotated copy.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", taken);
        ExifInterface exif = new ExifInterface(taken.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The original bytes are kept to prove below that the camera's file is left untouched.
        byte[] photo = Files.readAllBytes(taken.toPath());
        // Recreating the activity checks that the picker still knows the requested output file
        // after the system rebuilds it.
        PhotoPickActivity screen = picker.recreate().get();
        // Request code 1 with an intent that has no data means the photo is in the file that was
        // asked for.
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
        String upright = shadowOf(screen).getResultIntent().getStringArrayExtra("Data")[0];
        // The returned path is an existing file other than the camera's file, meaning the upright
        // copy.
        assertTrue(upright, new File(upright).isFile() && !upright.equals(taken.getPath()));
        assertArrayEquals(photo, Files.readAllBytes(taken.toPath()));

        // A camera app that hands back the photo's media store entry, the first one here.
        String gallery = image("camera.jpg", "image/jpeg", 100);
        screen = start(PhotoPickActivity.class, pick);
        // The result's data is a media store content URI, and the picker has to turn it into the
        // row's _data path.
        shadowOf(screen).callOnActivityResult(1, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
        assertEquals(Arrays.asList(gallery), Arrays.asList(shadowOf(screen).getResultIntent().getStringArrayExtra("Data")));
    }

    @Test
    public void deleteRecordFromTaskDetail() throws Exception {
        Task task = newTask("背单词", 1, System.currentTimeMillis());
        TaskManager.getInstance().getTaskService().addTaskContent(task.getId(), "背了50个", Arrays.<String>asList());
        TodayTaskDetailActivity screen = start(TodayTaskDetailActivity.class, taskIntent(TodayTaskDetailActivity.class, task));
        final ListView list = (ListView) screen.findViewById(R.id.lvTaskContentList);
        // The record list carries header views, so the wrapped adapter is unwrapped to count only
        // records.
        final Adapter records = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        waitFor("the record row", new Callable<Boolean>() {
            public Boolean call() {
                return records.getCount() == 1;
            }
        });
        // A fresh row view is built for position 0; its delete button opens a confirmation dialog.
        records.getView(0, null, list).findViewById(R.id.tvDel).performClick();
        // Confirming in the latest dialog sends the delete.
        dialogButton(R.id.btnOk).performClick();
        waitForToast("删除成功");
        assertEquals(0, records.getCount());
        assertTrue(detail(task.getId()).getContents().isEmpty());
    }

    /** A record deleted meanwhile (on another phone) stays listed and the delete is told as failed, here and in TaskDetail. */
    @Test
    public void deletingRecordAlreadyGoneIsToldFailed() throws Exception {
        Task task = newTask("跳绳", 1, System.currentTimeMillis());
        for (Class<? extends Activity> host : Arrays.asList(TodayTaskDetailActivity.class, TaskDetailActivity.class)) {
            // Toasts are cleared so the failure toast from the first pass cannot satisfy the wait
            // in the second.
            ShadowToast.reset();
            // Each pass adds its own record; the previous pass's record was already deleted on the
            // server, so exactly one is listed.
            TaskManager.getInstance().getTaskService().addTaskContent(task.getId(), "跳了500下", Arrays.<String>asList());
            Activity screen = start(host, taskIntent(host, task));
            final ListView list = (ListView) screen.findViewById(R.id.lvTaskContentList);
            // One host wraps the list adapter for headers and the other may not, so both cases are
            // handled.
            final Adapter records = list.getAdapter() instanceof HeaderViewListAdapter
                    ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
            waitFor("the record row", new Callable<Boolean>() {
                public Boolean call() {
                    return records.getCount() == 1;
                }
            });
            // The record is deleted on the server while it is still listed, so the delete made
            // through the UI fails.
            TaskManager.getInstance().getTaskService().delTaskContent(detail(task.getId()).getContents().get(0).getId());
            records.getView(0, null, list).findViewById(R.id.tvDel).performClick();
            dialogButton(R.id.btnOk).performClick();
            waitForToast("删除失败");
            // After the failure the row stays in the list.
            assertEquals(1, records.getCount());
        }
    }

    @Test
    public void commentOnTaskAndReplyToComment() throws Exception {
        Task task = newTask("练琴", 1, System.currentTimeMillis());
        TodayTaskDetailActivity screen = start(TodayTaskDetailActivity.class, taskIntent(TodayTaskDetailActivity.class, task));
        ListView list = (ListView) screen.findViewById(R.id.lvTaskContentList);
        // The last adapter position is the footer holding the comment prompt, and position 0 is
        // the header showing the task title.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        final TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvTaskTitle);
        waitFor("the task detail", new Callable<Boolean>() {
            public Boolean call() {
                return "练琴".equals(title.getText().toString());
            }
        });
        // The prompt opens the comment dialog that sendDialogText fills in.
        footer.findViewById(R.id.tvDreamCommentTip).performClick();
        sendDialogText("坚持就是胜利");
        final ListView comments = (ListView) screen.findViewById(R.id.lvCommentList);
        waitFor("the comment row", new Callable<Boolean>() {
            public Boolean call() {
                return comments.getAdapter().getCount() == 1;
            }
        });
        // The comment button on the first comment row opens the same dialog to reply to that
        // comment.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.ivCommentBtn).performClick();
        sendDialogText("谢谢");
        waitFor("the reply row", new Callable<Boolean>() {
            public Boolean call() {
                return comments.getAdapter().getCount() == 2;
            }
        });
        List<Comment> saved = DreamManager.getInstance().getDreamService().getTaskComments(task.getId(), 0);
        assertEquals("坚持就是胜利", saved.get(0).getContent());
        // A top-level comment has parent id 0, while the reply below carries the first comment's
        // id as both its parent and its reply target.
        assertEquals(0, saved.get(0).getParentId());
        assertEquals("谢谢", saved.get(1).getContent());
        assertEquals(saved.get(0).getId(), saved.get(1).getParentId());
        assertEquals(saved.get(0).getId(), saved.get(1).getReplyId());
        assertEquals("谢谢", ((TextView) comments.getAdapter().getView(1, null, comments)
                .findViewById(R.id.tvCommentContent)).getText().toString());
        footer.findViewById(R.id.tvDreamCommentTip).performClick();
        // The comment is a single space, so the only expected result is the failure toast.
        sendDialogText(" "); // the server refuses a blank comment
        waitForToast("评论失败!");
    }

    @Test
    public void participantsRecordsLikedAndCommented() throws Exception {
        Task original = newTask("每日英语", 1, System.currentTimeMillis());
        TaskManager.getInstance().getTaskService().addTaskContent(original.getId(), "听了一篇新闻", Arrays.<String>asList());
        // The second user becomes current, so todayTask below finds that user's copy of the task.
        newUserWithDream(); // a second user, who quotes the first user's task
        // Watching the first user's task puts it into the current user's tasks, which gives two
        // participant rows.
        DreamManager.getInstance().getDreamService().watchClassicTask(original.getDreamId(), original.getId());
        Task mine = todayTask("每日英语");
        ParticipantsTaskContentListActivity screen = start(ParticipantsTaskContentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ParticipantsTaskContentListActivity.class).putExtra("task", mine));
        final ListView list = (ListView) screen.findViewById(R.id.lvTaskContentList);
        waitFor("two participant rows", new Callable<Boolean>() {
            public Boolean call() {
                // Header and footer views are subtracted so only participant rows are counted.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2;
            }
        });
        // The order of the two rows is not fixed, so the row whose task id matches the original
        // task is picked.
        int pos = list.getHeaderViewsCount();
        TaskFocusInfo first = (TaskFocusInfo) list.getAdapter().getItem(pos);
        if (first.getTaskId() != original.getId()) {
            pos++;
        }
        View row = list.getAdapter().getView(pos, null, list);
        assertEquals("听了一篇新闻", ((TextView) row.findViewById(R.id.tvTaskContentDesc)).getText().toString());
        final TextView favour = (TextView) row.findViewById(R.id.tvFavour);
        // The like count is expected to go from 0 to 1 once the server answers.
        favour.performClick();
        waitFor("the like count", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(favour.getText().toString());
            }
        });
        // Tapping the comment button makes this row the target of the comment box.
        row.findViewById(R.id.ivCommentBtn).performClick();
        type(screen, R.id.etTaskComment, "一起加油");
        click(screen, R.id.btnTaskComment);
        waitForToast("评论成功!");
        // The row's data object is kept, so the wait checks its comment list directly.
        final TaskFocusInfo liked = (TaskFocusInfo) list.getAdapter().getItem(pos);
        waitFor("the comment in the row", new Callable<Boolean>() {
            public Boolean call() {
                return liked.getCommentList().size() == 1;
            }
        });
        assertEquals("一起加油", liked.getCommentList().get(0).getContent());
        // The comment is stored against the original task, not against the participant's copy.
        assertEquals("一起加油", DreamManager.getInstance().getDreamService().getTaskComments(original.getId(), 0).get(0).getContent());

        // The target chosen, then another row liked: the reloaded comments still go to the target's row.
        row.findViewById(R.id.ivCommentBtn).performClick();
        // The other row is the one after pos when pos is the first data row, and the one before it
        // otherwise.
        int other = pos == list.getHeaderViewsCount() ? pos + 1 : pos - 1;
        list.getAdapter().getView(other, null, list).findViewById(R.id.tvFavour).performClick();
        type(screen, R.id.etTaskComment, "再接再厉");
        click(screen, R.id.btnTaskComment);
        waitFor("the second comment in the row", new Callable<Boolean>() {
            public Boolean call() {
                return liked.getCommentList().size() == 2;
            }
        });
        // The two-space comment fails, and the text stays in the box.
        type(screen, R.id.etTaskComment, "  ");
        click(screen, R.id.btnTaskComment);
        waitForToast("评论失败!");
        assertEquals("  ", ((TextView) screen.findViewById(R.id.etTaskComment)).getText().toString());
    }

    @Test
    public void alarmIsSetForEarliestComingReminder() throws Exception {
        long now = System.currentTimeMillis();
        // The first task's reminder is ten minutes in the past, so it cannot be chosen.
        newTask("已过", 1, now - 10 * MIN);
        // The type 5 task reminds sooner than any other, at one minute, but the expected choice is
        // the two-minute task.
        TaskManager.getInstance().getTaskService().addTask(0, now + MIN, now, 0, "不提醒", 5);
        TaskManager.getInstance().getTaskService().addTask(0, now + 3 * MIN, now, 0, "稍后", 1);
        TaskManager.getInstance().getTaskService().addTask(0, now + 2 * MIN, now, 0, "最早", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts DDService, which sets the alarm asynchronously, so the test waits
        // for it below.
        assertEquals(DDService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        waitFor("the alarm", new Callable<Boolean>() {
            public Boolean call() {
                return alarms.peekNextScheduledAlarm() != null;
            }
        });
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The expected time is read back from the server rather than computed from now plus two
        // minutes.
        assertEquals(todayTask("最早").getRemindTime(), alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm's pending intent opens RemindingActivity.
        assertEquals(RemindingActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("最早", DDAlarmManager.getInstance().getCurrentRemindTask().getTitle());
    }

    @Test
    public void alarmScreenPlaysAndOffersDoneOrIgnore() throws Exception {
        Task task = newTask("吃药", 0, System.currentTimeMillis() + MIN);
        // Refreshing from today's task list makes this task the current reminder that the alarm
        // screen shows.
        DDAlarmManager.getInstance().refreshAlarm(DreamManager.getInstance().getDreamService().getEmergencyTaskList(userId()));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Every data source is reported as 3000 ms long, so the shadow player can prepare and
        // start.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        // The listener captures the shadow of the player the screen creates, so its state and
        // source can be checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        RemindingActivity ignored = start(RemindingActivity.class, new Intent(RuntimeEnvironment.getApplication(), RemindingActivity.class));
        assertEquals("吃药", ((TextView) ignored.findViewById(R.id.tvRemindingTask)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        // Robolectric's MediaPlayer.create(context, resId) names the resource by its URI
        assertEquals(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.alarm),
                player[0].getDataSource());
        // Ignoring only closes the screen.
        click(ignored, R.id.llIgnore);
        assertTrue(ignored.isFinishing());
        // Turning the phone recreates the screen with the fragment it already holds.
        RemindingActivity turned = Robolectric.buildActivity(RemindingActivity.class).setup().recreate().get();
        assertEquals("吃药", ((TextView) turned.findViewById(R.id.tvRemindingTask)).getText().toString());

        final RemindingActivity screen = start(RemindingActivity.class, new Intent(RuntimeEnvironment.getApplication(), RemindingActivity.class));
        // Done starts the record screen asynchronously, so the next started activity is polled.
        click(screen, R.id.llDone);
        final Intent[] next = new Intent[1];
        waitFor("the record screen", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = nextStarted(screen);
                return next[0] != null;
            }
        });
        assertEquals(TaskContentDetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(task.getId(), next[0].getIntExtra("taskId", 0));
        // After Done the server reports this task with status 1.
        assertEquals(1, detail(task.getId()).getStatus());
    }

    /** A content provider of the media images, as much of it as the picker queries. */
    public static class Media extends ContentProvider {
        /**
         * An in-memory database created in onCreate; each registration of the provider starts with
         * an empty images table.
         */
        private SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore.Images.Media constants that image() fills in.
            db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_modified integer)");
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The URI is ignored, so the caller's selection, arguments and sort order alone decide
            // the returned rows.
            return db.query("images", columns, where, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI is the request URI with the new row id appended, as a media store
            // insert reports it.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /** The media scan that a camera request asks for (arg is the file) hands the file's uri back. */
        public Bundle call(String method, String arg, Bundle extras) {
            // The uri of the file named by arg is returned under EXTRA_STREAM, whatever the method
            // name is.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        /**
         * The remaining operations type nothing and change nothing, returning null or 0.
         */
        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    private static String image(String name, String mime, long modified) throws Exception {
        // The file content is always a PNG; mime only sets the mime_type column that the picker
        // filters on.
        String path = png(name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        // The insert goes through the content resolver, so it reaches whichever provider is
        // registered for the MediaStore authority at that moment.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /** A small picture file in the app's files dir. */
    private static String png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A 4x4 bitmap at quality 100 is written, replacing any earlier file of the same name.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** A new user with a profile: the server opens their first dream. */
    private static void newUserWithDream() throws Exception {
        User user = newUser();
        // Later helpers read the current user through userId(), so tasks created after this call
        // are listed under whichever user is current.
        DomainManager.getInstance().getDomainService().addTask(user.getUserId(), 1007, 1, System.currentTimeMillis());
    }

    /** A new user with a task of that repeat type starting today, read back from today's tasks. */
    private static Task newTask(String title, int type, long remindTime) throws Exception {
        newUserWithDream();
        // The task is added with the given remind time and repeat type; its id and dream come only
        // from reading it back by title.
        TaskManager.getInstance().getTaskService().addTask(0, remindTime, System.currentTimeMillis(), 0, title, type);
        return todayTask(title);
    }

    private static int userId() {
        return UserManager.getInstance().getUserService().getCurrentUser().getUserId();
    }

    private static Task todayTask(String title) throws Exception {
        // Only the current user's emergency task list is searched, and the first task with an
        // equal title wins, so titles should be unique per user.
        for (Task t : DreamManager.getInstance().getDreamService().getEmergencyTaskList(userId())) {
            if (title.equals(t.getTitle())) {
                return t;
            }
        }
        // A missing title fails the test with the title in the message, instead of returning null.
        throw new AssertionError("no task " + title);
    }

    private static Task detail(int taskId) throws Exception {
        return DreamManager.getInstance().getDreamService().getEmergencyTaskDetail(taskId);
    }

    private static Intent taskIntent(Class<?> screen, Task task) {
        // Screens that open a task get its id under "taskId" and the dream's title under
        // "dreamTitle".
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("taskId", task.getId())
                .putExtra("dreamTitle", task.getDreamTitle());
    }

    private static View dialogButton(int id) {
        // Only the most recently shown dialog is searched, and the id can name any view in it, not
        // just a button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    private static void sendDialogText(String text) {
        ((TextView) dialogButton(R.id.editRename)).setText(text);
        dialogButton(R.id.btnOk).performClick();
    }
}

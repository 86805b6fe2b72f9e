/*
 * Drives the today-task screens end to end. Each test builds its data through the app's own
 * service managers, starts a real activity, then checks both the shown views and the server's copy
 * of the task, read back by title with serverTask. The helpers at the bottom do the shared work:
 * they make a user with a first dream, add a one-time task, find today-list rows by title, and
 * wait for the create screen to load and for a save to finish. Tests that need a comment from
 * someone else keep the owner from UserDao.currentUser, call newUser, write the comment, then
 * restore the owner, so the screens that follow load the owner's data.
 */
package com.welvilin.welvilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvilin.welvilin.http.DomainManager;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.dao.UserDao;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.CreateTaskActivity;
import com.welvilin.welvilin.ui.activity.MainActivity;
import com.welvilin.welvilin.ui.activity.RemindRepeatActivity;
import com.welvilin.welvilin.ui.activity.TaskContentDetailActivity;
import com.welvilin.welvilin.ui.activity.TodayTaskDetailActivity;
import com.welvilin.welvilin.ui.fragment.MainTabTodayTaskFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Jobs J9-J14 of the first tab "单单": today's list, creating, timing, checking, deleting and editing
 * a task, against the replacement server.
 */
public class TodayTaskJobsTest extends AppTestCase {

    @Test
    public void todayListShowsTasksAndNewCommentTip() throws Exception {
        Dream dream = userWithDream();
        User owner = UserDao.currentUser;
        Task commented = todayTask(dream, "晨跑", System.currentTimeMillis());
        todayTask(dream, "读书", System.currentTimeMillis());
        // The comment comes from a second user, and the owner is restored before MainActivity
        // starts. So the owner's list should show the tip only on the commented row.
        newUser();
        DreamManager.getInstance().getDreamService().saveComment(dream.getId(), commented.getId(), 0, 0, "加油");
        UserDao.currentUser = owner;

        // Both rows and the tip are waited for together, because the list is filled and then bound
        // again as replies arrive, not at once.
        final View tab = todayTab(start(MainActivity.class, null));
        waitFor("both rows and the tip", new Callable<Boolean>() {
            public Boolean call() {
                return row(tab, "读书") != null && row(tab, "晨跑") != null
                        && row(tab, "晨跑").findViewById(R.id.llNewCommentTip).getVisibility() == View.VISIBLE;
            }
        });
        // This is checked only after the wait, so the tip of the uncommented row is known to be
        // GONE, not just not yet bound.
        assertEquals(View.GONE, row(tab, "读书").findViewById(R.id.llNewCommentTip).getVisibility());
    }

    @Test
    public void plusCreatesTaskOnServerAndEmptyTitleIsRefused() throws Exception {
        Dream dream = userWithDream();
        MainActivity main = start(MainActivity.class, null);
        // The action bar's right button on the today tab should launch the create screen. The
        // launched intent is checked for its target class and then handed to startCreate to start
        // that screen.
        todayTab(main).findViewById(R.id.actionbar_right_ibtn).performClick();
        Intent next = nextStarted(main);
        assertEquals(CreateTaskActivity.class.getName(), next.getComponent().getClassName());

        CreateTaskActivity create = startCreate(next);
        // Saving with no title must be refused with a toast, and the screen must stay open, so
        // isFinishing is still false.
        click(create, R.id.actionbar_right_btn);
        waitForToast("请输入任务内容");
        assertFalse(create.isFinishing());

        type(create, R.id.etTaskTitle, "买尿布");
        saveAndWait(create);
        Task saved = serverTask(dream, "买尿布");
        assertNotNull(saved);
        // A task saved without choosing a repeat is stored with type 0.
        assertEquals(0, saved.getType());
    }

    @Test
    public void reminderRepeatTimeAndEndDateAreSaved() throws Exception {
        Dream dream = userWithDream();
        CreateTaskActivity create = startCreate(new Intent());
        click(create, R.id.llRemindRepeat);
        Intent pick = nextStarted(create);
        assertEquals(RemindRepeatActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is started with the very intent the create screen sent, so its result can
        // later be matched to that request.
        final RemindRepeatActivity repeat = start(RemindRepeatActivity.class, pick);
        final GridView grid = (GridView) repeat.findViewById(R.id.gvRemindRepeat);
        waitFor("the repeat choices", new Callable<Boolean>() {
            public Boolean call() {
                // All six repeat choices must be laid out before a cell is tapped, or
                // getChildAt(1) could be null.
                return grid.getChildCount() == 6;
            }
        });
        // The second cell is expected to finish the picker with RESULT_OK and a repeat that the
        // create screen labels as daily and saves as type 1.
        grid.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(repeat).getResultCode());
        // Robolectric does not pass results between activities by itself. So the picker's result
        // intent is fed to the create screen through receiveResult, paired with the original
        // request intent.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        assertEquals("每日", text(create, R.id.tvRepeat));
        // A repeating choice shows the start and end date row, which the end-date tap further down
        // needs.
        assertEquals(View.VISIBLE, create.findViewById(R.id.llStartEndDate).getVisibility());

        click(create, R.id.llTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime only moves the dialog's picker. The screen's text changes only when confirm
        // presses the positive button and idles the main looper.
        time.updateTime(7, 30);
        confirm(time);
        assertEquals("07:30", text(create, R.id.tvTime));
        click(create, R.id.llEndDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 4 is May, shown as 2030/05/20.
        date.updateDate(2030, 4, 20);
        confirm(date);
        assertEquals("2030/05/20", text(create, R.id.tvEndDate));

        type(create, R.id.etTaskTitle, "喂奶");
        saveAndWait(create);
        Task saved = serverTask(dream, "喂奶");
        assertEquals(1, saved.getType());
        // Both times are formatted in the JVM's default time zone, as the dialog values were. So
        // 07:30 picked in the dialog must read back as 07:30 from the server.
        assertEquals("07:30", new SimpleDateFormat("HH:mm").format(new Date(saved.getRemindTime())));
        assertEquals("2030/05/20", new SimpleDateFormat("yyyy/MM/dd").format(new Date(saved.getLoopEndTime())));
    }

    @Test
    public void checkboxMarksDoneOpensRecordAndUnmarks() throws Exception {
        final Dream dream = userWithDream();
        User owner = UserDao.currentUser;
        Task walk = todayTask(dream, "散步", System.currentTimeMillis());
        newUser();
        DreamManager.getInstance().getDreamService().saveComment(dream.getId(), walk.getId(), 0, 0, "加油");
        UserDao.currentUser = owner;
        final MainActivity main = start(MainActivity.class, null);
        final View row = waitForRow(todayTab(main), "散步");
        // The comment count reply binds the rows again from the local tasks; it must come before the taps.
        waitFor("the new-comment tip", new Callable<Boolean>() {
            public Boolean call() {
                return row.findViewById(R.id.llNewCommentTip).getVisibility() == View.VISIBLE;
            }
        });

        // A tick should both mark the task done on the server and open its record screen with the
        // task's id in the "taskId" extra.
        row.findViewById(R.id.ckTaskStatus).performClick();
        // A one-element array lets the anonymous Callable keep the intent it found, since captured
        // locals must be final.
        final Intent[] next = new Intent[1];
        waitFor("the record screen", new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = nextStarted(main)) != null;
            }
        });
        assertEquals(TaskContentDetailActivity.class.getName(), next[0].getComponent().getClassName());
        Task done = serverTask(dream, "散步");
        // The two checks read status 1 as done and 0 as not done.
        assertEquals(1, done.getStatus());
        assertEquals(done.getId(), next[0].getIntExtra("taskId", 0));

        // A second tap on the same row clears the mark. The server is polled until status is 0
        // again.
        row.findViewById(R.id.ckTaskStatus).performClick();
        waitFor("status 0 on the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverTask(dream, "散步").getStatus() == 0;
            }
        });
        // Unticking must not open the record screen a second time.
        assertNull(nextStarted(main));
    }

    @Test
    public void swipeDeleteAfterConfirmRemovesTask() throws Exception {
        Dream dream = userWithDream();
        todayTask(dream, "洗澡", System.currentTimeMillis());
        final View tab = todayTab(start(MainActivity.class, null));
        // The row's delete view is clicked directly, with no swipe gesture. The confirm dialog it
        // opens is then checked for its message and its OK button.
        waitForRow(tab, "洗澡").findViewById(R.id.llTaskDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定删除该条任务？", ((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
        dialog.findViewById(R.id.btnOk).performClick();
        // After OK, three things are required: the success toast, the row gone from the shown
        // list, and no task with that title on the server.
        waitForToast("删除成功");
        waitFor("the row to go", new Callable<Boolean>() {
            public Boolean call() {
                return row(tab, "洗澡") == null;
            }
        });
        assertNull(serverTask(dream, "洗澡"));
    }

    @Test
    public void detailShowsTaskAndEditIsSaved() throws Exception {
        Dream dream = userWithDream();
        // The date stays today, so the task is in today's list. Only the time is fixed, at 08:05,
        // so the header can be checked against a fixed string.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 5);
        Task task = todayTask(dream, "练琴", at.getTimeInMillis());
        Intent open = new Intent().putExtra("taskId", task.getId()).putExtra("dreamTitle", dream.getTitle());
        TodayTaskDetailActivity detail = start(TodayTaskDetailActivity.class, open);
        final ListView list = (ListView) detail.findViewById(R.id.lvTaskContentList);
        // Position 0 of the adapter is taken as the header and fetched once. The same view object
        // is checked again after the edit, so the activity must update it in place.
        final View header = list.getAdapter().getView(0, null, list);
        waitFor("the task title", new Callable<Boolean>() {
            public Boolean call() {
                return "练琴".equals(((TextView) header.findViewById(R.id.tvTaskTitle)).getText().toString());
            }
        });
        assertEquals(dream.getTitle(), text(detail, R.id.actionbar_title));
        assertEquals("08:05", ((TextView) header.findViewById(R.id.tvTaskRemindTime)).getText().toString());

        // Position 1 is expected to hold the edit control that opens CreateTaskActivity.
        list.getAdapter().getView(1, null, list).findViewById(R.id.rlEdit).performClick();
        Intent edit = nextStarted(detail);
        assertEquals(CreateTaskActivity.class.getName(), edit.getComponent().getClassName());
        CreateTaskActivity create = startCreate(edit);
        assertEquals("练琴", text(create, R.id.etTaskTitle));
        type(create, R.id.etTaskTitle, "练琴半小时");
        click(create, R.id.llRemindRepeat);
        // The repeat picker is never started here. Its result is delivered straight away as an
        // intent with repeat set to 1.
        shadowOf(create).receiveResult(nextStarted(create), Activity.RESULT_OK, new Intent().putExtra("repeat", 1));
        // Receiving the picker result must not reset the title typed before it.
        assertEquals("练琴半小时", text(create, R.id.etTaskTitle));
        saveAndWait(create);
        assertEquals(1, serverTask(dream, "练琴半小时").getType());
        // The create screen's result is fed back to the detail screen, which must put the new
        // title into the header view fetched earlier.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals("练琴半小时", ((TextView) header.findViewById(R.id.tvTaskTitle)).getText().toString());
    }

    /** A task deleted meanwhile (on another phone): its detail tells the failure, a status tap does nothing and a comment is told as failed. */
    @Test
    public void detailThatFailsToLoadIsToldAndTapsDoNotCrash() throws Exception {
        Dream dream = userWithDream();
        Task task = todayTask(dream, "散步", System.currentTimeMillis());
        // The task is deleted through the service before its detail opens, so loading the detail
        // fails with a toast.
        TaskManager.getInstance().getTaskService().delTask(dream.getId(), task.getId());
        TodayTaskDetailActivity detail = start(TodayTaskDetailActivity.class, new Intent().putExtra("taskId", task.getId()));
        waitForToast("失败!");
        ListView list = (ListView) detail.findViewById(R.id.lvTaskContentList);
        // With nothing loaded, taps on the header's status icon and on the comment tip in the last
        // position must not throw.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ivTaskStatus).performClick();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tvDreamCommentTip).performClick();
        // The latest dialog is the comment editor opened by the tip. OK sends the text, and the
        // comment must be refused because the task is gone.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.editRename)).setText("走了一万步");
        edit.findViewById(R.id.btnOk).performClick();
        waitForToast("评论失败!");
    }

    /** A new user whose profile is saved, so that the server has made the first dream; returns that dream. */
    private static Dream userWithDream() throws Exception {
        User user = newUser();
        // The profile call is what gives the user a first dream. Without it the dream list would
        // be empty and get(0) would fail.
        DomainManager.getInstance().getDomainService().addTask(user.getUserId(), 1007, 0, System.currentTimeMillis());
        return DreamManager.getInstance().getDreamService().getMyDreamList("", user.getUserId()).get(0);
    }

    /** A one-time task for today at the given time, made through the app's task service. */
    private static Task todayTask(Dream dream, String title, long time) throws Exception {
        // The same time is passed three times. The task is then found again by title, so titles
        // must differ within a dream, or the first match is returned.
        TaskManager.getInstance().getTaskService().addTask(dream.getId(), time, time, time, title, 0);
        return serverTask(dream, title);
    }

    /** The dream's task with that title as the server has it, or null. */
    private static Task serverTask(Dream dream, String title) throws Exception {
        // Each call reads the dream's detail again, so the result shows the server at that moment.
        // The scan returns the first task whose title matches.
        for (Task t : DreamManager.getInstance().getDreamService().getDreamDetail(dream.getId()).getTaskList()) {
            if (title.equals(t.getTitle())) return t;
        }
        return null;
    }

    private static View todayTab(MainActivity main) {
        // The tab is found by fragment type, not by tag or position. If no such fragment is
        // present, the test fails with an AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainTabTodayTaskFragment) return f.getView();
        }
        throw new AssertionError("no today tab");
    }

    /** The shown row of the today list with that title, or null. */
    private static View row(View tab, String title) {
        // Only the children laid out now are scanned, not every adapter item, so a row outside the
        // shown area gives null. Children without tvTaskTitle are skipped.
        ListView list = (ListView) tab.findViewById(R.id.lvTodayTaskList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tvTaskTitle);
            if (t != null && title.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static View waitForRow(final View tab, final String title) {
        waitFor("row " + title, new Callable<Boolean>() {
            public Boolean call() {
                return row(tab, title) != null;
            }
        });
        // row is called again after the wait because the Callable's result is not kept. It can be
        // null only if the row vanished in between.
        return row(tab, title);
    }

    /** Starts the create screen and waits until it has loaded the dream a task is filed under. */
    private static CreateTaskActivity startCreate(Intent intent) {
        final CreateTaskActivity create = start(CreateTaskActivity.class, intent);
        final Fragment f = create.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        waitFor("the user's dream", new Callable<Boolean>() {
            public Boolean call() {
                // mSelectedDream is read by reflection from the fragment in fragmentContainer. The
                // fragment is looked up once, right after start, so it must already be attached by
                // then.
                return ReflectionHelpers.getField(f, "mSelectedDream") != null;
            }
        });
        return create;
    }

    private static void saveAndWait(final Activity create) {
        click(create, R.id.actionbar_right_btn);
        waitFor("the task to be saved", new Callable<Boolean>() {
            public Boolean call() {
                // Finishing the activity is taken as proof that the save went through. A refused
                // save leaves the screen open, and the wait fails.
                return create.isFinishing();
            }
        });
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the caller reads the screen's views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

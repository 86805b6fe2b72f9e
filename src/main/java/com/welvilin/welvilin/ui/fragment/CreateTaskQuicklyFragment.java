/*
 * A screen for creating or editing a task under a dream, with a title, a repeat mode and a
 * reminder time and dates. afterCreate reads the launching intent's "fromMydream", "dream" and
 * "task" extras. It then binds the views, seeds mRepeat, mRemindTime, mStartDate and mEndDate from
 * the task or from defaults, and renders them. Time and date dialogs and the repeat activity's
 * result write back into those four fields, and the confirm button sends them through
 * addOrModifyTask as a posted command. On success the edited task is returned as the activity
 * result, alarms are refreshed and the activity finishes.
 */
package com.welvilin.welvilin.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.RemindRepeatActivity;
import com.welvilin.welvilin.utils.ToastHelper;
import com.welvilin.welvilin.utils.alarm.DDAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateTaskQuicklyFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtTaskTitle;
    private LinearLayout mLlRemindRepeat;
    private LinearLayout mLlRemindTime;
    private LinearLayout mLlRemindDate;
    private LinearLayout mLlStartDate;
    private LinearLayout mLlEndDate;
    private TextView mTvRepeat;
    private TextView mTvRemindTime;
    private TextView mTvRemindDate;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    /**
     * Values 0 to 5 map to the labels in repeatType2String and decide which reminder rows
     * refreshRemind shows.
     */
    private int mRepeat;                //循环方式
    private long mRemindTime;           //提醒时间
    private long mStartDate;            //开始日期
    private long mEndDate;              //结束日期

    /**
     * Request codes that onActivityResult compares against to tell which started activity is
     * returning.
     */
    private final int CHOOSE_DREAM = 1;
    private final int MODIFY_REPEAT = 2;
    private LinearLayout mLlStartEndDate;
    private User mUser;
    private List<Dream> mMyDreamList = new ArrayList<>();
    private Dream mSelectedDream;
    private Task mTaskToModify;
    private boolean mFromMydream = false;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_create_task_quickly;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        // All three extras come from the hosting activity's intent, so the same fragment serves
        // both create mode (no "task") and edit mode.
        mFromMydream = getActivity().getIntent().getBooleanExtra("fromMydream", false);
        mSelectedDream = (Dream) getActivity().getIntent().getSerializableExtra("dream");
        mTaskToModify = (Task) getActivity().getIntent().getSerializableExtra("task");
        int title = R.string.new_task;
        if (mTaskToModify != null)
            title = R.string.modify_task;
        initActionbar(title);
        setRightBtn(R.string.ok, this);
        initFields();
        // The dream list is fetched unless the screen came from a dream page with a dream
        // supplied; when the fetch succeeds, its first dream replaces any dream passed in the
        // intent.
        if (!mFromMydream || mSelectedDream == null)
            getMyDreamList();
    }

    void initFields() {
        // mUser is read later inside getMyDreamList's request, so it must be set before that fetch
        // is posted.
        mUser = UserManager.getInstance().getUserService().getCurrentUser();
        mEtTaskTitle = (EditText) findById(R.id.etTaskTitle);
        mLlRemindRepeat = (LinearLayout) findById(R.id.llRemindRepeat);
        mLlRemindRepeat.setOnClickListener(this);
        mLlRemindTime = (LinearLayout) findById(R.id.llTime);
        mLlRemindTime.setOnClickListener(this);
        mLlRemindDate = (LinearLayout) findById(R.id.llDate);
        mLlRemindDate.setOnClickListener(this);
        mLlStartEndDate = (LinearLayout) findById(R.id.llStartEndDate);
        mLlStartDate = (LinearLayout) findById(R.id.llStartDate);
        mLlStartDate.setOnClickListener(this);
        mLlEndDate = (LinearLayout) findById(R.id.llEndDate);
        mLlEndDate.setOnClickListener(this);
        mTvRepeat = (TextView) findById(R.id.tvRepeat);
        mTvRemindTime = (TextView) findById(R.id.tvTime);
        mTvRemindDate = (TextView) findById(R.id.tvDate);
        mTvStartDate = (TextView) findById(R.id.tvStartDate);
        mTvEndDate = (TextView) findById(R.id.tvEndDate);

        // initData writes the title into mEtTaskTitle, so it has to run after the views are bound,
        // and refreshRemind after it because it renders the fields initData fills.
        initData();
        refreshRemind(mRepeat, mRemindTime, mStartDate, mEndDate);
    }

    private void initData() {
        if (mTaskToModify != null) {
            mEtTaskTitle.setText(mTaskToModify.getTitle());
            mRepeat = mTaskToModify.getType();
            mRemindTime = mTaskToModify.getRemindTime();
            mStartDate = mTaskToModify.getLoopStartTime();
            mEndDate = mTaskToModify.getLoopEndTime();
        } else {
            // New tasks default to a one-time reminder 30 minutes from now; e.g. opened at 23:50,
            // the reminder and start date fall on the next day at 00:20, and the end date is one
            // year after that same instant.
            mRepeat = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 30);
            mRemindTime = calendar.getTimeInMillis();
            mStartDate = mRemindTime;       //期望日期默认为当天
            calendar.add(Calendar.YEAR, 1);
            mEndDate = calendar.getTimeInMillis();  //截至日期默认为一年后的当天
        }
    }

    /**
     * Renders the repeat label, the reminder time as HH:mm and the dates as yyyy/MM/dd, then shows
     * or hides rows by repeat mode.
     */
    private void refreshRemind(int repeat, long remindTime, long startDate, long endDate) {
        mTvRepeat.setText(repeatType2String(repeat));

        SimpleDateFormat timeFormater = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(remindTime);
        String time = timeFormater.format(calendar.getTime());
        mTvRemindTime.setText(time);

        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy/MM/dd");
        calendar.setTimeInMillis(startDate);
        String date = dateFormater.format(calendar.getTime());
        mTvRemindDate.setText(date);
        // The one-time reminder date and the loop start date share mStartDate, so both labels
        // always show the same day.
        mTvStartDate.setText(date);
        // An end date of 0, which can come from an edited task, is shown as a dashed placeholder
        // instead of being formatted as the epoch.
        if (endDate == 0)
            mTvEndDate.setText("----/--/--");
        else {
            calendar.setTimeInMillis(endDate);
            date = dateFormater.format(calendar.getTime());
            mTvEndDate.setText(date);
        }

        // 5: no reminder, 0: once, otherwise a repeating reminder
        if (repeat == 5) {
            mLlRemindTime.setVisibility(View.GONE);
            mLlRemindDate.setVisibility(View.GONE);
            mLlStartEndDate.setVisibility(View.GONE);
        } else if (repeat == 0) {
            mLlRemindTime.setVisibility(View.VISIBLE);
            mLlRemindDate.setVisibility(View.VISIBLE);
            mLlStartEndDate.setVisibility(View.GONE);
        } else {
            mLlRemindTime.setVisibility(View.VISIBLE);
            mLlRemindDate.setVisibility(View.GONE);
            mLlStartEndDate.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Any value outside 0 to 5 keeps the initial once label, so unknown repeat types still display
     * something.
     */
    private String repeatType2String(int repeat) {
        String repeatStr = "单次";
        switch (repeat) {
            case 0: {
                repeatStr ="单次";
                break;
            }
            case 1: {
                repeatStr ="每日";
                break;
            }
            case 2: {
                repeatStr="每周";
                break;
            }
            case 3: {
                repeatStr="每月";
                break;
            }
            case 4: {
                repeatStr="每年";
                break;
            }
            case 5: {
                repeatStr="不提醒";
                break;
            }
        }
        return repeatStr;
    }

    /**
     * The picker opens at the current clock time, not at the stored mRemindTime, and only the time
     * label is updated, not the row visibility.
     */
    private void showTimeDialog() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        Dialog timeDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
                Calendar calendar = Calendar.getInstance();

                // The chosen hour and minute are applied to today's date, so mRemindTime always
                // carries today's date; e.g. picking 08:05 stores today at 08:05:00, while the
                // reminder day is kept separately in mStartDate.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);

                String setTime = formater.format(calendar.getTime());
                mRemindTime = calendar.getTimeInMillis();
                mTvRemindTime.setText(setTime);
            }
        }
                , hour, minute, true);
        timeDialog.show();
    }

    /**
     * The picker opens on today's date; viewId tells the listener which field the chosen day
     * belongs to.
     */
    private void showDateDialog(final int viewId) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        Dialog dateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
                Calendar calendar = Calendar.getInstance();

                // monthOfYear arrives zero-based from the picker, matching Calendar's month field,
                // and the time is set to midnight of the chosen day.
                calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);

                String setDate = formater.format(calendar.getTime());
                // The reminder date and the loop start date both write mStartDate and refresh both
                // labels, keeping them in step as refreshRemind does.
                if (viewId == R.id.llDate) {
                    mStartDate = calendar.getTimeInMillis();
                    mTvRemindDate.setText(setDate);
                    mTvStartDate.setText(setDate);
                } else if (viewId== R.id.llStartDate){
                    mStartDate = calendar.getTimeInMillis();
                    mTvRemindDate.setText(setDate);
                    mTvStartDate.setText(setDate);

                } else if (viewId== R.id.llEndDate) {
                    mEndDate = calendar.getTimeInMillis();
                    mTvEndDate.setText(setDate);
                }
            }
        }, year, monthOfYear, dayOfMonth);
        dateDialog.setCanceledOnTouchOutside(true);
        dateDialog.setCancelable(true);
        dateDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Each row click is dispatched by view id; the confirm button is matched by reference
        // because it is created by setRightBtn.
        if (v.getId() == R.id.llTime) {//点击时间选择
            showTimeDialog();
        } else if (v.getId() == R.id.llDate) {//点击时间选择
            showDateDialog(R.id.llDate);
        } else if (v.getId() == R.id.llStartDate) {//点击时间选择
            showDateDialog(R.id.llStartDate);
        } else if (v.getId() == R.id.llEndDate) {//点击时间选择
            showDateDialog(R.id.llEndDate);
        } else if (v.getId() == R.id.llRemindRepeat) {//点击修改重复等级
            // The current mode is passed so the repeat screen can start from it; the chosen mode
            // comes back through onActivityResult under MODIFY_REPEAT.
            Intent intent = new Intent(getContext(), RemindRepeatActivity.class);
            intent.putExtra("repeat", mRepeat);
            startActivityForResult(intent, MODIFY_REPEAT);
        } else if (v == mRightBtn) {//点击确定
            String title = mEtTaskTitle.getText().toString();
            // An empty title shows a prompt and stops, so no request is sent.
            if (title == null || title.isEmpty()) {
                ToastHelper.toast("请输入任务内容");
            } else {
                // Saving only proceeds when a dream is selected; in edit mode the dream id passed
                // here is not used, since modifyTask takes the task's own dream id.
                if (mSelectedDream != null)
                    addOrModifyTask(mSelectedDream.getId(), mRemindTime, mStartDate, mEndDate, title, mRepeat);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_OK returns are applied; a cancelled screen leaves the current fields
        // untouched.
        if (requestCode == CHOOSE_DREAM && resultCode == Activity.RESULT_OK) {
            mSelectedDream = (Dream) intent.getSerializableExtra("dream");
        } else if (requestCode == MODIFY_REPEAT && resultCode == Activity.RESULT_OK) {
            // A missing extra falls back to 0 (once), and refreshRemind re-runs so the visible
            // rows match the new mode.
            mRepeat = intent.getIntExtra("repeat", 0);
            refreshRemind(mRepeat, mRemindTime, mStartDate, mEndDate);
        }
    }

    void getMyDreamList() {
        // execute performs the request and the callback receives its result; the user id comes
        // from mUser set in initFields.
        postCommand(new RequestCommand<List<Dream>>() {
            @Override
            public List<Dream> execute() throws Exception {
                return DreamManager.getInstance().getDreamService().getMyDreamList("", mUser.getUserId());
            }
        }, new CommandCallback<List<Dream>>() {
            @Override
            public void onSuccess(List<Dream> result) {
                // A null or empty list leaves mSelectedDream as it was, and a failed fetch is
                // ignored without any message.
                mMyDreamList = result;
                if (mMyDreamList != null && mMyDreamList.size() > 0)
                    mSelectedDream = mMyDreamList.get(0);
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * The parameters are the field values captured at the moment confirm was pressed; execute
     * picks modify or add depending on whether a task was passed in.
     */
    private void addOrModifyTask(final int dreamId, final long remindTime, final long loopStartTime, final long loopEndTime
            , final String title, final int repeat) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                // Editing keeps the task's existing dream id and status, changing only the time,
                // loop range, title and repeat mode.
                if (mTaskToModify != null)
                    return TaskManager.getInstance().getTaskService().modifyTask(mTaskToModify.getDreamId(), mTaskToModify.getId(),
                            remindTime, loopStartTime, loopEndTime, title, repeat, mTaskToModify.getStatus());
                else
                    return TaskManager.getInstance().getTaskService().addTask(dreamId
                            , remindTime, loopStartTime, loopEndTime, title, repeat);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A false result from the service shows the failure toast and keeps the screen
                // open.
                if (result) {
                    ToastHelper.toast("成功!");
                    if (mTaskToModify != null) {
                        // The task object is updated from the current fields so the caller
                        // receives the edited values without reloading it.
                        mTaskToModify.setTitle(mEtTaskTitle.getText().toString());
                        mTaskToModify.setType(mRepeat);
                        mTaskToModify.setRemindTime(mRemindTime);
                        mTaskToModify.setLoopStartTime(mStartDate);
                        mTaskToModify.setLoopEndTime(mEndDate);

                        Intent intent = new Intent();
                        intent.putExtra("task", mTaskToModify);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    //更新需要提醒的数据
                    DDAlarmManager.getInstance().refreshAlarm();
                    // The activity finishes after any successful save, but only edit mode sets
                    // RESULT_OK with the updated task.
                    getActivity().finish();
                } else
                    ToastHelper.toast("失败!");
            }

            @Override
            public void onFail(Exception e) {
                // An exception during the request gets the same failure toast as a false result,
                // and the form stays open so it can be submitted again.
                ToastHelper.toast("失败!");
            }
        });
    }
}

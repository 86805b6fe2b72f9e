/*
 * Keeps one wake-up alarm set for the next upcoming task. refreshAlarm() fetches the current
 * user's emergency task list on a background thread and passes it, on the main thread, to
 * refreshAlarm(list). That method picks the earliest remind time still in the future, stores its
 * task for getCurrentRemindTask(), and schedules RemindingActivity to open at that moment.
 */
package com.welvilin.welvilin.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.cm.iot.shareframe.framework.exception.DaoException;
import com.cm.iot.shareframe.framework.util.AppContextUtils;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.RemindingActivity;

import java.util.Calendar;
import java.util.List;

/**
 * TASK闹钟管理
 */
public final class DDAlarmManager {
    private static DDAlarmManager instance;

    private Task currentRemindTask = null;          // 当前要提醒的TASK

    private DDAlarmManager() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DDAlarmManager getInstance() {
        if (instance == null) {
            instance = new DDAlarmManager();

        }
        return instance;
    }

    /**
     *刷新当天Task信息
     */
    public void refreshAlarm() {
        getTodayTaskListTask task = new getTodayTaskListTask();
        task.execute();
    }

    /**
     * 刷新闹钟
     */
    public void refreshAlarm(List<Task> taskList) {
        if (taskList != null) {
            Context context = AppContextUtils.getContext();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Long.MAX_VALUE means no candidate has been found yet.
            long remindTime = Long.MAX_VALUE;
            for (int i = 0; i < taskList.size(); i++) {
                Task task = taskList.get(i);
                if (task != null && task.getType() != 5) {
                    // Keeps the earliest strictly future time: with now at 1000 and remind times
                    // 900, 1500 and 1200, it ends at 1200. Type 5 tasks are skipped, and a task at
                    // exactly the current time is left out.
                    if (task.getRemindTime() > currentTime && task.getRemindTime() < remindTime) {     // 时间范围命中
                        remindTime = task.getRemindTime();
                        // Set only when a candidate is found, so if none qualifies the previously
                        // stored task stays.
                        currentRemindTask = task;
                    }
                }
            }
            if (remindTime < Long.MAX_VALUE) {
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, RemindingActivity.class);


                // The same request code and intent each time yield the same PendingIntent, so
                // AlarmManager.set replaces any alarm scheduled earlier instead of adding another.
                PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
                am.set(AlarmManager.RTC_WAKEUP, remindTime, pi);
            }
        }
    }


    public Task getCurrentRemindTask(){
        return currentRemindTask;
    }

    /**
     * 取得当天TASK列表Task
     */
    private class getTodayTaskListTask extends AsyncTask<Void, Void, List<Task>> {

        @Override
        protected List<Task> doInBackground(Void... params) {
            User user = UserManager.getInstance().getUserService().getCurrentUser();
            List<Task> taskList = null;
            try {
                taskList = DreamManager.getInstance().getDreamService().getEmergencyTaskList(user.getUserId());
            } catch (DaoException e) {
                e.printStackTrace();
            }
            return taskList;
        }

        @Override
        protected void onPostExecute(List<Task> taskList) {
            refreshAlarm(taskList);
        }
    }
}

/*
 * Started service that, on each start command, refreshes the task reminder alarms through
 * DDAlarmManager when a user is logged in.
 */
package com.welvilin.welvilin.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.utils.alarm.DDAlarmManager;

/**
 * 后台服务：每次启动（MainActivity、SystemBroadcastReceiver）时重新设置当天任务的提醒闹钟。
 */
public class DDService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 取任务列表要用当前用户；未登录（如开机后进程刚启动）时没有可提醒的任务
        if (UserManager.getInstance().getUserService().getCurrentUser() != null) {
            DDAlarmManager.getInstance().refreshAlarm();
        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

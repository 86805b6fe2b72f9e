/*
 * Static entry point called by TimeChangeReceiver; doWork returns without acting, and the private
 * helpers return false and null.
 */
package com.cm.iot.shareframe.framework.commonUpFile;

import com.cm.iot.shareframe.framework.commonUpFile.Bean.BaseWantUpDataTask;

import java.util.List;

public class Trigger {
    public static void doWork() {
    }

    private static boolean startTask(BaseWantUpDataTask task) {
        boolean isStart = false;

        return isStart;
    }

    private static List<BaseWantUpDataTask> getShouldRunTask() {
        List<BaseWantUpDataTask> taskList = null;

        return taskList;
    }
}

/*
 * Lazily created singleton that accepts upload tasks. addTask filters out null and stream-based
 * tasks, runs id generation, then calls the save helper that matches the task's type, and signals
 * acceptance with an empty string. The query, start and status helpers return null or false.
 */
package com.cm.iot.shareframe.framework.commonUpFile;

import com.cm.iot.shareframe.framework.commonUpFile.Bean.BaseWantUpDataTask;
import com.cm.iot.shareframe.framework.commonUpFile.Bean.DbDataTask;
import com.cm.iot.shareframe.framework.commonUpFile.Bean.FileDataTask;
import com.cm.iot.shareframe.framework.commonUpFile.Bean.InputStreamDataTask;

/**
 * @ClassName: {@link CommonUpFileServiceManager}
 * @Description: 上传任务管理类
 */
public final class CommonUpFileServiceManager {

    /**
     * volatile, so the double-checked creation in instance publishes a fully built object to other
     * threads.
     */
    private static volatile CommonUpFileServiceManager mManager;

    private CommonUpFileServiceManager() {

    }

    public static CommonUpFileServiceManager instance() {
        if (mManager == null) {
            synchronized (CommonUpFileServiceManager.class) {
                // This second check inside the lock stops two threads that both saw null from each
                // creating a manager.
                if (mManager == null) {
                    mManager = new CommonUpFileServiceManager();
                }
            }
        }
        return mManager;
    }

    /** @param task
     * @return 任务被接收时返回空字符串，否则返回 null */
    public String addTask(BaseWantUpDataTask task) {
        String taskId = null;
        // A null task or an InputStreamDataTask returns null. A FileDataTask, for example, is
        // saved and returns "".
        if (task != null && !(task instanceof InputStreamDataTask)) {
            generateTaskId(task);
            if (task instanceof DbDataTask) {
                saveTaskToDb((DbDataTask) task);
            } else if (task instanceof FileDataTask) {
                saveTaskToDb((FileDataTask) task);
            }
            // Acceptance does not depend on the boolean returned by the save helper.
            taskId = "";
        }
        return taskId;
    }

    public boolean startTask(BaseWantUpDataTask task) {
        return false;
    }

    public BaseWantUpDataTask queryTask(String status) {
        BaseWantUpDataTask task = null;

        return task;
    }

    private boolean updataTaskStatus(String status, String taskIs) {
        boolean flag = false;

        return flag;
    }

    private boolean saveTaskToDb(DbDataTask task) {
        boolean flag = false;
        return flag;
    }

    private boolean saveTaskToDb(FileDataTask task) {
        boolean flag = false;
        return flag;
    }

    private String generateTaskId(BaseWantUpDataTask task) {
        String taskId = null;

        return taskId;
    }

}

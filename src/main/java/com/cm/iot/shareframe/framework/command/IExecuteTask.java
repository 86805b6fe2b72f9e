/*
 * Lets a command keep the task that runs it, so it can cancel it.
 */
package com.cm.iot.shareframe.framework.command;

import com.cm.iot.shareframe.framework.util.SafeAsyncTask;

public interface IExecuteTask {
    public void beginTask(SafeAsyncTask task);

    public void cancel();
}

/*
 * Background command that stores the SafeAsyncTask CommandHandler passes through beginTask, so
 * cancel can interrupt it. post without a policy falls back to REQUEST.
 */
package com.cm.iot.shareframe.framework.command;

import com.cm.iot.shareframe.framework.command.policy.HandlePolicy;
import com.cm.iot.shareframe.framework.util.SafeAsyncTask;

public abstract class RequestCommand<T> extends BaseCommand<T> implements IExecuteTask {
  protected SafeAsyncTask mTask;

  @Override
  public boolean needTask() {
    return true;
  }

  public void post(CommandCallback<T> callback) {
    post(callback, null);
  }

  public void post(CommandCallback<T> callback, HandlePolicy policy) {
    CommandHandler.postCommand(this, callback, policy);
  }

  @Override
  public void cancel() {
    // mTask is null until beginTask runs, so cancelling before then does nothing.
    if (mTask != null) {
      mTask.cancel(true);
    }
  }

  @Override
  public void beginTask(SafeAsyncTask task) {
    mTask = task;
  }
}

/*
 * Command that runs on the shared three-thread pool through the INSTANT policy; post hands the
 * callback to CommandHandler.
 */
package com.cm.iot.shareframe.framework.command;

import com.cm.iot.shareframe.framework.command.policy.HandlePolicyImpl;

import java.util.concurrent.Executor;

@Deprecated
public abstract class InstantCommand<T> extends BaseCommand<T> {

  @Override
  public Executor getExecutor() {
    return HandlePolicyImpl.INSTANT_DEFAULT_EXECUTOR;
  }

  public void post(CommandCallback<T> callback) {
    CommandHandler.postCommand(this, callback, HandlePolicyImpl.INSTANT);
  }
}

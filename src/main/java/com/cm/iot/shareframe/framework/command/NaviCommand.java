/*
 * Command that does nothing: CommandHandler runs it inline because needTask is false, execute
 * returns null, and cancel only logs a warning.
 */
package com.cm.iot.shareframe.framework.command;

import com.cm.iot.shareframe.commons.util.logger.Logger;

import java.util.concurrent.Executor;

public final class NaviCommand implements Command<Void> {

  @Override
  public boolean needTask() {
    return false;
  }

  @Override
  public Executor getExecutor() {
    return null;
  }

  @Override
  public Void execute() {
    return null;
  }

  @Override
  public void cancel() {
    Logger.w("Command", "unsupported operation!!");
  }
}

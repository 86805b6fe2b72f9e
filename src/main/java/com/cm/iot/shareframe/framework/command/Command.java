/*
 * Unit of work that CommandHandler runs either inline or on a background task.
 */
package com.cm.iot.shareframe.framework.command;

import java.util.concurrent.Executor;

public interface Command<T> {
	boolean needTask();

	Executor getExecutor();

	T execute() throws Exception;

	void cancel();
}

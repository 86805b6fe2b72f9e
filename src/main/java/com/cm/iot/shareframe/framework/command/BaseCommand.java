/*
 * Default Command base: no preferred executor, and always run through a background task.
 */
package com.cm.iot.shareframe.framework.command;

import java.util.concurrent.Executor;

public abstract class BaseCommand<T> implements Command<T> {
	@Override
	public Executor getExecutor() {
		return null;
	}
	
	@Override
	public boolean needTask() {
		return true;
	}
}

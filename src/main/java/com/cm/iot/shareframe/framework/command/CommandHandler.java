/*
 * Static entry points that run commands. Data-retrieval commands first get their listener,
 * parameters and force flag, then execute on the caller's thread. Other commands either execute
 * inline when needTask is false, or are wrapped in a SafeAsyncTask whose success and failure are
 * forwarded to the callback. For a wrapped command the executor comes from the policy first, then
 * from the command; if neither gives one, the task is started without setting an executor.
 */
package com.cm.iot.shareframe.framework.command;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.framework.command.policy.HandlePolicy;
import com.cm.iot.shareframe.framework.command.policy.HandlePolicyImpl;
import com.cm.iot.shareframe.framework.util.SafeAsyncTask;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CommandHandler {
	private static final String TAG = "CommandHandler";

	private CommandHandler() {
	}

	/**
	 * 请求数据的命令的执行方法
	 * 
	 * @param command
	 * @param listener
	 * @param param
	 * @param forceRetrieve
	 */
	public static <L> void postCommand(RetrieveDataCommand<L> command, L listener, Map<String, Object> param, boolean forceRetrieve) {
		// The setters run before execute because execute reads these fields. Any exception,
		// including one from retrieveData, is only logged here.
		try {
			command.setForceRetrieve(forceRetrieve);
			command.setDataRetrieveListener(listener);
			command.setParam(param);
			command.execute();
		} catch (Exception e) {
			Logger.w(TAG, "postCommand:" + e.getMessage());
		}
	}

	/**
	 * 执行命令
	 * 
	 * @param command
	 * @param callback
	 */
	public static <T> void postCommand(final Command<T> command, final CommandCallback<T> callback) {
		postCommand(command, callback, null);
	}

	public static <T> void postCommand(final Command<T> command, final CommandCallback<T> callback, HandlePolicy policy) {
		// A null policy means REQUEST, which returns no executor and so defers to the command's
		// own.
		if (policy == null) {
			policy = HandlePolicyImpl.REQUEST;
		}
		// On the inline path the callback is not invoked, the result is discarded and failures are
		// only logged.
		if (command.needTask() == false) {
			try {
				command.execute();
			} catch (Exception e) {
				Logger.w(TAG, "postCommand:" + e.getMessage());
			}
		} else {
			SafeAsyncTask<T> task = new SafeAsyncTask<T>() {
				@Override
				public T call() throws Exception {
					return command.execute();
				}

				@Override
				protected void onSuccess(T result) throws Exception {
					super.onSuccess(result);
					callback.onSuccess(result);
				}

				@Override
				protected void onException(Exception e) throws RuntimeException {
					super.onException(e);
					callback.onFail(e);
				}
			};

			// The policy's executor wins. For example, REQUEST gives null, so InstantCommand's
			// three-thread pool would be used instead.
			Executor executor = policy.getExecutor();
			if (executor == null) {
				executor = command.getExecutor();
			}
			if (executor != null) {
				task.executor(executor);
			}
			task.execute();
			// The task handle is passed on only after the task has started, so a cancel issued
			// before this line finds no task.
			if (command instanceof IExecuteTask) {
				((IExecuteTask) command).beginTask(task);
			}
		}
	}
}

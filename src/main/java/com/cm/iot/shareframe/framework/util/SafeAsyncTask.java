/*
 * Wraps a Callable so that its work runs on an executor and its outcome comes back on the main
 * looper. execute builds a FutureTask that calls call(), catches any Exception, and passes the
 * result or the error to deliver. deliver posts to one Handler shared by all tasks, and the posted
 * runnable checks for cancellation before calling onSuccess or onException. mFuture is shared by
 * execute, deliver and cancel, so cancel only has an effect after execute.
 */
package com.cm.iot.shareframe.framework.util;

import android.os.Handler;
import android.os.Looper;

import com.cm.iot.shareframe.commons.util.logger.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs call() on an executor and delivers onSuccess or onException on the main thread. An
 * exception thrown by onSuccess goes to onException. Once cancelled, nothing is delivered.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {
	private static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	private Executor mExecutor = DEFAULT_EXECUTOR;
	/**
	 * Assigned in execute before the executor starts, so deliver always finds it set.
	 */
	private FutureTask<Void> mFuture;

	public SafeAsyncTask<ResultT> executor(Executor executor) {
		mExecutor = executor;
		return this;
	}

	public void execute() {
		mFuture = new FutureTask<Void>(new Callable<Void>() {
			@Override
			public Void call() {
				ResultT result = null;
				Exception error = null;
				try {
					// Runs the subclass's call() on the executor thread. Only Exception is caught,
					// so an Error ends inside the FutureTask and nothing is delivered.
					result = SafeAsyncTask.this.call();
				} catch (Exception e) {
					error = e;
				}
				deliver(result, error);
				return null;
			}
		});
		mExecutor.execute(mFuture);
	}

	private void deliver(final ResultT result, final Exception error) {
		sHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread at delivery time, so a cancel made after call()
				// finished but before this runnable runs still drops the outcome.
				if (mFuture.isCancelled()) {
					return;
				}
				if (error != null) {
					onException(error);
					return;
				}
				try {
					onSuccess(result);
				} catch (Exception e) {
					onException(e);
				}
			}
		});
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		// Returns false before execute, because no future exists yet.
		return mFuture != null && mFuture.cancel(mayInterruptIfRunning);
	}

	protected void onSuccess(ResultT result) throws Exception {
	}

	protected void onException(Exception e) throws RuntimeException {
		Logger.w(getClass(), "onException:" + e);
	}
}

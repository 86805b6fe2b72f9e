/*
 * Immutable settings for DataTransfer, built through a Builder that starts with three threads,
 * priority 3 and FIFO order. build() fills in a missing executor, downloader, uploader or handler.
 * A caller-supplied executor marks the configuration as custom, which the engine later checks to
 * decide whether it may shut that executor down. build() must run on the main thread unless a
 * Handler is supplied.
 */
package com.cm.iot.shareframe.datatransfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cm.iot.shareframe.datatransfer.assist.QueueProcessingType;
import com.cm.iot.shareframe.datatransfer.download.IFileDownloader;
import com.cm.iot.shareframe.datatransfer.upload.IFileUpLoader;
import com.cm.iot.shareframe.datatransfer.utils.L;

import java.util.concurrent.Executor;

public final class DataTransferConfiguration {

	private static final String ERROR_DOWN_HANDLER_WITH_NULL = "DataTransferConfiguration build() 必须在UI线程中执行，如果不是，需要在UI线程  new Handler() 配置进来 ";
	final Context context;
	final IFileDownloader mIFileDownloader;
	final IFileUpLoader mIFileUpLoader;
	final Executor mTaskExecutor;
	/**
	 * True only when build() found a caller-supplied executor; the pool size, priority and order
	 * settings then go unused.
	 */
	final boolean customExecutor;
	final Handler handler;
	final QueueProcessingType tasksProcessingType;
	final int threadPoolSize;
	final int threadPriority;

	private DataTransferConfiguration(final Builder builder) {
		mIFileDownloader = builder.mIFileDownloader;
		mIFileUpLoader = builder.mIFileUpLoader;
		mTaskExecutor = builder.mTaskExecutor;
		customExecutor = builder.customExecutor;
		tasksProcessingType = builder.tasksProcessingType;
		threadPoolSize = builder.threadPoolSize;
		threadPriority = builder.threadPriority;
		context = builder.context;
		handler = builder.handler;
	}

	/**
	 * Builder for {@link DataTransferConfiguration}
	 *
	 */
	public static class Builder {

		public static final int DEFAULT_THREAD_POOL_SIZE = 3;
		public static final int DEFAULT_THREAD_PRIORITY = 3;
		public static final QueueProcessingType DEFAULT_TASK_PROCESSING_TYPE = QueueProcessingType.FIFO;

		private static final String WARNING_OVERLAP_EXECUTOR = "threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor()  calls.";

		private Context context;
		private Handler handler;
		private IFileDownloader mIFileDownloader;
		private IFileUpLoader mIFileUpLoader;
		private Executor mTaskExecutor;
		private boolean customExecutor = false;

		private int threadPoolSize = DEFAULT_THREAD_POOL_SIZE;
		private int threadPriority = DEFAULT_THREAD_PRIORITY;
		private QueueProcessingType tasksProcessingType = DEFAULT_TASK_PROCESSING_TYPE;

		public Builder(Context context) {
			// Keeps the application context rather than the one passed in, so a passed Activity is
			// not held for the configuration's lifetime; a null context throws here.
			this.context = context.getApplicationContext();
		}

		public Builder handler(Handler handler) {
			this.handler = handler;
			return this;
		}

		public Builder fileDownloader(IFileDownloader mIFileDownloader) {
			this.mIFileDownloader = mIFileDownloader;
			return this;
		}

		public Builder fileUpLoader(IFileUpLoader mIFileUpLoader) {
			this.mIFileUpLoader = mIFileUpLoader;
			return this;
		}

		public Builder taskExecutor(Executor executor) {
			this.mTaskExecutor = executor;
			return this;
		}

		public Builder threadPoolSize(int threadPoolSize) {
			// The warning fires only if taskExecutor was called first; calling taskExecutor
			// afterwards leaves this value unused without any warning.
			if (this.mTaskExecutor != null) {
				L.w(WARNING_OVERLAP_EXECUTOR);
			}
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			if (this.mTaskExecutor != null) {
				L.w(WARNING_OVERLAP_EXECUTOR);
			}
			// Clamps into Thread.MIN_PRIORITY..Thread.MAX_PRIORITY: 0 becomes 1, 15 becomes 10,
			// and 5 stays 5.
			if (threadPriority < Thread.MIN_PRIORITY) {
				this.threadPriority = Thread.MIN_PRIORITY;
			} else if (threadPriority > Thread.MAX_PRIORITY) {
				this.threadPriority = Thread.MAX_PRIORITY;
			} else {
				this.threadPriority = threadPriority;
			}
			return this;
		}

		/**
		 * 处理任务的策略
		 * @param tasksProcessingType
		 * @return
		 */
		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			if (this.mTaskExecutor != null) {
				L.w(WARNING_OVERLAP_EXECUTOR);
			}
			this.tasksProcessingType = tasksProcessingType;
			return this;
		}

		public DataTransferConfiguration build() {
			initEmptyFieldsWithDefaultValues();
			return new DataTransferConfiguration(this);
		}

		private void initEmptyFieldsWithDefaultValues() {
			if (mTaskExecutor == null) {
				// The default executor uses the pool size, priority and order values present when
				// build() runs, whatever order the setters were called in.
				mTaskExecutor = DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority, tasksProcessingType);
			} else {
				customExecutor = true;
			}
			if (mIFileDownloader == null) {
				mIFileDownloader = DefaultConfigurationFactory.createIFileDownloader(context);
			}
			if (mIFileUpLoader == null) {
				mIFileUpLoader = DefaultConfigurationFactory.createIFileUpLoader(context);
			}
			// With no handler, building off the main thread throws; on the main thread a new
			// Handler is created, bound to the main Looper.
			if (handler == null && Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalArgumentException(ERROR_DOWN_HANDLER_WITH_NULL);
			}
			if (handler == null && Looper.myLooper() == Looper.getMainLooper()) {
				handler = new Handler();
			}

		}
	}
}

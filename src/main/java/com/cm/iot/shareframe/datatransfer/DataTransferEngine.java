/*
 * Tracks running transfer tasks by id and runs them on the configured executor. submit records a
 * task before executing it, so haveExist sees it at once. removeByKey and stopTask look tasks up
 * by the same id, and stop clears both maps. getLockForUri hands out one ReentrantLock per key,
 * shared by tasks with equal keys.
 */
package com.cm.iot.shareframe.datatransfer;

import android.text.TextUtils;

import com.cm.iot.shareframe.commons.util.logger.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载，上传文件调度逻辑管理
 */
public class DataTransferEngine {

	/**
	 * Weak keys let an entry disappear once nothing else strongly references the key string; this
	 * map is only touched inside synchronized methods.
	 */
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();
	private final Map<String,DataTransferTask> mTaskMap = Collections.synchronizedMap(new HashMap<String,DataTransferTask>());

	final DataTransferConfiguration configuration;

	private Executor taskExecutor;

	DataTransferEngine(DataTransferConfiguration configuration) {
		this.configuration = configuration;
		this.taskExecutor = configuration.mTaskExecutor;
	}


	boolean haveExist(String key) {
		return mTaskMap.containsKey(key);
	}

	void submit(DataTransferTask task) {
		// Registering before execute means a duplicate check cannot miss a task that has already
		// started running.
		mTaskMap.put(task.getTaskId(),task);
		taskExecutor.execute(task);
	}

	/**
	 * Returns true for any non-empty key, whether or not a task was actually removed.
	 */
	boolean removeByKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		try {
			mTaskMap.remove(key);
		}catch (Exception e){
			Logger.w("DataTransferEngine","removeByKey task exception key is " + key);
		}
		return true;
	}

	boolean stopTask(String key,boolean isDeleteTempFile) {
		try {
			DataTransferTask wantStop = mTaskMap.get(key);
			if (wantStop != null) {
				if(isDeleteTempFile) {
					wantStop.stop();
				}else{
					wantStop.pause();
				}
			}
		}catch (Exception e){
			Logger.w("DataTransferEngine","stop task exception key is " + key + " isDeleteTempFile " + isDeleteTempFile);
			return false;
		}
		return true;
	}

	synchronized void stop() {
		// Only a library-created executor is shut down, and shutdownNow also interrupts running
		// tasks; a caller's executor keeps running.
		if (!configuration.customExecutor) {
			((ExecutorService) taskExecutor).shutdownNow();
		}
		uriLocks.clear();
		mTaskMap.clear();
	}

	/**
	 * Returns lock for incoming URI. Synchronized, as is stop(), because the WeakHashMap is not.
	 */
	synchronized ReentrantLock getLockForUri(String key) {
		ReentrantLock lock = uriLocks.get(key);
		if (lock == null) {
			lock = new ReentrantLock();
			uriLocks.put(key, lock);
		}
		return lock;
	}

}

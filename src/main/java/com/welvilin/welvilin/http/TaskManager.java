/*
 * Lazily created singleton that owns one TaskServiceImpl and hands it out through getTaskService.
 */
package com.welvilin.welvilin.http;

import com.welvilin.welvilin.http.impl.TaskServiceImpl;
import com.welvilin.welvilin.http.inter.ITaskService;

/** 任务管理类 */
public class TaskManager {

	private static TaskManager instance;
	/** 任务相关service接口引用 */
	public ITaskService taskService = new TaskServiceImpl();

	/**
	 * 私有化构造方法。
	 */
	private TaskManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public ITaskService getTaskService() {
		return taskService;
	}

}

/*
 * Lazily created process-wide singleton that holds one IDreamService implementation. getInstance
 * is synchronized, so concurrent first calls still create a single manager.
 */
package com.welvilin.welvilin.http;

import com.welvilin.welvilin.http.impl.DreamServiceImpl;
import com.welvilin.welvilin.http.inter.IDreamService;

/**
 * <p>
 * Title:DreamManager
 * </p>
 * <p>
 * Description:梦想管理类
 * </p>
 * 
 */

public class DreamManager {

	private static DreamManager instance;
	/** 梦想相关service接口引用 */
	public IDreamService dreamService = new DreamServiceImpl();

	/**
	 * 私有化构造方法。
	 */
	private DreamManager() {
	}

	public synchronized static DreamManager getInstance() {
		if (instance == null) {
			instance = new DreamManager();
		}
		return instance;
	}

	public IDreamService getDreamService() {
		return dreamService;
	}

}

/*
 * Lazily created singleton that owns one UserServiceImpl and hands it out through getUserService.
 */
package com.welvilin.welvilin.http;

import com.welvilin.welvilin.http.impl.UserServiceImpl;
import com.welvilin.welvilin.http.inter.IUserService;

/** 用户管理类 */
public class UserManager {

	private static UserManager instance;
	/** 用户相关service接口引用 */
	public IUserService userService = new UserServiceImpl();

	/**
	 * 私有化构造方法。
	 */
	private UserManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public IUserService getUserService() {
		return userService;
	}

}

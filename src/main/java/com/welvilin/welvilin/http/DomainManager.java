/*
 * Lazily created singleton that owns one DomainServiceImpl and hands it out through
 * getDomainService.
 */
package com.welvilin.welvilin.http;

import com.welvilin.welvilin.http.impl.DomainServiceImpl;
import com.welvilin.welvilin.http.inter.IDomainService;

/** 宝宝信息管理类 */
public class DomainManager {

	private static DomainManager instance;
	/** 宝宝信息相关service接口引用 */
	public IDomainService domainService = new DomainServiceImpl();

	/**
	 * 私有化构造方法。
	 */
	private DomainManager() {
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public synchronized static DomainManager getInstance() {
		if (instance == null) {
			instance = new DomainManager();
		}
		return instance;
	}

	public IDomainService getDomainService() {
		return domainService;
	}

}

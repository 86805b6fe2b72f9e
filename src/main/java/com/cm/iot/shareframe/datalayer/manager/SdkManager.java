/*
 * Process-wide singleton holding the Application, Sdk instances keyed by name, a data source
 * factory and a config reader. setApp stores the application, then starts a background thread that
 * deletes expired temporary cache entries. The data source factory is created lazily as a default
 * DataSourceFactory unless one was set beforehand.
 */
package com.cm.iot.shareframe.datalayer.manager;

import android.app.Application;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.DataSourceFactory;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyDb;
import com.cm.iot.shareframe.datalayer.interfaces.IConfigReader;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

public class SdkManager {
	private static volatile SdkManager mManager;
	private Application       mApp;
	private volatile IDataSourceFactory    mDsFactory;
	private IConfigReader     mConfigReader;
	private Map<String, Sdk>     mSdkMapping = new HashMap<String, Sdk>();
	private SdkManager () {
	}

	public static SdkManager sharedManager () {
		if (mManager == null) {
			synchronized (SdkManager.class) {
				// The second null check inside the lock stops two threads that both passed the
				// first check from each creating a manager.
				if (mManager == null) {
					mManager = new SdkManager();
				}
			}
		}
		return mManager;
	}

	private void init () {
		// Runs on its own thread so deleting expired cache does not block the caller of setApp.
		new Thread() {
			@Override
			public void run () {
				Logger.i(getClass(), "start to delete expire cache");
				CacheProxyDb.instance().deleteExpiredTempCache();
				Logger.i(getClass(), "delete expire cache end");
			}
		}.start();
	}

	public void setApp (Application theApp) {
		mApp = theApp;

		init();
	}

	public Application getApp () {
		return mApp;
	}

	public synchronized void addSdk (String name, Sdk theSdk) {
		mSdkMapping.put(name, theSdk);
	}

	public Sdk getSdk (String name) {
		return mSdkMapping.get(name);
	}

	public void setDataSourceFactory (IDataSourceFactory factory) {
		mDsFactory = factory;
	}

	/**
	 * A factory set through setDataSourceFactory before the first call is returned as is;
	 * otherwise the default is built once and reused.
	 */
	public IDataSourceFactory DataSourceFactory () {
		if (mDsFactory == null) {
			synchronized (SdkManager.class) {
				if (mDsFactory == null) {
					mDsFactory = new DataSourceFactory();
				}
			}
		}
		return mDsFactory;
	}
	public void setConfigReader (IConfigReader configReader) {
		mConfigReader = configReader;
	}
	public IConfigReader getConfigReader () {
		return mConfigReader;
	}
}

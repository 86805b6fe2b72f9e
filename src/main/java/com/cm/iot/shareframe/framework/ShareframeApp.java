/*
 * Application base class that builds an AppDelegate inside a final onCreate, calling the
 * subclass's beforeCreate first and afterCreate once the delegate exists, and releases the
 * delegate in onTerminate.
 */
package com.cm.iot.shareframe.framework;

import android.app.Application;

/**
 * 封装了 {@link AppDelegate} 的Application，开发者可以使用两种方式进行
 * 初始化Application
 * <ol>
 * 		<li>可以直接使用 {@link ShareframeApp}</li>
 * 		<li>可以在Application的onCreate中直接使用 {@link AppDelegate}</li>
 * </ol>
 * 
 * 
 */
public abstract class ShareframeApp extends Application {
	/**
	 * Read once when onCreate constructs the AppDelegate, so setUserProFile only takes effect when
	 * called before that, for example in beforeCreate.
	 */
	private boolean isUserProFile = true;
	protected AppDelegate mAppDelegate;
	@Override
	public final void onCreate() {
		beforeCreate();
		super.onCreate();
		mAppDelegate = new AppDelegate(this, isUserProFile);
		afterCreate();
	}
	
	@Override
	public void onTerminate()
	{
		mAppDelegate.release();
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	/**
	 * 注册数据库实体表
	 * 
	 * @param wantRegisterOrmClass
	 *            数据库实体类
	 */
	public final void registerOrmClass(Class<?> wantRegisterOrmClass) {
		// Registration is ignored for a null class or before onCreate has created the delegate.
		if (mAppDelegate != null && wantRegisterOrmClass != null) {
			mAppDelegate.registerOrmClass(wantRegisterOrmClass);
		}
	}

	/**
	 * 在{@link AppDelegate}初始化之前被调用
	 */
	protected abstract void beforeCreate();

	/**
	 * 在{@link AppDelegate}初始化之后被调用
	 */
	protected abstract void afterCreate();
	
	/**
	 * 是否使用用户配置文件
	 */
	public void setUserProFile(boolean isUserProFile) {
		this.isUserProFile = isUserProFile;
	}
}

/*
 * Bootstraps the framework from an Application. It stores the app context, optionally loads the
 * user HTTP and option configuration, sets the default user agent, and initializes the data layer
 * and ORM on the calling thread. Cache and Log4J setup run on a new background thread. Static
 * methods forward send-interceptor registration to the SecurityDelegate singleton, and release
 * tears down the data layer and ORM.
 */
package com.cm.iot.shareframe.framework;

import android.app.Application;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.core.restful.ClientResourceOption;
import com.cm.iot.shareframe.core.restful.ClientResourceUtils;
import com.cm.iot.shareframe.core.restful.LogHandler;
import com.cm.iot.shareframe.core.security.SecurityDelegate;
import com.cm.iot.shareframe.core.security.SendInterceptor;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyDb;
import com.cm.iot.shareframe.framework.dao.GlobalHttpConfig;
import com.cm.iot.shareframe.framework.log.ConfigureLog4J;
import com.cm.iot.shareframe.framework.log.LoggerStrategyLog4J;
import com.cm.iot.shareframe.framework.orm.OrmHandler;
import com.cm.iot.shareframe.framework.util.AppContextUtils;
import com.cm.iot.shareframe.framework.util.DataLayerAdapter;
import com.cm.iot.shareframe.framework.util.GlobalOptions;

/**
 * Share framework全局代理，用于初始化代理。
 * 
 */
public final class AppDelegate {
	/**
	 * Share framework全局代理构造函数，该构造函数需要在 {@link ShareframeApp#onCreate()} 或
	 * {@link Application} 的onCreate方法中进行调用。
	 * 
	 * @param app
	 */
	public AppDelegate(Application app) {
		// Defaults to loading the user configuration files.
		this(app, true);
	}

	/**
	 * Share framework全局代理构造函数，该构造函数需要在 {@link ShareframeApp#onCreate()} 或
	 * {@link Application} 的onCreate方法中进行调用。
	 * 
	 * @param app
	 * @param isUserProFile
	 *            是否使用用户配置文件
	 */
	public AppDelegate(Application app, boolean isUserProFile) {
		initialzie(app, isUserProFile);
	}

	/**
	 * 初始化其中包括:
	 * <ol>
	 * 		<li>初始化了 {@link DataLayerAdapter} 的相关配置</li>
	 * 		<li>初始化了 {@link OrmHandler}</li>
	 * 		<li>初始化了 {@link ConfigureLog4J}</li>
	 * 		<li>设置默认的 {@link ClientResource} UserAgent</li>
	 * </ol>
	 * @param app
	 * @param isUserProFile
	 */
	private void initialzie(final Application app,
			boolean isUserProFile) {
		// Start time for the duration logged at the end; it covers only the synchronous steps, not
		// the background thread.
		long time=System.currentTimeMillis();
		Logger.i(getClass(), "初始化AppDelegate ------------------begin-----------------------");
		AppContextUtils.init(app);
		if (isUserProFile) {
			// 加载用户配置的全局config信息
			GlobalHttpConfig.loadGlobalConfig();
			//加载用户配置的Options配置
			GlobalOptions.loadGlobalConfig();
			// Read after GlobalOptions is loaded; only a value equal to "true", ignoring case,
			// turns the network converter on, and a missing or other value changes nothing.
			String converter=GlobalOptions.getConfig("enable_dns_converter");
			if (converter != null && converter.equalsIgnoreCase("true")) {
				ClientResourceOption.enableNetworkConverter(true);
			}
		}
		//设置UA
		ClientResource.setDefaultUserAgent(ClientResourceUtils.getMafUserAgent(app));
		//初始化数据层组件
		DataLayerAdapter.init(app);
		//初始化orm组件
		OrmHandler.initialize(app);
		// Cache and Log4J start asynchronously, so the constructor returns before they are ready,
		// and log calls made before this thread finishes still use the earlier Logger strategy.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 初始化缓存及log4j组件
				CacheProxyDb.instance();
				ConfigureLog4J.getInstance().init(app.getApplicationContext());
				ConfigureLog4J.getInstance().configure();
				Logger.setStrategy(new LoggerStrategyLog4J());
			}
		}).start();
		
		Logger.i(getClass(), "结束初始化，初始化AppDelegate 用{"+(System.currentTimeMillis()-time)+"}毫秒");
	}

	/**
	 * 手动注册ORM实体类
	 * 
	 * @param wantRegisterOrmClass
	 */
	public void registerOrmClass(Class<?> wantRegisterOrmClass) {
		OrmHandler.registerOrmClass(wantRegisterOrmClass);
	}

	/**
	 * These four static methods only forward the key and value to the SecurityDelegate singleton
	 * and need no AppDelegate instance.
	 */
	public static void registerSendInterceptor(String key, SendInterceptor sendInterceptor){
	    SecurityDelegate.getInstance().registerSendInterceptor(key,sendInterceptor);
    }

    public static void unregisterSendInterceptor(String key){
        SecurityDelegate.getInstance().unregisterSendInterceptor(key);
    }
    
    public static void registerSendInterceptorStatus(String key, boolean status){
        SecurityDelegate.getInstance().registerSendInterceptorStatus(key,status);
    }

    public static void unregisterSendInterceptorStatus(String key){
        SecurityDelegate.getInstance().unregisterSendInterceptorStatus(key);
    }


	/**
	 * A failure in DataLayerAdapter.release is logged and skips OrmHandler.releaseResource;
	 * nothing is rethrown.
	 */
	public void release(){
		try{
			DataLayerAdapter.release();
			OrmHandler.releaseResource();
		}catch(Exception e){
			LogHandler.w("AppDelegate", "退出的时候异常，不影响使用 " +e.getMessage());
		}
	}
}

/*
 * Process-wide registry of request security hooks, reached through a lazily created singleton.
 * Callers run handleBeforeSend to let every BeforeSendHandler adjust the request, doIntercept to
 * let enabled module interceptors cancel it, and handleError to offer a failure to error handlers,
 * newest first. An interceptor needs two registrations under the same module name, the interceptor
 * itself and an on/off status, and it only fires when both exist and the status is true. Handler
 * lists are synchronized lists, while both interceptor maps are guarded by the instance's own
 * lock; the MAC calculator is a single replaceable strategy used by calculateMACContent.
 */
package com.cm.iot.shareframe.core.security;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.ExtraErrorInfo;
import com.cm.iot.shareframe.core.restful.LogHandler;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.core.restful.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SecurityDelegate {
	private final static String TAG = "SecurityDelegate";
	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully constructed
	 * object.
	 */
	private static volatile SecurityDelegate sInstance = null;
	/**
	 * Keeps insertion order, and handleBeforeSend runs the handlers oldest first.
	 */
	private List<BeforeSendHandler> mBeforeSendHandlers = Collections.synchronizedList(new ArrayList<BeforeSendHandler>());
	/**
	 * Maps a module name to its on/off switch. This is a plain HashMap, so every access must hold
	 * the instance lock.
	 */
	private Map<String, Boolean> mSendInterceptorStatusMap = new HashMap<String, Boolean>();
	/**
	 * Maps a module name to its interceptor under the same locking rule; a module registered here
	 * without a status never fires.
	 */
	private  Map<String, SendInterceptor> mSendInterceptorMap = new HashMap<String, SendInterceptor>();
	/**
	 * Consulted newest first by handleError.
	 */
	private List<ErrorHandler> mErrorHandlers = Collections.synchronizedList(new ArrayList<ErrorHandler>());
	/**
	 * Null means calculateMACContent returns an empty string.
	 */
	private volatile ICalculateMACContent mCalculateMACContent;
	/**
	 * 默认BeforeSendHandler标识
	 * @deprecated
	 */
	@Deprecated
	public final static String DEFAULT_BEFORE_SEND_HANDLER_KEY="DEFAULT_BEFORE_SEND_HANDLER_KEY";
	
	private SecurityDelegate()
	{
		
	}
	
	public static SecurityDelegate getInstance()
	{
		if(null == sInstance)
		{
			synchronized (SecurityDelegate.class)
			{
				if(null == sInstance)
				{
					sInstance = new SecurityDelegate();
				}
			}
		}
		
		return sInstance;
	}
	
	public void handleBeforeSend(IRequestDelegate sendDelegate) throws ResourceException
	{
		// Iterating a synchronized list requires holding its lock, otherwise a concurrent add or
		// delete could throw ConcurrentModificationException. A handler that throws stops the
		// remaining handlers, and the exception propagates to the caller.
		synchronized (mBeforeSendHandlers) {
			Iterator<BeforeSendHandler> it = mBeforeSendHandlers.iterator();
			while(it.hasNext()) {
				BeforeSendHandler beforeSendHandler = it.next();
				beforeSendHandler.handle(sendDelegate);
			}
		}
	}
	
	/* 
	 * 此处遍历map，保证只有开关开启且已注册的才能拦截成功
	 */
	public void doIntercept() throws ResourceException
	{
		// Holds the same lock as the register and unregister methods, so the maps cannot change
		// mid-scan; the interceptors are also called while this lock is held.
		synchronized (this)
		{
		// If either map is empty, no interceptor can qualify, so nothing is checked.
		if((!mSendInterceptorStatusMap.isEmpty())&&(!mSendInterceptorMap.isEmpty()))
		{
			Set<String> sendInterceptorKeys = mSendInterceptorStatusMap.keySet();
			Iterator<String> it = sendInterceptorKeys.iterator();
			
			boolean sendInterceptorStatus;
			// HashMap order is unspecified, so when several enabled interceptors would veto, which
			// one is reported is not fixed.
			while(it.hasNext()) {
				String key = it.next();
				sendInterceptorStatus = mSendInterceptorStatusMap.get(key);
			
				if(sendInterceptorStatus)
				{	//状态开启并且已注册
					if(mSendInterceptorMap.containsKey(key))
					{
						SendInterceptor sendInterceptor = mSendInterceptorMap.get(key);
						if(null != sendInterceptor)
						{
							boolean isIntercept=false;
							// An interceptor that throws is logged and treated as not
							// intercepting.
							try
							{
							isIntercept = sendInterceptor.intercept();
							}
							catch(Exception e)
							{
								LogHandler.w(TAG, "handleBeforeSend:" + e.getMessage());
							}
							if(isIntercept)
							{	
								LogHandler.w(TAG, "sendInterceptor:"+ sendInterceptor.getClass().getName()+" intercept the request!");
								// The first veto ends the scan with status 1101 and extra info
								// naming the interceptor class; that info's message then becomes
								// the exception's message.
								ResourceException resourceException = new ResourceException(
										Status.CUSTOMIZE_CANCLE_BY_INTERCEPTOR);
								ExtraErrorInfo extraErrorInfo = new ExtraErrorInfo("CUSTOMIZE_CANCLE_BY_INTERCEPTOR",Status.CUSTOMIZE_CANCLE_BY_INTERCEPTOR.getDescription()+":"+ sendInterceptor.getClass().getName(),"","","",null);
								resourceException.setExtraErrorInfo(extraErrorInfo);
								throw resourceException;
							}
						}	
					}
				}
			}
		}
		}			
	}

	public int handleError(IRequestDelegate sendDelegate, ResourceException exception)
	{
		synchronized (mErrorHandlers)
		{
			// Walks from the last-added handler back to the first. With A then B added, B is asked
			// first, and A is asked only if B does not return HANDLE_METHOD_CONTINUE.
			for (int nErrorHandler = mErrorHandlers.size() - 1; nErrorHandler >= 0; nErrorHandler--)
			{
				ErrorHandler errorHandler = mErrorHandlers.get(nErrorHandler);
				if (errorHandler.handle(sendDelegate, exception) == ErrorHandler.HANDLE_METHOD_CONTINUE)
				{
					return ErrorHandler.HANDLE_METHOD_CONTINUE;
				}
			}
		}

		// Returned when the list is empty or when no handler claims the error.
		return ErrorHandler.HANDLE_METHOD_NONE;	
	}
	
	/**
	 * 添加{@link BeforeSendHandler}至特定列表中, 此方法将在每次发送之前被调用,
	 * 主要负责自定义修改请求的头等操作.
	 * 
	 * @param handler {@link BeforeSendHandler} 对象实例
	 */
	public void addBeforeSendHandler(BeforeSendHandler handler) {
		if(handler != null) {
			Logger.w(TAG, "addBeforeSendHandler:"+ handler.getClass().getName());
			// A handler that is already present is ignored, and so is null.
			if (!mBeforeSendHandlers.contains(handler)) {
				mBeforeSendHandlers.add(handler);
			}
		}
	}
	
	/**
	 * 
	 * 设置业务模块的拦截器，在每次请求发送之前调用
	 * @param moudleName 模块名
	 * @param sendInterceptor 拦截器
	 */
	public void registerSendInterceptor(String moudleName,SendInterceptor sendInterceptor)
	{
		// A null interceptor is skipped, and a second registration under the same module name
		// replaces the first.
		if(sendInterceptor != null) 
		{
			Logger.w(TAG, "registerSendInterceptor:"+sendInterceptor.getClass().getName());			
			synchronized (this)
			{
				mSendInterceptorMap.put(moudleName, sendInterceptor);
			}
		}
	}
	
	/**
	 * 取消业务模块的拦截器
	 * @param moudleName 模块名
	 */
	public void unregisterSendInterceptor(String moudleName)
	{
		synchronized (this)
		{
			mSendInterceptorMap.remove(moudleName);
		}
	}
	
	/**
	 * 为业务模块初始化拦截器状态
	 * @param moudleName
	 * @param status
	 */
	public void registerSendInterceptorStatus(String moudleName,boolean status)
	{
		synchronized (this)
		{
			// Registering again overwrites the module's status, which is how the switch is turned
			// on or off.
			mSendInterceptorStatusMap.put(moudleName, status);
		}
	}
	
	/**
	 * 取消业务模块的拦截状态
	 * @param moudleName
	 */
	public void unregisterSendInterceptorStatus(String moudleName)
	{
		synchronized (this)
		{
			mSendInterceptorStatusMap.remove(moudleName);
		}
	}

	/**
	 * 删除所设置的{@link BeforeSendHandler},只能删除手动添加的BeforeSendHandler
	 * 
	 * @param handler {@link BeforeSendHandler}对象实例
	 */
	public void deleteBeforeSendHandler(BeforeSendHandler handler) {
		if(handler != null) {
			Logger.w(TAG, "deleteBeforeSendHandler:"+ handler.getClass().getName());
			// Removes the matching entry, or does nothing if the handler is absent.
			mBeforeSendHandlers.remove(handler);
		}
	}
	
	/**
	 * 添加{@link ErrorHandler}至特定列表中, 此方法将在出现错误时被调用,
	 * 主要负责处理发生的各种错误异常等操作.
	 * 
	 * @param handler {@link ErrorHandler} 对象实例
	 */
	public void addErrorHandler(ErrorHandler handler) {
		if(handler != null) {
			Logger.w(TAG, "addErrorHandler:"+ handler.getClass().getName());
			if (!mErrorHandlers.contains(handler)) {
				mErrorHandlers.add(handler);
			}
		}
	}
	
	/**
	 * 删除所设置的{@link ErrorHandler},只能删除手动添加的ErrorHandler
	 * 
	 * @param handler {@link ErrorHandler}对象实例
	 */
	public void deleteErrorHandler(ErrorHandler handler) {
		if(handler != null) {
			Logger.w(TAG, "deleteErrorHandler:"+ handler.getClass().getName());
			mErrorHandlers.remove(handler);
		}
	}
	
	/**
	 * Replaces any earlier calculator; null disables MAC content.
	 */
	public void setCalculateMACContent(ICalculateMACContent calculateMACContent)
	{
		Logger.w(TAG, "deleteErrorHandler:"+ (calculateMACContent==null?"null":calculateMACContent.getClass().getName()));
	   mCalculateMACContent = calculateMACContent;
	}
	
	public String calculateMACContent(int method, String host, String url, boolean isToken)
	{
		// Returns "" when host or url is null or no calculator is set. Otherwise it wraps the
		// three values in a CalculateRequestDelegate and returns whatever the calculator produces.
		String calculateContent = "";
		
		if((host == null) || (url == null))
		{
			return calculateContent;
		}
		
		if(null == mCalculateMACContent)
		{
			return "";
		}
		
		CalculateRequestDelegate calculateRequestDelegate = new CalculateRequestDelegate(method, host, url);
		calculateContent = mCalculateMACContent.getMACContent(calculateRequestDelegate, isToken);
		
		return calculateContent;
	}
	
	/**
	 * Read-only IRequestDelegate over fixed values, so the calculator can reuse the request
	 * interface; header writes are discarded.
	 */
	private static class CalculateRequestDelegate implements IRequestDelegate
	{
		private int mMethod;
		private String mHost;
		private String mResourceID;
		
		public CalculateRequestDelegate(
				int method,
				String host,
				String resourceID)
		{
			mMethod = method;
			mHost = host;
			mResourceID = resourceID;
		}
		
		@Override
		public int getMethod()
		{
			return mMethod;
		}

		@Override
		public void setRequestHead(String name, String value)
		{
		}

		@Override
		public String getHost()
		{
			return mHost;
		}

		@Override
		public String getURI()
		{
			return mResourceID;
		}
	}
}

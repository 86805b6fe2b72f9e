/*
 * Module veto check; returning true makes doIntercept throw a cancel.
 */
package com.cm.iot.shareframe.core.security;

public interface SendInterceptor {
	
	
	/**
	 *  判断是否需要拦截该请求
	 * @return true：拦截该请求，false，不拦截
	 */
	public boolean intercept();

}

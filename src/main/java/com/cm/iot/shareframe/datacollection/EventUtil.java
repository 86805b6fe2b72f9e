/*
 * Builds JSON error reports, records them as middle-type trace events through DataCollection and
 * also writes them to the error log. Each report combines a cached device-info map with caller
 * data. The richer overload adds the request URL and headers from a ClientResource and, for a
 * ResourceException, the HTTP headers, status and error body. It then passes everything to the
 * map-based overload, as the plain-message overload also does.
 */
package com.cm.iot.shareframe.datacollection;

import android.content.Context;
import android.util.Log;

import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.system.SystemInfoUtil;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.core.restful.ExtraErrorInfo;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.network.exception.PerformException;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public class EventUtil {

	private static final String TAG = "EventUtil";

	public static final String TRACE_NAME = "appfactoryfile";


	/**
	 * Created once and shared, so every getSysInfo call returns and updates this same map
	 * instance.
	 */
	private static Map<String, Object> mSysInfo = null;

	public static Map<String, Object> getSysInfo(Context context) {
		// App, model, device ID and version entries are filled only when the map is first built,
		// and only if that first call had a context.
		if (mSysInfo == null) {
			mSysInfo = new HashMap<String, Object>();
			if (context != null) {
				mSysInfo.put("appName", SystemInfoUtil.getAppName(context));
				mSysInfo.put("model", SystemInfoUtil.getModel());
				mSysInfo.put("deviceId", Tools.getPhoneIMEIorESN(context));
				mSysInfo.put("versionName", SystemInfoUtil.getVersionName(context));
				mSysInfo.put("versionCode", SystemInfoUtil.getVersionCode(context));
			}
		}
		// Language and IP are refreshed on every call, and network state too when a context is
		// given.
		mSysInfo.put("defaultLanguage", SystemInfoUtil.getDefaultLanguage()); 
		mSysInfo.put("ip", Tools.getHostIp());
		if (context != null) {
			mSysInfo.put("network", SystemInfoUtil.getNetworkTypeName(context));
			mSysInfo.put("isNetworkAvailable", Tools.isNetworkAvailable(context));
		}
		return mSysInfo;
	}


	/**
	 * 从异常中获取服务端返回信息
	 */
	public static Map<String, Object> getResponseFormException(Exception e) {
		Map<String, Object> responseMsg = new HashMap<String, Object>();
		// Anything other than a ResourceException yields an empty map. Headers need a
		// PerformException cause that carries a response, and the body needs extra error info.
		if (e != null && e instanceof ResourceException) {
			if(e.getCause() != null && e.getCause() instanceof PerformException){
				PerformException ee = (PerformException) e.getCause();
				if(ee.getResponse() != null){
					responseMsg.put("header", Arrays.asList(ee.getResponse().getAllHeaders()));
				}
			}
			ExtraErrorInfo info = ((ResourceException) e).getExtraErrorInfo();
			if (info != null) {
				responseMsg.put("body", info.getJson());
			}
		}
		return responseMsg;
	}

	/**
	 * @param map 自定义需要记录的信息
	 */
	public static void e(Context context,String traceName,
						 String eventName, Map<String, Object> map) {
		// A null map records and logs nothing.
		if (map != null) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("sysInfo", EventUtil.getSysInfo(context));
			// Caller entries are added after sysInfo, so a caller key named sysInfo replaces the
			// device data.
			data.putAll(map);
			String info = mapToJsonStr(data);
			DataCollection.methodTracing(context, traceName, eventName, info);
			Log.e(eventName, info);
		}
	}

	/**
	 * 一个便捷的方法
	 */
	public static void e(Context context, String traceName,
						 String eventName, Map<String, Object> map, Exception e,
						 ClientResource cr) {
		// The map passed on is never null, so this overload records an event even when every
		// argument is null.
		Map<String, Object> data = new HashMap<String, Object>();
		if (e != null) {
			if (e instanceof ResourceException) {
				Map<String, Object> response = new HashMap<String, Object>();
				if(e.getCause() != null && e.getCause() instanceof PerformException){
					PerformException ee = (PerformException) e.getCause();
					HttpResponse httpResponse = ee.getResponse();
					if (httpResponse != null) {
						response.put("header", Arrays.asList(httpResponse.getAllHeaders()));
						// Status appears only when the cause carried an HTTP response, together
						// with its headers.
						response.put("status", httpResponse.getStatusLine());
					}
				}
				ExtraErrorInfo info = ((ResourceException) e).getExtraErrorInfo();
				if (info != null) {
					response.put("body", info.getJson());
				}
				data.put("response", response);
			}
			data.put("error", Log.getStackTraceString(e));
		}
		if (cr != null) {
			Map<String, Object> request = new HashMap<String, Object>();
			request.put("url", cr.getURI());
			request.put("headers", cr.getHeader());
			data.put("request", request);
		}
		// Caller entries go in last and replace any response, error or request keys built above.
		if (map != null) {
			data.putAll(map);
		}
		e(context, traceName, eventName, data);
	}

	public static void e(Context context,String traceName,
						 String eventName, String msg) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("msg", msg);
		e(context, traceName, eventName, data);
	}


	/**
	 * If Jackson fails to serialize, the message is logged and the initial value is returned.
	 */
	private static String mapToJsonStr(Map<String, Object> map) {
		String info = "";
		try {
			info = Json2Std.getObectMapper().writeValueAsString(map);
		} catch (JsonProcessingException e) {
			Log.e(TAG,e.getMessage());
		}
		return info;
	}




}

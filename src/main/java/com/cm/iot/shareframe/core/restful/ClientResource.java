/*
 * Describes one REST call: a base URI with arguments (the global ones shared by every instance
 * plus its own), headers, cookies, timeouts, and an entity or upload files. A verb method calls
 * handleRequest. It first runs the security delegate's interceptor and before-send hook, then
 * builds the final URI, adds the fixed headers, the resource's headers, the cookies and an
 * Authorization value, and adds a body only for POST, PUT and PATCH. The request is sent through
 * one shared client, and the response body is then read as text, returned raw or converted to the
 * requested type.
 */
package com.cm.iot.shareframe.core.restful;

import com.cm.iot.shareframe.core.security.SecurityDelegate;
import com.cm.iot.shareframe.network.Method;
import com.cm.iot.shareframe.network.NetworkClient;
import com.cm.iot.shareframe.network.NetworkClientOkImpl;
import com.cm.iot.shareframe.network.NetworkRequest;
import com.cm.iot.shareframe.network.exception.PerformException;
import com.cm.iot.shareframe.network.mime.TypedOutput;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * REST资源访问类：一个URI，绑定的参数（与全局参数一起作为查询串发送），请求头、Cookie和请求实体。
 * 每次请求依次经过 SecurityDelegate 的拦截器、BeforeSendHandler 和 MAC 计算，再由 NetworkClientOkImpl
 * 发送；失败时转换为 ResourceException 并交给 ErrorHandler。
 */
public class ClientResource {
	private static final String TAG = "ClientResource";

	/**
	 * One client serves all instances, so every request goes through the same sender.
	 */
	private static final NetworkClient sNetworkClient = new NetworkClientOkImpl();

	/**
	 * A synchronized, insertion-ordered map, so global arguments appear in the query in the order
	 * they were bound. getURI locks it while copying, because iterating a synchronized wrapper is
	 * not covered by its own locking.
	 */
	private static final Map<String, Object> sGlobalArguments = Collections
			.synchronizedMap(new LinkedHashMap<String, Object>());

	/**
	 * Static and volatile: there is one token for the whole process, and requests on any thread
	 * see it once it is set.
	 */
	private static volatile String sStaticToken;

	private static volatile String sDefaultUserAgent;

	private final String mUri;

	/**
	 * Keeps insertion order. Binding a key again replaces its value but keeps its first position
	 * in the query.
	 */
	private final Map<String, Object> mArguments = new LinkedHashMap<String, Object>();

	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	/**
	 * A list rather than a map, so setting the same cookie name twice sends both pairs.
	 */
	private final List<NameValuePair> mCookies = new ArrayList<NameValuePair>();

	/**
	 * The entity as ClientResourceUtils.genTypedOutput takes it: JSON text, a bean, or a map of
	 * form fields; plus the files of a multipart upload.
	 */
	private ParamsType mParamsType = ParamsType.FORM;

	/**
	 * At most one of mParamsString, mParamsObj and mParamsMap is set at a time, because addField
	 * clears all three before storing the new entity.
	 */
	private String mParamsString;

	private Object mParamsObj;

	private Map<String, String> mParamsMap;

	private Map<String, File> mUploadFiles;

	/**
	 * 0, the default, or a negative value leaves the client's own timeout in place, because
	 * handleRequest applies only positive values.
	 */
	private int mConnectionTimeout;

	private int mReadTimeout;

	public ClientResource(String uri) {
		mUri = uri;
	}

	/**
	 * 登录后设置的token，之后的请求以 Authorization 头携带（有 MAC 计算器时用其结果）
	 */
	public static void setStaticToken(String token) {
		sStaticToken = token;
	}

	public static void setDefaultUserAgent(String userAgent) {
		sDefaultUserAgent = userAgent;
	}

	/**
	 * 绑定全局参数，所有请求的查询串都带上它
	 */
	public static void bindGlobalArgument(String key, Object value) {
		sGlobalArguments.put(key, value);
	}

	public static void delbindGlobalArgument(String key) {
		sGlobalArguments.remove(key);
	}

	/**
	 * A null map binds nothing.
	 */
	public void bindArgument(Map<String, Object> arguments) {
		if (arguments != null) {
			mArguments.putAll(arguments);
		}
	}

	public void bindArgument(String key, Object value) {
		mArguments.put(key, value);
	}

	public void addHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Object getHeader() {
		// Returns the live header map, so changes made through it reach the next request.
		return mHeaders;
	}

	public void setCookie(String name, String value) {
		mCookies.add(new BasicNameValuePair(name, value));
	}

	public void setConnectionTimeout(int ms) {
		mConnectionTimeout = ms;
	}

	public void setReadTimeout(int ms) {
		mReadTimeout = ms;
	}

	/**
	 * 请求实体：Map 的每项按 String.valueOf 成为表单字段；String 作为 JSON 文本、其他对象转为 JSON 发送。
	 * null 清空实体。
	 */
	public void addField(Object entity) {
		mParamsString = null;
		mParamsObj = null;
		mParamsMap = null;
		// Example: a map {a=1} is stored as form field a="1" with type FORM, while the text "{}"
		// is stored as is with type JSON. A later call replaces the entity rather than merging
		// with it.
		mParamsType = entity == null || entity instanceof Map ? ParamsType.FORM : ParamsType.JSON;
		if (entity instanceof String) {
			mParamsString = (String) entity;
		} else if (entity instanceof Map) {
			mParamsMap = new LinkedHashMap<String, String>();
			for (Map.Entry<?, ?> item : ((Map<?, ?>) entity).entrySet()) {
				// String.valueOf turns a null key or value into the text "null".
				mParamsMap.put(String.valueOf(item.getKey()), String.valueOf(item.getValue()));
			}
		} else {
			mParamsObj = entity;
		}
	}

	/**
	 * 添加上传文件，有文件时请求体为 multipart，文件部分名为 name
	 */
	public void addFile(String name, File file) {
		// Created lazily, so mUploadFiles stays null until the first file is added. Adding the
		// same name again replaces the earlier file.
		if (mUploadFiles == null) {
			mUploadFiles = new LinkedHashMap<String, File>();
		}
		mUploadFiles.put(name, file);
	}

	/**
	 * 最终请求地址：URI 加上全局参数与绑定参数组成的查询串
	 */
	public String getURI() {
		Map<String, Object> arguments = new LinkedHashMap<String, Object>();
		synchronized (sGlobalArguments) {
			arguments.putAll(sGlobalArguments);
		}
		// Instance arguments are put after the global ones, so a key bound in both is sent once
		// with the instance value, in the global key's position.
		arguments.putAll(mArguments);
		return appendArguments(arguments);
	}

	/**
	 * URI 加上绑定参数（不含全局参数），用作缓存键
	 */
	public String getURIBindMap() {
		return appendArguments(mArguments);
	}

	private String appendArguments(Map<String, Object> arguments) {
		StringBuilder builder = new StringBuilder(mUri);
		// Example: "/p?x=1" with a=b gives "/p?x=1&a=b", and "/p" with a=b gives "/p?a=b".
		char separator = mUri.indexOf('?') == -1 ? '?' : '&';
		try {
			for (Map.Entry<String, Object> item : arguments.entrySet()) {
				// Keys and values are form-encoded, so a space becomes "+". A null value is sent
				// as the text "null".
				builder.append(separator).append(URLEncoder.encode(item.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(item.getValue()), "UTF-8"));
				separator = '&';
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch does not occur in practice.
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}

	public String get() throws ResourceException {
		return get(String.class);
	}

	public <T> T get(Class<T> resultClass) throws ResourceException {
		return toObject(handleRequest(Method.GET), resultClass);
	}

	public String post() throws ResourceException {
		return post(String.class);
	}

	public <T> T post(Class<T> resultClass) throws ResourceException {
		return toObject(handleRequest(Method.POST), resultClass);
	}

	public String put() throws ResourceException {
		return put(String.class);
	}

	public <T> T put(Class<T> resultClass) throws ResourceException {
		return toObject(handleRequest(Method.PUT), resultClass);
	}

	public String delete() throws ResourceException {
		return delete(String.class);
	}

	public <T> T delete(Class<T> resultClass) throws ResourceException {
		return toObject(handleRequest(Method.DELETE), resultClass);
	}

	public String patch() throws ResourceException {
		return patch(String.class);
	}

	public <T> T patch(Class<T> resultClass) throws ResourceException {
		return toObject(handleRequest(Method.PATCH), resultClass);
	}

	/**
	 * String 返回原始应答体，其他类型按 JSON 转换
	 */
	private <T> T toObject(HttpResponse response, Class<T> resultClass) throws ResourceException {
		String body = ClientResourceUtils.readFromInputStream(response);
		if (resultClass == String.class) {
			// The cast returns the body unconverted while keeping the generic return type.
			return resultClass.cast(body);
		}
		return ClientResourceUtils.stringToObj(body, resultClass);
	}

	protected HttpResponse handleRequest(int method) throws ResourceException {
		return handleRequest(method, true);
	}

	/**
	 * 发送请求并返回应答，应答体尚未读取
	 * 
	 * @param isToken
	 *            是否携带 token（交给 MAC 计算）
	 */
	protected HttpResponse handleRequest(int method, boolean isToken) throws ResourceException {
		SecurityDelegate security = SecurityDelegate.getInstance();
		// The interceptor and the before-send hook run before getURI and the header loop below.
		// Anything they change on this resource through the delegate is therefore part of the
		// request.
		security.doIntercept();
		RequestDelegateImpl delegate = new RequestDelegateImpl(this, method);
		security.handleBeforeSend(delegate);

		String uri = getURI();
		LogHandler.d(TAG, "handleRequest " + method + " " + uri);
		NetworkRequest request = NetworkRequest.url(uri).method(method);
		request.addHeader("User-Agent", sDefaultUserAgent);
		request.addHeader("Accept-Language", ClientResourceUtils.getMafAcceptLanguage());
		for (Map.Entry<String, String> header : mHeaders.entrySet()) {
			request.addHeader(header.getKey(), header.getValue());
		}
		request.addHeader("Cookie", ClientResourceUtils.turnCookieListToString(mCookies));
		// With isToken false no token is used, and the MAC calculation is told that there is none.
		String token = isToken ? sStaticToken : null;
		String authorization = security.calculateMACContent(method, delegate.getHost(), delegate.getURI(),
				!ClientResourceUtils.isEmptyString(token));
		// Authorization order: a non-empty MAC result wins, otherwise the raw token is used. When
		// both are empty, no Authorization header is sent.
		if (ClientResourceUtils.isEmptyString(authorization)) {
			authorization = token;
		}
		if (!ClientResourceUtils.isEmptyString(authorization)) {
			request.addHeader("Authorization", authorization);
		}
		if (mConnectionTimeout > 0) {
			request.timeoutMs(mConnectionTimeout);
		}
		if (mReadTimeout > 0) {
			request.readTimeoutMs(mReadTimeout);
		}
		// GET and DELETE never carry a body, even when addField or addFile was called.
		if (method == Method.POST || method == Method.PUT || method == Method.PATCH) {
			request.output(genTypedOutput());
		}

		try {
			return sNetworkClient.performRequest(request);
		} catch (PerformException e) {
			// The error handler sees the converted failure before it is thrown, so its effects
			// happen before the caller's catch block runs.
			ResourceException exception = ClientResourceUtils.toResourceException(e);
			security.handleError(delegate, exception);
			throw exception;
		}
	}

	private TypedOutput genTypedOutput() throws ResourceException {
		try {
			return ClientResourceUtils.genTypedOutput(mParamsType, mParamsString, mParamsObj, mParamsMap,
					mUploadFiles);
		} catch (ResourceException e) {
			// A ResourceException from the helper passes through unchanged. Any other exception is
			// wrapped as a JSON-convert failure.
			throw e;
		} catch (Exception e) {
			// Declared for beans turned into form fields; an entity that cannot be converted.
			throw ResourceException.createJsonConvertException(null, e);
		}
	}
}

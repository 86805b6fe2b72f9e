/*
 * Static helpers for the REST client. They build request bodies as form, JSON or multipart
 * TypedOutput from a string, an object or a map, and convert between JSON text, maps and objects.
 * They also turn network PerformExceptions into ResourceExceptions carrying the HTTP status and
 * any parsed error body, and build Accept-Language and User-Agent header values. genTypedOutput is
 * the entry point for bodies and delegates to getFormTypedOutput, getJsonTypedOutput or a
 * multipart branch. The only shared state is the lazily filled extension-to-MIME table.
 */
package com.cm.iot.shareframe.core.restful;

import android.content.Context;
import android.os.Build;

import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.network.exception.NoConnectionException;
import com.cm.iot.shareframe.network.exception.PerformException;
import com.cm.iot.shareframe.network.exception.TimeoutException;
import com.cm.iot.shareframe.network.mime.TypedFile;
import com.cm.iot.shareframe.network.mime.TypedFormUrlEncoded;
import com.cm.iot.shareframe.network.mime.TypedJson;
import com.cm.iot.shareframe.network.mime.TypedMultipart;
import com.cm.iot.shareframe.network.mime.TypedOutput;
import com.cm.iot.shareframe.network.mime.TypedString;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RS框架的公共函数库
 */
public final class ClientResourceUtils {
	private static final String TAG = "ClientResourceUtils";

	private static final String EMPTY_STRING = "";

	/**
	 * Filled on the first lookup that finds an extension and reused afterwards; keys are lowercase
	 * extensions without the dot.
	 */
	private static Map<String, String> mMimeMaps;

	private ClientResourceUtils() {

	}

	/**
	 *               实体对象
	 *            返回Map形式的参数列表
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> turnObjToMap(Object object) throws NoSuchMethodException,
			InvocationTargetException, IllegalAccessException {
		// null gives an empty map; other objects are converted by Jackson, whose values keep their
		// JSON types (numbers, booleans, nested maps).
		if (object == null)
			return new HashMap<String, Object>();
		ObjectMapper mapper = new ObjectMapper();
		return (Map<String, Object>) mapper.convertValue(object, Map.class);
	}

	/**
	 *                 字符串参数
	 *             布尔值;
	 */
	public static boolean isEmptyString(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}

		return false;
	}

	/**
	 *                 要转化的文件对象
	 */
	public static String mimeTypeForFileName(String fileName) {
		// Empty names, names without a dot and unknown extensions all fall back to
		// application/octet-stream.
		if (isEmptyString(fileName)) {
			return "application/octet-stream";
		}
		int idx = fileName.lastIndexOf('.');
		if (idx == -1) {
			return "application/octet-stream";
		}
		if (mMimeMaps == null) {
			mMimeMaps = new HashMap<String, String>();
		}
		if (mMimeMaps.size() == 0) {
			mMimeMaps.put("png", "image/png");
			mMimeMaps.put("jpg", "image/jpeg");
			mMimeMaps.put("jpeg", "image/jpeg");
			mMimeMaps.put("bmp", "image/bmp");
			mMimeMaps.put("gif", "image/gif");
			mMimeMaps.put("ico", "image/ico");
			mMimeMaps.put("tif", "image/tiff");
			mMimeMaps.put("tiff", "image/tiff");
			mMimeMaps.put("cur", "image/ico");

			mMimeMaps.put("txt", "text/plain");

			mMimeMaps.put("html", "text/html");
			mMimeMaps.put("htm", "text/html");

			mMimeMaps.put("doc", "application/msword");
			mMimeMaps.put("docx", "application/msword");
			mMimeMaps.put("pdf", "application/pdf");
		}

		// The lookup is case-sensitive on the text after the last dot: "a.jpg" gives image/jpeg,
		// but "a.JPG" and "a.tar.gz" (key "gz") give application/octet-stream.
		String mimeType = mMimeMaps.get(fileName.substring(idx + 1));
		if (mimeType == null) {
			mimeType = "application/octet-stream";
		}

		return mimeType;
	}

	/**
	 * http数据流对象 直接读取其中的string字符串值
	 * 
	 *            http数据流对象 直接读取其中的string字符串值 读取后的字符串
	 */
	public static String readFromInputStream(HttpResponse resp) {

		// A failure to open the entity stream returns null, while a failure during reading returns
		// whatever was read so far.
		InputStream is;
		try {
			is = resp.getEntity().getContent();
		} catch (IOException e) {
			LogHandler.w(TAG, "String readFromInputStream(HttpResponse resp) IOException 读取内容"
					+ e.getMessage());
			return null;
		}

		StringBuilder builder = new StringBuilder();

		// Bytes are decoded with the platform default charset and lines are joined without
		// separators, so a two-line body "a" and "b" comes back as "ab".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = "";

		try {
			while ((line = reader.readLine()) != null) {
				LogHandler.d(TAG, "line is == " + line);
				builder.append(line);
			}
		} catch (IOException e) {
			LogHandler.w(TAG, "String readFromInputStream(HttpResponse resp) IOException" + e.getMessage());
		}
		return builder.toString();
	}

	/**
	 * Connection中的异常转换为Resource中的异常
	 */
	public static ResourceException toResourceException(PerformException exception) {
		HttpResponse response = exception.getResponse();
		Status status;
		// With no HTTP response, the exception's class picks a connector status: timeout, no
		// connection, or unknown for any other PerformException. With a response, its status line
		// code becomes the status.
		if (response == null) {
			if (exception instanceof TimeoutException) {
				status = Status.CONNECTOR_ERROR_NETWORK_CONNECTION_TIMEOUT;
			} else if (exception instanceof NoConnectionException) {
				status = Status.CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED;
			} else {
				status = Status.CONNECTOR_ERROR_UNKNOWN;
			}
			LogHandler.d(TAG, "状态码为：" + status.getCode());
		} else {
			status = new Status(response.getStatusLine().getStatusCode());
			LogHandler.d(TAG, "Http状态码为：" + status.getCode());
		}

		ExtraErrorInfo error = null;
		// Only client or server error codes that come with a response entity have the body read
		// and parsed into ExtraErrorInfo; otherwise the extra info stays null.
		if (Status.isClientError(status.getCode()) || Status.isServerError(status.getCode())) {
			if (response != null && response.getEntity() != null) {
				String content = readFromInputStream(response);
				error = ExtraErrorInfo.toObject(content);
			}
		}

		ResourceException exp = new ResourceException(status);
		exp.setExtraErrorInfo(error);
		// The PerformException is kept as the cause so its stack trace and response stay reachable
		// from the ResourceException.
		exp.initCause(exception);
		return exp;
	}

	/**
	 *             cookie某一数据项
	 */
	public static String turnCookieListToString(List<NameValuePair> cookie) {
		// Null or empty lists give null, not "".
		if (cookie == null || cookie.size() == 0) {
			return null;
		}

		StringBuilder builder = new StringBuilder();

		for (NameValuePair item : cookie) {
			builder.append(item.getName());
			builder.append("=");
			builder.append(item.getValue());
			builder.append(";");
		}

		// Each pair is written as name=value; and the last separator is dropped: [(a,1),(b,2)]
		// gives "a=1;b=2".
		if (builder.charAt(builder.length() - 1) == ';') {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 *            对象
	 *            json字符串
	 * @throws ResourceException
	 */
	public static String turnObjectToJsonParams(Object obj) throws ResourceException {
		return new JsonConverter().toString(obj);
	}

	/**
	 *             json字符串
	 */
	public static Map<String, Object> turnJsonStringToMap(String strJson) {
		// Null input and text that is not a JSON object both return null. Values keep their
		// org.json types, so nested objects stay JSONObject and arrays stay JSONArray.
		if (strJson == null) {
			return null;
		}

		Map<String, Object> mapParam = new HashMap<String, Object>();
		try {
			JSONObject jsonParam = new JSONObject(strJson);
			for (Iterator<?> iter = jsonParam.keys(); iter.hasNext();) {
				String strKey = iter.next().toString();
				Object objValue = jsonParam.get(strKey);

				mapParam.put(strKey, objValue);
			}

			return mapParam;

		} catch (JSONException e1) {

			Logger.w(TAG, e1.getMessage());
			return null;
		}
	}

	/**
	 *          Map
	 *         JSONObject转换得到的JSON字符串
	 */
	public static String turnMapToJsonParams(Map<String, String> mapParam) {
		return new JSONObject(mapParam).toString();
	}

	/**
	 *          字符串数据
	 *             生成对应的类对象
	 * @return resultClass 对应的类对象
	 * @throws ResourceException
	 */
	public static <T> T stringToObj(String rep, Class<T> resultClass) throws ResourceException {

		if (rep == null || resultClass == null) {
			return null;
		}
		return new JsonConverter().toObject(rep, resultClass);
	}

	/**
	 *          字符串数据
	 *            数据转换器
	 * @return resultClass 对应的类对象
	 * @throws ResourceException
	 */
	@SuppressWarnings("unchecked")
	public static <T> T stringToObj(String rep, IJsonConverter mConverter) throws ResourceException {

		// A null input or converter gives null without calling the converter.
		if (rep == null || mConverter == null) {
			return null;
		}

		T t = (T) mConverter.toObject(rep);

		// An empty string may convert to null and is returned as is; any other input that yields
		// null is treated as a conversion failure and throws.
		if (rep.equals(EMPTY_STRING) || t != null) {
			return t;
		} else {
			throw ResourceException.createJsonConvertException(rep, null);
		}
	}

	/**
	 *               json数据 请求参数字符串形式
	 *             请求参数对象形式
	 *              请求参数map形式
	 *            请求实体对应的json对象
	 * @throws ResourceException
	 */
	public static TypedOutput getJsonTypedOutput(String mParamsString, Object mParamsObj,
			Map<String, String> mParamsMap) throws ResourceException {
		String jsonString = "";
		// The first non-null source wins, in the order string, object, map; when all three are
		// null the body is the empty string.
		if (mParamsString != null) {
			jsonString = mParamsString;
		} else if (mParamsObj != null) {
			jsonString = turnObjectToJsonParams(mParamsObj);
		} else if (mParamsMap != null) {
			jsonString = turnMapToJsonParams(mParamsMap);
		}

		return new TypedJson(jsonString);
	}

	/**
	 *               form表单 请求参数字符串形式
	 *             请求参数对象形式
	 *              请求参数map形式
	 * @return 对应的TypedOutput
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 */
	public static TypedOutput getFormTypedOutput(String mParamsString, Object mParamsObj,
			Map<String, String> mParamsMap) throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException {
		TypedFormUrlEncoded typeForm = new TypedFormUrlEncoded();

		// The string must be a JSON object, and each value is turned into text with
		// String.valueOf, so {"n":1,"o":null} becomes n=1 and o=null. Text that fails to parse is
		// logged and then reported as IllegalArgumentException.
		if (mParamsString != null) {
			boolean errorParam = true;
			ObjectMapper mapper = new ObjectMapper();
			try {
				Map<String, Object> params = mapper.readValue(mParamsString, Map.class);

				Set<String> keys = params.keySet();

				for (String mKey : keys) {
					typeForm.addParam(mKey, String.valueOf(params.get(mKey)));
				}
				errorParam = false;

			} catch (IOException e) {
				LogHandler.w(TAG, "TypedOutput genTypedOutput() IOException " + e.getMessage());
			}

			if (errorParam) {
				throw new IllegalArgumentException("mParamsString 格式不正确");
			}

		} else if (mParamsObj != null) {
			// Fields come from turnObjToMap, so a nested object is written as the text of its
			// Jackson map.
			Map<String, Object> params = turnObjToMap(mParamsObj);
			Set<String> keys = params.keySet();

			for (String mKey : keys) {
				typeForm.addParam(mKey, String.valueOf(params.get(mKey)));
			}

		} else if (mParamsMap != null) {
			Set<String> keys = mParamsMap.keySet();

			for (String mKey : keys) {
				typeForm.addParam(mKey, mParamsMap.get(mKey));
			}
		}

		return typeForm;
	}

	/**
	 *            请求参数类型
	 *               json数据 请求参数字符串形式
	 *             请求参数对象形式
	 *              请求参数map形式
	 *              上传的文件map
	 * @return TypedOutput对象
	 * @throws ResourceException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws NoSuchMethodException
	 */
	public static TypedOutput genTypedOutput(final ParamsType mParamsType, String mParamsString,
			Object mParamsObj, Map<String, String> mParamsMap, Map<String, File> mUploadFileMap)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException,
			ResourceException {
		TypedOutput typeOutput = null;

		// Without upload files, the params type picks form or JSON, and any other type returns
		// null. With files, a multipart body is built from the files and mParamsMap only;
		// mParamsString and mParamsObj are not used.
		if (mUploadFileMap == null) {
			switch (mParamsType) {
			case FORM:
				typeOutput = getFormTypedOutput(mParamsString, mParamsObj, mParamsMap);
				break;
			case JSON:
				typeOutput = getJsonTypedOutput(mParamsString, mParamsObj, mParamsMap);
				break;
			default:
				break;
			}
		} else {
			TypedMultipart typeMultiPart = new TypedMultipart();
			typeOutput = typeMultiPart;

			File sendFile = null;
			String mMimeType = null;

			for (final String mFileKey : mUploadFileMap.keySet()) {

				sendFile = mUploadFileMap.get(mFileKey);
				// Each file's MIME type comes from its name's extension, and its map key becomes
				// the part name.
				mMimeType = mimeTypeForFileName(sendFile.getName());
				TypedFile typeFile = new TypedFile(mMimeType, sendFile);
				typeMultiPart.addPart(mFileKey, typeFile);
			}

			if (mParamsMap != null) {
				Set<String> keys = mParamsMap.keySet();
				for (String mKey : keys) {
					typeMultiPart.addPart(mKey, new TypedString(mParamsMap.get(mKey)));
				}
			}
		}

		return typeOutput;

	}

	/**
	 * 
	 *             语言环境
	 *            对应的请求头中的Accept-Language
	 */
	public static String getMafAcceptLanguage() {
		String language = Locale.getDefault().getLanguage();

		return getMafAcceptLanguage(language);
	}

	/**
	 * 
	 *              语言环境
	 *             对应的请求头中的Accept-Language
	 */
	public static String getMafAcceptLanguage(String language) {
		// Only Chinese, Indonesian (Java reports it with the legacy code "in") and Thai get their
		// own values; every other language, including null, maps to "en".
		if ("zh".equals(language)) {
			return "zh-CN";
		} else if ("in".equals(language)) {
			return "id";
		} else if ("th".equals(language)) {
			return "th";
		}
		return "en";
	}

	/**
	 * 
	 *           Activity的上下文
	 *            对应的请求头中的User-Agent
	 */
	public static String getMafUserAgent(Context context) {
		String result = "";
		try {
			// Any failure, such as a missing label resource, is logged and yields "".
			String pName = context.getString(context.getApplicationInfo().labelRes);
			String appName = URLEncoder.encode(pName, "UTF-8");

			int appCode = Tools.getVersionCode(context);
			String appVersion = Tools.getVersionName(context);

			// The label is URL-encoded, so spaces become '+'. Example: label "Demo App", version
			// 1.0, code 3, model X1 and SDK 28 give "Demo+App/1.0 3 (X1;28)".
			result = String.format("%s/%s %d (%s;%d)", appName, appVersion, appCode, Build.MODEL,
					Build.VERSION.SDK_INT);

		} catch (Exception e) {
			Logger.e(TAG, "getMafUserAgent:" + e.getMessage());
		}

		return result;
	}

}

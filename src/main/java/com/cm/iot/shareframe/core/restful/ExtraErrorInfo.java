/*
 * Carries the structured error body a server returns with a failing HTTP response. toObject parses
 * it as a JSON object and stores code, message, request_id, host_id and server_time in their own
 * fields. Every other key goes into mExInfo, and the raw text is always kept as json. The setters
 * are private, so after parsing the object is read-only to callers.
 */
package com.cm.iot.shareframe.core.restful;

import android.annotation.TargetApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraErrorInfo {
	private static final String TAG = "ExtraErrorInfo";

	// 错误码
	private String mCode;

	private String mMessage;

	// 请求ID
	private String mID;

	// 服务器ID
	private String mHost;

	// 服务器时间
	private String mServerTime;

	// 自定义2字段动态添加（扩展字段）
	private Map<String, Object> mExInfo;

	private String mJson;

	/**
	 * Fields start as empty strings so getters return "" rather than null when the body lacks keys
	 * or is not JSON; mExInfo stays null until an extra key is seen.
	 */
	public ExtraErrorInfo() {
		mCode = "";
		mMessage = "";
		mID = "";
		mHost = "";
		mServerTime = "";
		mJson = "";
	}

	public ExtraErrorInfo(String Code, String Message, String ID, String Host, String ServerTime,
			Map<String, Object> ExInfo) {
		this.mCode = Code;
		this.mMessage = Message;
		this.mID = ID;
		this.mHost = Host;
		this.mServerTime = ServerTime;
		this.mJson = "";

		this.mExInfo = ExInfo;
	}

	public String getJson() {
		return mJson;
	}

	public void setJson(String mJson) {
		this.mJson = mJson;
	}

	@TargetApi(9)
	public static ExtraErrorInfo toObject(String json) {
		ExtraErrorInfo error = new ExtraErrorInfo();
		error.setJson(json);

		// On a parse failure, the result holds only the raw text and the empty defaults.
		try {
			JSONObject jsonObject = new JSONObject(json);

			for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
				String key = iterator.next();

				if (key.equals("code")) {
					// getString coerces non-string values, so "code": 1001 is stored as "1001".
					error.setCode(jsonObject.getString(key));
				} else if (key.equals("message")) {
					error.setMessage(jsonObject.getString(key));
				} else if (key.equals("request_id")) {
					error.setID(jsonObject.getString(key));
				} else if (key.equals("host_id")) {
					error.setHost(jsonObject.getString(key));
				} else if (key.equals("server_time")) {
					error.setServerTime(jsonObject.getString(key));
				} else {
					error.addExInfo(key, jsonObject.get(key));
				}
			}
		} catch (JSONException e) {
			LogHandler.w(TAG, "服务端返回错误信息非JSON格式:" + json);
		}

		return error;
	}

	private void setID(String mID) {
		this.mID = mID;
	}

	public final String getID() {
		return mID;
	}

	private void setCode(String mCode) {
		this.mCode = mCode;
	}

	public final String getCode() {
		return mCode;
	}

	private void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public final String getMessage() {
		return mMessage;
	}

	private void setHost(String mHost) {
		this.mHost = mHost;
	}

	public final String getHost() {
		return mHost;
	}

	private void setServerTime(String mServerTime) {
		this.mServerTime = mServerTime;
	}

	public final String getServerTime() {
		return mServerTime;
	}

	private void addExInfo(String key, Object Value) {
		if (null == this.mExInfo) {
			this.mExInfo = new HashMap<String, Object>();
		}

		this.mExInfo.put(key, Value);
	}

	/**
	 * Returns null both for an absent key and when the body had no extra keys.
	 */
	public final Object getExInfo(String key) {
		if (null == this.mExInfo) {
			return null;
		}

		return this.mExInfo.get(key);
	}

}

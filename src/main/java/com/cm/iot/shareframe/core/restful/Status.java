/*
 * Represents a request outcome as an integer code with an optional description, and classifies
 * codes by inclusive range: 200–299 success, 400–499 client error, 500–599 server error, 1000–1099
 * connector error. Shared constants cover common HTTP codes, network failures and the
 * interceptor-cancel code 1101. Equality and hashing use only the code, so descriptions never
 * affect comparisons.
 */
package com.cm.iot.shareframe.core.restful;

public class Status {
	private final static int SERVER_ERROR_BEGIN = 500;
	private final static int SERVER_ERROR_END = 599;
	private final static int CLIENT_ERROR_BEGIN = 400;
	private final static int CLIENT_ERROR_END = 499;
	private final static int CONNECTOR_ERROR_BEGIN = 1000;
	private final static int CONNECTOR_ERROR_END = 1099;
	private final static int STATUS_SUCCESS_BEGIN = 200;
	private final static int STATUS_SUCCESS_END = 299;
	
	/**自定义错误码段：1100~1199 START**/
	private final static int CUSTOMIZE_BEGIN = 1100;
	private final static int CUSTOMIZE_END = 1199;
	/**
	 * Equals 1101, which lies outside every range that isError checks, so a status with this code
	 * reports neither error nor success.
	 */
	public static final int STATUS_CANCLE_BY_INTERCEPTOR = CUSTOMIZE_BEGIN + 1;
	/**自定义错误码段：1100~1199 END**/
	
	public static final int STATUS_UNKNOWN_ERROR = 1000;
	/**网络连接失败**/
	public static final int STATUS_NETWORK_CONNECTION_FAILED = 1001;
	/**网络连接超时**/
	public static final int STATUS_NETWORK_CONNECTION_TIMEOUT = 1002;

	/**
	 * Constants built from a code alone carry an empty description.
	 */
	public static final Status SUCCESS_OK = new Status(200);
	public static final Status SUCCESS_ACCEPTED = new Status(202);
	public static final Status SUCCESS_CREATED = new Status(201);
	public static final Status SUCCESS_NO_CONTENT = new Status(204);

	public static final Status CLIENT_ERROR_UNAUTHORIZED = new Status(401);
	public static final Status CLIENT_ERROR_UNPROCESSABLE_ENTITY = new Status(422);
	/**
	 * Code 0 is likewise neither success nor error under the range checks.
	 */
	public static final Status CLIENT_ERROR_UNKNOWN_HOST = new Status(0,"没有网络抛出unknownhost的情况");

	public static final Status CONNECTOR_ERROR_UNKNOWN = new Status(STATUS_UNKNOWN_ERROR, "网络连接未知错误");
	public static final Status CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED = new Status(STATUS_NETWORK_CONNECTION_FAILED,"网络连接失败");
	public static final Status CONNECTOR_ERROR_NETWORK_CONNECTION_TIMEOUT = new Status(STATUS_NETWORK_CONNECTION_TIMEOUT,"网络连接超时");
	
	/**自定义错误码：1101  START**/
	//请求拦截器拦截请求
	public static final Status CUSTOMIZE_CANCLE_BY_INTERCEPTOR = new Status(STATUS_CANCLE_BY_INTERCEPTOR,"请求拦截器终止请求");
	/**自定义错误码：1101  END**/
	
	private int mCode = STATUS_SUCCESS_BEGIN;
	/**
	 * Stays empty rather than null unless the two-argument constructor or setDescription passes
	 * null.
	 */
	private String mDescription = "";

	public Status(int status) {
		mCode = status;
	}

	public Status(int status, String description) {
		mCode = status;
		mDescription = description;
	}
	
	public final int getCode() {
		return mCode;
	}
	
	/**
	 * The constants are shared instances, so setting a description on one changes it for every
	 * user of that constant.
	 */
	public final void setDescription(String description) {
		mDescription = description;
	}

	public final String getDescription() {
		return mDescription;
	}

	public final boolean isError() {
		return isError(mCode);
	}

	public final boolean isSuccess() {
		return isSuccess(mCode);
	}

	@Override
	public final boolean equals(Object object) {
		if (object instanceof Status) {
			Status otherStatus = (Status) object;
			return (otherStatus.getCode() == this.mCode);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		// Hashes the decimal text of the code, which keeps it consistent with equals comparing
		// codes only.
		return ("" + this.getCode()).hashCode();
	}

	public static boolean isClientError(int status) {
		return (status >= CLIENT_ERROR_BEGIN && status <= CLIENT_ERROR_END);
	}

	public static boolean isConnectorError(int status) {
		return (status >= CONNECTOR_ERROR_BEGIN && status <= CONNECTOR_ERROR_END);
	}

	public static boolean isError(int status) {
		// Ranges are inclusive: 404 and 1002 are errors, while 302 and 1101 are not.
		return isClientError(status) || isServerError(status)	|| isConnectorError(status);
	}

	public static boolean isSuccess(int status) {
		return (status >= STATUS_SUCCESS_BEGIN && status <= STATUS_SUCCESS_END);
	}

	public static boolean isServerError(int status) {
		return (status >= SERVER_ERROR_BEGIN && status <= SERVER_ERROR_END);
	}

}

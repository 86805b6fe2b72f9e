/*
 * Adapts ClientResource to IHttpClientInterface. Callers pick the method with setMethod (GET by
 * default) and a body with setPostFields. sendRequest then runs the matching ClientResource call
 * and returns true unless it threw ResourceException or the method was unknown.
 */
package com.cm.iot.shareframe.core.restful;

public class HttpClientInterfaceImpl extends ClientResource implements
		IHttpClientInterface {
	private static final String TAG = "HttpClientInterfaceImpl";

	private String mMethod = "GET";
	private Object mRequestEntity;
	private boolean mHasError = false;

	public HttpClientInterfaceImpl(String url) {
		super(url);
	}

	@Override
	public final String getFinalUrl() {
		return this.getURI();
	}

	@Override
	public final String getMethodString() {
		return mMethod;
	}

	@Override
	public final void setMethod(String method) {
		this.mMethod = method;
	}

	@Override
	public final String getPostFields() {
		String content = "";
		if (this.mRequestEntity == null) {
			content = "";
		} else if (this.mRequestEntity instanceof String) {
			content = (String) this.mRequestEntity;
		} else {
			try {
				JsonConverter jsonConverter = new JsonConverter();
				content = jsonConverter.toString(this.mRequestEntity);
			} catch (ResourceException e) {
				LogHandler.w(TAG, "getPostFields() ResourceException "
						+ e.getMessage());
				content = "";
			}
		}
		return content;
	}

	public final void setPostFields(final Object value) {
		this.mRequestEntity = value;
	}

	@Override
	public final boolean sendRequest() {
		// mHasError is reset on every send, so isError reflects only the last call.
		mHasError = false;
		try {
			// Matching is case-sensitive, and only POST, PUT and PATCH attach the body via
			// addField; "get" or "HEAD" count as errors and send nothing.
			if (mMethod.equals("GET")) {
				get();
			} else if (mMethod.equals("POST")) {
				addField(mRequestEntity);
				post();
			} else if (mMethod.equals("PUT")) {
				addField(mRequestEntity);
				put();
			} else if (mMethod.equals("DELETE")) {
				delete();
			} else if (mMethod.equals("PATCH")) {
				addField(mRequestEntity);
				patch();
			} else {
				mHasError = true;
			}
		} catch (ResourceException e) {
			mHasError = true;
		}
		
		return !mHasError;
	}

	@Override
	public final boolean isError() {
		return mHasError;
	}
}

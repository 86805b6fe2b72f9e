/*
 * Exposes a DownloadManager.Request as an IRequestDelegate. The method is always GET, host and
 * path are cut from the stored url, and headers are added straight onto the request.
 */
package com.cm.iot.shareframe.core.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.security.IRequestDelegate;
import com.cm.iot.shareframe.network.Method;

import java.net.URI;

public class RequestDelegateDownloadImpl implements IRequestDelegate {

	private DownloadManager.Request request;

	private String url;

	public RequestDelegateDownloadImpl(DownloadManager.Request request,
			String url) {
		this.request = request;
		this.url = url;
	}

	public int getMethod() {
		return Method.GET;
	}

	public String getHost() {
		// A url that URI.create rejects is logged and yields ""; a url with no host part can also
		// make getHost return null.
		try {
			URI uri = URI.create(url);
			return uri.getHost();
		} catch (Exception e) {
			Logger.w(getClass(), e.getMessage() + "");
			return "";
		}
	}

	public String getURI() {

		String host = getHost();

		if (host == null || host.length() == 0) {

			return "";
		}
		int start = url.indexOf(host);
		if (start == -1) {
			return "";
		}
		return url.substring(start + host.length());

	}

	@TargetApi(9)
	public void setRequestHead(String headerName, String headValue) {
		request.addRequestHeader(headerName, headValue);

	}

}

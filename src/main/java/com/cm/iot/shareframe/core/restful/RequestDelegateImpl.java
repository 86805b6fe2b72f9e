/*
 * Adapts a ClientResource to IRequestDelegate, so security handlers can read its method, host and
 * path and can add headers or cookies.
 */
package com.cm.iot.shareframe.core.restful;

import com.cm.iot.shareframe.core.security.IRequestDelegate;

import java.net.URI;

public class RequestDelegateImpl implements IRequestDelegate{

	private static final String TAG = "RequestDelegateImpl";
	private ClientResource mClientResource;
	private int mMethod;
	
	public RequestDelegateImpl(ClientResource clientResource, int method) {	
		mClientResource = clientResource;	
		mMethod = method;
	}
	
	@Override	
	public final int getMethod() {	
		return mMethod;	
	}
	
	@Override	
	public final void setRequestHead(String name, String value) {	
		// Cookie names match case-insensitively, and the value is split at the first '=':
		// "sid=a=b" sets cookie sid to "a=b", and a value with no '=' becomes the cookie name with
		// a null value.
		if (name.compareToIgnoreCase("Cookie") == 0) {	
			int pos = value.indexOf('=');	
			if (pos == -1)	{	
				mClientResource.setCookie(value, null);	
			} else {
				mClientResource.setCookie(value.substring(0, pos), value.substring(pos + 1));	
			}
					
		} else {                     
			mClientResource.addHeader(name, value);                     
		}                 
	}
		
	@Override    
	public final String getHost() {
		String host = "";
		try {
			URI uri = URI.create(mClientResource.getURI());
			host = uri.getAuthority();
		} catch (Exception e) {
			host = "";
			LogHandler.w(TAG, "String getHost() Exception " + e.getMessage());                
		}
		return host;                 
	}
            
	@Override	
	public final String getURI() {
		String host = getHost();
		String resourceID = "";
		// Null covers URIs that have no authority part.
		if (host == null || host.length() == 0) {
			return resourceID;
		}

		String uri = mClientResource.getURI();
		int nPos = uri.indexOf(host);
		if (nPos == -1) {
			return resourceID;
		}

		resourceID = uri.substring(nPos + host.length());
		return resourceID;
	}
}

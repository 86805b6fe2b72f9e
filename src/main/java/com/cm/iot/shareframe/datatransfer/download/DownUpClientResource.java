/*
 * ClientResource subclass that adds one call, getDownFileHttpResponse, which logs the target URI
 * and sends a GET through the inherited handleRequest, returning the raw HttpResponse so the
 * caller can stream the body itself.
 */
package com.cm.iot.shareframe.datatransfer.download;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.network.Method;

import org.apache.http.HttpResponse;

public class DownUpClientResource extends ClientResource {
    private static final String TAG = "DownUpClientResource";

    /**
     * Constructor.
     *
     * @param url The target resource URI.
     */
    public DownUpClientResource(String url) {
        super(url);
    }

    public HttpResponse getDownFileHttpResponse() throws ResourceException {
        final String uri = getURI();
        Logger.w(TAG, "getDownFileHttpResponse, uri=" + uri);
        return handleRequest(Method.GET, false);
    }
}

/*
 * Thin subclass of the core ClientResource that forwards handelRequest calls to the parent's
 * handleRequest and returns its raw HttpResponse.
 */
package com.cm.iot.shareframe.datalayer.network;

import com.cm.iot.shareframe.core.restful.ResourceException;

import org.apache.http.HttpResponse;

public class ClientResource extends com.cm.iot.shareframe.core.restful.ClientResource {

    public ClientResource(String uri) {
        super(uri);
    }

    public HttpResponse handelRequest(int method) throws ResourceException {
        return super.handleRequest(method);
    }


}

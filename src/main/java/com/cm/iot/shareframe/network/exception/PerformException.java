package com.cm.iot.shareframe.network.exception;

import org.apache.http.HttpResponse;

/**
 * A failed request. For an HTTP error the response (status, headers and error body) is attached;
 * for a failure before any response it is null.
 */
public class PerformException extends Exception {
    private static final long serialVersionUID = 1L;

    private HttpResponse mResponse;

    public PerformException(Throwable cause) {
        super(cause);
    }

    public PerformException(HttpResponse response) {
        super("HTTP " + response.getStatusLine().getStatusCode());
        mResponse = response;
    }

    public HttpResponse getResponse() {
        return mResponse;
    }
}

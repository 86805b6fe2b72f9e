/*
 * Integer codes for HTTP methods, passed to NetworkRequest.method; GET (0) is the request default.
 * The values run from 0 to 7, with -1 as the deprecated marker.
 */
package com.cm.iot.shareframe.network;

public interface Method {
    /**
     * Deprecated usage.
     */
    public static final int DEPRECATED_GET_OR_POST = -1;

    public static final int GET = 0;

    public static final int POST = 1;

    public static final int PUT = 2;

    public static final int DELETE = 3;

    public static final int HEAD = 4;

    public static final int OPTIONS = 5;

    public static final int TRACE = 6;

    public static final int PATCH = 7;
}

package com.cm.iot.shareframe.network.base;

/**
 * Rewrites a request URL before it is sent; installed through NetworkOptions.setUrlConverter.
 */
public interface UrlConverter {

    /**
     * Returns the URL to connect to, or the given one unchanged.
     */
    String convert(String url);
}

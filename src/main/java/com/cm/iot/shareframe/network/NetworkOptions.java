/*
 * Process-wide holder for a UrlConverter. getUrlConverter returns null until setUrlConverter is
 * called, and a later call replaces the stored converter.
 */
package com.cm.iot.shareframe.network;

import com.cm.iot.shareframe.network.base.UrlConverter;

public class NetworkOptions {

    private static UrlConverter mConverter = null;

    public static void setUrlConverter(UrlConverter converter) {
        mConverter = converter;
    }

    public static UrlConverter getUrlConverter() {
        return mConverter;
    }
}

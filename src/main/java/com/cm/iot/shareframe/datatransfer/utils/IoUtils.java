/*
 * Static pass-throughs to Universal Image Loader's IoUtils, so transfer code can close streams, or
 * drain and close them, without importing that library directly.
 */
package com.cm.iot.shareframe.datatransfer.utils;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Hands on to Universal Image Loader's IoUtils.
 */
public final class IoUtils {
    private IoUtils() {
    }

    public static void closeSilently(Closeable closeable) {
        com.nostra13.universalimageloader.utils.IoUtils.closeSilently(closeable);
    }

    public static void readAndCloseStream(InputStream is) {
        com.nostra13.universalimageloader.utils.IoUtils.readAndCloseStream(is);
    }
}

package com.cm.iot.shareframe.datatransfer.utils;

/**
 * Hands on to Universal Image Loader's log (format string and arguments).
 */
public final class L {
    private L() {
    }

    public static void d(String message, Object... args) {
        com.nostra13.universalimageloader.utils.L.d(message, args);
    }

    public static void w(String message, Object... args) {
        com.nostra13.universalimageloader.utils.L.w(message, args);
    }
}

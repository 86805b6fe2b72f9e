/*
 * Keeps the application context in a static field; both getters return null until init has run.
 */
package com.cm.iot.shareframe.framework.util;

import android.content.Context;

public final class AppContextUtils {

    private static Context sAppContext;

    private AppContextUtils() {
    }

    public static void init(Context ctx) {
        sAppContext = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return sAppContext;
    }

    /**
     * Falls back to the stored context only when the argument is null.
     */
    public static Context getContext(Context context) {
        return context == null ? sAppContext : context;
    }

}

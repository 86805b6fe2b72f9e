/*
 * Keeps one process-wide argument map behind the class lock, and arguments() returns a copy, so a
 * caller can iterate or change it while other threads keep binding.
 */
package com.cm.iot.shareframe.datalayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Arguments sent with every data-source request.
 */
public final class DataSourceGlobalArgument {
    private static final Map<String, Object> mArguments = new HashMap<String, Object>();

    private DataSourceGlobalArgument() {
    }

    public static synchronized void bindArgument(String key, Object value) {
        mArguments.put(key, value);
    }

    public static synchronized void unBindArgument(String key) {
        mArguments.remove(key);
    }

    public static synchronized Map<String, Object> arguments() {
        return new HashMap<String, Object>(mArguments);
    }
}

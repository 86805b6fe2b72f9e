/*
 * Two static checks: external storage counts as writable only in the MEDIA_MOUNTED state, so a
 * read-only mount fails the check, and the network check defers to Tools.
 */
package com.cm.iot.shareframe.datatransfer.utils;

import android.content.Context;
import android.os.Environment;

import com.cm.iot.shareframe.commons.util.helper.Tools;

/**
 * Checks made before a transfer is queued.
 */
public final class EvnUtils {
    private EvnUtils() {
    }

    public static boolean isSdCanWrite() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNetworkAvailable(Context context) {
        return Tools.isNetworkAvailable(context);
    }
}

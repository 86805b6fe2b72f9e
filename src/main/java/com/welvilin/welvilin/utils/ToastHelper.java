/*
 * Shows a short toast from the application Context, given either text or a string resource id
 * looked up there.
 */
package com.welvilin.welvilin.utils;

import android.widget.Toast;

import com.cm.iot.shareframe.framework.util.AppContextUtils;

/**
 * 短提示，使用应用的 Context，在主线程调用。
 */
public class ToastHelper {

    public static void toast(String text) {
        Toast.makeText(AppContextUtils.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        toast(AppContextUtils.getContext().getString(resId));
    }
}

/*
 * Abstracts an activity: starting another for a result through a callback, finishing, reaching its
 * Context, and enabling hardware acceleration.
 */
package com.cm.iot.shareframe.framework.js;

import android.content.Context;
import android.content.Intent;

public interface IActivityProxy {
    void startActivityForResult(Intent intent,
                                ActivityResultCallback callback);

    void finish();

    Context getContext();

    void openHardwareAccelerate();
}

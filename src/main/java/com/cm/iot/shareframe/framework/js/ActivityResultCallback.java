/*
 * Callback receiving the request code and data Intent of a finished activity.
 */
package com.cm.iot.shareframe.framework.js;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, Intent data);
}

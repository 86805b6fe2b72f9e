/*
 * Broadcast receiver that calls Trigger.doWork for every broadcast it receives, without checking
 * the intent.
 */
package com.cm.iot.shareframe.framework.commonUpFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Trigger.doWork();
    }
}

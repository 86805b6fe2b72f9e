/*
 * Starts DDService each time this receiver gets a broadcast, after printing a trace line to
 * standard output.
 */
package com.welvilin.welvilin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SystemBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("SystemBroadcastReceiver onReceive()");
        context.startService(new Intent(context, DDService.class));
    }
}

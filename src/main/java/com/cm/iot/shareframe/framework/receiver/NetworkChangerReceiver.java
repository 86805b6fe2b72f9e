/*
 * On each connectivity broadcast it reads the active network from ConnectivityManager and reports
 * it to the NetWorkMonitor singleton. When connected, the network type is set before
 * networkConnected is called.
 */
package com.cm.iot.shareframe.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.iot.shareframe.framework.util.NetWorkMonitor;

/**
 * 网络状态变化广播：把当前网络类型（ConnectivityManager.TYPE_*，WIFI为1，MOBILE为0）和连通状态
 * 告诉 NetWorkMonitor。断网时保留上次的类型。
 */
public class NetworkChangerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo, meaning no active network, and one that is not yet connected both
        // take the disconnected branch.
        if (info != null && info.isConnected()) {
            NetWorkMonitor.instance().setCurrentType(info.getType());
            NetWorkMonitor.instance().networkConnected();
        } else {
            NetWorkMonitor.instance().networkDisconnected();
        }
    }
}

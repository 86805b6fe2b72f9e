/*
 * Connects the app to the data layer and to network notifications. init hands the Application to
 * DataLayerManager, adds a listener to the NetWorkMonitor singleton and registers a receiver for
 * connectivity broadcasts. release undoes both registrations. When the monitor reports a restored
 * connection, the listener calls WorkerThread.appToForeground().
 */
package com.cm.iot.shareframe.framework.util;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.manager.DataLayerManager;
import com.cm.iot.shareframe.datalayer.tools.MemberWrapper;
import com.cm.iot.shareframe.datalayer.tools.WorkerThread;
import com.cm.iot.shareframe.framework.receiver.NetworkChangerReceiver;

public final class DataLayerAdapter {

    private static Context              mContext;
    private static NetWorkChangeListener mNetWorkChangeListener;
    /**
     * Created once at class load, so init registers and release unregisters the same receiver
     * instance.
     */
    private static NetworkChangerReceiver mNetworkChangerReceiver = new NetworkChangerReceiver();

    private DataLayerAdapter() {
    }

    /**
     * Each call adds a new listener to the monitor and overwrites the stored one, so release
     * removes only the latest listener.
     */
    public static void init(Application app) {
        mContext = app.getApplicationContext();
        DataLayerManager.setApp(app);
        // 设置网络切换监听
        mNetWorkChangeListener = new NetWorkChangeListener();
        NetWorkMonitor.instance().registerNetWorkStatusChangeInform(mNetWorkChangeListener);
        // 注册网络状态监听
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(mNetworkChangerReceiver, filter);
    }

    /**
     * Without a prior init the context is null and the receiver step is skipped. Android's
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not currently
     * registered, as on a second release.
     */
    public static void release() {
        if (mContext != null && mNetworkChangerReceiver != null) {
            mContext.unregisterReceiver(mNetworkChangerReceiver);
        }
        NetWorkMonitor.instance().unRegisterNetWorkStatusChangeInform(mNetWorkChangeListener);
    }

    public static void setMember(IMember mem) {
        MemberWrapper.instance().setImplement(mem);
    }

    public static final class NetWorkChangeListener implements NetWorkMonitor.INetWorkStatusChangeListener {

        @Override
        public void onNetWorkChange(boolean hasNet) {
            Logger.i(DataLayerAdapter.class, "network status chenaged.");
            // Only a restored connection triggers work; a lost connection is just logged.
            if (hasNet) {
                // 网络恢复
                Logger.i(DataLayerAdapter.class, "network connected.");
                WorkerThread.appToForeground();
            } else {
                Logger.i(DataLayerAdapter.class, "network disconnected.");
            }
        }
    }
}

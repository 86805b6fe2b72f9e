/*
 * Singleton fan-out of network status. networkConnected sends onNetWorkChange(true) and
 * networkDisconnected sends false to every registered listener, in registration order. It also
 * stores a network type integer that callers set and read, with no link to the notifications.
 */
package com.cm.iot.shareframe.framework.util;

import java.util.ArrayList;
import java.util.List;

public final class NetWorkMonitor {

    /**
     * volatile lets the double-checked locking in instance() publish a fully built monitor to
     * other threads.
     */
    private static volatile NetWorkMonitor mMonitor;

    private List<INetWorkStatusChangeListener> mNetWorkListener;
    /**
     * Returned by getCurrentType until setCurrentType is first called.
     */
    private int                                mNetType = -100000;

    public NetWorkMonitor() {
        mNetWorkListener = new ArrayList<NetWorkMonitor.INetWorkStatusChangeListener>();
    }

    public static NetWorkMonitor instance() {
        if (mMonitor == null) {
            synchronized (NetWorkMonitor.class) {
                if (mMonitor == null) {
                    mMonitor = new NetWorkMonitor();
                }
            }
        }
        return mMonitor;
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice; each remove call drops one
     * occurrence.
     */
    public void registerNetWorkStatusChangeInform(INetWorkStatusChangeListener listener) {
        mNetWorkListener.add(listener);
    }

    public void unRegisterNetWorkStatusChangeInform(INetWorkStatusChangeListener listener) {
        mNetWorkListener.remove(listener);
    }

    /** 通知网络连接开启 */
    public void networkConnected() {
        for (INetWorkStatusChangeListener listener : mNetWorkListener) {
            listener.onNetWorkChange(true);
        }
    }

    /** 通知网络连接关闭 */
    public void networkDisconnected() {
        for (INetWorkStatusChangeListener listener : mNetWorkListener) {
            listener.onNetWorkChange(false);
        }
    }

    public int getCurrentType() {
        return mNetType;
    }

    public void setCurrentType(int netType) {
        mNetType = netType;
    }

    public interface INetWorkStatusChangeListener {
        public void onNetWorkChange(boolean hasNet);
    }
}

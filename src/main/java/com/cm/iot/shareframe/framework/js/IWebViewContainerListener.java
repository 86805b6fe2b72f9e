/*
 * Single-method listener notified when its container starts a refresh.
 */
package com.cm.iot.shareframe.framework.js;

public interface IWebViewContainerListener {

    /**
     * 刷新时的调用
     */
    void onRefresh();
}

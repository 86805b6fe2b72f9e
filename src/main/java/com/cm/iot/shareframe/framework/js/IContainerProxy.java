/*
 * Controls a refreshable container: registers its refresh listener, ends a refresh, and opens
 * another view with the given layout params.
 */
package com.cm.iot.shareframe.framework.js;

import android.view.View;
import android.view.ViewGroup;

public interface IContainerProxy {


    /**
     * 刷新时的调用
     */
    void setContainerListener(IWebViewContainerListener listener);

    /**
     * 停止刷新
     */
    void stopContainerRefresh();

    /**
     * 打开新的view
     */
    void openFrame(View view, ViewGroup.LayoutParams lp);
}

/*
 * Configuration contract supplying the default base URL an Sdk is built with.
 */
package com.cm.iot.shareframe.datalayer.manager;

public interface ISdkConfig {
    /**
     * 获取默认host。
     * @return  默认host
     */
    public String getBaseUrl ();
}

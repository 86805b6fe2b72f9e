/*
 * Base for SDKs registered in SdkManager, holding the configuration passed at construction.
 */
package com.cm.iot.shareframe.datalayer.manager;

public abstract class Sdk {
    protected ISdkConfig mConfig;
    public Sdk (ISdkConfig config) {
        mConfig = config;
    }
}

/*
 * A module identified by the entry name it returns.
 */
package com.cm.iot.shareframe.framework.js;

public interface IJsModule {

    String getEntryName();
}

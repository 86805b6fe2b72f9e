/*
 * Empty marker interface that declares no methods for implementers to provide.
 */
package com.cm.iot.shareframe.datalayer.manager;

public interface ISdkInterface {
}

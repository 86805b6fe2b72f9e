/*
 * Framework-side name for the data-layer member interface, adding no methods.
 */
package com.cm.iot.shareframe.framework.util;

public interface IMember extends com.cm.iot.shareframe.datalayer.interfaces.IMember {

}

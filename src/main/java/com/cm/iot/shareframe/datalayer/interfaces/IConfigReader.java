/*
 * Reads a configuration string by group and key, with a caller-supplied default.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

public interface IConfigReader {
	String getConfig(String group, String key, String default_value) ;
}

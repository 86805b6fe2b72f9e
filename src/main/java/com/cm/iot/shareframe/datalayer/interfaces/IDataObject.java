/*
 * Record that stores objects by string key and can also expose its contents as a map.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

import java.util.Map;

public interface IDataObject {
	Object get(String key);
	void put(String key, Object value);
	Map<String, Object> resultMap();
}

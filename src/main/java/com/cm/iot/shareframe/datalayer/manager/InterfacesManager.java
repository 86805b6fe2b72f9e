/*
 * Static name-to-object registry: putInterface stores entries, and getInterface and getSdk both
 * read the same map, so the two getters return identical results.
 */
package com.cm.iot.shareframe.datalayer.manager;

import java.util.HashMap;
import java.util.Map;

public class InterfacesManager {

	public static Map<String, Object> interfaces = new HashMap<String, Object>();
	private static InterfacesManager interfacesManager;
	public static Object getInterface(String name){
		return interfaces.get(name);
	}
	public static Object getSdk(String name){
		return interfaces.get(name);
	}
	public static InterfacesManager getInstance(){
		if(interfacesManager == null)
			interfacesManager = new InterfacesManager();
		return interfacesManager;
	}
	public void putInterface(String name,Object interfaceFace){
		// Putting an existing name replaces the earlier object, and because the map is static,
		// every instance writes to the same map.
		interfaces.put(name, interfaceFace);
	}
}

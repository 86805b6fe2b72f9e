package com.cm.iot.shareframe.commons.util.language;

import java.util.List;
import java.util.Map;

/**
 * Typed getters on JSON maps. A missing key or a null map gives the default.
 */
public final class MapHelper {
	private MapHelper() {
	}

	/**
	 * Non-string values are given as their text.
	 */
	public static String getStringValueByKey(Map<String, Object> map, String key, String def) {
		Object o = map == null ? null : map.get(key);
		return o == null ? def : String.valueOf(o);
	}

	/**
	 * Numbers and numeric text are read; anything else gives def.
	 */
	public static int getIntValueByKey(Map<String, Object> map, String key, int def) {
		Object o = map == null ? null : map.get(key);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		return o == null ? def : StringUtils.parseStringToInt(o.toString(), def);
	}

	public static List<?> getListByKey(Map<String, Object> map, String key) {
		Object o = map == null ? null : map.get(key);
		return o instanceof List ? (List<?>) o : null;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMapByKey(Map<String, Object> map, String key) {
		Object o = map == null ? null : map.get(key);
		return o instanceof Map ? (Map<String, Object>) o : null;
	}

	/**
	 * Rewrites, in place, the number values of every map in the list as strings.
	 */
	@SuppressWarnings("unchecked")
	public static void listMapValueLongToString(List<Map<String, Object>> list) {
		if (list == null) {
			return;
		}
		for (Object o : list) {
			if (o instanceof Map) {
				mapValueLongToString((Map<String, Object>) o);
			}
		}
	}

	/**
	 * Rewrites, in place, the number values of the map as strings (Jackson reads whole numbers as
	 * Integer or Long), so String casts on field values hold.
	 */
	public static void mapValueLongToString(Map<String, Object> map) {
		if (map == null) {
			return;
		}
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (entry.getValue() instanceof Number) {
				entry.setValue(entry.getValue().toString());
			}
		}
	}
}

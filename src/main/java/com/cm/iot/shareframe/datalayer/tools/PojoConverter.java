package com.cm.iot.shareframe.datalayer.tools;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.logger.Logger;

import java.util.Map;

/**
 * Map to POJO through the shared Jackson mapper; null when the map is null or does not fit.
 */
public final class PojoConverter {
    private PojoConverter() {
    }

    public static <T> T map2pojo(Map<String, Object> map, Class<T> pojoClass) {
        if (map == null) {
            return null;
        }
        try {
            return Json2Std.getObectMapper().convertValue(map, pojoClass);
        } catch (IllegalArgumentException e) {
            Logger.w(PojoConverter.class, "map2pojo:" + e.getMessage());
            return null;
        }
    }
}

package com.cm.iot.shareframe.datalayer.db;

import java.util.Map;

/**
 * Where-clause templates over the local cache.
 */
public class DbDataSource {

    /**
     * Fills each {name} placeholder with the bound value as an SQL string literal.
     */
    public static String replaceArgument(Map<String, Object> bindParam, String whereTemplate) {
        String wc = whereTemplate;
        if (bindParam != null && wc != null) {
            for (Map.Entry<String, Object> e : bindParam.entrySet()) {
                wc = wc.replace("{" + e.getKey() + "}", "'" + String.valueOf(e.getValue()).replace("'", "''") + "'");
            }
        }
        return wc;
    }
}

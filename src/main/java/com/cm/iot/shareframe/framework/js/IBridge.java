/*
 * Injects named objects into JavaScript, singly or as a map, and sets named context values.
 */
package com.cm.iot.shareframe.framework.js;

import java.util.Map;

public interface IBridge {

    void injectToJs(String objectName, Object object);

    void injectToJs(Map<String, Object> objects);

    void injectContextObject(String name, Object value);

}

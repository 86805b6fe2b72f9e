/*
 * Keeps process-wide HTTP parameters in three places: the data source global arguments, the
 * ClientResource global arguments, and a local map used for reads. Binding and unbinding update
 * all three in the same order. loadGlobalConfig reads key-value pairs from a classpath properties
 * file and binds each one as a string.
 */
package com.cm.iot.shareframe.framework.dao;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.datalayer.DataSourceGlobalArgument;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class GlobalHttpConfig {

    private GlobalHttpConfig() {
    }

    /**
     * Mirrors what bindArgument stored so getArgument can read it back; binding a key again
     * overwrites the earlier value.
     */
    private static Map<String, Object> mParamMap = new HashMap<String, Object>();

    /**
     * 绑定全局的参数，绑定后所有的接口请求均自动带上这个参数
     */
    public static void bindArgument(String key, Object value) {
        DataSourceGlobalArgument.bindArgument(key, value);
        ClientResource.bindGlobalArgument(key, value);
        mParamMap.put(key, value);
    }


    public static void unBindArgument(String key) {
        DataSourceGlobalArgument.unBindArgument(key);
        ClientResource.delbindGlobalArgument(key);
        mParamMap.remove(key);
    }

    public static Object getArgument(String key) {
        return mParamMap.get(key);
    }

    public static void loadGlobalConfig() {
        // A missing resource gives a null stream, and Properties.load then throws; the catch logs
        // the failure and continues, so the app runs without global parameters.
        try (InputStream in = GlobalHttpConfig.class.getResourceAsStream("/http_global_param.properties")) {
            Properties pro = new Properties();
            pro.load(in);
            Enumeration<?> enu = pro.propertyNames();
            while (enu.hasMoreElements()) {
                String item = (String) enu.nextElement();
                Logger.i(GlobalHttpConfig.class, "load http global param ,name=" + item +
                        " value=" + pro.getProperty(item));
                // Values are bound as strings; for example, the line timeout=30 binds the String
                // "30", not a number.
                GlobalHttpConfig.bindArgument(item, pro.getProperty(item));
            }
        } catch (Exception e) {
            Logger.i(GlobalHttpConfig.class, "http_global_param.properties not found , ignore");
        }
    }
}

/*
 * Loads optional key-value settings from the classpath resource global_config.properties into a
 * static Properties and serves lookups. getConfig returns null for absent keys and for every key
 * until loadGlobalConfig succeeds.
 */
package com.cm.iot.shareframe.framework.util;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.framework.dao.GlobalHttpConfig;

import java.io.InputStream;
import java.util.Properties;

public final class GlobalOptions {

    private static Properties pro = new Properties();

    private GlobalOptions() {
    }

    public static void loadGlobalConfig() {
        // A missing resource gives a null stream, so load throws and the catch logs it instead of
        // failing.
        try (InputStream in = GlobalHttpConfig.class.getResourceAsStream("/global_config.properties")) {
            pro.load(in);
        }
        catch (Exception e) {
            // ignore
            Logger.i(GlobalHttpConfig.class, "global_config.properties not found , ignore");
        }
    }

    public static String getConfig(String key) {
        return pro.getProperty(key);
    }
}

/*
 * Holds the Application and a set of registered entity classes as static state, each method
 * guarded by the class lock. initialize stores the app, registerOrmClass adds and logs one class,
 * and releaseResource empties both.
 */
package com.cm.iot.shareframe.framework.orm;

import android.app.Application;

import com.cm.iot.shareframe.commons.util.logger.Logger;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ORM组件入口：保存应用及已注册的实体类，退出时释放。
 */
public final class OrmHandler {

    private static Application sApp;

    /**
     * A LinkedHashSet keeps classes in registration order and ignores a class registered twice,
     * though the log line is still written for every call.
     */
    private static final Set<Class<?>> sOrmClasses = new LinkedHashSet<Class<?>>();

    private OrmHandler() {
    }

    public static synchronized void initialize(Application app) {
        sApp = app;
    }

    public static synchronized void registerOrmClass(Class<?> ormClass) {
        sOrmClasses.add(ormClass);
        Logger.i(OrmHandler.class, "registerOrmClass " + ormClass.getName());
    }

    public static synchronized void releaseResource() {
        sOrmClasses.clear();
        sApp = null;
    }
}

/*
 * Routes the app's logger interface to log4j, using each tag as the logger name so that per-logger
 * levels set through ConfigureLog4J.setLevel apply. write maps Android Log priority constants to
 * the matching call; verbose goes to log4j trace, and any unmatched priority, such as Log.ASSERT,
 * also goes to trace.
 */
package com.cm.iot.shareframe.framework.log;

import android.util.Log;

import com.cm.iot.shareframe.commons.util.logger.ILoggerStrategy;

import org.apache.log4j.Logger;

public class LoggerStrategyLog4J implements ILoggerStrategy {

    @Override
    public void d(String tag, String msg) {
        Logger.getLogger(tag).debug(msg);
    }

    @Override
    public void e(String tag, String msg) {
        Logger.getLogger(tag).error(msg);
    }

    @Override
    public void i(String tag, String msg) {
        Logger.getLogger(tag).info(msg);
    }

    @Override
    public void v(String tag, String msg) {
        Logger.getLogger(tag).trace(msg);
    }

    @Override
    public void w(String tag, String msg) {
        Logger.getLogger(tag).warn(msg);
    }

    @Override
    public void write(int level, String tag, String msg) {

        switch (level) {
            case Log.VERBOSE:
                v(tag, msg);
                break;
            case Log.DEBUG:
                d(tag, msg);
                break;
            case Log.INFO:
                i(tag, msg);
                break;
            case Log.WARN:
                w(tag, msg);
                break;
            case Log.ERROR:
                e(tag, msg);
                break;
            default:
                v(tag, msg);
                break;
        }
    }
}

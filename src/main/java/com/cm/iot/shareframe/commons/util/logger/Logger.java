/*
 * A logging facade: each static call is forwarded to one strategy held in a volatile field. The
 * default strategy sends its five level methods into write, which prints through android.util.Log.
 * The Class overloads resolve a tag and then go through the String-tag methods, so a replacement
 * strategy receives every message with a plain tag.
 */
package com.cm.iot.shareframe.commons.util.logger;

import android.util.Log;

/**
 * Logging facade. Writes to android.util.Log until setStrategy installs another strategy. The
 * Class overloads use the simple class name as the tag.
 */
public final class Logger {
	private Logger() {
	}

	/**
	 * The default strategy: d, e, i, v and w only choose the Log priority, and all of them end in
	 * write.
	 */
	private static volatile ILoggerStrategy sStrategy = new ILoggerStrategy() {
		@Override
		public void d(String tag, String msg) {
			write(Log.DEBUG, tag, msg);
		}

		@Override
		public void e(String tag, String msg) {
			write(Log.ERROR, tag, msg);
		}

		@Override
		public void i(String tag, String msg) {
			write(Log.INFO, tag, msg);
		}

		@Override
		public void v(String tag, String msg) {
			write(Log.VERBOSE, tag, msg);
		}

		@Override
		public void w(String tag, String msg) {
			write(Log.WARN, tag, msg);
		}

		@Override
		public void write(int level, String tag, String msg) {
			// String.valueOf makes a null message print as the text "null".
			Log.println(level, tag, String.valueOf(msg));
		}
	};

	public static void setStrategy(ILoggerStrategy strategy) {
		// This is a volatile write, so later calls on any thread use the new strategy. A call
		// already running inside the old strategy finishes there.
		sStrategy = strategy;
	}

	public static void d(String tag, String msg) {
		sStrategy.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		sStrategy.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		sStrategy.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		sStrategy.e(tag, msg);
	}

	public static void d(Class<?> cls, String msg) {
		// getSimpleName gives "" for anonymous classes, so their messages carry an empty tag.
		d(cls.getSimpleName(), msg);
	}

	public static void i(Class<?> cls, String msg) {
		i(cls.getSimpleName(), msg);
	}

	public static void w(Class<?> cls, String msg) {
		w(cls.getSimpleName(), msg);
	}

	public static void e(Class<?> cls, String msg) {
		e(cls.getSimpleName(), msg);
	}
}

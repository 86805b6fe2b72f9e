package com.cm.iot.shareframe.commons.util.logger;

/**
 * Where Logger writes. level in write is an android.util.Log constant.
 */
public interface ILoggerStrategy {
	void d(String tag, String msg);

	void e(String tag, String msg);

	void i(String tag, String msg);

	void v(String tag, String msg);

	void w(String tag, String msg);

	void write(int level, String tag, String msg);
}

/*
 * Static log facade: each call goes to the ILog set through setIlog, or to Logger when none is
 * set.
 */
package com.cm.iot.shareframe.core.restful;

import com.cm.iot.shareframe.commons.util.logger.Logger;

public final class LogHandler {
	private LogHandler() {
	}
	
	/**
	 * Shared by all callers; setting null restores the Logger fallback.
	 */
	static private ILog mILog = null;

	public static void setIlog(ILog l) {
		mILog = l;
	}

	public static void e(String tag, String msg) {
		if (null != mILog) {
			mILog.e(tag, msg);
		} else {
			Logger.e(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (null != mILog) {
			mILog.w(tag, msg);
		} else {
			Logger.w(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (null != mILog) {
			mILog.d(tag, msg);
		} else {
			Logger.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (null != mILog) {
			mILog.i(tag, msg);
		} else {
			Logger.i(tag, msg);
		}
	}

}

/*
 * Pluggable log sink: error, debug, info and warning, each taking tag and message.
 */
package com.cm.iot.shareframe.core.restful;

public interface ILog {
	public void e(String tag,String msg);
	public void d(String tag,String msg);
	public void i(String tag,String msg);
	public void w(String tag,String msg);
}

/*
 * Receives a background command's result, or the exception it threw.
 */
package com.cm.iot.shareframe.framework.command;

public interface CommandCallback<T> {
	void onSuccess(T value);

	void onFail(Exception e);

}

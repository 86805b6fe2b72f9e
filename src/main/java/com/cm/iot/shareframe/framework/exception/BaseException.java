package com.cm.iot.shareframe.framework.exception;

/**
 * Checked base of the framework's exceptions.
 */
public class BaseException extends Exception {
	public BaseException(String msg) {
		super(msg);
	}
}

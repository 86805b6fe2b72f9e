/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.cm.iot.shareframe.datalayer.exception;

public class SdkRuntimeException extends RuntimeException {

	public SdkRuntimeException(String message) {
		super(message);
	}
	
	private static final long serialVersionUID = -5180433861797658894L;

}

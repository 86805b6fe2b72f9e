/*
 * Checked exception that carries a numeric code and an optional wrapped exception; the
 * two-argument constructor passes null for the wrapped exception.
 */
package com.cm.iot.shareframe.datalayer.exception;

public class SdkException extends Exception{
	private static final long serialVersionUID = 1L;
	public int code = 0; 

	public static final int CACHE_NOT_RESULT	= 20;
	public static final int SERVER_ERROR		= 21;

	public static final int SYSTEM_CODE_SEGMENT = 100;
	
	/**
	 * Kept apart from the Throwable cause, so getCause() stays null unless initCause is called.
	 */
	private Exception mException = null;
	
	public Exception getException() {
		return mException;
	}
	
	public SdkException(int code, String message) {
		this(code, message, null);
	}
	
	public SdkException(int code, String message, Exception e) {
		super(message);
		this.code = code;
		this.mException = e;
	}
	
	public int getCode() {
		return this.code;
	}

}

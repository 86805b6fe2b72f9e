package com.cm.iot.shareframe.network.exception;

/**
 * No response was had: unknown host, refused or broken connection.
 */
public class NoConnectionException extends PerformException {
    private static final long serialVersionUID = 1L;

    public NoConnectionException(Throwable cause) {
        super(cause);
    }
}

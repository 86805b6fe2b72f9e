package com.cm.iot.shareframe.network.exception;

/**
 * Connecting or reading took longer than the request's timeout.
 */
public class TimeoutException extends PerformException {
    private static final long serialVersionUID = 1L;

    public TimeoutException(Throwable cause) {
        super(cause);
    }
}

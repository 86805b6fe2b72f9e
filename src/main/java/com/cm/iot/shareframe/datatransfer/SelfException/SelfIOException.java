/*
 * Carries the HTTP response code and the server's extra error text alongside the usual IOException
 * message and cause; both are set after construction, so the code reads 0 until setResponseCode
 * runs.
 */
package com.cm.iot.shareframe.datatransfer.SelfException;

import java.io.IOException;

/**
 * 下载失败的IO异常，带HTTP响应码和服务端的错误信息
 */
public class SelfIOException extends IOException {
    private int mResponseCode;
    private String mExtendMessage;

    public SelfIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public String getExtendMessage() {
        return mExtendMessage;
    }

    public void setExtendMessage(String extendMessage) {
        mExtendMessage = extendMessage;
    }
}

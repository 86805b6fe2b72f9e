/*
 * Wraps data-layer failures in one exception carrying an integer code, an optional REST Status and
 * extra error info. It can be built from a plain code and message, from a ResourceException, or
 * from an SdkException. When a ResourceException is involved, the code becomes
 * CLIENT_RESOURCE_EXCEPTION and that exception's status and extra info are copied. getMessage
 * prefers the extra info's message over the base message.
 */
package com.cm.iot.shareframe.framework.exception;

import com.cm.iot.shareframe.core.restful.ExtraErrorInfo;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.core.restful.Status;
import com.cm.iot.shareframe.datalayer.exception.SdkException;

public final class DaoException extends BaseException {
    public static final int CLIENT_RESOURCE_EXCEPTION = 1000;
    private int mCode = 0;
    private Status mStatus = null;
    private ExtraErrorInfo mExtraErrorInfo = null;

    public DaoException(int code, String msg) {
        super(msg);
        mCode = code;
    }

    public DaoException(ResourceException e) {
        this(CLIENT_RESOURCE_EXCEPTION, e.getMessage());

        mStatus = e.getStatus();
        mExtraErrorInfo = e.getExtraErrorInfo();
    }

    public DaoException(SdkException e) {
        this(e.code, e.getMessage());
        if (e != null && e.getException() != null) {
            if (e.getException() instanceof ResourceException) {
                // A wrapped ResourceException overrides the SDK code: an SdkException with code 5
                // that wraps one ends with code 1000.
                mCode = CLIENT_RESOURCE_EXCEPTION;
                ResourceException resourceException = (ResourceException) e
                        .getException();
                mStatus = resourceException.getStatus();
                mExtraErrorInfo = resourceException.getExtraErrorInfo();
            }
        }
    }

    public int getCode() {
        return mCode;
    }

    public Status getStatus() {
        return mStatus;
    }

    public ExtraErrorInfo getExtraErrorInfo() {
        return mExtraErrorInfo;
    }

    public void setExtraErrorInfo(ExtraErrorInfo extraErrorInfo) {
        this.mExtraErrorInfo = extraErrorInfo;
    }

    @Override
    public String getMessage() {
        if (mExtraErrorInfo == null) {
            return super.getMessage();
        }
        return mExtraErrorInfo.getMessage();
    }
}

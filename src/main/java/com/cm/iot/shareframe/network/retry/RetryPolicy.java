package com.cm.iot.shareframe.network.retry;

/**
 * How often a request is sent again after a timeout or a failed connection. Each request works on
 * its own clone, because retry() counts the tries made.
 */
public class RetryPolicy implements Cloneable {

    public static final RetryPolicy NONE = new RetryPolicy(0);

    private final int mMaxRetries;

    private int mRetries;

    public RetryPolicy(int maxRetries) {
        mMaxRetries = maxRetries;
    }

    /**
     * Returns true, and counts one more try, while tries are left.
     */
    public boolean retry() {
        return mRetries++ < mMaxRetries;
    }

    @Override
    public RetryPolicy clone() {
        return new RetryPolicy(mMaxRetries);
    }
}

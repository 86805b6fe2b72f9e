package com.cm.iot.shareframe.framework.js;

import android.content.Context;

import org.json.JSONObject;

/**
 * Passed to native code called from JS. Replies go through notify, success or fail, and each of
 * them may throw IllegalStateException.
 */
public interface INativeContext {
    IContainerProxy getContainer();

    Context getContext();

    IActivityProxy getActivity();

    /**
     * Looks up a value by key and returns Object, so callers must cast it.
     */
    Object getValue(String key);

    /**
     * this method is deplicated, just for compatible with others. use
     * success(String msg);
     */
    @Deprecated
    void callListener(final String msg) throws IllegalStateException;

    void notify(final String msg) throws IllegalStateException;

    void success(final String msg) throws IllegalStateException;

    void fail(final String msg) throws IllegalStateException;

    /**
     * this method is deplicated, just for compatible with others. use
     * success(JSONObject msg);
     */
    @Deprecated
    void callListener(final JSONObject msg) throws IllegalStateException;

    void notify(JSONObject msg) throws IllegalStateException;

    void success(JSONObject msg) throws IllegalStateException;

    void fail(JSONObject msg) throws IllegalStateException;
}

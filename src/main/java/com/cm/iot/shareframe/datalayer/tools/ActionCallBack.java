package com.cm.iot.shareframe.datalayer.tools;

import android.os.Message;

import com.cm.iot.shareframe.datalayer.interfaces.ICallbackable;

/**
 * A job entry: calls the wrapped ICallbackable with its context message and a result message
 * whose obj carries the parameter.
 */
public class ActionCallBack {
    private final ICallbackable mCallback;
    private final Message mContext;

    public ActionCallBack(ICallbackable callback, Message context) {
        mCallback = callback;
        mContext = context;
    }

    public Object call(Object param) {
        Message result = new Message();
        result.obj = param;
        return mCallback.handleCallBack(mContext, result);
    }
}

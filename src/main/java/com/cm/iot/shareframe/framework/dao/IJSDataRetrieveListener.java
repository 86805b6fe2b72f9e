/*
 * Callback for string-based retrieval: cached JSON with a validity flag, server JSON with a key
 * id, completion, errors, and a Handler supplied for callback delivery.
 */
package com.cm.iot.shareframe.framework.dao;

import android.os.Handler;

public interface IJSDataRetrieveListener {
    public void onCacheDataRetrieve(String jsonString,String keyId, boolean valid);

    public void onServerDataRetrieve(String jsonString,String keyId);

    public void done();

    public void onException(Exception ex);

    public Handler getCallBackLooperHandler();
}

package com.cm.iot.shareframe.datalayer;

import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataObject;

import java.util.List;

/**
 * Receives the cached list first, then the list from the server; e is set on failure.
 */
public interface IDataRetrieveListener<T extends IDataObject> {
    void onCacheDataRetrieve(List<T> list, SdkException e);

    void onServerDataRetrieve(List<T> list, SdkException e);
}

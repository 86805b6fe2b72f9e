package com.cm.iot.shareframe.datalayer;

import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataObject;

import java.util.List;

/**
 * 数据获取监听简单类
 * 用于简单地获取数据，而不需要获得所有的数据获取相关的方法的。
 */
public abstract class SimpleDataRetrieveListener<T extends IDataObject> implements IDataRetrieveListener<T>{
    /**
     * 获取缓存的数据
     *
     * @param arrayList：获取的数据
     * @param sdkException：可能产生的异常
     */
    public void onCacheDataRetrieve(List<T> arrayList, SdkException sdkException) {

    }

    /**
     * 服务端数据获取的时候回调
     *
     * @param arrayList    ：获取的数据
     * @param sdkException ：产生的异常
     */
    public void onServerDataRetrieve(List<T> arrayList, SdkException sdkException) {

    }
}

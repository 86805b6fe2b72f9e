/*
 * Wraps a string-keyed map as an IDataObject: get and put act directly on that map, and resultMap
 * returns the same instance, so a change made either way shows in both.
 */
package com.cm.iot.shareframe.datalayer;

import com.cm.iot.shareframe.datalayer.interfaces.IDataObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 表对象类
 */
public class MapObject implements IDataObject {

    private Map<String, Object> mData;

    public MapObject(Map<String, Object> data) {
        mData = data;
    }

    public MapObject() {
        mData = new HashMap<String, Object>();
    }

    @Override
    public Object get(String key) {
        return mData.get(key);
    }

    @Override
    public void put(String key, Object value) {
        mData.put(key, value);
    }

    @Override
    public Map<String, Object> resultMap() {
        return mData;
    }
}

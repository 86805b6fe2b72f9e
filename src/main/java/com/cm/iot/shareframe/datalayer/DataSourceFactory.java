/*
 * Builds every list result as a ListMapResult, with one overload per source of rows: nothing, a
 * database Cursor, maps with an expire flag, or data objects; DataSourceBase.addToAllResult gets
 * its empty list from the no-argument form.
 */
package com.cm.iot.shareframe.datalayer;

import android.database.Cursor;

import com.cm.iot.shareframe.datalayer.interfaces.IDataObject;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSourceFactory;

import java.util.List;
import java.util.Map;

/**
 * Default factory: each result is a ListMapResult.
 */
public class DataSourceFactory implements IDataSourceFactory {
    @Override
    public ListMapResult makeListResult() {
        return new ListMapResult();
    }

    @Override
    public ListMapResult makeListResult(Cursor cursor) {
        return new ListMapResult(cursor);
    }

    @Override
    public ListMapResult makeListResult(List<Map<String, Object>> result, boolean expire) {
        return new ListMapResult(result, expire);
    }

    @Override
    public ListMapResult makeListResult(List<IDataObject> result) {
        return new ListMapResult(result);
    }
}

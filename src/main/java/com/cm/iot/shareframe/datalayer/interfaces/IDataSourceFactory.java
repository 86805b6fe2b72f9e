/*
 * Builds ListMapResult objects that are empty, read from a database Cursor, built from raw maps
 * with an expire flag, or built from existing data objects.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

import android.database.Cursor;

import com.cm.iot.shareframe.datalayer.ListMapResult;

import java.util.List;
import java.util.Map;

public interface IDataSourceFactory {
    ListMapResult makeListResult();
    ListMapResult makeListResult(Cursor cursor);
    ListMapResult makeListResult(List<Map<String,Object>> result, boolean expire);
    ListMapResult makeListResult(List<IDataObject> result);
}

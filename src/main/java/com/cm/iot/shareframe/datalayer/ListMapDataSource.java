/*
 * Serves a fixed list as a single page through the base paging calls.
 */
package com.cm.iot.shareframe.datalayer;

import com.cm.iot.shareframe.datalayer.interfaces.IDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory data source: all items make up page 0.
 */
public class ListMapDataSource extends DataSourceBase {
    private final List<IDataObject> mItems;

    public ListMapDataSource(List<IDataObject> items) {
        mItems = items;
    }

    @Override
    public void nextPageWithCompletion(IDataSourceComplete completeBlock) {
        mPage++;
        // Later loads give an empty page, and since addToAllResult appends to the running list,
        // allResult stays the whole list.
        mResult = new ListMapResult(mPage == 0 ? mItems : new ArrayList<IDataObject>());
        mResult.setPage(mPage);
        mResult.setPageSize(mPageSize);
        // The total is the full list size on every page.
        mResult.setTotal(mItems.size());
        mResult.setAlias(mAlias);
        mResult.setActionField(mActionField);
        mResult.setJsConvertFile(mJsConvertorFile);
        mResult.setJsContext(mJsContext);
        addToAllResult(mResult);
        if (completeBlock != null) {
            completeBlock.completion(this);
        }
    }
}

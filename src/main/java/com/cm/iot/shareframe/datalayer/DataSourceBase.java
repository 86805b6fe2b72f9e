/*
 * Gives data sources one paging skeleton. The synchronous calls end in the subclass's
 * nextPageWithCompletion, which sets mResult; the async calls run the synchronous ones on a new
 * thread and pass allResult and any error to the listener. Each loaded page is meant to go through
 * addToAllResult, which folds it into mAllResult. Bound arguments build up in mBindParam through
 * bindArgument, applyParam and bindData until reset clears them, while the remaining setters only
 * store values for subclasses and results.
 */
package com.cm.iot.shareframe.datalayer;

import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSource;
import com.cm.iot.shareframe.datalayer.manager.SdkManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paging, binding and result state shared by the data sources. mPage is zero-based and starts at
 * -1, since a load advances it first. mResult is the last page, allResult() all pages loaded since
 * the last page 0. Subclasses load a page in nextPageWithCompletion; the other calls default to it.
 */
public abstract class DataSourceBase implements IDataSource {
    protected IDataResult mResult;
    protected IDataResult mAllResult;
    protected int mPage = -1;
    /**
     * Defaults to 20 and is copied into allResult and into results built by subclasses, so a
     * change applies from the next load on.
     */
    protected int mPageSize = 20;
    protected int mLastPageCondition;
    protected boolean mHaveNextPage;
    protected Map<String, String> mAlias;
    protected Map<String, String> mActionField;
    /**
     * Keeps insertion order, and binding a field again overwrites its value in place.
     */
    protected Map<String, Object> mBindParam = new LinkedHashMap<String, Object>();
    protected Map<String, Object> mRawDefine;
    protected Object mJsContext;
    protected String mJsConvertorFile;

    @Override
    public IDataResult retrieveData(boolean refresh) throws SdkException {
        // Starting at -1 makes the subclass's increment land on page 0, and a page-0 result makes
        // addToAllResult start a new list.
        mPage = -1;
        mAllResult = null;
        // This nextPage does not use the refresh flag; only overrides can act on it.
        return nextPage(refresh);
    }

    @Override
    public IDataResult nextPage(boolean refresh) throws SdkException {
        // No completion block is passed; the page is read back from mResult, which the subclass
        // sets during the load.
        nextPageWithCompletion(null);
        return mResult;
    }

    @Override
    public void retrieveDataAsync(final IDataSourceRetrieveListener listener, final boolean refresh) {
        // Each call gets a new thread, and the listener is called on that thread rather than the
        // caller's.
        new Thread() {
            public void run() {
                SdkException error = null;
                try {
                    retrieveData(refresh);
                } catch (SdkException e) {
                    // The error goes to the listener instead of being thrown, and done follows in
                    // both cases.
                    error = e;
                }
                listener.onCacheDataRetrieve(DataSourceBase.this, allResult(), false, error);
                listener.done(DataSourceBase.this);
            }
        }.start();
    }

    @Override
    public void nextPageAsync(final IDataSourceRetrieveListener listener) {
        new Thread() {
            public void run() {
                SdkException error = null;
                try {
                    nextPage(false);
                } catch (SdkException e) {
                    error = e;
                }
                listener.onCacheDataRetrieve(DataSourceBase.this, allResult(), false, error);
                listener.done(DataSourceBase.this);
            }
        }.start();
    }

    @Override
    public boolean haveNextPage() {
        // Returns false before the first load, since mResult is still null.
        return mResult != null && mResult.canLoadMoreInCurrentDs();
    }

    @Override
    public void bindArgument(String field, Object value) {
        mBindParam.put(field, value);
    }

    @Override
    public void cancel() {
    }

    /**
     * Back to before page 0, with no result and no bound argument.
     */
    @Override
    public void reset() {
        mPage = -1;
        mResult = null;
        mAllResult = null;
        mBindParam.clear();
    }

    @Override
    public IDataResult result() {
        return mResult;
    }

    @Override
    public IDataResult allResult() {
        return mAllResult;
    }

    @Override
    public void applyParam(Map<String, Object> params) {
        if (params != null) {
            mBindParam.putAll(params);
        }
    }

    /**
     * Binds the given fields of binddata, or all of it when no field is named.
     */
    @Override
    public void bindData(Map<String, String> binddata, String... fields) {
        if (fields == null || fields.length == 0) {
            mBindParam.putAll(binddata);
        } else {
            for (String field : fields) {
                // A named field missing from binddata is bound as null rather than skipped.
                mBindParam.put(field, binddata.get(field));
            }
        }
    }

    @Override
    public boolean cacheExpire() {
        // The base keeps no cache state; CacheProxyDataSource overrides this and the two
        // refresh-result calls.
        return false;
    }

    @Override
    public boolean hasRefreshResult() {
        return false;
    }

    @Override
    public void useRefreshResult() {
    }

    /**
     * A page 0 (or first) result starts a new allResult; later pages are appended to it.
     */
    @Override
    public void addToAllResult(IDataResult result) {
        // For example, pages 0, 1 and 2 append to one list, while loading page 0 again, or a
        // result with page -1, starts a new one.
        if (mAllResult == null || result.getPage() <= 0) {
            mAllResult = SdkManager.sharedManager().DataSourceFactory().makeListResult();
        }
        mAllResult.addResult(result.allItems());
        // Page, total, global vars and can-load-more are overwritten by each page, so allResult
        // reports the latest page's state while holding every item loaded.
        mAllResult.setPage(result.getPage());
        mAllResult.setPageSize(mPageSize);
        mAllResult.setTotal(result.total());
        mAllResult.setGlobal(result.getGlobal());
        mAllResult.setCanLoadMoreInCurrentDs(result.canLoadMoreInCurrentDs());
        mAllResult.setAlias(mAlias);
        mAllResult.setActionField(mActionField);
    }

    @Override
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public int getPageSize() {
        return mPageSize;
    }

    @Override
    public void setLastPageCondition(int lastPageCondition) {
        mLastPageCondition = lastPageCondition;
    }

    @Override
    public int getLastPageCondition() {
        return mLastPageCondition;
    }

    @Override
    public void setAlias(Map<String, String> alias) {
        mAlias = alias;
    }

    @Override
    public void setActionField(Map<String, String> actionField) {
        mActionField = actionField;
    }

    @Override
    public void setRawDefine(Map<String, Object> rawDefine) {
        mRawDefine = rawDefine;
    }

    @Override
    public void setJsContext(Object jsContext) {
        mJsContext = jsContext;
    }

    @Override
    public Object getJsContext() {
        return mJsContext;
    }

    @Override
    public void setJsConvertorFile(String file) {
        mJsConvertorFile = file;
    }

    @Override
    public String getJsConvertorFile() {
        return mJsConvertorFile;
    }

    @Override
    public int getPage() {
        // Holds -1 before any load or after reset.
        return mPage;
    }
}

/*
 * Turns CacheProxy pages into data results and tracks their cache state. Each load calls prepare
 * with the target page and then asks the proxy. makeResult copies the page, total, globals and
 * display maps and decides whether more pages exist, and setResult stores the result as mResult
 * and in allResult. The synchronous nextPage falls back to expired cache only when the server
 * fails. retrieveDataAsync instead shows expired cache first and holds the server's page in
 * mRefreshResult until useRefreshResult swaps it in.
 */
package com.cm.iot.shareframe.datalayer.cache;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.DataSourceBase;
import com.cm.iot.shareframe.datalayer.ListMapResult;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyResult.RequestStat;
import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;

/**
 * A data source over a CacheProxy. The asynchronous fetch reports the cached page first; when there
 * is none or it has expired, the server's page follows, kept as the refresh result if a cached one
 * was already shown. Pages are sent with the bound arguments.
 */
public class CacheProxyDataSource extends DataSourceBase {
    private final CacheProxy mProxy;
    private IDataResult mRefreshResult;
    private boolean mExpired;
    /**
     * True when the last nextPage was answered from cache, fresh or expired, rather than by the
     * server; nextPageAsync picks the listener call by it.
     */
    private boolean mFromCache;

    public CacheProxyDataSource(CacheProxy proxy) {
        mProxy = proxy;
    }

    /**
     * The proxy builds its cache key and request from these values, so this must precede each
     * cache read or send.
     */
    private void prepare(int page) {
        mProxy.setPage(page);
        mProxy.setPageSize(mPageSize);
        mProxy.httpClient().setArguments(mBindParam);
    }

    private IDataResult makeResult(CacheProxyResult r) {
        ListMapResult res = r.makeDataResultFromList();
        int total = r.totalRows();
        res.setPage(mPage);
        res.setPageSize(mPageSize);
        res.setTotal(total);
        res.setGlobal(r.getGlobalVar());
        res.setAlias(mAlias);
        res.setActionField(mActionField);
        // More pages exist only for list caches whose page came back full and, when a total is
        // known, stays below it. With size 20, page 0, 20 rows and total 45, 20 < 45 gives true;
        // page 2 with 5 rows gives false; a total of 0 skips the total test.
        res.setCanLoadMoreInCurrentDs(mProxy.getCacheMode() == CacheMode.listCache && r.count() >= mPageSize
                && (total <= 0 || (mPage + 1) * mPageSize < total));
        return res;
    }

    private void setResult(IDataResult res) {
        mResult = res;
        addToAllResult(res);
    }

    private SdkException error(CacheProxyResult r) {
        return new SdkException(SdkException.SERVER_ERROR, r.mMessage, r.getException());
    }

    @Override
    public IDataResult nextPage(boolean refresh) throws SdkException {
        // mPage moves only after success, so after a throw the same page is asked for again next
        // time.
        prepare(mPage + 1);
        // Set on every call, which also clears the force flag that retrieveDataAsync leaves on.
        mProxy.setForceRequest(refresh);
        CacheProxyResult r = mProxy.sendRequestWithRefreshCallBack(null);
        if (!r.success()) {
            throw error(r);
        }
        mPage++;
        mExpired = r.getRequestStat() == RequestStat.useCacheNeedRefresh;
        mFromCache = r.getRequestStat() != RequestStat.requestSuccess;
        setResult(makeResult(r));
        return mResult;
    }

    @Override
    public void nextPageWithCompletion(IDataSourceComplete completeBlock) {
        try {
            nextPage(false);
        } catch (SdkException e) {
            Logger.w(getClass(), "" + e.getMessage());
        }
        if (completeBlock != null) {
            completeBlock.completion(this);
        }
    }

    @Override
    public void retrieveDataAsync(final IDataSourceRetrieveListener listener, final boolean refresh) {
        new Thread() {
            public void run() {
                // Page 0 is built here directly rather than through nextPage, so mPage is set to 0
                // rather than -1.
                mPage = 0;
                mAllResult = null;
                mRefreshResult = null;
                prepare(0);
                CacheProxyResult cached = refresh ? null : mProxy.cacheResult();
                if (cached != null) {
                    mExpired = cached.getRequestStat() == RequestStat.useCacheNeedRefresh;
                    setResult(makeResult(cached));
                    listener.onCacheDataRetrieve(CacheProxyDataSource.this, mAllResult, mExpired, null);
                }
                if (cached == null || mExpired) {
                    // The cache was already read above, so the proxy is made to go to the server.
                    mProxy.setForceRequest(true);
                    CacheProxyResult r = mProxy.sendRequestWithRefreshCallBack(null);
                    SdkException e = r.success() ? null : error(r);
                    if (cached == null) {
                        setResult(makeResult(r));
                    } else if (e == null) {
                        mRefreshResult = makeResult(r);
                        mExpired = false;
                    }
                    listener.onServerDataRetrieve(CacheProxyDataSource.this, mAllResult, e);
                }
                listener.done(CacheProxyDataSource.this);
            }
        }.start();
    }

    @Override
    public void nextPageAsync(final IDataSourceRetrieveListener listener) {
        new Thread() {
            public void run() {
                try {
                    nextPage(false);
                    if (mFromCache) {
                        listener.onCacheDataRetrieve(CacheProxyDataSource.this, mAllResult, mExpired, null);
                    } else {
                        listener.onServerDataRetrieve(CacheProxyDataSource.this, mAllResult, null);
                    }
                } catch (SdkException e) {
                    listener.onServerDataRetrieve(CacheProxyDataSource.this, mAllResult, e);
                }
                listener.done(CacheProxyDataSource.this);
            }
        }.start();
    }

    @Override
    public boolean cacheExpire() {
        return mExpired;
    }

    @Override
    public boolean hasRefreshResult() {
        return mRefreshResult != null;
    }

    @Override
    public void useRefreshResult() {
        if (mRefreshResult != null) {
            // Cleared so setResult starts a new list with the refreshed page 0 instead of
            // appending to the cached one.
            mAllResult = null;
            setResult(mRefreshResult);
            mRefreshResult = null;
        }
    }
}

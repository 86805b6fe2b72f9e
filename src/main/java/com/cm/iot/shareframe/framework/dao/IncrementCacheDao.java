/*
 * Variant of CacheDao that serves reads only from the local cache. Detail gets read the list cache
 * row for the object id, and list and nextPage read through a cache search data source for this
 * API id that is created on first use. Server data is fetched only by triggerSynchronize, which
 * marks the default list definition as incremental and forces a synchronous fetch. hadSynchronize
 * checks for a stored tick keyed by the MD5 of the list URI with the bound parameters and page
 * size. The synchronous list overloads log an error and return null instead of fetching.
 */
package com.cm.iot.shareframe.framework.dao;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyDb;
import com.cm.iot.shareframe.datalayer.cache.CacheProxySearchResultDataSource;
import com.cm.iot.shareframe.framework.dao.CacheDefine.IDataRetrieveListener;
import com.cm.iot.shareframe.framework.dao.CacheDefine.IListDataRetrieveListener;
import com.cm.iot.shareframe.framework.dao.CacheDefine.ListDataLayer;
import com.cm.iot.shareframe.framework.exception.DaoException;

import java.util.List;
import java.util.Map;

public abstract class IncrementCacheDao<T> extends CacheDao<T>{

    /**
     * Created on first use by getSearchDataSource and shared by list and nextPage, so nextPage
     * continues the search list last opened.
     */
    protected CacheProxySearchResultDataSource mSearchDs;

    public void triggerSynchronize(Map<String, Object> bindParam) throws DaoException {
        ListDataLayer<T> dl = getDefaultListDataLayer();
        // Sets the increment flag on the definition held by the cached default layer, not on a
        // copy, so it stays set for later requests through that layer.
        dl.getDataSourceDefine().setIncrement(1);
        dl.reset();
        bindParam(dl.getDataLayer());
        dl.applyParam(bindParam);
        // Forces a synchronous fetch and discards the returned list; a DaoException reaches the
        // caller.
        dl.retrieveData(true);
    }

    public boolean hadSynchronize(Map<String, Object> bindParam) {
        // True only when the stored tick parses to a number greater than zero.
        return getTick(bindParam) > 0;
    }

    protected long getTick(Map<String,Object> bindParam) {
        // Binds the caller's parameters plus __count set to the page size, then hashes the URI
        // with MD5; the tick is found only if this produces the same URI as the stored request.
        ClientResource clientResource = new ClientResource(getDefaultListDefine().getApi());
        clientResource.bindArgument(bindParam);
        clientResource.bindArgument("__count", getDefaultListDefine().getPagesize());
        String uri = clientResource.getURIBindMap();
        String request = StringUtils.getMD5(uri.getBytes());
        String tick = CacheProxyDb.instance().tickForListRequest(request);
        return StringUtils.toLong(tick);
    }

    @Override
    public T get(Map<String, Object> bindParam) {
        // Ignores bindParam and returns the list-cache row for the object id without contacting
        // the server, so no DaoException is declared.
        return getFromListCache();
    }

    public T get() {
        // Passes a null map, which the one-argument get ignores.
        return get(null);
    }

    @Override
    public void get(IDataRetrieveListener listener, Map<String, Object> param, boolean force) {
        // Delivers the cached value immediately on the caller's thread with false as the second
        // argument, then calls done; param and force are ignored.
        listener.onCacheDataRetrieve(get(), false);
        listener.done();
    }

    protected CacheProxySearchResultDataSource  getSearchDataSource(){
        if(mSearchDs == null){
            mSearchDs = new CacheProxySearchResultDataSource(getApi(), "", false);
        }
        return mSearchDs;
    }

    @Override
    public void list(IListDataRetrieveListener<T> listener, Map<String, Object> param, boolean force){
        CacheProxySearchResultDataSource ds = getSearchDataSource();
        // Ignores param and force; the listener is wrapped together with the entity class, and
        // false is passed as the fetch flag.
        ds.retrieveDataAsync(new ListDataLayer.InnerListListener<>(listener,getEntityClass()), false);
    }

    @Override
    public void nextPage(IListDataRetrieveListener<T> listener){
        CacheProxySearchResultDataSource ds = getSearchDataSource();
        ds.nextPageAsync(new ListDataLayer.InnerListListener<>(listener,getEntityClass()));
    }

    @Override
    protected List<T> list(ListDataLayer<T> listDataLayer,
                           Map<String, Object> param, boolean force){
        // Replaces CacheDao's reset-and-fetch path for this DAO; callers get null and must use the
        // listener overloads.
        Logger.e(getClass(), "Should not call this function in incrementCacheDao.");
        return null;
    }

    @Override
    public List<T> list(Map<String, Object> param, boolean force){
        Logger.e(getClass(), "Should not call this function in incrementCacheDao.");
        return null;
    }

}

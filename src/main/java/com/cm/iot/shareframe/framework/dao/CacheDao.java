/*
 * Extends the REST DAO with cache-backed retrieval. List and detail requests go through
 * ListDataLayer and DetailDataLayer objects that are created on first use from a DataSourceDefine
 * built from the API id and resource URI. Cache search, count, clear and lookup methods call the
 * CacheProxyDb singleton directly for the same API id. Each request calls bindParam on the
 * underlying data layer, applies the caller's parameters, and then fetches either synchronously or
 * through a listener. Cached data becomes T through the shared object mapper in getT or through
 * PojoConverter, and a DAO typed on String gets raw JSON text instead.
 */
package com.cm.iot.shareframe.framework.dao;

import android.text.TextUtils;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.language.MapHelper;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.core.restful.ClientResource;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyDb;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataLayer;
import com.cm.iot.shareframe.datalayer.tools.PojoConverter;
import com.cm.iot.shareframe.framework.dao.CacheDefine.DetailDataLayer;
import com.cm.iot.shareframe.framework.dao.CacheDefine.IDataRetrieveListener;
import com.cm.iot.shareframe.framework.dao.CacheDefine.IListDataRetrieveListener;
import com.cm.iot.shareframe.framework.dao.CacheDefine.ListDataLayer;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.cm.iot.shareframe.framework.model.DataSourceDefine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CacheDao<T> extends RestDao<T> {

    private static final String TAG = "CacheDao";

    /**
     * Fully qualified name compared against the entity class, so a DAO typed on String gets JSON
     * text instead of a converted POJO.
     */
    private static final String STRING_TYPE = "java.lang.String";

    /**
     * Created on first use by getDefaultDetailDataLayer and then reused; detail calls do not reset
     * it before applying new parameters, unlike the list calls.
     */
    protected DetailDataLayer<T> mDefaultDetailDataLayer;
    /**
     * Created on first use by getDefaultListDataLayer and shared by list and nextPage; every list
     * call resets it first.
     */
    protected ListDataLayer<T> mDefaultListDataLayer;

    public CacheDao() {
    }

    public CacheDao(String objId) {
        super(objId);
    }

    /**
     * Override point for the list definition; the default returns a new instance on each call, but
     * the default list layer keeps only the one it was built from.
     */
    protected DataSourceDefine getDefaultListDefine() {
        return newListDefine();
    }

    protected DataSourceDefine getDefaultDetailDefine() {
        return newDetailDefine();
    }

    // 使用新的DataSoureDefine，修改某一项参数。
    protected DataSourceDefine newListDefine() {
        return new DataSourceDefine()
                .withApiId(getApi())
                .withMode("list")
                .withApi(getResourceUri());
    }

    // 使用新的DataSourceDefine,修改某一项参数。
    protected DataSourceDefine newDetailDefine() {
        // Detail path is the resource URI plus "/" plus the object id; for example, resource
        // "/devices" and id "42" give "/devices/42", and string concatenation turns a null id into
        // the text null.
        return new DataSourceDefine()
                .withApiId(getApi())
                .withMode("list")
                .withApi(getResourceUri() + "/" + getObjId());
    }

    // 绑定一些HttpParams到DataLayer，默认不做绑定。
    protected void bindParam(IDataLayer dl) {
    }

    /**
     * Builds the default list layer only on first use, so a later change to what
     * getDefaultListDefine returns does not affect this instance.
     */
    protected ListDataLayer getDefaultListDataLayer() {
        if (mDefaultListDataLayer == null) {
            mDefaultListDataLayer = newListDataLayer(getDefaultListDefine());
        }
        return mDefaultListDataLayer;
    }

    /**
     * Returns an uncached layer; passing it to the protected list overloads queries another
     * definition without touching the default layer.
     */
    protected ListDataLayer newListDataLayer(DataSourceDefine dataSourceDefine) {
        return new ListDataLayer<T>(getApi(), dataSourceDefine,
                getEntityClass());
    }

    protected DetailDataLayer<T> getDefaultDetailDataLayer() {
        if (mDefaultDetailDataLayer == null) {
            mDefaultDetailDataLayer = newDetailDataLayer(getDefaultDetailDefine());
        }
        return mDefaultDetailDataLayer;
    }

    protected DetailDataLayer newDetailDataLayer(DataSourceDefine dataSourceDefine) {
        return new DetailDataLayer<T>(getApi(), dataSourceDefine,
                getEntityClass());
    }

    /**
     * Steps run in a fixed order: reset the layer, let bindParam add subclass parameters, apply
     * the caller's map, then start the asynchronous fetch with the force flag passed through.
     */
    protected void list(ListDataLayer<T> listDataLayer,
                        IListDataRetrieveListener<T> listener, Map<String, Object> param,
                        boolean force) {
        listDataLayer.reset();
        bindParam(listDataLayer.getDataLayer());
        listDataLayer.applyParam(param);
        listDataLayer.retrieveDataAsync(listener, force);
    }

    // 回调式列表数据获取,异步加载
    public void list(IListDataRetrieveListener<T> listener,
                     Map<String, Object> param, boolean force) {
        // Uses the same cached default layer as nextPage, so a later nextPage continues the list
        // started here.
        list(getDefaultListDataLayer(), listener, param, force);
    }

    /**
     * Synchronous form of the listener overload with the same reset, bind and apply order; a
     * DaoException from retrieveData reaches the caller.
     */
    protected List<T> list(ListDataLayer<T> listDataLayer,
                           Map<String, Object> param, boolean force) throws DaoException {
        listDataLayer.reset();
        bindParam(listDataLayer.getDataLayer());
        listDataLayer.applyParam(param);
        return listDataLayer.retrieveData(force);
    }

    // 同步列表数据获取
    public List<T> list(Map<String, Object> param, boolean force) throws DaoException {
        return list(getDefaultListDataLayer(), param, force);
    }

    protected void nextPage(ListDataLayer<T> listDataLayer,
                            IListDataRetrieveListener<T> listener) {
        // No reset or parameter binding happens here, so the next page uses whatever the layer
        // holds from the last list call.
        listDataLayer.nextPageAsync(listener);
    }

    // 分页给下一页
    public void nextPage(IListDataRetrieveListener<T> listener) {
        nextPage(getDefaultListDataLayer(), listener);
    }

    /**
     * Reads the page size from the definition the layer was built with, not from a newly built
     * definition.
     */
    protected int getListPageSize(ListDataLayer<T> listDataLayer) {
        return listDataLayer.getDataSourceDefine().getPagesize();
    }

    protected int getListPageSize() {
        return getListPageSize(getDefaultListDataLayer());
    }

    /**
     * 搜索列表缓存
     *
     * @return POJO列表，T为String时为JsonString列表
     */
    public List<T> searhListCache(String whereCondition, int page,
                                  int pageSize) {
        // Queries the list cache for this API id with the caller's where clause and paging; rows
        // are read with next() until none remain, so no matches give an empty list, not null.
        CacheProxyResult result = CacheProxyResult.listResultWithCondition(
                whereCondition, getApi(), page, pageSize, null);
        Class<T> entityClass = getEntityClass();
        List<T> resultList = new ArrayList<T>();
        while (result.next()) {
            Map<String, Object> mapResult = result.resultDictionary();
            // For String DAOs each row map becomes its JSON text, for example a row {id=1} becomes
            // {"id":1}; otherwise PojoConverter maps the row into the entity class.
            if (entityClass != null
                    && entityClass.getName().equals(STRING_TYPE)) {
                JSONObject jsonRet = new JSONObject(mapResult);
                resultList.add((T) jsonRet.toString());
            } else {
                T obj = PojoConverter.map2pojo(mapResult, entityClass);
                resultList.add(obj);
            }
        }
        return resultList;
    }

    /**
     * 搜索缓存的列表字段
     */
    public String searchListField(String field, String whereCondition) {
        // Delegates to the cache database for the given field over list rows of this API id that
        // match the condition, returning the value as text.
        return CacheProxyDb.instance().listResultFieldWithCondition(field,
                whereCondition, getApi(), true);
    }

    public int searchCountForListCache(String whereCondition) {
        // Reuses the field query with count(*), so the count arrives as a string; Integer.parseInt
        // throws NumberFormatException if that string is null or not numeric.
        String result = CacheProxyDb.instance().listResultFieldWithCondition(
                "count(*)", whereCondition, getApi(), true);
        return Integer.parseInt(result);
    }

    public void clearListCache() {
        // Clears the list cache for this API id; detail entries are handled separately by
        // clearDetailCache.
        CacheProxyDb.instance().deleteListCache(getApi());
    }

    public void clearDetailCache() {
        CacheProxyDb.instance().deleteDetailCache(getApi());
    }

    /**
     * 获得详情缓存数据
     */
    public T getDetailCache(String key) {
        // Looks up cached detail JSON by key within this API id; getT turns a null or empty entry
        // into null.
        String data = CacheProxyDb.instance().detailCache(key, getApi());
        return getT(data);
    }

    /**
     * 获得批量的详情缓存数据
     */
    public List<T> getDetailCacheList(List<String> keys) {
        // Calls getT once per returned string, so the result matches detailCacheList's order and
        // size, and a null or empty string becomes a null element.
        List<String> data = CacheProxyDb.instance().detailCacheList(getApi(), keys);
        List<T> result = new ArrayList<T>();
        for (String s : data) {
            result.add(getT(s));
        }
        return result;
    }

    /**
     * 根据请求参数获得Cache
     */
    public T getDetailCache(Map<String, Object> param) {
        // The cache is searched by the MD5 of the full detail URI with the parameters bound, so
        // the lookup only matches when the parameters produce the same URI as the stored request.
        ClientResource clientResource = new ClientResource(
                getDefaultDetailDefine().getApi());
        clientResource.bindArgument(param);
        String url = clientResource.getURI();
        String request = StringUtils.getMD5(url.getBytes());
        String data = CacheProxyDb.instance().detailCacheForRequest(request);
        return getT(data);
    }

    /**
     * Parses the JSON into a map, turns Long values inside nested maps and lists into strings
     * through MapHelper (top-level values are left unchanged), then converts the map to the entity
     * class; empty input or an IOException while parsing gives null, while conversion errors are
     * not caught here.
     */
    private T getT(String data) {
        T t = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                Map map = Json2Std.getObectMapper().readValue(data, Map.class);
                if (map != null && !map.isEmpty()) {
                    for (Object key : map.keySet()) {
                        Object value = map.get(key);
                        if (value instanceof Map) {
                            Map map2 = (Map) value;
                            MapHelper.mapValueLongToString(map2);
                        } else if (value instanceof List) {
                            List listValues = (List) value;
                            MapHelper.listMapValueLongToString(listValues);
                        }
                    }
                }
                t = Json2Std.getObectMapper().convertValue(map,
                        getEntityClass());
            } catch (IOException e) {
                Logger.w(TAG, "getCache:" + e.getMessage());
            }
        }
        return t;
    }

    /**
     * 同步获得T
     */
    protected T get(DetailDataLayer<T> detailDataLayer, Map<String, Object> param)
            throws DaoException {
        // The layer is not reset before binding, unlike the list calls; bindParam runs before
        // applyParam, so the caller's parameters are applied last.
        bindParam(detailDataLayer.getDataLayer());
        detailDataLayer.applyParam(param);
        return detailDataLayer.get();
    }

    /**
     * 同步获得T
     */
    public T get(DetailDataLayer<T> detailDataLayer, Map<String, Object> param, boolean force)
            throws DaoException {
        // Same steps as the two-argument form, but passes force to detailDataLayer.get.
        bindParam(detailDataLayer.getDataLayer());
        detailDataLayer.applyParam(param);
        return detailDataLayer.get(force);
    }

    /**
     * 同步获得T
     */
    @Override
    public T get(Map<String, Object> param) throws DaoException {
        // Uses the cached default detail layer built from getDefaultDetailDefine.
        return get(getDefaultDetailDataLayer(), param);
    }

    /**
     * 从列表缓存中查询进行数据查询
     */
    public T getFromListCache() {
        Class<T> entityClass = getEntityClass();
        // Fetches the cached list row for this DAO's object id; the row map is converted as in
        // searhListCache, JSON text for String DAOs and PojoConverter otherwise.
        CacheProxyResult result = CacheProxyResult.listRow(getObjId(), getApi(), null);
        Map<String, Object> mapResult = result.resultDictionary();
        Object o = null;
        if (entityClass != null
                && entityClass.getName().equals(STRING_TYPE)) {
            JSONObject jsonRet = new JSONObject(mapResult);
            o = jsonRet.toString();
        } else {
            o = PojoConverter.map2pojo(mapResult, entityClass);
        }
        return (T) o;
    }

    /**
     * 回调模式获得T
     */
    protected void get(DetailDataLayer<T> detailDataLayer,
                       IDataRetrieveListener listener, Map<String, Object> param, boolean force) {
        // Asynchronous detail fetch: bind, then apply, then retrieveDataAsync with the force flag
        // passed through.
        bindParam(detailDataLayer.getDataLayer());
        detailDataLayer.applyParam(param);
        detailDataLayer.retrieveDataAsync(listener, force);
    }

    /**
     * 回调模式获得T
     */
    public void get(IDataRetrieveListener listener, Map<String, Object> param, boolean force) {
        get(getDefaultDetailDataLayer(), listener, param, force);
    }

    public String getCacheTableName() {
        // Asks the cache database for the table name it uses for this API id.
        return CacheProxyDb.instance().tableNameForApi(getApi());
    }
}

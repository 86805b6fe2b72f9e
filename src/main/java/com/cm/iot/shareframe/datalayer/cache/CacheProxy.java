package com.cm.iot.shareframe.datalayer.cache;

import com.cm.iot.shareframe.commons.util.language.MapHelper;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyResult.RequestStat;
import com.cm.iot.shareframe.datalayer.network.ClientResource;
import com.cm.iot.shareframe.datalayer.network.HttpWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存代理：一个接口请求的缓存。
 * <p>
 * Sends the request of its HttpWrapper, stores the reply in CacheProxyDb and answers from there
 * while the cache is fresh. A list request (listCache) sends the page, page size and, in increment
 * mode, the last seq; its items are the reply's "Data" list, "_total" and "_last_seq" its global
 * vars. A detail request (detailCache) stores the whole reply. The cache expires expire seconds after
 * the reply (default 0: at once, so it is shown and then refreshed).
 */
public class CacheProxy {

    public interface VoidBlock {
        boolean block();
    }

    public interface CacheProxyCallBackResult {
        void CallBackResult(CacheProxyResult result);
    }

    private final HttpWrapper mHttpClient;
    private final Api mApi;
    private final CacheMode mCacheMode;
    private int mPage;
    private int mPageSize = 20;
    private int mExpire;
    private boolean mForceRequest;
    private boolean mIncrement;
    private String mKeyField = "id";
    private String mSortField;
    private String mApiParamNameForLastSeq = "_lastSeq";
    private String mApiParamNameForPage = "_page";
    private String mApiParamNameForPageSize = "__count";

    CacheProxy(HttpWrapper client, Api api, CacheMode mode) {
        mHttpClient = client;
        mApi = api;
        mCacheMode = mode;
    }

    public String getApiNs() {
        return mApi.ns;
    }

    public String getApiName() {
        return mApi.name;
    }

    CacheMode getCacheMode() {
        return mCacheMode;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    void setPage(int page) {
        mPage = page;
    }

    public void nextPage() {
        mPage++;
    }

    public HttpWrapper httpClient() {
        return mHttpClient;
    }

    public void setForceRequest(boolean force) {
        mForceRequest = force;
    }

    public void setIncrement(boolean increment) {
        mIncrement = increment;
    }

    public void setExpire(int seconds) {
        mExpire = seconds;
    }

    public void setKeyField(String keyField) {
        mKeyField = keyField;
    }

    public void setSortField(String sortField) {
        mSortField = sortField;
    }

    public void setApiParamNameForLastSeq(String name) {
        mApiParamNameForLastSeq = name;
    }

    public void setApiParamNameForPage(String name) {
        mApiParamNameForPage = name;
    }

    public void setApiParamNameForPageSize(String name) {
        mApiParamNameForPageSize = name;
    }

    private CacheProxyDb db() {
        return CacheProxyDb.instance();
    }

    /**
     * MD5 of the url with its arguments (a list adds its page size): the cached request's key.
     */
    String requestKey() {
        ClientResource resource = mHttpClient.resource();
        if (mCacheMode == CacheMode.detailCache) {
            return StringUtils.getMD5(resource.getURI().getBytes());
        }
        resource.bindArgument(mApiParamNameForPageSize, mPageSize);
        return StringUtils.getMD5(resource.getURIBindMap().getBytes());
    }

    /**
     * The cached page or detail (useCache, or useCacheNeedRefresh when expired); null when none.
     */
    CacheProxyResult cacheResult() {
        String request = requestKey();
        CacheProxyResult result;
        String expire;
        if (mCacheMode == CacheMode.listCache) {
            expire = db().listRequestField("expire", request, mPage);
            if (expire == null) {
                return null;
            }
            result = CacheProxyResult.listResultWithRequest(request, mApi, "", mPage, mPageSize, db());
        } else {
            expire = db().detailCacheField("expire", request);
            if (StringUtils.isEmpty(db().detailCacheForRequest(request))) {
                return null;
            }
            result = CacheProxyResult.detailResultWithRequest(request, mApi, db());
        }
        long at = Long.parseLong(expire);
        result.mRequestStat = at > 0 && at <= CacheProxyDb.now() ? RequestStat.useCacheNeedRefresh : RequestStat.useCache;
        return result;
    }

    /**
     * Fresh cache is returned as is. Expired cache is returned at once when there is a callback,
     * which later gets the server's result; without one the server is asked and the expired cache
     * is only the fallback when that fails. A forced request skips the cache.
     */
    public CacheProxyResult sendRequestWithRefreshCallBack(final CacheProxyCallBackResult callBack) {
        CacheProxyResult cached = mForceRequest ? null : cacheResult();
        if (cached != null && cached.getRequestStat() == RequestStat.useCache) {
            return cached;
        }
        if (cached != null && callBack != null) {
            new Thread() {
                public void run() {
                    callBack.CallBackResult(request());
                }
            }.start();
            return cached;
        }
        CacheProxyResult result = request();
        return result.success() || cached == null ? result : cached;
    }

    /**
     * Asks the server and stores the reply.
     */
    synchronized CacheProxyResult request() {
        String request = requestKey();
        Map<String, Object> extra = new HashMap<String, Object>();
        String lastSeq = "";
        if (mCacheMode == CacheMode.listCache) {
            extra.put(mApiParamNameForPageSize, mPageSize);
            extra.put(mApiParamNameForPage, mPage);
            if (mIncrement) {
                lastSeq = db().listRequestField("last_seq", request, mPage);
                lastSeq = lastSeq == null ? "" : lastSeq;
                extra.put(mApiParamNameForLastSeq, lastSeq);
            }
        }
        if (!mHttpClient.sendRequest(extra)) {
            return CacheProxyResult.resultWithStat(RequestStat.requestFailed, "request failed: " + mHttpClient.getUrl(), mHttpClient.getException());
        }
        Map<String, Object> res = mHttpClient.getRetrievedJson();
        long now = CacheProxyDb.now();
        CacheProxyResult result;
        if (mCacheMode == CacheMode.detailCache) {
            db().updateDetailCache(request, mApi, MapHelper.getStringValueByKey(res, mKeyField, "0"), mHttpClient.getResponse(), now + mExpire, now);
            result = CacheProxyResult.detailResultWithRequest(request, mApi, db());
        } else {
            List<Map<String, Object>> items = (List<Map<String, Object>>) MapHelper.getListByKey(res, "Data");
            items = items == null ? new ArrayList<Map<String, Object>>() : items;
            if (mSortField != null) {
                Collections.sort(items, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return String.valueOf(a.get(mSortField)).compareTo(String.valueOf(b.get(mSortField)));
                    }
                });
            }
            String newLastSeq = items.isEmpty() ? lastSeq : MapHelper.getStringValueByKey(items.get(items.size() - 1), mKeyField, lastSeq);
            Map<String, Object> global = new HashMap<String, Object>();
            global.put("_page", String.valueOf(mPage));
            global.put("_total", MapHelper.getStringValueByKey(res, "_total", "0"));
            global.put("_last_seq", MapHelper.getStringValueByKey(res, "_last_seq", newLastSeq));
            db().updateListCache(request, mApi, (String) global.get("_last_seq"), mPage, items, global, mKeyField, now + mExpire, now, mIncrement);
            result = CacheProxyResult.listResultWithRequest(request, mApi, lastSeq, mPage, mPageSize, db());
        }
        result.mRequestStat = RequestStat.requestSuccess;
        return result;
    }
}

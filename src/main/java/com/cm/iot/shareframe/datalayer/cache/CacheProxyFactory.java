/*
 * Builds CacheProxy instances over an HttpWrapper and an Api; the two factory methods differ only
 * in the CacheMode they pass, listCache for list requests and detailCache for detail requests.
 */
package com.cm.iot.shareframe.datalayer.cache;

import com.cm.iot.shareframe.datalayer.network.HttpWrapper;

/**
 * Makes a CacheProxy for a list or a detail request.
 */
public final class CacheProxyFactory {
    private CacheProxyFactory() {
    }

    public static CacheProxy initListRequestWithHttpWrapper(HttpWrapper client, Api api) {
        return new CacheProxy(client, api, CacheMode.listCache);
    }

    public static CacheProxy initDetailRequestWithHttpWrapper(HttpWrapper client, Api api) {
        return new CacheProxy(client, api, CacheMode.detailCache);
    }
}

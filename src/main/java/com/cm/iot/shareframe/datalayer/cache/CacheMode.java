package com.cm.iot.shareframe.datalayer.cache;

/**
 * 请求缓存模式
 */
enum CacheMode {
    /**
     * In this mode the expiry task keeps requesting pages while a result exceeds the page size.
     */
    listCache,      //列表缓存
    detailCache;       //详情缓存
}

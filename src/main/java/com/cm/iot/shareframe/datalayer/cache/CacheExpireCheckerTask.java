/*
 * Re-runs the request of one CacheProxy and reports the results through optional callbacks.
 * trigger adds any parameters to the proxy's HTTP client, sets the force flag, then sends requests
 * in a loop. In list-cache mode, while a result holds more rows than the page size, it reports
 * that result and moves to the next page. The last successful result is reported, and then the
 * completion block runs. A failed request stops the loop and returns false without calling the
 * completion block.
 */
package com.cm.iot.shareframe.datalayer.cache;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.interfaces.ICallBackBlock;

import java.util.Map;

import org.json.JSONException;

/**
 * 过期请求类
 */

public class CacheExpireCheckerTask {
    CacheProxy mCacheProxy;
    ICallBackBlock.IVoidBlock mOnComplete;
    CacheProxy.CacheProxyCallBackResult mOnRequestSuccess;
    boolean mTriggerAtStart;

    /**
     * 获取启动
     *
     * @return：启动标志
     */
    public boolean isTriggerAtStart() {
        return mTriggerAtStart;
    }

    /**
     * 设置初始化启动器
     * @param triggerAtStart：初始化
     */
    public void setTriggerAtStart(boolean triggerAtStart) {
        this.mTriggerAtStart = triggerAtStart;
    }

    /**
     * A task built this way has no callbacks, so trigger only refreshes the proxy's data.
     */
    public CacheExpireCheckerTask(CacheProxy cacheProxy) {
        this.mCacheProxy = cacheProxy;
    }

    /**
     * 回调
     * @param cacheProxy：代理缓存
     * @param requestBlock：请求回调
     * @param complete：结束回调
     */
    public CacheExpireCheckerTask(CacheProxy cacheProxy, CacheProxy.CacheProxyCallBackResult requestBlock, ICallBackBlock.IVoidBlock complete) {
        mCacheProxy = cacheProxy;
        mOnRequestSuccess = requestBlock;
        mOnComplete = complete;
    }

    /**
     * Without a proxy the task reports empty strings, which CacheExpireChecker then uses in its
     * registry key.
     */
    public String getApiNs() {
        return mCacheProxy != null ? mCacheProxy.getApiNs() : "";
    }

    public String getApiName() {
        return mCacheProxy != null ? mCacheProxy.getApiName() : "";
    }

    /**
     * 触发
     * @param param：参数
     * @return：是否出发成功
     */
    public boolean trigger(Map<String, Object> param) {
        return trigger(param, false);
    }

    /**
     * 触发
     * @param param：参数
     * @param force：是否强制
     * @return：触发结果
     */
    public boolean trigger(Map<String, Object> param, boolean force) {

        boolean resultFlag = false;

        // Parameters are added to the client before sending; a JSONException is only logged, and
        // the request still goes out.
        if (param != null) {
            try {
                mCacheProxy.httpClient().addPostDictionary(param);
            } catch (JSONException e) {
                Logger.w(getClass(), "" + e.getMessage());
            }
        }

        // 强制更新
        mCacheProxy.setForceRequest(force);
        // Example: with a page size of 20, a result of 25 rows is reported, the proxy advances a
        // page and sends again; a result of 20 rows or fewer ends the loop with true.
        for (; ; ) {
            CacheProxyResult result = mCacheProxy.sendRequestWithRefreshCallBack(null);
            if (result.success()) {
                // 列表缓存且结果多于一页时继续请求下一页
                if (mCacheProxy.getCacheMode() == CacheMode.listCache && result.count() > mCacheProxy.getPageSize()) {

                    if (mOnRequestSuccess != null) {
                        mOnRequestSuccess.CallBackResult(result);
                    }

                    mCacheProxy.nextPage();
                } else {

                    if (mOnRequestSuccess != null) {
                        mOnRequestSuccess.CallBackResult(result);
                    }
                    resultFlag = true;
                    break;
                }
            } else {
                break;
            }
        }

        //结束回调
        if (resultFlag && mOnComplete != null) {
            mOnComplete.triggerBlock();
        }

        return resultFlag;
    }
}

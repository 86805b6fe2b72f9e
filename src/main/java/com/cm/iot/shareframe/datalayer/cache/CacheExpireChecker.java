/*
 * Keeps one process-wide registry of CacheExpireCheckerTask objects keyed by "namespace:name" and
 * re-runs them when their cached data expires. The private constructor registers with
 * NotificationCenter for the cache-expire notification and passes that message's object to inform.
 * inform picks the tasks whose namespace and name match, ignoring case, and runs each on a new
 * thread through CacheProxyInformChecker's daemon instance. triggerAll runs every registered task
 * on its own thread, and registerTask may run a task once right away.
 */
package com.cm.iot.shareframe.datalayer.cache;

import android.os.Message;

import com.cm.iot.shareframe.commons.util.language.MapHelper;
import com.cm.iot.shareframe.datalayer.interfaces.ICallbackable;
import com.cm.iot.shareframe.datalayer.tools.ActionCallBack;
import com.cm.iot.shareframe.datalayer.tools.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据过期处理器
 */

public class CacheExpireChecker {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CacheExpireChecker mInstance;

    /**
     * 获取单例
     *
     * @return：获取的实例
     */
    public static CacheExpireChecker getInstance() {
        if (mInstance == null) {
            synchronized (CacheExpireChecker.class) {
                if (mInstance == null) {
                    mInstance = new CacheExpireChecker();
                }
            }
        }
        return mInstance;
    }

    /**
     * A ConcurrentHashMap lets inform and triggerAll read the values while other threads register
     * tasks; a second task with the same namespace and name replaces the first.
     */
    private Map<String, CacheExpireCheckerTask> mTasks = new ConcurrentHashMap<String, CacheExpireCheckerTask>();

    public void registerTask(CacheExpireCheckerTask task) {
        registerTask(task, true);
    }

    private CacheExpireChecker() {

        // The notification's result message carries the parameter map that inform reads, with
        // ApiNs, ApiName and Param keys.
        ICallbackable cb = new ICallbackable() {
            public Object handleCallBack(final Message callContext, final Message callResult) {
                Map<String, Object> param = (Map<String, Object>) (callResult.obj);

                CacheExpireChecker.this.inform(param);

                return null;
            }
        };

        ActionCallBack action = new ActionCallBack(cb, null);
        NotificationCenter.instance().register(CacheProxyInformChecker.kNdNotificationCacheExpire, action);
    }

    /**
     * 云端请求
     * @param param：填充的参数
     * @param force：强制请求
     */
    public void triggerAll(Map<String, Object> param, boolean force) {
        if (null == mTasks || 0 == mTasks.size()) {
            return;
        }

        // Each task gets its own thread, so triggerAll returns before any request finishes, and
        // the tasks run in no fixed order.
        for (final CacheExpireCheckerTask task : mTasks.values()) {

            new Thread(new Runnable() {
                public void run() {
                    task.trigger(param, force);
                }
            }).start();

        }

    }

    /**
     * 注册任务
     * @param task task
     * @param async async
     */
    public void registerTask(final CacheExpireCheckerTask task, boolean async) {

        if (null == mTasks) {
            mTasks = new HashMap<String, CacheExpireCheckerTask>();
        }

        // Key format "ns:name" matches what getApiNs and getApiName report, so re-registering the
        // same API overwrites the entry.
        String key = task.getApiNs() + ":" + task.getApiName();
        mTasks.put(key, task);

        // Tasks flagged to trigger at start send one request without extra parameters: on a new
        // thread when async is true, otherwise on the caller's thread.
        if (task.isTriggerAtStart()) {
            if (async) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        task.trigger(null);
                    }
                }).start();
            } else {
                task.trigger(null);
            }


        }
    }


    /**
     * 通知与接口匹配的任务重新请求
     * @param param：传递的参数
     */
    public void inform(Map<String, Object> param) {

        String apiNs = MapHelper.getStringValueByKey(param, "ApiNs", "");
        String apiName = MapHelper.getStringValueByKey(param, "ApiName", "");
        final Api theApi = new Api(apiNs, apiName);
        // Param is forwarded as POST parameters when the matching task triggers, and that trigger
        // is forced.
        final Map<String, Object> triggerParam = MapHelper.getMapByKey(param,"Param");

        // Works on a snapshot of the registered tasks, so tasks registered during the loop are not
        // informed.
        List<CacheExpireCheckerTask> tasks = new ArrayList<CacheExpireCheckerTask>(mTasks.values());
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            final CacheExpireCheckerTask task = tasks.get(i);

            if (task.getApiNs().equalsIgnoreCase(apiNs) && task.getApiName().equalsIgnoreCase(apiName)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The trigger runs inside dealInformWithApiNs as a block that returns the
                        // trigger's success flag.
                        CacheProxyInformChecker.getDaemonIntance().dealInformWithApiNs(theApi, new CacheProxy.VoidBlock() {
                            public boolean block() {
                                return task.trigger(triggerParam, true);
                            }
                        });
                    }
                }).start();
            }
        }

    }


}

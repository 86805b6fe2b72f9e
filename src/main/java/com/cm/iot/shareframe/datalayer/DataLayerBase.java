/*
 * Keeps named data sources in insertion order and fans calls out to them: creating them from JSON
 * config or define maps, binding parameters to every source, fetching synchronously or in
 * parallel, and reading each source's current result like a cursor. Raw defines become cache-proxy
 * data sources that wrap an HTTP client, and other types are logged and skipped. Calls that take a
 * name look the source up and use it without a null check, so the name must be registered. Calls
 * without a name act on the first source added, except reset, which resets all of them.
 */
package com.cm.iot.shareframe.datalayer;

import android.view.View;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.language.MapHelper;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.cache.Api;
import com.cm.iot.shareframe.datalayer.cache.CacheProxy;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyDataSource;
import com.cm.iot.shareframe.datalayer.cache.CacheProxyFactory;
import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IActionInterface;
import com.cm.iot.shareframe.datalayer.interfaces.IDataLayer;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSource;
import com.cm.iot.shareframe.datalayer.network.HttpWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named data sources fetched, bound and iterated together. A raw define (the map of a
 * DataSourceDefine) of type "cacheProxy" becomes a CacheProxyDataSource in "list" or "detail" mode.
 * Calls without a source name act on the first source.
 */
public class DataLayerBase implements IDataLayer {
    /**
     * The insertion order decides which source is first, the order of the results and the order in
     * which fetches start. Adding an existing name replaces that source but keeps its position.
     */
    private final Map<String, IDataSource> mSources = new LinkedHashMap<String, IDataSource>();

    @Override
    public boolean makeDataLayer(String config) {
        // Each top-level key of the config names a source, and its object value is the define;
        // values that are not objects are ignored. Invalid JSON gives an empty map. The return
        // value is true if any source is registered, including sources added before this call.
        Map<String, Object> defines = new Json2Std(config).getResultMap();
        for (Map.Entry<String, Object> e : defines.entrySet()) {
            if (e.getValue() instanceof Map) {
                addDataSource(e.getKey(), (Map<String, Object>) e.getValue());
            }
        }
        return !mSources.isEmpty();
    }

    @Override
    public boolean makeDataLayer(InputStream is) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole stream into memory, then decodes it as UTF-8. The stream is not
            // closed here.
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return makeDataLayer(out.toString("UTF-8"));
        } catch (IOException e) {
            Logger.w(getClass(), "makeDataLayer:" + e.getMessage());
            return false;
        }
    }

    @Override
    public void addDataSource(Map<String, Map<String, Object>> dsList) {
        for (Map.Entry<String, Map<String, Object>> e : dsList.entrySet()) {
            addDataSource(e.getKey(), e.getValue());
        }
    }

    @Override
    public void addDataSource(String dsName, IDataSource ds) {
        mSources.put(dsName, ds);
    }

    @Override
    public void addDataSource(String dsName, Map<String, Object> rawDefine) {
        // type must equal "cacheProxy" exactly. Any other value, including a missing type, is
        // logged and nothing is registered.
        if (!"cacheProxy".equals(MapHelper.getStringValueByKey(rawDefine, "type", ""))) {
            Logger.e(getClass(), "unknown data source type:" + rawDefine);
            return;
        }
        Map<String, Object> apiId = MapHelper.getMapByKey(rawDefine, "apiId");
        // When there is no apiId map, MapHelper returns its defaults, so the Api gets an empty ns
        // and an empty name.
        Api api = new Api(MapHelper.getStringValueByKey(apiId, "ns", ""), MapHelper.getStringValueByKey(apiId, "name", ""));
        HttpWrapper client = new HttpWrapper(MapHelper.getStringValueByKey(rawDefine, "api", ""));
        // mode defaults to "list", and only the exact text "detail" selects detail mode.
        CacheProxy proxy = "detail".equals(MapHelper.getStringValueByKey(rawDefine, "mode", "list"))
                ? CacheProxyFactory.initDetailRequestWithHttpWrapper(client, api)
                : CacheProxyFactory.initListRequestWithHttpWrapper(client, api);
        // increment is on only for 1, either a number or text such as "1". A value of 0 or 2, or a
        // missing key, turns it off.
        proxy.setIncrement(MapHelper.getIntValueByKey(rawDefine, "increment", 0) == 1);
        CacheProxyDataSource ds = new CacheProxyDataSource(proxy);
        // pagesize defaults to 20 when it is missing or not numeric.
        ds.setPageSize(MapHelper.getIntValueByKey(rawDefine, "pagesize", 20));
        ds.setRawDefine(rawDefine);
        addDataSource(dsName, ds);
    }

    @Override
    public IDataSource dataSourceForName(String dsName) {
        return mSources.get(dsName);
    }

    private IDataSource first() {
        // Gives the first source in insertion order, or null when there are no sources.
        return mSources.isEmpty() ? null : mSources.values().iterator().next();
    }

    @Override
    public Map<String, IDataResult> retrieveData(boolean refresh) throws SdkException {
        Map<String, IDataResult> results = new LinkedHashMap<String, IDataResult>();
        for (Map.Entry<String, IDataSource> e : mSources.entrySet()) {
            // Sources are fetched one after another in order. The first SdkException ends the
            // loop, and the results gathered so far are lost with it.
            results.put(e.getKey(), e.getValue().retrieveData(refresh));
        }
        return results;
    }

    @Override
    public IDataResult retrieveData(String dsName, boolean refresh) throws SdkException {
        return mSources.get(dsName).retrieveData(refresh);
    }

    @Override
    public void retrieveData() {
        try {
            // Errors are logged and not thrown, and the returned results are discarded.
            retrieveData(false);
        } catch (SdkException e) {
            Logger.w(getClass(), "retrieveData:" + e.getMessage());
        }
    }

    @Override
    public void bindParam(String paramKey, Object paramValue) {
        for (IDataSource ds : mSources.values()) {
            // The same argument is bound on every source, not only the first.
            ds.bindArgument(paramKey, paramValue);
        }
    }

    @Override
    public void applyParam(Map<String, Object> params) {
        for (IDataSource ds : mSources.values()) {
            ds.applyParam(params);
        }
    }

    @Override
    public void bindData(String dsName, Map<String, String> binddata, String... fields) {
        mSources.get(dsName).bindData(binddata, fields);
    }

    @Override
    public boolean isReady() {
        for (IDataSource ds : mSources.values()) {
            // Ready only when every source has a result. With no sources at all, the answer is
            // true.
            if (ds.result() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fetches the sources in parallel; allDone and the block follow the last done().
     */
    private void retrieve(Collection<IDataSource> list, final IDataLayerRetrieveListener listener, final VoidBlock block, boolean refresh) {
        // A one-element array gives the anonymous listener a counter it can change. The counter
        // starts at the number of sources and is decremented under its own lock in done.
        final int[] left = {list.size()};
        IDataLayerRetrieveListener each = new IDataLayerRetrieveListener() {
            public void onCacheDataRetrieve(IDataSource ds, IDataResult data, boolean fromCache, SdkException e) {
                if (listener != null) {
                    listener.onCacheDataRetrieve(ds, data, fromCache, e);
                }
            }

            public void onServerDataRetrieve(IDataSource ds, IDataResult data, SdkException e) {
                if (listener != null) {
                    listener.onServerDataRetrieve(ds, data, e);
                }
            }

            public void done(IDataSource ds) {
                if (listener != null) {
                    listener.done(ds);
                }
                synchronized (left) {
                    // Example: with 3 sources the counter goes 2, 1, 0. Only the call that reaches
                    // 0 runs allDone, and it does so after forwarding its own done.
                    if (--left[0] > 0) {
                        return;
                    }
                }
                // allDone runs outside the lock, on whichever thread delivered the last done.
                allDone();
            }

            public void allDone() {
                if (listener != null) {
                    listener.allDone();
                }
                if (block != null) {
                    block.triggerBlock();
                }
            }
        };
        // With no sources no done ever arrives, so allDone is called here to still notify the
        // listener and run the block.
        if (list.isEmpty()) {
            each.allDone();
        }
        // Iterates a copy, so a callback that adds or removes sources does not disturb this loop.
        for (IDataSource ds : new ArrayList<IDataSource>(list)) {
            ds.retrieveDataAsync(each, refresh);
        }
    }

    @Override
    public void retrieveDataAsync(IDataLayerRetrieveListener listener, boolean forceUpdate) {
        // forceUpdate is passed to each source as its refresh flag.
        retrieve(mSources.values(), listener, null, forceUpdate);
    }

    @Override
    public void retrieveDataAsync(VoidBlock block) {
        // The block variants never force a refresh.
        retrieve(mSources.values(), null, block, false);
    }

    @Override
    public void retrieveDataAsync(IDataSource ds, IDataLayerRetrieveListener listener, boolean forceUpdate) {
        List<IDataSource> list = new ArrayList<IDataSource>();
        list.add(ds);
        retrieve(list, listener, null, forceUpdate);
    }

    @Override
    public void retrieveDataAsync(List<IDataSource> dsList, VoidBlock block) {
        retrieve(dsList, null, block, false);
    }

    @Override
    public void retrieveDataAsyncByDsName(String dsName, IDataLayerRetrieveListener listener, boolean forceUpdate) {
        // Runs the single-source path, so allDone follows that one source's done.
        retrieveDataAsync(mSources.get(dsName), listener, forceUpdate);
    }

    @Override
    public boolean next(String dsName) {
        IDataResult res = mSources.get(dsName).result();
        // false while the source has no result. Otherwise the answer is whatever advancing the
        // result reports.
        return res != null && res.next();
    }

    @Override
    public boolean moveToPosition(String dsName, int position) {
        IDataResult res = mSources.get(dsName).result();
        if (res == null) {
            return false;
        }
        // Returns true whenever a result exists, whatever the position. The result itself handles
        // positions out of range.
        res.moveTo(position);
        return true;
    }

    @Override
    public boolean reset(String dsName) {
        mSources.get(dsName).reset();
        // Always true, so the return value carries no information.
        return true;
    }

    @Override
    public boolean next() {
        IDataSource ds = first();
        // Only the first source's result moves; the other sources stay where they are.
        return ds != null && ds.result() != null && ds.result().next();
    }

    @Override
    public boolean moveToPosition(int position) {
        IDataSource ds = first();
        if (ds == null || ds.result() == null) {
            return false;
        }
        ds.result().moveTo(position);
        return true;
    }

    @Override
    public boolean reset() {
        for (IDataSource ds : mSources.values()) {
            ds.reset();
        }
        return true;
    }

    @Override
    public String valueForField(String dsName, String field, String def) {
        IDataResult res = mSources.get(dsName).result();
        // def while the source has no result. Otherwise the result chooses the value and also
        // receives def.
        return res == null ? def : res.stringForField(field, def);
    }

    @Override
    public String valueForField(String dsName, String field) {
        return valueForField(dsName, field, "");
    }

    @Override
    public int valueForFieldForInt(String dsName, String field, int def) {
        IDataResult res = mSources.get(dsName).result();
        return res == null ? def : res.intForField(field, def);
    }

    @Override
    public int valueForFieldForInt(String dsName, String field) {
        return valueForFieldForInt(dsName, field, 0);
    }

    /**
     * This layer binds no views and keeps no field paths.
     */
    @Override
    public View viewForField(String dsName, String field) {
        return null;
    }

    @Override
    public String nameForField(String dsName, String field) {
        IDataResult res = mSources.get(dsName).result();
        // Gives "" while there is no result.
        return res == null ? "" : res.nameForField(field);
    }

    @Override
    public List<String> pathForField(String dsName, String field) {
        return null;
    }

    @Override
    public IActionInterface actionForField(String dsName, String field, Object dss) {
        IDataResult res = mSources.get(dsName).result();
        // null while there is no result. Otherwise the result builds the action from the field and
        // dss.
        return res == null ? null : res.actionForField(field, dss);
    }
}

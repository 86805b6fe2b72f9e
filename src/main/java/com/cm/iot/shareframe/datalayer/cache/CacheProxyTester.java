/*
 * Exercises CacheProxy end to end through a DataLayerBase by hand. Each test builds a list or
 * detail proxy over an HttpWrapper for Api("testuser", "test"), wraps it in a CacheProxyDataSource
 * with page size 3, and registers it as "base". It then starts an asynchronous retrieve.
 * onDataReady switches to a refresh result if one exists, then logs a single page when the cache
 * has expired, or walks all pages through nextPage. Output goes only to the log.
 */
package com.cm.iot.shareframe.datalayer.cache;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.DataLayerBase;
import com.cm.iot.shareframe.datalayer.interfaces.IDataLayer;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSource;
import com.cm.iot.shareframe.datalayer.network.HttpWrapper;

import org.json.JSONException;

/**
 * 测试～～
 */
public class CacheProxyTester {

	public void testListCache() {
		HttpWrapper client = new HttpWrapper("http://192.168.58.149/a.php");
		CacheProxy proxy = CacheProxyFactory.initListRequestWithHttpWrapper(client, new Api("testuser", "test"));
		// Rows are sorted and keyed by the "key" field, and the lastSeq, page and page-size values
		// are sent under the three request parameter names set here.
		proxy.setSortField("key");
		proxy.setKeyField("key");
		// 10 * 60 = 600.
		proxy.setExpire(10 * 60);// 10分钟超时
		proxy.setApiParamNameForLastSeq("_lastSeq");
		proxy.setApiParamNameForPage("_page");
		proxy.setApiParamNameForPageSize("_pageSize");

		CacheProxyDataSource ds = new CacheProxyDataSource(proxy);
		ds.setPageSize(3);
		final DataLayerBase dl = new DataLayerBase();
		dl.addDataSource("base", ds);
		dl.retrieveDataAsync(new IDataLayer.VoidBlock() {

			@Override
			public void triggerBlock() {
				onDataReady(dl);
			}
		});

	}

	public void onDataReady(final DataLayerBase dl) {
		IDataSource ds = dl.dataSourceForName("base");
		// The refresh result is swapped in before anything is read, so the log shows the newest
		// data.
		if (ds.hasRefreshResult()) {
			Logger.i(this.getClass(), "cacheProxy has refresh result  !");
			ds.useRefreshResult();
		}

		if (ds.cacheExpire()) {
			Logger.i(this.getClass(), "cacheProxy need refresh , show pull to refresh!");
			this.display(dl);
		} else {
			this.nextPage(dl);
		}
	}

	protected void display(DataLayerBase dl) {
		IDataSource ds = dl.dataSourceForName("base");
		IDataResult res = ds.result();
		while (res.next()) {
			Logger.i(this.getClass(), "cacheProxy result=" + res.resultDictionary());
		}
	}

	/**
	 * Logs the current page, then requests the next one while canLoadMoreInCurrentDs is true. The
	 * completion calls back into this method, so the chain stops at the first page that cannot
	 * load more.
	 */
	protected void nextPage(final DataLayerBase dl) {
		this.display(dl);
		if (dl.dataSourceForName("base").result().canLoadMoreInCurrentDs()) {
			dl.dataSourceForName("base").nextPageWithCompletion(new IDataSource.IDataSourceComplete() {
				@Override
				public void completion(IDataSource ds) {
					nextPage(dl);
				}
			});
		}
	}

	public void testDetailCache() {
		HttpWrapper client = new HttpWrapper("http://192.168.58.149/jsonDetail.php", true);
		// addPostField can throw JSONException; the error is only logged, and the proxy is still
		// built with whatever fields were added.
		try {
			client.addPostField("_lastSeq", "120");
			client.addPostField("_otherField", "field111");
		} catch (JSONException e) {
			Logger.w(getClass(), "" + e.getMessage());
		}
		CacheProxy proxy = CacheProxyFactory.initDetailRequestWithHttpWrapper(client, new Api("testuser", "test"));
		proxy.setKeyField("key");
		proxy.setExpire(10 * 60);// 10分钟超时

		CacheProxyDataSource ds = new CacheProxyDataSource(proxy);
		ds.setPageSize(3);
		final DataLayerBase dl = new DataLayerBase();
		dl.addDataSource("base", ds);
		dl.retrieveDataAsync(new IDataLayer.VoidBlock() {

			@Override
			public void triggerBlock() {
				onDataReady(dl);
			}
		});

	}

}

/*
 * Runs a background job that polls a server for cache-expiry notices, stores them, and broadcasts
 * them. getDaemonIntance creates the single instance on first use, and makeThread starts a named
 * WorkerThread that calls expireInformChecker every 24 * 3600 interval units. Each run posts the
 * last saved tick to the URL under the "url" key of the callback parameters. It saves the returned
 * tick, adds every returned inform to CacheProxyDb, then posts every stored inform through
 * NotificationCenter as kNdNotificationCacheExpire. An inform stays stored, and is re-posted on
 * every later run, until dealInformWithApiNs deletes it.
 */
package com.cm.iot.shareframe.datalayer.cache;

import android.os.Message;

import com.cm.iot.shareframe.commons.util.language.MapHelper;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.interfaces.ICallbackable;
import com.cm.iot.shareframe.datalayer.network.HttpWrapper;
import com.cm.iot.shareframe.datalayer.tools.ActionCallBack;
import com.cm.iot.shareframe.datalayer.tools.NotificationCenter;
import com.cm.iot.shareframe.datalayer.tools.WorkerThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存到期检查线程。
 */
public class CacheProxyInformChecker {
	private static CacheProxyInformChecker mInstance = null;
	private HttpWrapper mHttpClient;

	public static String kNdNotificationCacheExpire = "ndNotificationCacheExpire";
	public static String kExpireInformThreadName = "vmExpireInformThread";

	/**
	 * Only the first call builds the instance and starts its thread; later calls return the same
	 * object without starting another thread.
	 */
	public static CacheProxyInformChecker getDaemonIntance() {
		if (mInstance == null) {
			mInstance = new CacheProxyInformChecker();
			mInstance.makeThread();
		}
		return mInstance;
	}

	private static CacheProxyDb getCacheDb() {
		return CacheProxyDb.instance();
	}

	private void makeThread() {
		WorkerThread thread = WorkerThread.workerWithName(kExpireInformThreadName);
		Map<String, Object> defaultParam = new HashMap<>();

		// The worker delivers the job parameters as a Map in callResult.obj, and the callback
		// hands that map straight to expireInformChecker.
		ICallbackable cb = new ICallbackable() {

			@Override
			public Object handleCallBack(Message callContext, Message callResult) {
				@SuppressWarnings("unchecked")
				Map<String, Object> callParam = (Map<String, Object>) callResult.obj;
				expireInformChecker(callParam);
				return null;
			}
		};

		ActionCallBack expireInformChecker = new ActionCallBack(cb, null);

		thread.setDefaultParam(defaultParam);
		thread.setJobEntry(expireInformChecker);
		// 24 * 3600 = 86400, and the job is marked as needing network.
		thread.setTimeInterval(24 * 3600);
		thread.setNeedNetwork(true);
		thread.startThread();
	}

	public void expireInformChecker(Map<String, Object> callBackParam) {
		try {
			String url = MapHelper.getStringValueByKey(callBackParam, "url", "");
			// The client is kept in a field because informRequestKey reads its URL, so it must be
			// created before serverInformTick and saveServerInformTick run.
			mHttpClient = new HttpWrapper(url);
			// Sends the previously saved tick, or 0 when none is stored or it cannot be read.
			mHttpClient.addPostField("_lastTick", String.valueOf(this.serverInformTick()));
			mHttpClient.post();
			if (!mHttpClient.isError()) {
				Map<String, Object> res = mHttpClient.getRetrievedJson();
				String tick = MapHelper.getStringValueByKey(res, "InformTick", "");
				// A missing or empty "InformTick" saves 0. A non-numeric value throws
				// NumberFormatException, which the catch below logs, so nothing is saved and no
				// notifications are posted on that run.
				long InformTick = 0;
				if (!StringUtils.isEmpty(tick)) {
					InformTick = Long.valueOf(tick);
				}
				this.saveServerInformTick(InformTick);

				@SuppressWarnings("unchecked")
				List<Object> informs = (List<Object>) MapHelper.getListByKey(res, "Data");
				// One Api object is reused, and its ns and name are overwritten for each inform
				// before it is passed to addInformWithApiNs.
				Api theApi = new Api();

				for (int i = 0; i < informs.size(); i++) {
					@SuppressWarnings("unchecked")
					Map<String, Object> inform = (Map<String, Object>) informs.get(i);
					theApi.ns = MapHelper.getStringValueByKey(inform, "apiNs", "");
					theApi.name = MapHelper.getStringValueByKey(inform, "apiName", "");

					String param = MapHelper.getStringValueByKey(inform, "Param", "");

					this.getCacheDb().addInformWithApiNs(theApi, param);
				}
			}

			// This runs even when the HTTP request failed, so informs stored on earlier runs are
			// broadcast again.
			List<Map<String, Object>> informList = this.getCacheDb().informList();
			for (Map<String, Object> inform : informList) {
				NotificationCenter.instance().postNotification(kNdNotificationCacheExpire, inform);
			}

		} catch (Exception e) {
			Logger.w(getClass(), "" + e.getMessage());
		}
	}

	/**
	 * The stored inform is removed only when the block returns true; otherwise it is posted again
	 * on the next run.
	 */
	public void dealInformWithApiNs(Api api, CacheProxy.VoidBlock block) {
		if (block.block()) {
			this.getCacheDb().deleteInformWithApiNs(api);
		}
	}

	/**
	 * The key is the MD5 of "serverInformTick:" plus the client URL, so each URL keeps its own
	 * tick. mHttpClient must already be set, because its URL is read here.
	 */
	private String informRequestKey() {
		String srcStr = String.format("serverInformTick:%1$s", mHttpClient.getUrl());
		return StringUtils.getMD5(srcStr.getBytes());
	}

	public void saveServerInformTick(long tick) {
		// The tick is written as the last argument of a detail-cache row under Api("cache",
		// "inform"), and serverInformTick reads it back through the kNdCacheFieldTick field of the
		// same key.
		this.getCacheDb().updateDetailCache(this.informRequestKey(), new Api("cache", "inform"), "0", "", 0, tick);
	}

	/**
	 * Any failure, such as no row, an unparsable value, or no client yet, is swallowed and returns
	 * 0.
	 */
	public long serverInformTick() {
		long tick = 0;
		try {
			tick = Long.valueOf(this.getCacheDb().detailCacheField(CacheProxyDb.kNdCacheFieldTick, this.informRequestKey()));
		} catch (Exception e) {
		}

		return tick;
	}

}

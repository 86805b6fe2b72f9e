/*
 * Wraps one cache lookup as a cursor over records. The static factories choose a source: a
 * CacheProxyDb query by request, key, or where-condition, data passed in directly, or a
 * status-only result from resultWithStat. They fill either the row list mListData or the single
 * record mRecord, together with the count, page, and total or global variables. Callers then move
 * with next or seek and read the current record with stringForField, intForField, or
 * resultDictionary. getDb falls back to CacheProxyDb.instance() whenever the result was built with
 * a null database.
 */
package com.cm.iot.shareframe.datalayer.cache;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.language.MapHelper;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.core.restful.ResourceException;
import com.cm.iot.shareframe.datalayer.ListMapResult;
import com.cm.iot.shareframe.datalayer.manager.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存结果包装类。
 * 
 * 缓存的操作结果。
 * 
 * 所有返回结果，<b></b> <code>count()</code>方法：返回缓存条数<br/>
 * <code>next()</code>、<code>seek(int row)</code>：移动结果集指针，指向特定的第X条<br/>
 * <code>resultDictionary()</code>：获取当前项的Map<br/>
 * <code>stringForField(String field)</code>：获取当前项结果中的字段的String值<br/>
 * <code>getGlobalVar()</code>：获取全局信息，如分页信息和该条Api结果的最后一项序号<br/>
 * <br/>
 * <b>列表结果（Api.requestListCacheType）：</b><br/>
 * <code>rawKey()</code>：获取当前项的缓存的key<br/>
 * <code>page()</code>：获取当前页<br/>
 * <br/>
 * <b>单条项结果（Api.requestDetailCacheType）：</b><br/>
 * <code>rawKey()</code>：获取当前项的缓存的key<br/>
 * 
 * 
 */
public class CacheProxyResult {
	/**
	 * success() treats only requestSuccess, useCache and useCacheNeedRefresh as success; every
	 * other state counts as failure.
	 */
	public enum RequestStat {
		useCache, useCacheNeedRefresh, requestSuccess, requestFailed, needLogin, permissionDeny, connectFailed, kickOut, serverFailed, keepLocalCache, incrementNotFinish, incrementFinish,
	};

	RequestStat mRequestStat;
	/**
	 * The index starts at -1 in the list loaders, so the first next() moves to row 0.
	 */
	int mCurrentIndex;
	/**
	 * This stays null for detail and single-row results; seek and makeDataResultFromList use that
	 * to decide between list mode and single-record mode.
	 */
	List<Map<String, Object>> mListData = null;
	Map<String, Object> mRecord = new HashMap<>(); // 当前行
	/**
	 * Holds only what the list loaders set, so a condition-based or detail result leaves it null.
	 */
	Map<String, Object> mGlobalVar; // 用于保存全局变量（_page,_total,_last_seq）
	CacheProxyDb mCacheDb;
	int mCount = 0;
	private int mPage = 0;
	private int mTotal = 0;

	String mKey;
	String mMessage;
	Exception mException; // 错误异常描述，只在error情况下有效

	private CacheProxyResult(CacheProxyDb cacheDb) {
		mCacheDb = cacheDb;
	}

	/**
	 * 获取请求失败的异常，如果没有异常，返回null
	 * 
	 * @return
	 */
	public Exception getException() {
		return mException;
	}

	public static CacheProxyResult resultWithStat(RequestStat stat, String msg) {
		return resultWithStat(stat, msg, null);
	}

	/**
	 * A status result carries only the state, message and exception, so count() is 0 and next()
	 * returns false.
	 */
	public static CacheProxyResult resultWithStat(RequestStat stat, String msg, ResourceException exception) {
		CacheProxyResult result = new CacheProxyResult(null);
		result.mRequestStat = stat;
		result.mMessage = msg;
		result.mException = exception;
		return result;
	}

	public static CacheProxyResult listResultWithRequest(String request, Api api, String lastSeq, int page, CacheProxyDb cacheDb) {
		// A page size of 0 is passed on to arrayOfListRequest.
		return listResultWithRequest(request, api, lastSeq, page, 0, cacheDb);
	}

	/**
	 * 直接传递数据处理成结果
	 * 
	 * @param listData
	 * @param globalVar
	 * @param page
	 * @return
	 */
	public static CacheProxyResult listResultWithData(List<Map<String, Object>> listData, Map<String, Object> globalVar, int page) {
		CacheProxyResult result = new CacheProxyResult(null);
		MapHelper.listMapValueLongToString(listData);
		MapHelper.mapValueLongToString(globalVar);
		result.getListResult(listData, globalVar, page);
		return result;
	}

	/**
	 * 取列表数据结果。
	 * 
	 * @param request
	 * @param api
	 * @param lastSeq
	 * @param page
	 * @param pageSize
	 * @param cacheDb
	 * @return
	 */
	public static CacheProxyResult listResultWithRequest(String request, Api api, String lastSeq, int page, int pageSize, CacheProxyDb cacheDb) {
		CacheProxyResult result = new CacheProxyResult(cacheDb);
		result.getListResult(request, api, lastSeq, page, pageSize);
		return result;
	}

	/**
	 * 取详细结果数据。
	 * 
	 * @param request
	 * @param api
	 * @param cacheDb
	 * @return
	 */
	public static CacheProxyResult detailResultWithRequest(String request, Api api, CacheProxyDb cacheDb) {
		CacheProxyResult result = new CacheProxyResult(cacheDb);
		result.getDetailResult(request);
		return result;
	}

	/**
	 * 直接包装缓存中的数据。
	 * 
	 * @param data
	 *            json格式的数据。
	 * @return
	 */
	public static CacheProxyResult detailResultWithData(String data) {
		CacheProxyResult result = new CacheProxyResult(null);
		result.getDetailResultWithData(data);
		return result;
	}

	/**
	 * 取列表数据包装。
	 * 
	 * @return
	 */
	public static CacheProxyResult listRow(String key, Api api, CacheProxyDb cacheDb) {
		CacheProxyResult result = new CacheProxyResult(cacheDb);
		result.getListRowForKey(key, api);
		return result;
	}

	/**
	 * 取缓存结果中的一条详细记录。
	 * 
	 * @param key
	 *            _key
	 * @param api
	 * @return
	 */
	public static CacheProxyResult detailRow(String key, Api api, CacheProxyDb cacheDb) {
		CacheProxyResult result = new CacheProxyResult(cacheDb);
		result.getDetailResultForKey(key, api);
		return result;
	}

	/**
	 * 从本地缓存中获取结果数据。
	 * 
	 * @param wc
	 *            where条件搜索
	 * @param api
	 * @param page
	 * @param pageSize
	 * 
	 */
	public static CacheProxyResult listResultWithCondition(String wc, Api api, boolean memberRestrict, int page, int pageSize, CacheProxyDb cacheDb) {
		CacheProxyResult result = new CacheProxyResult(cacheDb);
		result.getListResultWithCondition(wc, api, memberRestrict, page, pageSize);
		return result;
	}

	/**
	 * 没有限制user/group的查询。
	 * 
	 * @param wc
	 * @param api
	 * @param page
	 * @param pageSize
	 * 
	 * @param cacheDb
	 * @return
	 */
	public static CacheProxyResult listResultWithCondition(String wc, Api api, int page, int pageSize, CacheProxyDb cacheDb) {
		CacheProxyResult result = new CacheProxyResult(cacheDb);
		result.getListResultWithCondition(wc, api, false, page, pageSize);
		return result;
	}

	/**
	 * 获取本地缓存结果数据。
	 * 
	 * @param wc
	 * @param api
	 */
	public void listResultWithCondition(String wc, Api api) {
		this.getListResultWithCondition(wc, api, false, 0, 0);
	}

	/**
	 * The total comes from a separate count query with the same condition and restriction. This
	 * lets totalRows report all matching rows, not just the size of this page.
	 */
	private void getListResultWithCondition(String wc, Api api, boolean memberRestrict, int page, int pageSize) {
		mCurrentIndex = -1;
		mListData = this.getDb().listResultWithCondition(wc, api, memberRestrict, page, pageSize);
		mCount = mListData.size();
		mTotal = this.getDb().listResultCountWithCondition(wc, api, memberRestrict);
		mPage = page;
	}

	public void getDetailResult(String request) {
		String data = this.getDb().detailCacheForRequest(request);
		this.getDetailResultWithData(data);
	}

	/**
	 * The count is 1 for any non-empty data and 0 otherwise, but the data is parsed either way, so
	 * mRecord holds whatever Json2Std yields for empty input.
	 */
	public void getDetailResultWithData(String data) {
		if (!StringUtils.isEmpty(data)) {
			mCount = 1;
		} else {
			mCount = 0;
		}
		Json2Std json = new Json2Std(data);
		mRecord = json.getResultMap();
		MapHelper.mapValueLongToString(mRecord);
	}

	/**
	 * mTotal is not set on this path, so totalRows reads "_total" from the global variables stored
	 * for this request, lastSeq and page.
	 */
	public void getListResult(String request, Api api, String lastSeq, int page, int pageSize) {
		mCurrentIndex = -1;
		mListData = this.getDb().arrayOfListRequest(request, api, lastSeq, page, pageSize);
		mGlobalVar = this.getDb().globalVarForListRequest(request, lastSeq, page);
		mCount = mListData.size();
		mPage = page;
	}

	/**
	 * listData must not be null, because its size is read at once.
	 */
	public void getListResult(List<Map<String, Object>> listData, Map<String, Object> globalVar, int page) {
		mCurrentIndex = -1;
		mListData = listData;
		mGlobalVar = globalVar;
		mCount = mListData.size();
		mPage = page;
	}

	/**
	 * 把缓存结果转换为DataResult返回。
	 * 
	 * @return
	 */
	public ListMapResult makeDataResultFromList() {
		// In list mode all rows are wrapped. Otherwise the single record becomes a one-element
		// list, or an empty list when the record is null or empty.
		ListMapResult result;
		if (mListData != null) {
			result = SdkManager.sharedManager().DataSourceFactory().makeListResult(mListData, true);
		} else {
			List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
			if (mRecord != null && !mRecord.isEmpty()) {
				listData.add(mRecord);
			}
			result = SdkManager.sharedManager().DataSourceFactory().makeListResult(listData, true);
		}
		return result;
	}

	/**
	 * 获取总条目数。
	 * 
	 * @return
	 */
	public int totalRows() {
		// For example, mTotal 25 returns 25. With mTotal 0 and global variables holding _total 40,
		// it returns 40. With neither, it returns 0, which is what a condition result whose count
		// query returned 0 gets.
		int total = 0;
		if (mTotal > 0) {
			total = mTotal;
		} else if (mGlobalVar != null) {
			total = MapHelper.getIntValueByKey(mGlobalVar, "_total", 0);
		}
		return total;
	}

	/**
	 * 获取本次更新到的最后一项ID。
	 * 
	 * @return
	 */
	public String lastSeq() {
		// Returns "" when there are no global variables, and null when they lack "_last_seq".
		return mGlobalVar == null ? "" : (String) mGlobalVar.get("_last_seq");
	}

	public Map<String, Object> getGlobalVar() {
		return mGlobalVar;
	}

	public CacheProxyDb getDb() {
		if (mCacheDb == null) {
			mCacheDb = CacheProxyDb.instance();
		}
		return mCacheDb;
	}

	/**
	 * 获取_key指定的列表缓存项。
	 * 
	 * @param key
	 *            _key
	 */
	public void getListRowForKey(String key, Api api) {
		// mListData stays null here, so seek(0) succeeds when a row was found and keeps this
		// record and key.
		mRecord = this.getDb().dataForListRequest(key, api);
		mKey = key;
		if (mRecord != null) {
			mCount = 1;
		} else {
			mCount = 0;
		}
	}

	public void getDetailResultForKey(String key, Api api) {
		// Unlike getDetailResultWithData, this does not call MapHelper.mapValueLongToString on the
		// parsed record.
		String data = this.getDb().detailCache(key, api);
		mKey = key;
		if (!StringUtils.isEmpty(data)) {
			mCount = 1;
		} else {
			mCount = 0;
		}
		Json2Std json = new Json2Std(data);
		mRecord = json.getResultMap();
	}

	/**
	 * 移动到下一条项目。
	 * 
	 * 第一次调用会自定移动到第1条数据。
	 * 
	 * @return 如果不存在下一条数据，返回false，否则返回true
	 */
	public boolean next() {
		return this.seek(mCurrentIndex + 1);
	}

	/**
	 * Seek数据集到指定条目。
	 * 
	 * @param row
	 * @return
	 */
	public boolean seek(int row) {
		boolean found = false;
		// An out-of-range row returns false and leaves the current row and key unchanged. A row
		// without "_key" gets the key "0". A detail or single-row result keeps its one record
		// and key.
		if (row >= 0 && row < mCount) {
			mCurrentIndex = row;
			if (mListData != null) {
				mRecord = mListData.get(mCurrentIndex);
				mKey = MapHelper.getStringValueByKey(mRecord, "_key", "0");
			}
			found = true;
		}
		return found;
	}

	public int count() {
		return mCount;
	}

	public String rawKey() {
		return mKey;
	}

	public int page() {
		return mPage;
	}

	public boolean success() {
		// The state is set only by resultWithStat, so results built by the other factories report
		// false here.
		return (mRequestStat == RequestStat.requestSuccess || mRequestStat == RequestStat.useCache || mRequestStat == RequestStat.useCacheNeedRefresh);
	}

	public String stringForField(String field) {
		// The value is cast to String, so a missing field gives null and a non-String value throws
		// ClassCastException.
		return mRecord == null ? "" : (String) mRecord.get(field);
	}

	public int intForField(String field) {
		// The value's text is parsed, so a missing field throws NullPointerException and
		// non-numeric text throws NumberFormatException.
		return (mRecord == null) ? 0 : Integer.valueOf(mRecord.get(field).toString());
	}

	public Map<String, Object> resultDictionary() {
		return mRecord;
	}

	public RequestStat getRequestStat() {
		return this.mRequestStat;
	}

}

/*
 * Serves pages of locally cached rows for an Api that match a stored where-condition, so search
 * results can be bound like any other DataSourceBase. Each load advances mPage and fills the
 * condition's arguments from mBindParam through DbDataSource.replaceArgument. It then queries
 * CacheProxyResult.listResultWithCondition and passes the result to makeResult. makeResult builds
 * mResult with the total, page and load-more flags and appends it to the accumulated results. The
 * synchronous, asynchronous and next-page entry points all end in retrieveData.
 */
package com.cm.iot.shareframe.datalayer.cache;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.DataSourceBase;
import com.cm.iot.shareframe.datalayer.db.DbDataSource;
import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSource;

/**
 * 满足搜索接口结果的DataSource。
 * 
 * 用此来支持绑定条件数组。
 * 
 */
public class CacheProxySearchResultDataSource extends DataSourceBase {

	private String mWc;
	private Api mApi;
	private boolean mMemberRestrict;

	public CacheProxySearchResultDataSource(Api api, String wc, boolean memberRestrict) {
		mApi = api;
		mWc = wc;
		mMemberRestrict = memberRestrict;
	}

	@Override
	public void nextPageWithCompletion(final IDataSource.IDataSourceComplete completion) {
		// The page number is advanced before the query, so repeated calls walk forward one page at
		// a time.
		mPage = mPage + 1;
		CacheProxyResult result = nextPage(mPage);
		makeResult(result);

		if (completion != null) {
			completion.completion(this);
		}
	}

	protected CacheProxyResult nextPage(int page) {
		Logger.i(getClass(), "old wc=" + mWc);
		// mWc itself is kept unchanged, so new bind parameters take effect on the next page.
		String wc = DbDataSource.replaceArgument(mBindParam, mWc);
		Logger.i(getClass(), "new wc=" + wc);

		return CacheProxyResult.listResultWithCondition(wc, mApi, mMemberRestrict, page, this.getPageSize(), CacheProxyDb.instance());
	}

	private void makeResult(CacheProxyResult res) {
		mResult = res.makeDataResultFromList();
		int total = res.totalRows();
		mResult.setTotal(total);
		mResult.setPage(mPage);
		mResult.setPageSize(mPageSize);
		// This source never chains to a following data source.
		mResult.setHasNextSource(false);
		mResult.setAlias(mAlias);
		mResult.setActionField(mActionField);
		// For example, with mPage 2, page size 10 and total 25, 30 >= 25 means no more pages. With
		// total 35, more can be loaded.
		if ((mPage + 1) * mPageSize >= total) {
			Logger.i(getClass(), "nextPage pagesize=" + mPageSize + " count=" + res.count() + " total=" + total + " can't load more.");
			mResult.setCanLoadMoreInCurrentDs(false);
		} else {
			Logger.i(getClass(), "nextPage pagesize=" + mPageSize + " count=" + res.count() + " total=" + total + " can load more.");
			mResult.setCanLoadMoreInCurrentDs(true);
		}

		// Each page is appended to the accumulated results, not substituted for earlier ones.
		this.addToAllResult(mResult);
	}

	@Override
	public IDataResult retrieveData(boolean forceRequest) throws SdkException {
		mPage = mPage + 1;
		CacheProxyResult result = nextPage(mPage);
		makeResult(result);

		return mResult;
	}

	@Override
	public void retrieveDataAsync(final IDataSource.IDataSourceRetrieveListener listener, boolean forceRequest) {
		// Listener callbacks run on this new thread. A failed load is reported, as in
		// CacheProxyDataSource, through onServerDataRetrieve with a SERVER_ERROR SdkException.
		new Thread() {
			public void run() {
				try {
					retrieveData(true);
				} catch (Exception e) {
					listener.onServerDataRetrieve(CacheProxySearchResultDataSource.this, mResult, new SdkException(SdkException.SERVER_ERROR, e.getMessage(), e));
					listener.done(CacheProxySearchResultDataSource.this);
					return;
				}

				// A page with fewer items than the page size ends paging. A page that is exactly
				// full still reports a next page, even when no rows remain.
				if (mResult.allItems().size() < CacheProxySearchResultDataSource.this.getPageSize()) {
					mHaveNextPage = false;
				} else {
					mHaveNextPage = true;
				}
				// Data from the local cache is delivered through onCacheDataRetrieve, and done is
				// called afterwards on both the success and the failure paths.
				listener.onCacheDataRetrieve(CacheProxySearchResultDataSource.this, mResult, false, null);
				listener.done(CacheProxySearchResultDataSource.this);
			}
		}.start();

	}

	@Override
	public IDataResult nextPage(boolean forceRequest) throws SdkException {
		// Loads the next page, because retrieveData always advances mPage first.
		return retrieveData(false);
	}

	@Override
	public void nextPageAsync(IDataSource.IDataSourceRetrieveListener listener) {
		retrieveDataAsync(listener, false);
	}

	@Override
	public boolean haveNextPage() {
		return mHaveNextPage;
	}
}

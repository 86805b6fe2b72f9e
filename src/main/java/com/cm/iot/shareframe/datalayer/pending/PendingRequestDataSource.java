/*
 * Exposes one API's queued pending requests as a paged data source. Each nextPageWithCompletion
 * call advances the page, reads that page of stored request bodies through PendingRequest, and
 * wraps them in a ListMapResult with total, page, page size and a load-more flag. The other
 * retrieval overrides return null or do nothing.
 */
package com.cm.iot.shareframe.datalayer.pending;

import com.cm.iot.shareframe.datalayer.DataSourceBase;
import com.cm.iot.shareframe.datalayer.ListMapResult;
import com.cm.iot.shareframe.datalayer.cache.Api;
import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSource;
import com.cm.iot.shareframe.datalayer.manager.SdkManager;

import java.util.Map;

public class PendingRequestDataSource extends DataSourceBase {
    private PendingRequest mPendingRequest;

    public PendingRequestDataSource(Api thisApi, String reference){
        super();
        mPendingRequest = PendingRequest.initWithApi(thisApi, reference);
    }
    
    /**
     * The page is incremented before it is read. Example: with a total of 25 and a page size of
     * 10, page 1 gives 25 > 20, so more can load; page 2 gives 25 > 30, which is false.
     */
    @Override
    public void nextPageWithCompletion(IDataSource.IDataSourceComplete listener) {
        mPage++;
        int page = mPage;
        int pageSize = mPageSize;
        int totalCount = getTotalCount();
    	
    	mResult = nextPage(mPage);
    	mResult.setTotal(totalCount);
    	mResult.setPage(page);
    	mResult.setPageSize(pageSize);
    	mResult.setHasNextSource(false);
    	mResult.setAlias(this.mAlias);
    	if(totalCount > (page + 1) * pageSize)
    		mResult.setCanLoadMoreInCurrentDs(true);
    	else
    		mResult.setCanLoadMoreInCurrentDs(false);
    	
    	addToAllResult(mResult);
    	if(listener != null)
    		listener.completion(this);
    }

	/**
	 * Always false; whether more pages exist is reported only through setCanLoadMoreInCurrentDs on
	 * each result.
	 */
	@Override
	public boolean haveNextPage() {
		return false;
	}
	
	@Override
	public void retrieveDataAsync(IDataSource.IDataSourceRetrieveListener completion, boolean forceRequest) {
		
	}

	@Override
	public IDataResult retrieveData(boolean forceRequest) throws SdkException {
		return null;
	}

	@Override
	public IDataResult nextPage(boolean forceRequest) throws SdkException {
		return null;
	}

	@Override
	public void nextPageAsync(IDataSource.IDataSourceRetrieveListener completion) {

	}

	@Override
	public void applyParam(Map<String, Object> reqParam) {
	
	}

	/**
	 * listPendingJobPage uses an offset of page × mPageSize and filters by the reference given to
	 * the constructor.
	 */
	protected ListMapResult nextPage(final int page){
		return SdkManager.sharedManager().DataSourceFactory().makeListResult(mPendingRequest.listPendingJobPage(page, mPageSize), true);
	}

	protected int getTotalCount(){
		return mPendingRequest.total();
	}
}

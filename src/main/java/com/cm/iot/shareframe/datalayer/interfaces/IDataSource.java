/*
 * Contract for one fetchable source, with arguments and parameters bound beforehand. It retrieves
 * the first page or the next page either synchronously, throwing SdkException, or asynchronously
 * through a listener or a completion block, and it supports cancel and reset. It keeps the current
 * result apart from an accumulated allResult, reports cache expiry and can swap in a refresh
 * result. It also holds page size, last-page condition, aliases, action fields, a raw definition
 * and JS converter settings.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

import com.cm.iot.shareframe.datalayer.exception.SdkException;

import java.util.Map;

public interface IDataSource {
    
    void bindArgument(String field, Object value);
	
	public IDataResult retrieveData(boolean refresh) throws SdkException ;
	
	public IDataResult nextPage(boolean refresh) throws SdkException ;

	public void cancel();
	
	public void reset();

	public void retrieveDataAsync(IDataSourceRetrieveListener listener, boolean refresh);
	
	public void nextPageAsync(IDataSourceRetrieveListener listener);

	public void nextPageWithCompletion(IDataSourceComplete completeBlock);
	
	boolean haveNextPage();
	
	IDataResult result();

	IDataResult allResult();

	void applyParam(Map<String, Object> params);

	void bindData(Map<String, String> binddata, String... fields);

	boolean cacheExpire();

	boolean hasRefreshResult();

	void useRefreshResult();

	void addToAllResult(IDataResult result);


	void setPageSize(int pageSize);

	int getPageSize();

	void setLastPageCondition(int lastPageCondtion);

	int getLastPageCondition();

	void setAlias(Map<String, String> alias);

	void setActionField(Map<String, String> actionField);

	void setRawDefine(Map<String, Object> rawDefine);

	void setJsContext(Object jsContext);

	Object getJsContext();

	void setJsConvertorFile(String file);

	String getJsConvertorFile();

	int getPage();

	/**
	 * Cache and server results arrive through separate callbacks, each with its own SdkException
	 * argument, and done takes only the source.
	 */
	public interface IDataSourceRetrieveListener {
		void onCacheDataRetrieve(IDataSource ds, IDataResult data, boolean fromCache, SdkException e);
		void onServerDataRetrieve(IDataSource ds, IDataResult data, SdkException e);

		void done(IDataSource ds);
	}

	public interface IDataSourceComplete {
		public void completion(IDataSource ds);
	}
}

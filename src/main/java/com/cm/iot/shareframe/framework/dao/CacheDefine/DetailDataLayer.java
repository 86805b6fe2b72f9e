/*
 * Loads a single cached item and turns it into an object of type T, either synchronously or
 * through callbacks. The constructor stamps the DataSourceDefine with the api id, type
 * "cacheProxy" and mode "detail". The first call that needs the layer builds a DataLayerBase
 * holding that define as a map, registered under the name "base". get reads the "base" result and
 * converts it to T. retrieveDataAsync routes callbacks through one reused InnerDetailListener,
 * which builds the item and passes it to the caller's IDataRetrieveListener, posting to its
 * Handler when one is supplied.
 */
package com.cm.iot.shareframe.framework.dao.CacheDefine;

import android.os.Handler;

import com.cm.iot.shareframe.commons.util.language.Json2Std;
import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.DataLayerBase;
import com.cm.iot.shareframe.datalayer.cache.Api;
import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataLayer;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSource;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.cm.iot.shareframe.framework.model.DataSourceDefine;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class DetailDataLayer<T> {

	private static final String TAG = "DetailDataLayer";
	/**
	 * Name under which the only data source is registered, and the key that get reads back from
	 * the result map.
	 */
	protected static final String DATASOURCE_NAME = "base";
	
	private DataSourceDefine mDataDefine;
	private Class<T> mTClass;
	private IDataLayer mDataLayer;
	
	/**
	 * Created on the first async call and kept for the object's lifetime; later calls only swap
	 * its target listener.
	 */
	private InnerDetailListener mDetailListener;
 
	public DetailDataLayer(Api api, DataSourceDefine dataDefine, Class<T> tClass) {
		this.mDataDefine = dataDefine;
		mTClass = tClass;
		setPrivateField(api);
	}
	
	/**
	 * A null define is only logged; nothing is stamped and the field stays null.
	 */
	private void setPrivateField(Api api) {
		if (null == mDataDefine) {
			Logger.e(TAG, "DataLayer define error");
		} else {
			this.mDataDefine.setApiId(api);
			this.mDataDefine.setType("cacheProxy");
			this.mDataDefine.setMode("detail");			
		}
	}
	
	/**
	 * Every public operation goes through here, so the define is converted to a map once, on
	 * whichever call comes first. Edits made to the define object after that do not reach the
	 * layer, because it holds the converted map.
	 */
	public IDataLayer getDataLayer() {
		Logger.d(TAG, "getDetailDataLayer start");
		
		if(mDataLayer == null) {
			Logger.d(TAG, "new DataLayerBase");
			
			mDataLayer = new DataLayerBase();
			mDataLayer.addDataSource(DATASOURCE_NAME, getMapFormDataSourceDefine(mDataDefine));
		}
		
		Logger.d(TAG, "getDetailDataLayer end");

		return mDataLayer;
	}
	
	/**
	 * Jackson convertValue builds a new Map from the define bean's properties, which is the form
	 * addDataSource takes.
	 */
	private Map<String, Object> getMapFormDataSourceDefine(DataSourceDefine dataDefine) {
		Logger.d(TAG, "getMapFormDataSourceDefine start");

		ObjectMapper mapper = Json2Std.getObectMapper();
		Map<String, Object> result = mapper.convertValue(dataDefine, Map.class);
		
		Logger.d(TAG, "getMapFormDataSourceDefine end");

		return result;
	}
	
	
	public void applyParam(Map<String, Object> parameters) {
		getDataLayer().applyParam(parameters);
	}

	public void reset() {
		getDataLayer().reset();
	}

	public DataSourceDefine getDataSourceDefine() {
		return mDataDefine;
	}
	
	public void retrieveDataAsync(IDataRetrieveListener listener, boolean forceRequest){
		getDataLayer().retrieveDataAsync(getDetailListener(listener), forceRequest);
	}
	
	/**
	 * An SdkException from retrieval is logged and rethrown wrapped in a DaoException. On success,
	 * the "base" entry is converted to mTClass. get() is the same call with forceRequest false.
	 */
	public T get(boolean forceRequest) throws DaoException {
		Map<String, IDataResult> result;
		try {
			result = getDataLayer().retrieveData(forceRequest);
		} catch (SdkException e) {
			Logger.w(TAG, "get:" + e.getMessage());
			throw new DaoException(e);
		}
		return result.get(DATASOURCE_NAME).<T> getPojo(mTClass);
	}
	
	public T get() throws DaoException {
		Map<String, IDataResult> result;
		try {
			result = getDataLayer().retrieveData(false);
		} catch (SdkException e) {
			Logger.w(TAG, "get:" + e.getMessage());
			throw new DaoException(e);
		}
		return result.get(DATASOURCE_NAME).<T> getPojo(mTClass);
	}

	/**
	 * The target is read again at every callback. If an earlier async call's callback is still
	 * pending, it is delivered to the most recently set listener.
	 */
	protected IDataLayer.IDataLayerRetrieveListener getDetailListener(IDataRetrieveListener<T> listener) {
		if(mDetailListener == null) {
			mDetailListener = new InnerDetailListener<T>(listener, mTClass);
		}
		mDetailListener.setCallBackListener(listener);
		return mDetailListener;
	}
	

	/**
	 * Turns data-layer callbacks into typed IDataRetrieveListener calls. Each call runs on the
	 * listener's Handler thread when getCallBackLooperHandler returns one, and otherwise inline on
	 * the thread that invoked the callback.
	 */
	public static class InnerDetailListener<T> implements IDataLayer.IDataLayerRetrieveListener {

		private IDataRetrieveListener<T> mCallBackListener;
		private Class<T> mTClass;

		public InnerDetailListener(IDataRetrieveListener<T> listener, Class<T> tClass) {
			mCallBackListener = listener;
			mTClass = tClass;
		}
		
		public void setCallBackListener(IDataRetrieveListener<T> listener) {
			mCallBackListener = listener;
		}

		@Override
		public void allDone() {}

		@Override
		public void onCacheDataRetrieve(final IDataSource ds, final IDataResult allDataResult, final boolean isDirty, final SdkException exception) {

			// The item is built on the data layer's calling thread before any posting, so only the
			// delivery moves to the Handler thread. The exception argument is not looked at on
			// this path.
			final T item = makeDetailDataSet(ds);
			final Handler handler = mCallBackListener.getCallBackLooperHandler();

			if(null != handler) {

				handler.post(new Runnable(){

					@Override
					public void run() {
						doOnCacheDataRetrieve(item, isDirty);						
					}					
				});	
				
			} else {
				
				doOnCacheDataRetrieve(item, isDirty);	
				
			}
		}
		
		private void doOnCacheDataRetrieve(T item, boolean isDirty) {
			Logger.d(TAG, "onCacheDataRetrieve start");
			mCallBackListener.onCacheDataRetrieve(item,isDirty);		
			Logger.d(TAG, "onCacheDataRetrieve end");
		}
		
		private void doOnServerDataRetrieve(T item) {
			Logger.d(TAG, "onServerDataRetrieve start");
			mCallBackListener.onServerDataRetrieve(item);		
			Logger.d(TAG, "onServerDataRetrieve end");
		}
		
		private void doDone() {
			Logger.d(TAG, "Done start");	
			mCallBackListener.done();
			Logger.d(TAG, "Done end");
		}
		
		private void doOnException(Exception e) {
			Logger.d(TAG, "onException start");
			mCallBackListener.onException(e);			
			Logger.d(TAG, "onException end");
		}

		@Override
		public void onServerDataRetrieve(IDataSource iDataSource, final IDataResult allDataResult, final SdkException exception) {	
			
			final Handler handler = mCallBackListener.getCallBackLooperHandler();
			
			// Only the SERVER_ERROR code becomes onException. Any other exception falls through to
			// the normal path and still produces an item.
			if(null != exception && exception.getCode() == SdkException.SERVER_ERROR) {
				
				if(null != handler) {
					
					handler.post(new Runnable(){

						@Override
						public void run() {
							doOnException(new DaoException(exception));
						}					
					});					
				} else {

					doOnException(new DaoException(exception));
				}
				
			}else {
				
				// When the source holds a refresh result, it is switched in before the item is
				// built, so the server callback carries that result.
				if(iDataSource.hasRefreshResult()){
					iDataSource.useRefreshResult();
				}
				
				final T item = makeDetailDataSet(iDataSource);			
				
				if(null != handler) {							

					handler.post(new Runnable(){

						@Override
						public void run() {
							doOnServerDataRetrieve(item);
						}					
					});	
					
				} else {
	
					doOnServerDataRetrieve(item);	
					
				}
			}
		
		}

		/**
		 * done is forwarded unconditionally here, including after onException, and goes through
		 * the same Handler choice.
		 */
		@Override
		public void done(IDataSource iDataSource) {
			Handler handler = mCallBackListener.getCallBackLooperHandler();
			if(null != handler) {
				handler.post(new Runnable(){

					@Override
					public void run() {
						doDone();
					}					
				});	
			} else {
				doDone();				
			}
		}

		/**
		 * next() moves the result's pointer onto its first row, and getPojo converts that current
		 * row. Only that one row is used.
		 */
		private T makeDetailDataSet(IDataSource ds) {
			
			Logger.d(TAG, "makeDetailDataSet start");
			
			IDataResult dataResult = ds.allResult();
			dataResult.next();

			if(null != dataResult.resultDictionary()){
				Logger.i(TAG, dataResult.resultDictionary().toString());
			}
			
			T item = dataResult.<T> getPojo(mTClass);				
			
			Logger.d(TAG, "makeDetailDataSet end");
			
			return item;		
		}

	}

}

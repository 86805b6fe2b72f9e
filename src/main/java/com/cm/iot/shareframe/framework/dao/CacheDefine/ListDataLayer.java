/*
 * Loads a paged list from a cached data source and converts its rows to T. The constructor stamps
 * the define with mode "list", and the layer is built lazily with a single "base" source.
 * retrieveData and nextPage return lists synchronously; nextPage turns each row into JSON text
 * when T is String. retrieveDataAsync and nextPageAsync share one InnerListListener, which
 * collects rows across callbacks in mModelList and hands the caller a copy. After a server error,
 * that listener suppresses done.
 */
package com.cm.iot.shareframe.framework.dao.CacheDefine;

import android.os.Handler;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datalayer.DataLayerBase;
import com.cm.iot.shareframe.datalayer.cache.Api;
import com.cm.iot.shareframe.datalayer.exception.SdkException;
import com.cm.iot.shareframe.datalayer.interfaces.IDataLayer;
import com.cm.iot.shareframe.datalayer.interfaces.IDataObject;
import com.cm.iot.shareframe.datalayer.interfaces.IDataResult;
import com.cm.iot.shareframe.datalayer.interfaces.IDataSource;
import com.cm.iot.shareframe.datalayer.tools.PojoConverter;
import com.cm.iot.shareframe.framework.exception.DaoException;
import com.cm.iot.shareframe.framework.model.DataSourceDefine;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ListDataLayer<T> {

	private static final String TAG = "ListDataLayer";
	/**
	 * Compared against mTClass's name in nextPage to choose JSON-string output over pojo mapping.
	 */
	private static final String STRING_TYPE = "java.lang.String";
	protected static final String DATASOURCE_NAME = "base";
	
	/**
	 * Used only to turn the define into a map.
	 */
	private ObjectMapper mObjectMapper = new ObjectMapper();
	
	private DataSourceDefine mDataDefine;
	private IDataLayer mDataLayer;
	private Class<T> mTClass;

	private InnerListListener mListListener;
	
	public ListDataLayer(Api api, DataSourceDefine dataDefine, Class<T> tClass) {
		this.mDataDefine = dataDefine;
		mTClass = tClass;
		setPrivateField(api);
	}
	
	public IDataLayer getDataLayer() {
		
		if(mDataLayer == null) {
			
			mDataLayer = new DataLayerBase();
			mDataLayer.addDataSource(DATASOURCE_NAME, getMapFormDataSourceDefine(mDataDefine));
		}
		
		return mDataLayer;
	}
	
	/**
	 * Round-trips the define through a JSON string. If serialization or parsing fails, the error
	 * is logged and an empty map is returned, so the source is added with no settings.
	 */
	private Map<String, Object> getMapFormDataSourceDefine(DataSourceDefine dataDefine) {
		try {
			String value = mObjectMapper.writeValueAsString(dataDefine);
			return mObjectMapper.readValue(value, Map.class);
        } catch (JsonProcessingException e) {
        	Logger.w(TAG, "getMapFormDataSourceDefine" +e.getMessage());
        } catch (IOException e) {
        	Logger.w(TAG, "getMapFormDataSourceDefine" +e.getMessage());
		}
		return new HashMap<String, Object>();
	}
	
	/**
	 * Differs from the detail version only in mode "list" and in how the null case is logged.
	 */
	private void setPrivateField(Api api) {
		if(null == mDataDefine){
			Logger.e(getClass(), "DataLayer define error");
		}else{
			this.mDataDefine.setApiId(api);
			this.mDataDefine.setType("cacheProxy");
			this.mDataDefine.setMode("list");
		}
	}
	
	public void reset() {
		getDataLayer().reset();
	}

	public void applyParam(Map<String, Object> parameters) {
		getDataLayer().applyParam(parameters);
	}

	public void retrieveDataAsync(IListDataRetrieveListener<T> listener, boolean forceRequest) {
		getDataLayer().retrieveDataAsync(getListListener(listener), forceRequest);
	}
	
	/**
	 * Uses the "base" source directly, but with the same shared listener. The next page's rows
	 * therefore land in the same mModelList.
	 */
	public void nextPageAsync(IListDataRetrieveListener<T> listener){
		IDataSource ds = getDataLayer().dataSourceForName(DATASOURCE_NAME);
		ds.nextPageAsync(getListListener(listener));
	}
	
	/**
	 * A null result or null item list yields an empty list rather than an error. When T is String,
	 * each row map is passed through JSONObject, so a row {id=1} becomes the text {"id":1}; the
	 * unchecked cast holds because T is String in that branch.
	 */
	public List<T> nextPage(boolean forceRequest) throws DaoException{
		List<T> listRet;
        IDataSource dataSource;
        
		try {
			dataSource = getDataLayer().dataSourceForName(DATASOURCE_NAME);
			IDataResult result = dataSource.nextPage(forceRequest);
	        listRet = new ArrayList<T>();
	        
	        if (null != result){
	        	
	            List<IDataObject> listItems = result.allItems();
	            
	        	if (null != listItems) {
	                for(IDataObject dataObj : listItems) {

	                	Map<String, Object> mapRet = dataObj.resultMap();
	                	
	                	if(mTClass.getName().equals(STRING_TYPE)){
	                		
	                		JSONObject jsonRet = new JSONObject(mapRet); 
	                		listRet.add((T)jsonRet.toString());	                		
	                		
	                	}else{
	                		listRet.add(PojoConverter.map2pojo(mapRet, mTClass));	
	                	}                	
	                }
	        	}
	        }
		} catch (SdkException e) {
			Logger.w(TAG, "nextPage" + e.getMessage());
			throw new DaoException(e);
		}		
		return listRet;
	}
	
	public DataSourceDefine getDataSourceDefine() {
		return mDataDefine;
	}
	
	/**
	 * next() advances the result row by row, and res.get returns that same result each time, so
	 * getPojo converts the current row. An empty result gives an empty list.
	 */
	public List<T> retrieveData(boolean forceRequest) throws DaoException {
		List<T> list ;
		try {
			Map<String, IDataResult> res = getDataLayer().retrieveData(forceRequest);
			IDataResult result = res.get(DATASOURCE_NAME);
			list = new ArrayList<T>();
			while(result.next()) {
				T item = res.get(DATASOURCE_NAME).<T> getPojo(mTClass);
				list.add(item);
			}
		} catch (SdkException e) {
			Logger.w(TAG, "retrieveData" + e.getMessage());
			throw new DaoException(e);
		}
		return list;
	}
	
	/**
	 * The same reuse rule as the detail layer: one shared instance, with its target replaced on
	 * every call.
	 */
	public IDataLayer.IDataLayerRetrieveListener getListListener(IListDataRetrieveListener<T> listener) {
		if(mListListener == null) {
			mListListener = new InnerListListener<T>(listener, mTClass);
		}
		mListListener.setCallBackListener(listener);
		return mListListener;
	}

	public static class InnerListListener<T> implements IDataLayer.IDataLayerRetrieveListener {
		
		private IListDataRetrieveListener<T> mCallBackListener;
		private Class<T> mTClass;
		/**
		 * Filled by makeListDataSet and kept across callbacks, so rows from several pages can
		 * build up here.
		 */
		private List<T> mModelList = new ArrayList<T>();
		/**
		 * Set by a SERVER_ERROR server callback and cleared at the start of each retrieve
		 * callback. done reads it to decide whether to forward.
		 */
		private boolean isError = false;

		public InnerListListener(IListDataRetrieveListener<T> listener, Class<T> tClass) {
			mCallBackListener = listener;
			mTClass = tClass;
		}
		
		public void setCallBackListener(IListDataRetrieveListener<T> listener) {
			mCallBackListener = listener;
		}

		@Override
		public void allDone() {}
		
		@Override
		public void onCacheDataRetrieve(IDataSource ds, final IDataResult allDataResult, final boolean isDirty, final SdkException exception) {
			isError = false;
			// The list handed on is a copy of mModelList, so a later page or refresh filling
			// mModelList on this thread leaves it alone.
			final List<T> list = new ArrayList<T>(makeListDataSet(ds));				
			// The result's global map is sent alongside the list, unchanged.
			final Map<String, Object> global = ds.allResult().getGlobal();

			Handler handler = mCallBackListener.getCallBackLooperHandler();
			if(handler != null) {
				handler.post(new Runnable(){

					@Override
					public void run() {
						mCallBackListener.onCacheDataRetrieve(list,global,isDirty);		
					}
					
				});					
			}else{					
				mCallBackListener.onCacheDataRetrieve(list,global,isDirty);		
			}
			
		}

		@Override
		public void onServerDataRetrieve(IDataSource iDataSource, final IDataResult allDataResult, final SdkException exception) {
			isError = false;
			final Handler handler = mCallBackListener.getCallBackLooperHandler();

			// Only the SERVER_ERROR code is reported as an exception; other codes go down the data
			// path.
			if(null != exception && exception.getCode() == SdkException.SERVER_ERROR) {
				
				if(null != handler) {
					
					handler.post(new Runnable(){

						@Override
						public void run() {
							mCallBackListener.onException(new DaoException(exception));	
						}
								
					});
					
				}else{
					mCallBackListener.onException(new DaoException(exception));					
				}
				
				// Set after the error is posted or delivered, so that the done callback that
				// follows is suppressed.
				isError = true;
				
			} else {
				
				if(iDataSource.hasRefreshResult()){
					iDataSource.useRefreshResult();
				}
				
				final List<T> list = new ArrayList<T>(makeListDataSet(iDataSource));				
				final Map<String, Object> global = iDataSource.allResult().getGlobal();
				
				if (null != handler){
					handler.post(new Runnable(){

						@Override
						public void run() {
							mCallBackListener.onServerDataRetrieve(list, global);		
						}
									
					});							
				}else{
					mCallBackListener.onServerDataRetrieve(list, global);		
				}
								
			}
		}

		/**
		 * When the last server callback was a SERVER_ERROR, the caller receives onException and
		 * never receives done.
		 */
		@Override
		public void done(IDataSource iDataSource) {

			if (!isError){
				Handler handler = mCallBackListener.getCallBackLooperHandler();
				if(null != handler){
					handler.post(new Runnable(){
	
						@Override
						public void run() {
							mCallBackListener.done();		
						}
									
					});				
				}else{
					mCallBackListener.done();			
				}			
			}
		}
		
		/**
		 * mModelList is cleared only when the result's pointer is at its start; otherwise new rows
		 * are appended. For example, a 10-row page followed by a 5-row result that is not at its
		 * start leaves 15 items. The live list is returned, which is why both callbacks copy it
		 * before handing it on.
		 */
		private List<T> makeListDataSet(IDataSource ds) {
			
			IDataResult dataResult = ds.allResult();
							
			if(dataResult.isPointerAtBegin()) {
				mModelList.clear();
			}
			
			while(dataResult.next()) {
				
				Logger.i(getClass(), dataResult.resultDictionary().toString());
				
				T item = dataResult.<T> getPojo(mTClass);	
				mModelList.add(item);
			}
			
			return mModelList;
		}
	}

}

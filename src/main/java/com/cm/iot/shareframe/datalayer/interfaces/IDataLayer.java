/*
 * Contract for a layer built from a configuration string or stream that holds named data sources.
 * It fetches their results either synchronously, throwing SdkException, or asynchronously through
 * listeners or void blocks. After a fetch, callers walk the records with cursor-style next,
 * moveToPosition and reset, either for a named source or without a name. They then read field
 * values as strings or ints, along with views, names, paths or actions. The async listener extends
 * the per-source listener with allDone.
 */
package com.cm.iot.shareframe.datalayer.interfaces;

import android.view.View;

import com.cm.iot.shareframe.datalayer.exception.SdkException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface IDataLayer {

    boolean makeDataLayer(String config);

    boolean makeDataLayer(InputStream is);

    void addDataSource(Map<String, Map<String, Object>> dsList);

     void addDataSource(String dsName, IDataSource ds);

    void addDataSource(String dsName, Map<String, Object> rawDefine);

    IDataSource dataSourceForName(String dsName);

    /**
     * retrieve all datasource.
     */
     Map<String, IDataResult> retrieveData(boolean refresh) throws SdkException;
    
    /**
     * retrieve data for the specified datasource.
     */
    IDataResult retrieveData(String dsName, boolean refresh) throws SdkException;

    public void bindParam(String paramKey, Object paramValue) ;

    void applyParam(Map<String, Object> params);

    void bindData(String dsName, Map<String, String> binddata, String... fields);

    boolean isReady();
    
    void retrieveDataAsync(IDataLayerRetrieveListener listener, boolean forceUpdate);
    
    void retrieveDataAsync(VoidBlock block);
    
    void retrieveDataAsync(IDataSource ds, IDataLayerRetrieveListener listener, boolean forceUpdate);
    
    void retrieveDataAsync(List<IDataSource> dsList, VoidBlock block);
 
    void retrieveDataAsyncByDsName(String dsName, IDataLayerRetrieveListener listener, boolean forceUpdate);
    
    // iterator for view
    boolean next(String dsName) ;   

	boolean moveToPosition(String dsName, int position);

	boolean reset(String dsName);

	boolean next();

	boolean moveToPosition(int position);

	boolean reset();
	
	String valueForField(String dsName, String field, String def);

	String valueForField(String dsName, String field);

	int valueForFieldForInt(String dsName, String field, int def);

	int valueForFieldForInt(String dsName, String field);

	View viewForField(String dsName, String field);

	String nameForField(String dsName, String field);

    List<String> pathForField(String dsName, String field);

    IActionInterface actionForField(String dsName, String field, Object dss);


	/**
	 * Unlike the other retrieveData overloads, this one returns nothing and declares no
	 * SdkException.
	 */
	public void retrieveData();

    /**
     * Inherits the per-source cache, server and done callbacks and adds allDone.
     */
    public interface IDataLayerRetrieveListener extends IDataSource.IDataSourceRetrieveListener {
        void allDone();
    }

    /**
     * Same shape as ICallBackBlock.IVoidBlock but a separate type, so neither is assignable to the
     * other.
     */
    public interface VoidBlock {
        void triggerBlock();
    }
}

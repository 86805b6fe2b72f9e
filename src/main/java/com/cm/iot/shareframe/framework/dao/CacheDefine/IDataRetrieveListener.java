/*
 * Callbacks for a one-item load; a non-null Handler makes DetailDataLayer post each call to that
 * Handler's thread.
 */
package com.cm.iot.shareframe.framework.dao.CacheDefine;

import android.os.Handler;

public interface IDataRetrieveListener<T> {
	
	public void onCacheDataRetrieve(T data,boolean isDirty);

	public void onServerDataRetrieve(T data);

	public void done();
	
	public void onException(Exception e);
	
	public Handler getCallBackLooperHandler();
	
}

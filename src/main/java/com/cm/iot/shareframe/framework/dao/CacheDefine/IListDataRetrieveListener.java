/*
 * List form of the detail callbacks: each call carries the items built so far and the result's
 * global map, posted through the Handler when one is given.
 */
package com.cm.iot.shareframe.framework.dao.CacheDefine;

import android.os.Handler;

import java.util.List;
import java.util.Map;

public interface IListDataRetrieveListener<T> {
	
	public void onCacheDataRetrieve(List<T> data, Map<String,Object> glob, boolean isDirty);

	public void onServerDataRetrieve(List<T> data, Map<String,Object> glob);

	public void done();
	
	public void onException(Exception e);
	
	public Handler getCallBackLooperHandler();
	
}

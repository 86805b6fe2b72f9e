package com.cm.iot.shareframe.datatransfer.process;

import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListenerForAdapter;

import java.util.Map;

/**
 * 用来主要处理网络传来的ｉｎｔｐｕｔＳｔｒｅａｍ，或者发送器ｏｍｐｕｔＳｔｒｅａｍ
 * 
 */

public interface IDataProcessor {

	/**
	 * 任务前的操作
	 * 
	 * @return
	 */
	public Object onPreExecute();

	/**
	 * 使用输入流下载
	 */
	public Object processData(String remotePath, String localPath, IDataProcessListenerForAdapter listener,
			Object extra,Map<String, Object> requestPropertyHashMap, Object lastDealWith) throws Exception;

	/**
	 * 对任务结果的后续操作
	 * 
	 * @param result
	 * @return 最终的结果
	 */
	public Object onPostExecute(Object result);

}

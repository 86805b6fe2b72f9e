package com.cm.iot.shareframe.framework.commonUpFile;

/**
 * 上传数据处理监听器<br/>
 */
public interface IUpDataProcessListener {

	/**
	 * 通知当前数据处理开始执行<br/>
	 * 
	 * @param dataUrl
	 * @param data
	 */
	public void onNotifyBeginExecute(String dataUrl, String data);

	/**
	 * 通知当前数据处理时的进度<br/>
	 * 
	 * @param dataUrl
	 * @param data
	 */
	public void onNotifyProgress(String dataUrl, String data, long progress, long total);

	/**
	 * 通知监听器当前数据处理执行完成<br/>
	 * 
	 * @param dataUrl
	 * @param data
	 * @param result
	 */
	public void onNotifyPostExecute(String dataUrl, String data, Object result);

	/**
	 * 通知监听器当前数据处理执行产生异常<br/>
	 * 
	 * @param dataUrl
	 * @param data
	 * @param exception
	 */
	public void onNotifyPostFail(String dataUrl, String data, Exception exception);

	/**
	 * 是否需要开启进度通知功能<br/>
	 * 
	 * @return
	 */
	public boolean openProgressNotice();
}

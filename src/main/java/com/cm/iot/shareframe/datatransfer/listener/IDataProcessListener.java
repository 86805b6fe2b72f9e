package com.cm.iot.shareframe.datatransfer.listener;

/**
 * 下载任务（上传任务）的进度及完成监听
 * 
 * 
 */
public interface IDataProcessListener {

	/**
	 * 进度更新时的回调
	 * 
	 * @param remoteUrl
	 * @param localFilePath
	 * @param isDown
	 * @param haveTran
	 * @param totalSize
	 */
	public void onNotifyProgress(String remoteUrl, String localFilePath, boolean isDown, 
			long haveTran,long totalSize);

	/**
	 * 开始任务
	 * 
	 * @param remoteUrl
	 * @param localFilePath
	 * @param isDown
	 */
	public void onNotifyBeginExecute(String remoteUrl, String localFilePath,
			boolean isDown);

	/**
	 * 任务结束，有输出结果
	 * 
	 * @param remoteUrl
	 * @param localFilePath
	 * @param isDown
	 * @param obj
	 */
	public void onNotifyPostExecute(String remoteUrl, String localFilePath,
			boolean isDown, Object obj);

	/**
	 * 任务执行结束但抛出异常
	 * 
	 * @param remoteUrl
	 * @param localFilePath
	 * @param isDown
	 * @param e
	 */
	public void onNotifyPostFail(String remoteUrl, String localFilePath,
			boolean isDown, Exception e);

}

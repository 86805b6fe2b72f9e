/*
 * Internal listener that a data processor polls for stop and pause state, sends byte progress to,
 * and asks for the downloader and uploader objects.
 */
package com.cm.iot.shareframe.datatransfer.listener;

import com.cm.iot.shareframe.datatransfer.download.IFileDownloader;
import com.cm.iot.shareframe.datatransfer.upload.IFileUpLoader;

/**
 * 下载任务（上传任务）的进度及完成监听(内部使用)
 * 
 * 
 */
public interface IDataProcessListenerForAdapter extends ITaskOperation{

	/**
	 * 进度更新时的回调
	 * 
	 * @param haveTran
	 * @param totalSize
	 */
	public void onNotifyProgress(long haveTran,long totalSize);

	/**
	 * 文件上传和下载对象
	 * 
	 * @return
	 */
	public IFileDownloader getDecodeFile();

	public IFileUpLoader getEnCodeFile();
}

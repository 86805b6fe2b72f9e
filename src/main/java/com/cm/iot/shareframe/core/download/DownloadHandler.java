/*
 * Starts downloads through the system DownloadManager and reports each tracked one to a single
 * DownloadListener. A startNewDownloadTask overload enqueues a request and adds its id to
 * downloadQueue. When the queue was empty, it first registers downloadReceiver for
 * ACTION_DOWNLOAD_COMPLETE. The receiver removes the id a broadcast names, reads that download's
 * status row, calls onDownloadFinished or onDownloadFailed, and unregisters itself once the queue
 * is empty. One instance is shared through getInstance, and its stored context is used for
 * registering until the Context overload replaces it.
 */
package com.cm.iot.shareframe.core.download;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.iot.shareframe.core.restful.ResourceException;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载模块 使用系统的DownLoadManager,采用FIFO队列发起下载任务，系统自动回调结果.实现请求结果的回调
 */
public class DownloadHandler {

	/**
	 * Holds the first instance until destory; later getInstance calls get it back and their
	 * context and listener are ignored.
	 */
	private static DownloadHandler sInstance;

	/**
	 * 下载结果回调,这里采用回调的实现
	 */
	private DownloadListener listener;
	/**
	 * 系统下载模块
	 */
	private DownloadManager manager;
	/**
	 * 下载的任务队列ID
	 */
	private ArrayList<Long> downloadQueue;
	/**
	 * 广播事件接收器
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		// Every completion broadcast reaches this receiver while it is registered; ids not in
		// downloadQueue are not reported but still pass through the empty-queue check below.
		@TargetApi(9)
		public void onReceive(Context context, Intent intent) {

			if (downloadQueue == null) {
				return;
			}
			long downloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadQueue.contains(downloadId)) {
				// The primitive long boxes to Long, so this calls remove(Object) and drops the id
				// itself rather than an element at an index.
				downloadQueue.remove(downloadId);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = manager.query(query);
				try {
					// A missing row for the id is reported as a failure with status -1.
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int status = c.getInt(columnIndex);
						// Any status other than successful goes to onDownloadFailed with the raw
						// DownloadManager status value.
						if (DownloadManager.STATUS_SUCCESSFUL == status) {
							String uri = c
									.getString(c
											.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							if (listener != null) {
								listener.onDownloadFinished(uri);
							}
						} else {
							if (listener != null) {
								listener.onDownloadFailed(status);
							}
						}
					} else {
						if (listener != null) {
							listener.onDownloadFailed(-1);
						}
					}
				} finally {
					c.close();
				}
			}

			// Keeps the receiver registered only while ids are pending; the next enqueue into an
			// empty queue registers it again.
			if (downloadQueue.size() == 0) {
				context.unregisterReceiver(this);
			}
		}
	};
	/**
	 * 单例模式获取实例
	 */
	public static DownloadHandler getInstance(Context context,
			DownloadListener listener) {
		if (null == sInstance) {
			sInstance = new DownloadHandler(context, listener);
		}
		return sInstance;
	}

	@TargetApi(9)
	private DownloadHandler(Context context, DownloadListener listener) {
		this.context = context;
		this.listener = listener;
		manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}
	/**
	 * 获取下载资源本地化路径名称
	 * @param uri
	 * @return
	 */
	private String getFilename(String uri) {
		String filename = "";
		if (TextUtils.isEmpty(uri)) {
			return "";
		}
		// 先把\替换为/
		uri = uri.replace("\\", "/");
		// 再把所有都转换为小写
		uri = uri.toLowerCase().trim();
		// 找到"/"
		int pos = uri.lastIndexOf("/");
		// 未找到 返回
		if (pos >= 0) {
			return uri.substring(pos+1);
		}
		return filename;
			
	}

	private Context context;

	/**
	 * 设置下载任务请求
	 * 
	 * @param uri
	 *            下载路径和地址
	 * @throws ResourceException
	 */
	@TargetApi(9)
	public void startNewDownloadTask(String uri, String noticeTitle)
			throws ResourceException {

		DownloadManager.Request req = new DownloadManager.Request(
				Uri.parse(uri));
		if (!TextUtils.isEmpty(noticeTitle)) {
			req.setTitle(noticeTitle);
		}
		long downloadId = manager.enqueue(req);
		if (downloadQueue == null) {
			downloadQueue = new ArrayList<Long>();
		}
		// Testing the size before the add means the receiver is registered exactly when the queue
		// goes from empty to one id.
		if (downloadQueue.size() == 0) {
			context.registerReceiver(downloadReceiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		downloadQueue.add(downloadId);
	}
	
	private File getSDPath() {
		boolean isSDcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		File sdPath = null;
		if (isSDcardExist) {
			sdPath = Environment.getExternalStorageDirectory();
		}
		return sdPath;
	}
	
	/**
	 * 设置下载任务请求
	 * 
	 * @param uri
	 *            下载路径和地址
	 * @throws ResourceException
	 */
	@TargetApi(9)
	public void startNewDownloadTask(Context context,String uri, String noticeTitle)
			throws ResourceException {

		DownloadManager.Request req = new DownloadManager.Request(
				Uri.parse(uri));
		// Replaces the stored context, so this caller's context is the one the receiver is
		// registered on from now on.
		this.context = context;
		
		// With external storage mounted, the file goes to this app's external files directory
		// under the name getFilename derives; otherwise the request keeps DownloadManager's own
		// destination.
		if (null != getSDPath()) {
			req.setDestinationInExternalFilesDir(context, null, getFilename(uri));
		}
		if (!TextUtils.isEmpty(noticeTitle)) {
			req.setTitle(noticeTitle);
		}
		long downloadId = manager.enqueue(req);
		if (downloadQueue == null) {
			downloadQueue = new ArrayList<Long>();
		}
		if (downloadQueue.size() == 0) {
			this.context.registerReceiver(downloadReceiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		downloadQueue.add(downloadId);
	}

	/**
	 * 设置下载任务请求
	 * 
	 * @param uri
	 *            下载路径和地址
	 * @throws ResourceException
	 */
	@TargetApi(9)
	public void startNewDownloadTask(String uri) throws ResourceException {

		// Same as the two-argument form with no title set on the request.
		startNewDownloadTask(uri, null);
	}

	/**
	 * Unregisters from the given context, which should be the one the receiver was registered on.
	 * The receiver is registered only while downloads are pending. The next getInstance makes a
	 * new handler.
	 */
	public void destory(Context context) {

		// A non-empty queue means the receiver is still registered; unregistering a receiver that
		// is not registered would throw.
		if (downloadQueue != null && downloadQueue.size() > 0) {
			context.unregisterReceiver(downloadReceiver);
		}
		this.context = null;
		sInstance = null;
	}

}

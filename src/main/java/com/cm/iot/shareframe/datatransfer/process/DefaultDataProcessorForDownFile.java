/*
 * Downloads a remote resource into a sibling ".tmp" file and renames it onto the target path when
 * done, resuming from an existing temp file with an HTTP Range header. processData checks the
 * listener's stop and pause flags, opens a stream through the listener's downloader, copies bytes
 * while reporting progress, and then keeps, deletes or promotes the temp file depending on why the
 * copy ended. onPreExecute returns null and onPostExecute returns its argument unchanged.
 */
package com.cm.iot.shareframe.datatransfer.process;

import android.util.Log;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datatransfer.assist.ContentLengthInputStream;
import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListenerForAdapter;
import com.cm.iot.shareframe.datatransfer.utils.FileUtils;
import com.cm.iot.shareframe.datatransfer.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载时的默认处理器，实现断点下载。
 * 
 * 
 */
public class DefaultDataProcessorForDownFile implements IDataProcessor {
	private static final String TAG = "DefaultDataProcessorForDownFile";

	/**
	 * Buffer size for the buffered output stream on the temp file, 32 KiB.
	 */
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 32 * 1024;

	/**
	 * One 1 KiB per-instance buffer reused for every read.
	 */
	private byte[] mFileIOBuffer = new byte[1024];

	private static final String TEMP_FILE_POSTFIX = ".tmp";

	@Override
	public Object onPreExecute() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.cm.iot.shareframe.datatransfer.process.IDataProcessor#processData
	 * (java.lang.String, java.lang.String, com.cm.iot.shareframe.datatransfer.listener
	 * .IDataProcessListenerForAdapter, java.lang.Object, java.util.Map,
	 * java.lang.Object)
	 */
	@Override
	public Object processData(String remoteUrl, String localFilePath,
			IDataProcessListenerForAdapter listener,
			Object extra,Map<String, Object> requestPropertyHashMap,
			Object lastDealWith) throws Exception {
		OutputStream mOutputStream = null;
		ContentLengthInputStream inputStream = null;
		File dest = new File(localFilePath);
		// 下载临时文件
		File tmpFile = new File(dest.getAbsolutePath() + TEMP_FILE_POSTFIX);
		try {
			try {
				long totalSize = 0;

				long haveTran = 0;
				// Returning null before any stream is opened leaves an existing temp file
				// untouched for a later resume.
				if (listener.isStop()) {
					Logger.w(TAG,"还没有开始下载检查发现，任务被终止---------------");
					return null;
				}
				if (listener.isPause()) {
					Logger.w(TAG,"还没有开始下载检查发现，任务被暂停---------------");
					return null;
				}

				inputStream = listener.getDecodeFile().getStream(remoteUrl, extra,requestPropertyHashMap);
				if (inputStream != null) {
					// Length of the full resource from the first request, which has no Range
					// header; it stays the progress total after a ranged reconnect. A null stream
					// leaves it 0.
					totalSize = inputStream.availableLong();
				}
				boolean append = false;
				// 尝试断点续传
				if (tmpFile.exists() && tmpFile.isFile()) {
					append = true;
					// 记录已下载的字节数
					haveTran = tmpFile.length();
					// Example: 400 bytes on disk and a total of 1000 gives a resume from 400; if
					// the temp file already holds 1000 or more, or the total is 0, it is deleted
					// and the download starts over.
					if (haveTran >= totalSize) {
						// 所有内容已下载完成,不需要断点续传
						tmpFile.delete();
						haveTran = 0;
					}
				}
				if (0 < haveTran) {
					// 断点续传
					Log.i("scj", "断点续传从{" + haveTran + "}下载" + remoteUrl);
					// Requests everything from the first missing byte, so 400 bytes on disk gives
					// "bytes=400-". The caller's map is changed in place, or a new map is made
					// when it is null.
					String range = "bytes=" + haveTran + "-";
					Log.i("scj", "requesting byte range " + range);
					if (requestPropertyHashMap == null) {
						requestPropertyHashMap = new HashMap<String, Object>();
					}
					requestPropertyHashMap.put("Range", range);
					// The first stream only served to learn the total size, so it is closed before
					// reconnecting with the Range header.
					inputStream.close();
					// 重新连接
					inputStream = listener.getDecodeFile().getStream(remoteUrl, extra,requestPropertyHashMap);
					// A server that ignores Range sends the whole file again, which then replaces
					// the partial file instead of being appended to it.
					if (inputStream != null && inputStream.availableLong() == totalSize) {
						append = false;
						haveTran = 0;
					}
				} else {
					haveTran = 0;
				}

				mOutputStream = FileUtils.openOutput(tmpFile, append,DEFAULT_SOCKET_BUFFER_SIZE);
				if (mOutputStream != null && inputStream != null) {
					// Progress continues from haveTran, so a resumed 400-byte file reports 400
					// plus each count out of 1000; the loop also ends when a read returns 0 or
					// less.
					while (!listener.isStop() && !listener.isPause()) {
						// 写临时文件
						int count = inputStream.read(mFileIOBuffer);
						if (count <= 0) {
							break;
						}

						mOutputStream.write(mFileIOBuffer, 0, count);

						// 更新已下载的大小
						haveTran += count;
						// 显示下载进度
						listener.onNotifyProgress(haveTran, totalSize);
					}
				}

				mOutputStream.flush();

				// On pause the partial temp file is kept, so the next call resumes from its
				// length.
				if (listener.isPause()) {
					Logger.w(TAG,"下载检查发现，任务被暂停，不会删除临时文件---------------");
					return null;
				}
				if (listener.isStop()) {
					Logger.w(TAG,"下载检查发现，任务被终止---------------");
					if (tmpFile.exists() && tmpFile.isFile()) {
						tmpFile.delete();
					}
					return null;
				}

				// An existing destination file is removed only now, when the new one replaces it.
				if (dest.exists() && dest.isFile()) {
					dest.delete();
				}
				// Rename the temp file (remove ".tmp" extension) when download
				// is complete
				tmpFile.renameTo(dest);
			} catch (IOException e) {
				Logger.w(TAG, "processData:" + e.getMessage());
				throw e;
			}
		} finally {
			IoUtils.closeSilently(mOutputStream);
			IoUtils.closeSilently(inputStream);
		}

		// Reached only when the copy ended without stop or pause, so the renamed destination File
		// is the result; stop and pause return null.
		return dest;
	}

	/**
	 * Copies the stream to the output until a read returns 0 or less, reporting cumulative
	 * progress; unlike the loop in processData it never polls stop or pause.
	 */
	private void writeFile(IDataProcessListenerForAdapter listener,
			OutputStream mOutputStream, ContentLengthInputStream inputStream,
			 long haveTran, long totalSize) throws IOException {
		int count = 0;
		if (mOutputStream != null && inputStream != null) {

			while (true) {
				// 写临时文件
				count = inputStream.read(mFileIOBuffer);
				if (count <= 0) {
					break;
				}

				mOutputStream.write(mFileIOBuffer, 0, count);

				// 更新已下载的大小
				haveTran += count;
				// 显示下载进度
				listener.onNotifyProgress(haveTran, totalSize);
			}
		}
	}

	@Override
	public Object onPostExecute(Object obj) {
		return obj;
	}

}

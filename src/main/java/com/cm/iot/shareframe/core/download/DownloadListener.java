/*
 * Receives DownloadHandler results: the local URI on success, or a status code on failure.
 */
package com.cm.iot.shareframe.core.download;

/**
 * 下载完成的回调接口，对于失败的情况统一使用onDownloadFailed进行
 */

public interface DownloadListener {
	void onDownloadFinished(String uri);
		
	void onDownloadFailed(int status);
}

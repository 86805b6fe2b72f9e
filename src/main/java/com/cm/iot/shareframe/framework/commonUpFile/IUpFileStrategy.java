package com.cm.iot.shareframe.framework.commonUpFile;

import java.util.Map;

/**
 * DefaultIUpFileStrategy makes getCanUpFile return the same value as isNotWifiWork.
 */
public interface IUpFileStrategy {
	//查询文件上传条件
	boolean getCanUpFile();

	//获取文件参数
	public Map<String, String> getPartMap(int chunks, int chunk, long chunkSize, long totalSize, long currentChunkSize);

	//获取请求类名
	public String getRequestClassName();

	//是否允许非 WiFi 网络下工作
	boolean isNotWifiWork();

	//是否通知广播和 log
	boolean isBroadProcess();

}

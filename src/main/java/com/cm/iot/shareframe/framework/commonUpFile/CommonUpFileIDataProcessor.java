/*
 * Implements IDataProcessor with processData, onPreExecute and onPostExecute each returning null
 * and leaving their arguments untouched, so a caller reading the processing result receives null.
 */
package com.cm.iot.shareframe.framework.commonUpFile;

import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListenerForAdapter;
import com.cm.iot.shareframe.datatransfer.process.IDataProcessor;

import java.util.Map;

/**
 * @ClassName: {@link CommonUpFileIDataProcessor}
 * @Description: 上传文件类
 */
public class CommonUpFileIDataProcessor implements IDataProcessor {

    @Override
    public Object processData(String remoteUrl, String localFilePath, IDataProcessListenerForAdapter listener, Object extra, Map<String, Object> requestPropertyHashMap, Object lastDealWith) throws Exception {
        return null;
    }

    @Override 
    public Object onPreExecute() {
        return null;
    }

    @Override
    public Object onPostExecute(Object result) {
        return null;
    }
}

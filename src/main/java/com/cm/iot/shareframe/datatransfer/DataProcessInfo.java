package com.cm.iot.shareframe.datatransfer;

import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Immutable bundle for one download or upload request, passed to DataTransferTask together with
 * the engine.
 */
public class DataProcessInfo {
    final String remoteUrl;
    final String localFilePath;

    final DataProcessOptions option;
   final  IDataProcessListener listener;
   final boolean isDownFile;//标记任务类型
   /**
    * Comes from DataTransferEngine.getLockForUri, so requests built with the same key get the same
    * lock while the engine still holds it.
    */
   final ReentrantLock dataProcessUpDownLock;//上传或者下载操作完成锁
   /**
    * The same key the engine uses for its duplicate check and task map.
    */
   final String dataProcessKey;//操作封装key

    /**
     * 将任务封装为  DataProcessInfo
     *
     * @param remoteUrl      操作实体的远程地址，在http操作中指URL地址
     * @param localFilePath  操作实体的本地地址，在http 操作中指文件路径
     * @param listener       异步事件回调接口
     * @param option         任务操作细节
     * @param isDownFile     标记任务类型  true 下载，false 上传
     * @param dataProcessUpDownLock 上传，下载完整进行内部锁
     * @param dataProcessKey  操作封装key
     */
    public DataProcessInfo(String remoteUrl, String localFilePath, IDataProcessListener listener, DataProcessOptions option, boolean isDownFile, ReentrantLock dataProcessUpDownLock,String dataProcessKey) {

        this.listener = listener;
        this.remoteUrl = remoteUrl;
        this.localFilePath = localFilePath;
        this.option = option;
        this.isDownFile = isDownFile;
        this.dataProcessUpDownLock = dataProcessUpDownLock;
        this.dataProcessKey = dataProcessKey;
    }

}

/*
 * Runs one upload or download as a Runnable: run() takes the lock held in the shared
 * DataProcessInfo, then drives the option's IDataProcessor through onPreExecute, processData and
 * onPostExecute, passing itself as the progress and control listener. Begin, progress, success and
 * failure callbacks are each wrapped in a Runnable and posted to the engine configuration's
 * handler, so the listener runs on that handler's thread rather than inside run(). stop() and
 * pause() only set volatile flags that the processor can read through isStop() and isPause().
 * Whatever the outcome, the task removes itself from the engine by its key before releasing the
 * lock.
 */
package com.cm.iot.shareframe.datatransfer;

import android.os.Handler;

import com.cm.iot.shareframe.commons.util.logger.Logger;
import com.cm.iot.shareframe.datatransfer.download.IFileDownloader;
import com.cm.iot.shareframe.datatransfer.listener.IDataProcessListenerForAdapter;
import com.cm.iot.shareframe.datatransfer.process.IDataProcessor;
import com.cm.iot.shareframe.datatransfer.upload.IFileUpLoader;
import com.cm.iot.shareframe.datatransfer.utils.L;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class DataTransferTask implements Runnable, IDataProcessListenerForAdapter {
    /**
     * 可以被 上传文件 下载文件共用
     */
    private static final String TAG = "DataTransferTask";
    /**
     * Debug message formats; the %s is filled with dataProcessKey.
     */
    private static final String LOG_WAITING_FOR_TRANSFER = "File already is DataTransfer. Waiting... [%s]";
    private static final String LOG_START_TRANSFER_TASK = "Start DataTransfer File task [%s]";
    /**
     * Shared holder of the URL, local path, direction, options, listener and the per-key lock;
     * package-visible.
     */
    final DataProcessInfo dataProcessInfo;
    private final String dataProcessKey;
    private final DataTransferEngine engine;
    /**
     * When true, onNotifyPostExecute deletes localFilePath after a successful run, whether the
     * task uploaded or downloaded.
     */
    private boolean isDeleteAfterUpFile;//上传完成后是否删除 默认false
    /**
     * Both flags are volatile so that a stop() or pause() called from another thread is seen by
     * the thread in run(); neither is ever reset to false here.
     */
    private volatile boolean stoped = false; //是否停止任务
    private volatile boolean isPause = false;//是否暂停任务


    public DataTransferTask(DataTransferEngine engine, DataProcessInfo dataProcessInfo, boolean isDeleteAfterUpFile) {
        this.engine = engine;
        this.dataProcessInfo = dataProcessInfo;
        this.dataProcessKey = dataProcessInfo.dataProcessKey;
        this.isDeleteAfterUpFile = isDeleteAfterUpFile;
    }

    public DataTransferTask(DataTransferEngine engine, DataProcessInfo dataProcessInfo) {

        this(engine, dataProcessInfo, false);
    }

    /**
     * Posting means the callback runs later on the handler's thread, not inside the caller.
     */
    static void runTask(Runnable r, Handler handler) {
        handler.post(r);
    }

    public void stop() {
        stoped = true;
    }

    public void pause() {
        isPause = true;
    }

    @Override
    public boolean isStop() {
        return stoped;
    }

    @Override
    public boolean isPause() {
        return isPause;
    }


    @Override
    public void run() {
        /**任务开始 进一步按照uid 同步 因为任务可能重复执行*/
        final ReentrantLock loadFromUriLock = dataProcessInfo.dataProcessUpDownLock;
        L.d(LOG_START_TRANSFER_TASK, dataProcessKey);//debug
        // isLocked() is checked only to log that another task holds this key; the lock() call
        // below is what actually waits.
        if (loadFromUriLock.isLocked()) {
            L.d(LOG_WAITING_FOR_TRANSFER, dataProcessKey);//debug
        }
        // The lock is taken before the try, so the unlock() in finally is only reached once this
        // thread holds it.
        loadFromUriLock.lock();
        try {
            final DataProcessOptions option = dataProcessInfo.option;
            // The value from onPreExecute is handed to processData as its last argument,
            // processData's result goes to onPostExecute, and that final result goes to the
            // listener.
            final IDataProcessor iDataProcessor = option.getIDataProcessor();
            //任务执行开始前的通知
            onNotifyPostBegin();
            //开始执行前的准备
            final Object lastDealWith = iDataProcessor.onPreExecute();
            //执行上传或下载
            final Object processDataResult = iDataProcessor.processData(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath, this,
                    option.getExtraObject(), option.getRequestPropertyHashMap(), lastDealWith);
            //执行完毕之后的处理
            final Object result = iDataProcessor.onPostExecute(processDataResult);
            //执行完毕的通知
            onNotifyPostExecute(result);
        } catch (Exception e) {
            // Any exception from the processor steps ends the run here; the success notification
            // is skipped and only the failure callback is posted.
            Logger.e(TAG, "run:" + e.getMessage());
            fireCancelEvent(e);
            // The return still runs the finally block, so removal and unlock happen on failure
            // too.
            return;
        } finally {
            // A failure to remove the task is logged and swallowed so that unlock() below still
            // runs.
            try {
                engine.removeByKey(getTaskId());
            } catch (Exception e1) {
                Logger.e(TAG, "removeByKey error 不影响使用:" + e1.getMessage());
            }
            loadFromUriLock.unlock();
        }
    }


    private void fireCancelEvent(Exception e) {

        onNotifyPostFail(e);
    }

    @Override
    public void onNotifyProgress(final long progress, final long total) {
        // Without a listener progress is dropped; otherwise each call posts its own Runnable, so
        // callbacks queue on the handler in call order.
        if (dataProcessInfo.listener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dataProcessInfo.listener.onNotifyProgress(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath, dataProcessInfo.isDownFile, progress, total);
                }
            };
            runTask(r, engine.configuration.handler);
        }
    }

    /**
     * 获取下载器
     */
    @Override
    public IFileDownloader getDecodeFile() {
        // The per-task option's downloader wins; the engine configuration's default is used when
        // the option is null or supplies none.
        IFileDownloader iFileDownloader = null;
        if (dataProcessInfo.option != null) {
            iFileDownloader = dataProcessInfo.option.getIFileDownloader();
        }
        if (iFileDownloader == null) {
            iFileDownloader = engine.configuration.mIFileDownloader;
        }
        return iFileDownloader;
    }

    /**
     * 获取上传器
     */
    @Override
    public IFileUpLoader getEnCodeFile() {
        // Same lookup as getDecodeFile: option's uploader first, then the engine default.
        IFileUpLoader iFileUpLoader = null;
        if (dataProcessInfo.option != null) {
            iFileUpLoader = dataProcessInfo.option.getIFileUpLoader();
        }
        if (iFileUpLoader == null) {
            iFileUpLoader = engine.configuration.mIFileUpLoader;
        }
        return iFileUpLoader;
    }

    /**
     * The key from DataProcessInfo doubles as the id that the engine removes the task by.
     */
    public String getTaskId() {
        return dataProcessKey;
    }


    private void onNotifyPostBegin() {
        if (dataProcessInfo.listener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dataProcessInfo.listener.onNotifyBeginExecute(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath, dataProcessInfo.isDownFile);
                }
            };
            runTask(r, engine.configuration.handler);
        }
    }

    private void onNotifyPostFail(final Exception e) {
        // The local file is kept on failure, even with isDeleteAfterUpFile set, so it can be sent
        // again.
        if (dataProcessInfo.listener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dataProcessInfo.listener.onNotifyPostFail(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath, dataProcessInfo.isDownFile, e);
                }
            };
            runTask(r, engine.configuration.handler);
        }
    }

    private void onNotifyPostExecute(final Object result) {
        // Deletion happens on the transfer thread before the success callback is posted, so with
        // this flag set the listener finds the file already gone.
        if (isDeleteAfterUpFile) {
            File file = new File(dataProcessInfo.localFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (dataProcessInfo.listener != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    dataProcessInfo.listener.onNotifyPostExecute(dataProcessInfo.remoteUrl, dataProcessInfo.localFilePath, dataProcessInfo.isDownFile, result);
                }
            };
            runTask(r, engine.configuration.handler);
        }
    }


}

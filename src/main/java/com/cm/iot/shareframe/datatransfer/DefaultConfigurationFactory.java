/*
 * Supplies the default executor, downloader, uploader and download processor for the transfer
 * module, and each call builds a new object. The executor comes from Universal Image Loader's
 * factory, with this module's queue type translated by enum name.
 */
package com.cm.iot.shareframe.datatransfer;

import android.content.Context;

import com.cm.iot.shareframe.datatransfer.assist.QueueProcessingType;
import com.cm.iot.shareframe.datatransfer.download.BaseFileDownLoader;
import com.cm.iot.shareframe.datatransfer.download.IFileDownloader;
import com.cm.iot.shareframe.datatransfer.process.DefaultDataProcessorForDownFile;
import com.cm.iot.shareframe.datatransfer.process.IDataProcessor;
import com.cm.iot.shareframe.datatransfer.upload.IFileUpLoader;

import java.util.concurrent.Executor;

/**
 * Defaults of DataTransferConfiguration and DataProcessOptions.
 */
public final class DefaultConfigurationFactory {
    private DefaultConfigurationFactory() {
    }

    /**
     * Universal Image Loader's task pool (an ExecutorService).
     */
    public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueProcessingType type) {
        // valueOf maps by constant name, so each QueueProcessingType constant needs a same-named
        // counterpart in Universal Image Loader, or this throws IllegalArgumentException.
        return com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createExecutor(threadPoolSize, threadPriority,
                com.nostra13.universalimageloader.core.assist.QueueProcessingType.valueOf(type.name()));
    }

    public static IFileDownloader createIFileDownloader(Context context) {
        return new BaseFileDownLoader(context);
    }

    /**
     * No uploader exists yet.
     */
    public static IFileUpLoader createIFileUpLoader(Context context) {
        // Callers receive null and must handle having no uploader.
        return null;
    }

    public static IDataProcessor getDefaultDownFileProcess() {
        return new DefaultDataProcessorForDownFile();
    }
}

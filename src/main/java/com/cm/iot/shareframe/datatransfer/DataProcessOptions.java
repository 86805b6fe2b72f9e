/*
 * Immutable bundle of per-task settings: request header properties, an opaque extra object, a data
 * processor, and an optional downloader and uploader. It can only be constructed through the
 * nested Builder, whose setters each store one value and return the same builder for chaining. Any
 * setting left unset on the builder stays null in the built options.
 */
package com.cm.iot.shareframe.datatransfer;

import com.cm.iot.shareframe.datatransfer.download.IFileDownloader;
import com.cm.iot.shareframe.datatransfer.process.IDataProcessor;
import com.cm.iot.shareframe.datatransfer.upload.IFileUpLoader;

import java.util.Map;

/**
 * 数据处理的完整option，配置数据实体的细节处理逻辑
 */

public final class DataProcessOptions {

    private final Map<String, Object> requestPropertyHashMap;//交互时候，http头部其他参数信息
    private final Object extraForDataProcess;//任务扩展信息，在IDataProcessListener接口可以拿到
    private final IDataProcessor mIDataProcessor;//操作实体处理句柄
    private final IFileDownloader mIFileDownloader;//下载处理句柄
    private final IFileUpLoader mIFileUpLoader;//上传处理句柄


    public Map<String, Object> getRequestPropertyHashMap() {
        return requestPropertyHashMap;
    }

    public Object getExtraObject() {
        return extraForDataProcess;
    }

    public IFileUpLoader getIFileUpLoader() {
        return mIFileUpLoader;
    }

    public IFileDownloader getIFileDownloader() {
        return mIFileDownloader;
    }

    public IDataProcessor getIDataProcessor() {
        return mIDataProcessor;
    }

    /**
     * Reads the builder's fields as they are when build() runs, so later calls on the same builder
     * do not change an options object that was already built.
     */
    private DataProcessOptions(Builder builder) {
        mIDataProcessor = builder.mIDataProcessor;
        extraForDataProcess = builder.extraForDataProcess;
        requestPropertyHashMap = builder.requestPropertyHashMap;
        mIFileDownloader = builder.mIFileDownloader;
        mIFileUpLoader = builder.mIFileUpLoader;
    }

    /**
     * 用来快速构建一个简单的下载任务
     * @return
     */
    public static DataProcessOptions createSimpleDownOption() {
        // The quick download option carries only the default download processor; headers, extra
        // object, downloader and uploader all remain null.
        return new DataProcessOptions.Builder().dataProcessor(DefaultConfigurationFactory.getDefaultDownFileProcess()).build();
    }

    /**
     * Every field starts as null, and each build() call yields a new options object, so one
     * builder can be reused to produce several.
     */
    public static class Builder {
        private  IDataProcessor mIDataProcessor = null;//默认任务处理处理实体句柄
        private  Object extraForDataProcess = null;//默认取消了扩展字段
        private  Map<String, Object> requestPropertyHashMap = null;
        private  IFileDownloader mIFileDownloader = null;
        private  IFileUpLoader mIFileUpLoader = null;

        /**
         * 必传
         * 不提供的话，无法知道下载，上传文件的解析方式，不传无法通过数据类型转换为解析接口IDataProcessor的类型
         * @param mIDataProcessor
         * @return
         */
        public Builder dataProcessor(IDataProcessor mIDataProcessor) {
            // DataTransfer.upFile rejects options whose processor is null, and downFile rejects
            // non-null options whose processor is null.
            this.mIDataProcessor = mIDataProcessor;
            return this;
        }

        public Builder requestPropertyHashMap(Map<String, Object> requestPropertyHashMap) {
            this.requestPropertyHashMap = requestPropertyHashMap;
            return this;
        }
        public Builder fileDownloader(IFileDownloader mIFileDownloader) {
            this.mIFileDownloader = mIFileDownloader;
            return this;
        }
        public Builder fileUpLoader(IFileUpLoader mIFileUpLoader) {
            this.mIFileUpLoader = mIFileUpLoader;
            return this;
        }
        public Builder extraForDataProcess(Object extraForDataProcess) {
            this.extraForDataProcess = extraForDataProcess;
            return this;
        }

        public DataProcessOptions build() {
            return new DataProcessOptions(this);
        }
    }
}

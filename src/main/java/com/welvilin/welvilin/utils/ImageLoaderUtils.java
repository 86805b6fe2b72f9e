/*
 * Sets up Universal Image Loader once per process and hands out one shared set of display options.
 * initImageLoader must run before images are loaded through ImageLoader, and later calls change
 * nothing. The options cache in memory and on disk, decode as RGB_565, and show the same
 * placeholder while loading, on failure and for an empty URI.
 */
package com.welvilin.welvilin.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.welvilin.welvilin.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderUtils {

    /** 下载线程数 */
    private static int DEFAULT_THREAD_POOL_SIZE = 3;

    /** 基本图片加载图片参数 */
    private final static DisplayImageOptions OPTION_SIMPLE = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .showImageOnLoading(R.drawable.bg_default_loading)
        .showImageOnFail(R.drawable.bg_default_loading)
        .showImageForEmptyUri(R.drawable.bg_default_loading)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();

    /**
     * 取得基本ImageOption
     */
    public static DisplayImageOptions getImageOptions() {
        // The same options object is returned on every call.
        return OPTION_SIMPLE;
    }

    /**
     * 初始化ImageLoader
     * @param ctx
     */
    public static void initImageLoader(Context ctx) {
        // Only the first call configures the loader; later calls leave the existing setup in
        // place.
        if (!ImageLoader.getInstance().isInited()) {
            // Disk cache goes in the welvilin/cache subfolder with no size limit, and each file is
            // named by the MD5 of its URI.
            File cacheDir = StorageUtils.getOwnCacheDirectory(ctx, "welvilin/cache");
            // Threads run at NORM_PRIORITY - 2 = 3; the memory cache is an LRU capped at 4 * 1024
            // * 1024 = 4 MiB; only one size per image URI is kept in memory; LIFO serves the
            // newest request first; the pool has 3 threads.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                                                  .threadPriority(Thread.NORM_PRIORITY - 2)
                                                  .denyCacheImageMultipleSizesInMemory()
                                                  .diskCache(new UnlimitedDiskCache(cacheDir, null, new Md5FileNameGenerator()))
                                                  .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                                                  .memoryCache(new LRULimitedMemoryCache(4 * 1024 * 1024))
                                                  .tasksProcessingOrder(QueueProcessingType.LIFO)
                                                  .threadPoolSize(DEFAULT_THREAD_POOL_SIZE)
                                                  .build();
            ImageLoader.getInstance().init(config);
        }
    }
}

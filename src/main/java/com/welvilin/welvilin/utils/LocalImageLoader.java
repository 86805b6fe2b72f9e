/*
 * Shows a local file in an ImageView through Universal Image Loader, reusing the app-wide display
 * options with disk caching turned off. getInstance lazily creates one shared instance under the
 * class lock.
 */
package com.welvilin.welvilin.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 本地图片加载：交给 Universal Image Loader（file:// 地址，按控件大小采样、内存缓存、异步显示）。
 */
public class LocalImageLoader {

    private static LocalImageLoader instance;

    /** 本地文件不必再存磁盘缓存 */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cloneFrom(ImageLoaderUtils.getImageOptions()).cacheOnDisk(false).build();

    private LocalImageLoader() {
    }

    public static synchronized LocalImageLoader getInstance() {
        if (instance == null) {
            instance = new LocalImageLoader();
        }
        return instance;
    }

    /**
     * @param path 本地文件路径
     */
    public void loadImage(String path, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + path, imageView, options);
    }
}

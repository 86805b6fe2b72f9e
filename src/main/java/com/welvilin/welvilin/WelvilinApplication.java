/*
 * Android application class: the framework's after-creation hook initialises the shared image
 * loader, and the before-creation hook does nothing.
 */
package com.welvilin.welvilin;

import com.cm.iot.shareframe.framework.ShareframeApp;
import com.welvilin.welvilin.utils.ImageLoaderUtils;

public class WelvilinApplication extends ShareframeApp {
	@Override
	protected void beforeCreate() {
	}
	
	@Override
	protected void afterCreate() {
		// 初始化ImageLoader
		ImageLoaderUtils.initImageLoader(this);
	}
}

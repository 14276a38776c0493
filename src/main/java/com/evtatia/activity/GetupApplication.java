/*
 * Runs once per process before any activity starts, so the image loader has its default
 * configuration before any screen first asks for it.
 */
package com.evtatia.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动时初始化图片加载器，各界面直接使用ImageLoader.getInstance()
 */
public class GetupApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}

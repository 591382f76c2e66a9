/*
 * Sets up process-wide services when the application starts and offers two static accessors.
 * onCreate configures the shared ImageLoader with default display options, initializes the
 * database, then initializes the account controller. getImageLoader and getContext let other code
 * reach the loader and the application context without holding this object.
 */
package com.zennetix;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennetix.controller.AccountController;
import com.zennetix.database.DatabaseManager;
import com.zennetix.framework.BaseApplication;
import com.zennetix.utils.UIUtils;

/**
 * 应用入口：初始化图片加载、数据库和账号
 */
public class MainApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(UIUtils.getDisplayImageOptions()).build();
		ImageLoader.getInstance().init(config);
		// The image loader and the database are ready before AccountController.initialize runs;
		// keep this order if account setup uses either of them.
		DatabaseManager.initialize(this);
		AccountController.getInstance().initialize();
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public static Context getContext() {
		return getApplicaitonContext();
	}
}

/*
 * Sets up shared services when the process starts and offers two one-time hooks. notifyAppInit
 * starts the EaseUI messaging layer with a listener that fetches sender info, and
 * initBackgroundCallBack registers activity lifecycle callbacks. A flag guards each hook, so
 * repeated calls do nothing.
 */
package com.sydanix.mobileoffice;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.hyphenate.easeui.controller.EaseUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.message.FetchUserImInfoListener;

/**
 * 应用程序：初始化配置存储、网络、登录信息和图片加载
 */
public class MOApp extends Application {
	/**
	 * Never reset, so notifyAppInit takes effect once per process.
	 */
	private boolean mAppInitNotified;
	private boolean mBackgroundCallBackRegistered;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process start, before any activity is created.
		com.sydanix.corelib.AppPreference.init(this);
		Netroid.init(this);
		UserInfo.init();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 项目监听：登录进入主界面后开始接收即时消息（新消息时取发送人信息）
	 */
	public void notifyAppInit() {
		if (mAppInitNotified) {
			return;
		}
		mAppInitNotified = true;
		// Receives the application itself, which lives as long as the process.
		EaseUI.getInstance().init(this, new FetchUserImInfoListener(this));
	}

	/**
	 * 注册后台唤醒：界面生命周期回调
	 */
	public void initBackgroundCallBack() {
		if (mBackgroundCallBackRegistered) {
			return;
		}
		// Set before registering, so a second call cannot add another callback set.
		mBackgroundCallBackRegistered = true;
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}

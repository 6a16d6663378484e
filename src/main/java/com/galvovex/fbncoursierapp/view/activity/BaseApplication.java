/*
 * Sets up app-wide services once at process start: a Volley queue on the application context, a
 * registered WeChat API handle and the default image loader configuration. They live in static
 * fields, so getHttpQueues and api are usable only after this onCreate has run, which Android does
 * before any activity starts.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: holds the Volley request queue and the WeChat API, and sets up the image loader.
 */
public class BaseApplication extends Application {
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	public static IWXAPI api;
	private static RequestQueue queues;

	@Override
	public void onCreate() {
		super.onCreate();
		queues = Volley.newRequestQueue(getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static RequestQueue getHttpQueues() {
		return queues;
	}
}

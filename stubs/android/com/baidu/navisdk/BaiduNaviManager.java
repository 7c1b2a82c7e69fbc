/*
 * Stand-in for Baidu navigation's BaiduNaviManager: no route engine here. initEngine reports start and
 * success and the key check always refuses; launchNavigator hands both route ends to the listener in a Bundle
 * (start_name/start_lng/start_lat, end_name/end_lng/end_lat) that BNavigator shows.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {

		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardDir, final BNaviEngineManager.NaviEngineInitListener initListener,
			final LBSAuthManagerListener authListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				initListener.engineInitStart();
				initListener.engineInitSuccess();
				authListener.onAuthResult(-1, "此环境无法进行key校验");
			}
		});
	}

	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int preference, boolean realGps,
			int strategy, OnStartNavigationListener listener) {
		Bundle route = new Bundle();
		put(route, "start", start);
		put(route, "end", end);
		listener.onJumpToNavigator(route);
	}

	private static void put(Bundle route, String key, BNaviPoint point) {
		route.putString(key + "_name", point.name);
		route.putDouble(key + "_lng", point.lng);
		route.putDouble(key + "_lat", point.lat);
	}
}

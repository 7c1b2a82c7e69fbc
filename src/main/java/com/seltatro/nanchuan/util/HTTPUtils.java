/*
 * Hands out one HttpUtils for the whole process, created lazily under a synchronized check, with
 * its default HTTP cache expiry set to zero.
 */
package com.seltatro.nanchuan.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;

/** 全局共用一个 HttpUtils；GET 不缓存，写入后再读列表能看到新数据 */
public class HTTPUtils {
	private static HTTPUtils instance;
	private HttpUtils http;

	private HTTPUtils() {
		http = new HttpUtils();
		http.configDefaultHttpCacheExpiry(0);
	}

	public static synchronized HTTPUtils getInstance(Context context) {
		if (instance == null) {
			instance = new HTTPUtils();
		}
		return instance;
	}

	public HttpUtils getHttp() {
		return http;
	}
}

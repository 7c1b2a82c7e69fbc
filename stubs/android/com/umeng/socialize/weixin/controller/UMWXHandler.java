/* Stand-in for Umeng share's UMWXHandler: keeps the WeChat app id, secret and moments flag; there is no SDK to join. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	private final String appId, appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}

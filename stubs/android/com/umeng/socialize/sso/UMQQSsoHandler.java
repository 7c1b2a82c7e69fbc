/* Stand-in for Umeng share's UMQQSsoHandler: keeps the QQ app id and key; there is no SDK to join. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {
	private final String appId, appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
	}
}

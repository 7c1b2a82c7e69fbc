/*
 * Stand-in for Umeng share's UMSocialService: the share board is the system chooser of an ACTION_SEND
 * text holding the share content.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private BaseShareContent shareMedia;
	private String shareContent;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}

	public void dismissShareBoard() {
	}
}

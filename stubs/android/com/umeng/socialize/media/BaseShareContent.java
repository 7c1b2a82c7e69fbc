/* Stand-in for Umeng share's BaseShareContent: what one platform shares. */
package com.umeng.socialize.media;

public class BaseShareContent {
	private String shareContent, title, targetUrl;
	private UMImage shareImage;

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage shareImage) {
		this.shareImage = shareImage;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}
}

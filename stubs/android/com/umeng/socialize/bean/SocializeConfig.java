/* Stand-in for Umeng share's SocializeConfig: keeps the platform order. */
package com.umeng.socialize.bean;

public class SocializeConfig {
	private SHARE_MEDIA[] platformOrder;

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		platformOrder = platforms;
	}
}

/* Stand-in for Umeng share's SmsHandler: there is no SDK to join. */
package com.umeng.socialize.sso;

public class SmsHandler {

	public void addToSocialSDK() {
	}
}

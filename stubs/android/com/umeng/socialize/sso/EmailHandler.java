/* Stand-in for Umeng share's EmailHandler: there is no SDK to join. */
package com.umeng.socialize.sso;

public class EmailHandler {

	public void addToSocialSDK() {
	}
}

/*
 * Keeps the current user in a static field shared by the whole process and builds the request
 * signature.
 */
package com.seltatro.nanchuan.common;

import java.security.MessageDigest;

import com.seltatro.nanchuan.bean.User;

/** 当前登录用户 */
public class UserInfo {
	public static User user;

	public static User getUser() {
		return user;
	}

	public static void setUser(User u) {
		user = u;
	}

	/** 请求签名：userKey+uid+password 的 MD5(小写十六进制) */
	public static String getSn(String userKey, String uid, String password) {
		try {
			// Each of the 16 digest bytes becomes two lowercase hex digits through x & 0xff, so
			// the result is always 32 characters; a null argument is joined as the text null.
			byte[] b = MessageDigest.getInstance("MD5").digest((userKey + uid + password).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

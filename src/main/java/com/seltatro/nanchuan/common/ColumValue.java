/*
 * Reads and writes two flags in private SharedPreferences: the login state in the user file and
 * the no-picture option in the setup file, each false until stored.
 */
package com.seltatro.nanchuan.common;

import android.content.Context;
import android.content.SharedPreferences;

/** 登录状态与无图模式设置 */
public class ColumValue {
	private SharedPreferences user_sp, setup_sp;

	public ColumValue(Context context) {
		user_sp = context.getSharedPreferences(SPInfo.USER, Context.MODE_PRIVATE);
		setup_sp = context.getSharedPreferences(SPInfo.SETUP, Context.MODE_PRIVATE);
	}

	public boolean getIsLogin() {
		return user_sp.getBoolean("islogin", false);
	}

	public void setIsLogin(boolean islogin) {
		// commit writes synchronously, so the flag is stored before this method returns.
		user_sp.edit().putBoolean("islogin", islogin).commit();
	}

	public boolean getIsNoPhoto() {
		return setup_sp.getBoolean("nophoto", false);
	}
}

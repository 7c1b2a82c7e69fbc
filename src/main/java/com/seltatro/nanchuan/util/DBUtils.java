/*
 * Lazily creates one shared database helper for the process from the first caller's application
 * context; context arguments from later calls are ignored.
 */
package com.seltatro.nanchuan.util;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

/** 本地收藏数据库 */
public class DBUtils {
	private static DBUtils instance;
	public DbUtils dbu;

	private DBUtils(Context context) {
		dbu = DbUtils.create(context.getApplicationContext());
	}

	public static synchronized DBUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DBUtils(context);
		}
		return instance;
	}
}

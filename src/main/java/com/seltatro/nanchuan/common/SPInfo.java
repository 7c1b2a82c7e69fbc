/*
 * Each value names one preferences file; ColumValue opens USER and SETUP.
 */
package com.seltatro.nanchuan.common;

/** SharedPreferences 名称 */
public class SPInfo {
	public static final String USER = "user";
	public static final String WELCOME = "welcome";
	public static final String SETUP = "setup";
}

/*
 * Names the files that AppContext.saveObject and readObject use; each value becomes a file name in
 * the cache's objects folder.
 */
package com.seltatro.nanchuan.common;

/** AppContext 文件缓存的键 */
public class CacheKey {
	public static final String MAIN_HEAD = "main_head";
	public static final String NEWS_TYPE = "news_type";
	public static final String ZHENGWU_TYPE = "zhengwu_type";
	public static final String CALL_PHONE = "call_phone";
	public static final String EXERCISE_LIST = "exercise_list";
	public static final String BIANMING = "bianming";
}

/*
 * Collects every server endpoint as a string constant, each made at class load by adding a path to
 * HOST. Because these constants are computed from HOST during class initialization, changing the
 * backend.url property after the class has loaded has no effect. Alongside the endpoints sit the
 * page size for list requests and the WXAPPID and WXAPPSECRET values.
 */
package com.seltatro.nanchuan.common;

/** 服务器接口地址 */
public class URLS {
	/** 服务器地址(无结尾斜杠)，可由系统属性 backend.url 指定 */
	public static final String HOST = System.getProperty("backend.url", "http://localhost:8080");
	/** 每页条数 */
	public static final int PAGESIZE = 10;
	/**
	 * Plain literals that do not come from HOST or system properties.
	 */
	public static final String WXAPPID = "YOUR_WX_APP_ID";
	public static final String WXAPPSECRET = "YOUR_WX_APP_SECRET";

	// 启动页、首页焦点
	public static final String WELCOME = HOST + "/api/welcome";
	public static final String MAIN_HEAD = HOST + "/api/news/head";
	// 新闻
	public static final String NEWS_TYPE = HOST + "/api/news/type";
	public static final String NEWS_LIST = HOST + "/api/news/list";
	public static final String NEWS_DETAIL = HOST + "/api/news/detail";
	/**
	 * Comment endpoints are kept per kind of content: news, gov and around have both list and add,
	 * while tour has add only.
	 */
	public static final String NEWS_COMMENT_LIST = HOST + "/api/news/comment/list";
	public static final String NEWS_COMMENT_ADD = HOST + "/api/news/comment/add";
	// 投票
	public static final String NEWS_VOTE_LIST = HOST + "/api/vote/list";
	public static final String VOTE_DETAIL = HOST + "/api/vote/detail";
	public static final String VOTE_ADD = HOST + "/api/vote/add";
	// 意见反馈、收藏
	public static final String FANKUI = HOST + "/api/advice/add";
	public static final String SHOUCHANG_ADD = HOST + "/api/collect/add";
	public static final String SHOUCHANG_DELETE = HOST + "/api/collect/delete";
	public static final String SHOUCHANG_FIND = HOST + "/api/collect/find";
	public static final String COLLECT_LIST = HOST + "/api/collect/list";
	// 用户
	public static final String LOGIN = HOST + "/api/member/login";
	public static final String REGISTER = HOST + "/api/member/register";
	public static final String FINDPWD01 = HOST + "/api/member/findpwd1";
	public static final String FINDPWD02 = HOST + "/api/member/findpwd2";
	// 政务
	public static final String ZHENGWU_TYPE = HOST + "/api/gov/type";
	public static final String ZHENGWU_LIST = HOST + "/api/gov/list";
	public static final String ZHENGWU_DETAIL = HOST + "/api/gov/detail";
	public static final String ZHENGWU_COMMENT_LIST = HOST + "/api/gov/comment/list";
	public static final String ZHENGWU_COMMENT_ADD = HOST + "/api/gov/comment/add";
	public static final String ZHENGWU_VOTE_LIST = HOST + "/api/gov/vote/list";
	/**
	 * Government votes go to addbatch, while news votes use VOTE_ADD.
	 */
	public static final String ZHENGWU_VOTE_ADDBATCH = HOST + "/api/gov/vote/addbatch";
	// 便民：招工、热线、便民服务
	public static final String ZHAOGONG_LIST = HOST + "/api/job/list";
	public static final String ZHAOGONG_DETAIL = HOST + "/api/job/detail";
	public static final String HOTLINE_LIST = HOST + "/api/hotline/list";
	public static final String bIANMING_LIST = HOST + "/api/service/list";
	// 活动
	public static final String ACTIVITY_LIST = HOST + "/api/activity/list";
	public static final String ACTIVITY_DETAIL = HOST + "/api/activity/detail";
	// 互动
	public static final String HUDONG_LIST = HOST + "/api/post/list";
	public static final String HUDONG_DETAIL = HOST + "/api/post/detail";
	public static final String HUDONG_CATEGORY = HOST + "/api/post/category";
	public static final String HUDONG_ADD = HOST + "/api/post/add";
	// 周边
	public static final String LIFE_LIST = HOST + "/api/around/list";
	public static final String LIFE_DETAIL = HOST + "/api/around/detail";
	public static final String LIEE_SHARE = HOST + "/api/around/share";
	public static final String LIFE_COMMENT_LIST = HOST + "/api/around/comment/list";
	public static final String LIFE_COMMENT_ADD = HOST + "/api/around/comment/add";
	public static final String LVYOU_COMMENT_ADD = HOST + "/api/tour/comment/add";
}

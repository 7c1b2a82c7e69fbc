/*
 * Splash screen that restores the saved login, shows the cached welcome image, and loads the home
 * headline list before opening Main. Meanwhile it fetches the latest welcome image address and
 * stores it in preferences, so a new image only appears on the next launch. A fixed-alpha
 * animation holds the screen for two seconds, and when it ends the headline request runs. On
 * success, news_list is filled from the response and cached under CacheKey.MAIN_HEAD. On failure
 * or a parse error, readcache restores the cached list. Either way, Main receives news_list as an
 * extra and this activity finishes.
 */
package com.seltatro.nanchuan.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.bean.User;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.ColumValue;
import com.seltatro.nanchuan.common.SPInfo;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.ui.BaseActivity;
import com.seltatro.nanchuan.ui.Main;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomHorizontalProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStart extends BaseActivity {
	private BitmapsUtils bitmap;
	private ColumValue colum;
	private SharedPreferences sp, user_sp;
	private ImageView start_bg;
	private SharedPreferences welcome_sp;
	private AppContext appContext;
	private CustomHorizontalProgressBar progress;
	private List<News> news_list = new ArrayList<News>();
	private View startView;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		user_sp = getSharedPreferences(SPInfo.USER, MODE_PRIVATE);
		welcome_sp = getSharedPreferences(SPInfo.WELCOME, MODE_PRIVATE);
		sp = getSharedPreferences(SPInfo.SETUP, MODE_PRIVATE);
		startView = View.inflate(AppStart.this,
				R.layout.startapp, null);
		colum = new ColumValue(AppStart.this);
		setContentView(startView);
		start_bg = (ImageView) findViewById(R.id.logo_img);
		bitmap = new BitmapsUtils(AppStart.this);
		appContext = (AppContext) getApplication();
		progress=(CustomHorizontalProgressBar) findViewById(R.id.load_progress);
		// 当用户登录过将用户信息保存在UserInfo中
		if (colum.getIsLogin()) {
			// Every field defaults to an empty string when missing from the user preferences, so
			// UserInfo always gets a non-null User once logged in.
			User user = new User();
			user.setUsers(user_sp.getString("users", ""));
			user.setEmail(user_sp.getString("email", ""));
			user.setName(user_sp.getString("name", ""));
			user.setPhone(user_sp.getString("phone", ""));
			user.setScore(user_sp.getString("score", ""));
			user.setUid(user_sp.getString("uid", ""));
			user.setUserKey(user_sp.getString("userKey", ""));
			user.setPassword(user_sp.getString("password", ""));
			UserInfo.setUser(user);
		}
		// 显示已保存的欢迎界面图片
		if (!welcome_sp.getString("url", "").equals("")) {
			// Uses the address saved by an earlier launch; the request below only refreshes it for
			// later launches.
			bitmap.displayimage(start_bg, welcome_sp.getString("url", ""), false);
		}
		// 获取欢迎界面图片地址
		HTTPUtils.getInstance(AppStart.this).getHttp()
				.send(HttpRequest.HttpMethod.GET, URLS.WELCOME, new RequestCallBack<String>() {
					// Only status 0 is accepted, and only the first content entry's image path is
					// used. HOST is prepended before storing, and any JSON error leaves the saved
					// address unchanged.
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							int status = jo.getInt("status");
							if (status == 0) {
								String url=jo.getJSONArray("content")
										.getJSONObject(0)
										.getString("propagateImageUrl");
								SharedPreferences.Editor editor = welcome_sp
										.edit();
								editor.putString("url",URLS.HOST+url);
								// 提交当前设置
								editor.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
		// 启动屏停留2秒后加载首页数据
		AlphaAnimation aa = new AlphaAnimation(1.0f, 1.0f);
		// Alpha stays at 1.0 from start to end, so the animation changes nothing visible and
		// serves only as a 2000 ms timer whose end starts loading.
		aa.setDuration(2000);
		startView.setAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Main is started only from this request's failure or success callback, so the app
				// stays on the splash screen until the request completes.
				HTTPUtils.getInstance(getBaseContext()).getHttp()
						.send(HttpRequest.HttpMethod.GET, URLS.MAIN_HEAD, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								progress.setVisibility(View.VISIBLE);
							}
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								// Progress as a whole percent. For example, 512 of 2048 bytes
								// gives 51200 / 2048 = 25, and the bar hides once it reaches 100.
								int result=(int) ((current*100)/total);
								progress.setProgress(result);
								if (progress.getProgress()==100) {
									progress.setVisibility(View.GONE);
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								// With no cache, news_list stays empty and Main still opens with
								// an empty list.
								readcache(CacheKey.MAIN_HEAD);
								Intent intent = new Intent(AppStart.this,
										Main.class);
								intent.putExtra("news_list", (Serializable) news_list);
								startActivity(intent);
								finish();
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jo = new JSONObject(
											responseInfo.result);
									JSONArray ja = jo
											.getJSONArray("content");
									for (int i = 0; i < ja.length(); i++) {
										JSONObject data = ja.getJSONObject(i);
										News news = new News();
										news.setSource("news");
										news.setNid(data.getString("id"));
										news.setTitle(data
												.getString("title"));
										news.setListImg(URLS.HOST
												+ data.getString("listImg"));
										news_list.add(news);
									}
									// The cache is overwritten only after every entry has parsed,
									// so a failing entry skips the save.
									appContext.saveObject((Serializable) news_list, CacheKey.MAIN_HEAD);
								} catch (Exception e) {
									e.printStackTrace();
									// Replaces whatever entries were added before the error with
									// the cached list when one exists.
									readcache(CacheKey.MAIN_HEAD);
								}
								Intent intent = new Intent(AppStart.this,
										Main.class);
								intent.putExtra("news_list", (Serializable) news_list);
								startActivity(intent);
								finish();
							}
						});
			}

		});
	}
	//读取缓存
	@SuppressWarnings("unchecked")
	private void readcache(String key){
		// A null cache result leaves news_list untouched; otherwise its contents are replaced, not
		// appended to.
		List<News> nl =(List<News>) appContext.readObject(key);
		if (nl!=null) {
			news_list.clear();
			news_list.addAll(nl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// 进入软件的时候判断夜间模式 是否开启
		if (sp.getBoolean("islight", false)) {
			// Night mode is applied on every resume from the "islight" setup flag, which defaults
			// to off.
			addNightMode();
		} else {
			removeNightMode();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}

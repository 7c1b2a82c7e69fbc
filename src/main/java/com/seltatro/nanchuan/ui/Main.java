/*
 * Home screen: a looping header carousel of news items, a pull-to-refresh that reloads those items
 * from the network with a cached fallback, buttons that open other screens, and a
 * double-back-press exit. Initial items come from the "news_list" intent extra. loadHeadPageData
 * turns N items into N+2 pages by copying the last item to the front and the first to the end, and
 * the page-change listener jumps from those copies to the real pages so scrolling wraps around.
 * headNewsData and headListViews stay index-aligned for the adapter, while head_dd_list holds one
 * dot per real item.
 */
package com.seltatro.nanchuan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.common.UserInfo;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.util.DisplayUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.AutoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Main extends BaseActivity{
	/**
	 * Taken from the intent in onCreate; loadData and readcache clear and refill this same list
	 * instead of replacing it.
	 */
	private List<News> news_list = null;
	/**
	 * Holds the N real items plus two wrap copies, so index i matches page i in headListViews.
	 */
	private List<News> headNewsData = new ArrayList<News>();
	private List<View> headListViews = new ArrayList<View>();   //头部数据集合
	private List<ImageView> head_dd_list = new ArrayList<ImageView>();  //点点集合
	
	private AutoScrollViewPager header_pager; // 焦点ViewPager
	private HeadViewPagerAdapter headPagerAdapter;  //焦点ViewPager适配器
	private LinearLayout head_dd_linear;  //点点容器
	private PullToRefreshScrollView scrollView; //下拉刷新容器
	
	private AppContext appContext;
	private BitmapsUtils bitmap;
	
	private View customView;

	/**
	 * Returns the external storage path only when its state is MEDIA_MOUNTED, otherwise null; the
	 * result is handed to the navigation engine.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appContext = (AppContext) getApplicationContext();
		news_list = (List<News>) getIntent().getSerializableExtra(
				"news_list");
		bitmap=new BitmapsUtils(this);
		initActionBar();
		initHead();
		initMap();
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
	}
	
	private void initActionBar(){
		ActionBar ab=getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayUseLogoEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		customView=getLayoutInflater().inflate(R.layout.actionbar_index, null);
		ab.setCustomView(customView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
	}
	
	// 初始化焦点广告与点点集合
	private void initHead() {

		header_pager = (AutoScrollViewPager) findViewById(R.id.pager);
		headPagerAdapter = new HeadViewPagerAdapter();
		header_pager.setAdapter(headPagerAdapter);
		head_dd_linear = (LinearLayout) findViewById(R.id.head_dd_linear);
		scrollView=(PullToRefreshScrollView)findViewById(R.id.main_pull_refresh_scrollview);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});
		header_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int postion) {
				// Wrap-around example with three items A, B, C: pages are [C, A, B, C, A].
				// Selecting page 0 jumps to page 3 (the real C); selecting page 4, which is past
				// size-2 = 3, jumps to page 1 (the real A) and sets position to 0.
				if (headListViews.size() > 1) {
					if (postion < 1) { // 首位之前，跳转到末尾（N）
						postion = headNewsData.size() - 2;
						header_pager.setCurrentItem(postion, false);
					} else if (postion > headNewsData.size() - 2) { // 末位之后，跳转到首位（1）
						postion = 0;
						header_pager.setCurrentItem(1, false); // 这里不需要刷新，在一个循环滚动过后，自动回到实际的第1项
					}
				}
				// Converts a page to its dot: page p lights dot p-1, so page 3 lights dot 2; the 0
				// set by the wrap-to-front case stays 0 and lights the first dot.
				postion = postion >= 1 ? postion -1 : postion;
				for (int i = 0; i < head_dd_list.size(); i++) {
					ImageView iv = head_dd_list.get(i);
					if (i == postion) {
						iv.setBackgroundResource(R.drawable.dark_dot);
					} else {
						iv.setBackgroundResource(R.drawable.white_dot);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		loadHeadPageData(news_list, false);
	}
	
	private void loadData(){
		// The list is emptied before the request, so if both the network and the cache fail it
		// stays empty.
		news_list.clear();
		HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET, URLS.MAIN_HEAD, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try{
					JSONObject jo=new JSONObject(responseInfo.result);
					Log.i("tag", "result-------->"+responseInfo.result);
					// Only status 0 is parsed; listImg, comments and vote are optional per item,
					// and listImg is prefixed with URLS.HOST to form a full address.
					if(jo.getInt("status")==0){
						JSONArray ja=jo.getJSONArray("content");
						for(int i=0;i<ja.length();i++){
							JSONObject data=ja.getJSONObject(i);
							News news=new News();
							news.setSource("news");
							news.setNid(data.getString("id"));
							news.setTitle(data.getString("title"));
							if(data.has("listImg")){
								news.setListImg(URLS.HOST+data.getString("listImg"));
							}
							if(data.has("comments")){
								news.setComments(data.getString("comments"));
							}
							if(data.has("vote")){
								news.setVote(data.getString("vote"));
							}
							news_list.add(news);
						}
						// Rebuilds the carousel with isRefresh true, then saves the list under
						// CacheKey.MAIN_HEAD so readcache can restore it after a later failure.
						loadHeadPageData(news_list, true);
						scrollView.onRefreshComplete();
						toastMessage("刷新成功！");
						appContext.saveObject((Serializable) news_list, CacheKey.MAIN_HEAD);
					}else{
						toastMessage("暂无数据！");
						scrollView.onRefreshComplete();
						// The fallback paths only refill news_list from the cache; the carousel
						// keeps the pages it already shows.
						readcache(CacheKey.MAIN_HEAD);
					}
				}catch(Exception e){
					e.printStackTrace();
					toastMessage("刷新失败，请重试！");
					scrollView.onRefreshComplete();
					readcache(CacheKey.MAIN_HEAD);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				toastMessage("网络连接差，请重试！");
				scrollView.onRefreshComplete();
				readcache(CacheKey.MAIN_HEAD);
			}
		});
	}
	
	// 首次加载焦点内容，加载完毕后添加实际滚动的首末item的数据
		private void loadHeadPageData(List<News> list, boolean isRefresh) {
			// A refresh clears all three lists and the dot views before rebuilding; the first call
			// from initHead starts from empty lists, so it passes false.
			if(isRefresh){
				headNewsData.clear();
				headListViews.clear();
				head_dd_list.clear();
				head_dd_linear.removeAllViews();
			}
			// Each item gets its own inflated page and a 13 dp dot; only the first dot starts
			// dark.
			for (int i = 0; i < list.size(); i++) {
				News news = list.get(i);
				headNewsData.add(news);
				// 根据焦点个数，创建ImageView
				View v=getLayoutInflater().inflate(R.layout.main_headitem, null);
				headListViews.add(v);
				ImageView iv = new ImageView(this);
				ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
						DisplayUtils.dip2px(13, this),
						DisplayUtils.dip2px(13, this));
				iv.setLayoutParams(lp);
				if (i == 0) {
					iv.setBackgroundResource(R.drawable.dark_dot);
				} else {
					iv.setBackgroundResource(R.drawable.white_dot);
				}
				head_dd_linear.addView(iv);
				head_dd_list.add(iv);
			}
			// The wrap copies go in only when there is at least one item, so an empty list yields
			// no pages at all; with one item A the pages become [A, A, A].
			if (headNewsData.size() > 0) {
				News last = headNewsData.get(headNewsData.size() - 1); // 最后一条数据，加到首位显示
				News first = headNewsData.get(0); // 第一条数据，添加到末尾
				headNewsData.add(0, last);
				headNewsData.add(first);
				headListViews.add(getLayoutInflater().inflate(R.layout.main_headitem, null));
				headListViews.add(getLayoutInflater().inflate(R.layout.main_headitem, null));
			}
			headPagerAdapter.notifyDataSetChanged();
			// Page 1 holds the first real item, since page 0 is the copy of the last one.
			header_pager.setCurrentItem(1, false); // 默认的位置为1（实际的第一条数据，首部为最后一条数据）
		}
	
	private void readcache(String key){
		// When nothing is cached the list is left as it was.
		List<News> nl = (List<News>) appContext.readObject(key);
		if(nl!=null){
			news_list.clear();
			news_list.addAll(nl);
		}
	}
	
	public void onClick(View view) {
		Class<?> cls=null;
		String extra="";
		// Each button id maps to the screen it opens.
		switch (view.getId()) {
		case R.id.custom_btn:
			cls=Setup.class;
			break;
		case R.id.main_news:
			cls=NewsList.class;
			break;
		case R.id.main_gov:
			cls=ZhengWuList.class;
			break;
		case R.id.main_around:
			cls=LifeList.class;
			break;
		case R.id.main_service:
			cls=BianMin.class;
			break;
		case R.id.main_huodong:
			cls=ExerciseActivity.class;
			break;
		case R.id.main_hudong:
			cls=Hudong.class;
			break;
		default:
			break;
		}
		Intent intent = new Intent(this, cls);
		intent.putExtra(extra, true);
		startActivity(intent);
	}

	/***********************************************************
	 * 广告的pageadapter
	 ***********************************************************/
	class HeadViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return headListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(headListViews.get(position));
			// Binds page position to headNewsData at the same index, which is why the two lists
			// must stay aligned.
			View view = headListViews.get(position);
			ImageView headImage = (ImageView) view.findViewById(R.id.headimage);
			TextView title = (TextView) view.findViewById(R.id.title);
			bitmap.getBitmap().display(headImage, headNewsData.get(position).getListImg());
			title.setText(headNewsData.get(position).getTitle());
			headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(Main.this, NewsDetail.class);
					// Reads the pager's current item at click time rather than the position
					// captured here, so it opens whichever item is on screen.
					intent.putExtra("news", headNewsData.get(header_pager.getCurrentItem()));
					startActivity(intent);
				}
			});
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged drop and recreate every page, which is
			// needed because a refresh replaces all the views.
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	
	/**********************************************************
	 *百度地图
	 **********************************************************/
	private boolean mIsEngineInitSuccess = false;
	/**
	 * Only the success callback changes state: it sets mIsEngineInitSuccess, which otherwise stays
	 * false.
	 */
	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}

	};
	
	private void initMap() {
		// Starts the navigation engine with the storage path (null when unmounted); the key-check
		// result is only printed to standard output.
		BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						String str = null;
						if (0 == status) {
							str = "key校验成功!";
						} else {
							str = "key校验失败, " + msg;
						}
						System.out.println(str);
					}
				});
	}
	
	/**********************************************************
	 * 退出系统
	 **********************************************************/

	boolean isExit;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back never reaches the superclass, so the default finish is skipped and exit decides
		// what happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void exit() {
		// The first press sets isExit and schedules its reset after 2000 ms; a second press inside
		// that window clears UserInfo.user and finishes.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			UserInfo.user = null;
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Advances the carousel every 3 seconds and pauses while touched; onPause stops it so it
		// only runs while the screen is in front.
		header_pager.setInterval(3 * 1000);
		header_pager.setStopScrollWhenTouch(true);
		/**
		 * 开始循环滚动
		 */
		header_pager.startAutoScroll();
	}

	/**
	 * 停止循环滚动
	 */
	@Override
	protected void onPause() {
		super.onPause();
		header_pager.stopAutoScroll();
	}
	
	@Override
	public void finish() {
		super.finish();
		// removeNightMode runs after the superclass finish on every exit path, including the
		// double-back exit.
		removeNightMode();
	}
}

/*
 * Fetches the News_Type categories, builds one tab per category in a horizontal strip and one
 * ZhengWuItemFragment per category in a ViewPager, and keeps an indicator image under the tabs in
 * step with the pager. The category list comes from the server and is cached under
 * CacheKey.ZHENGWU_TYPE; a request failure or a parse error falls back to the cached copy. initNav
 * and initViewPager run only after type_list has been filled. The indicator's movement relies on
 * three fields the pager callbacks share: beginPosition, endPosition and currentFragmentIndex.
 */
package com.seltatro.nanchuan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.FragmentViewPagerAdapter;
import com.seltatro.nanchuan.app.AppContext;
import com.seltatro.nanchuan.bean.News_Type;
import com.seltatro.nanchuan.common.CacheKey;
import com.seltatro.nanchuan.common.URLS;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.HTTPUtils;
import com.seltatro.nanchuan.widget.CustomLoadProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZhengWuList extends BaseActivity implements View.OnClickListener {
	private ViewPager pager;
	private View customView;
	private List<News_Type> type_list = new ArrayList<News_Type>();
	/**
	 * Pixel x offset the indicator animation last started from; endPosition is the offset it was
	 * last moved to.
	 */
	private int beginPosition;
	private int endPosition;
	private int currentFragmentIndex;
	/**
	 * True while the pager is settling, which stops onExtraPageScrolled from moving the indicator.
	 */
	private boolean isEnd;
	private ImageView mImageView;
	private LinearLayout mLinearLayout;
	private HorizontalScrollView mHorizontalScrollView;
	private int mScreenWidth;
	/**
	 * Width in pixels of each tab and of the indicator image, set in initNav.
	 */
	private int item_width;
	private View rootView;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	public AppContext appContext;
	public static boolean isFirst = true;
	public CustomLoadProgress load_progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext)getApplication();
		setContentView(R.layout.fengdu_news_main);
		setActionBar();
		initControls();
	}

	private void setActionBar() {
		ActionBar bar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, bar, customView, "政务");
	}

	public void initControls() {
		rootView = (RelativeLayout) findViewById(R.id.root_relat);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) findViewById(R.id.hsv_content);
		mImageView = (ImageView) findViewById(R.id.img1);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		
		load_progress = new CustomLoadProgress(ZhengWuList.this,getLayoutInflater(), rootView, CustomLoadProgress.CIRCLE);
		load_progress.setContentShown(false, true);

		loadNewsType();
	}

	/**
	 * Whatever the outcome, initNav runs exactly once per call, so the tabs and pages are built
	 * from either fresh data or the cache.
	 */
	private void loadNewsType() {
		HTTPUtils.getInstance(getBaseContext()).getHttp().send(HttpRequest.HttpMethod.GET,URLS.ZHENGWU_TYPE, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jo = new JSONObject(responseInfo.result);
							JSONArray ja = jo.getJSONArray("content");
							for(int i = 0;i < ja.length();i ++)
							{
								JSONObject data = ja.getJSONObject(i);
								News_Type nt = new News_Type();
								nt.setId(data.getString("id"));
								nt.setName(data.getString("name"));
								type_list.add(nt);
							}
							
							// The list is cached only after every entry parsed; a parse error part
							// way through falls to the catch block, where readcache replaces the
							// partial list only if a cached list exists.
							appContext.saveObject((Serializable)type_list, CacheKey.ZHENGWU_TYPE);
							initNav();
						} catch (Exception e) {
							e.printStackTrace();
							readcache(CacheKey.ZHENGWU_TYPE);
							initNav();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						readcache(CacheKey.ZHENGWU_TYPE);
						initNav();
					}
				});
	}

	/**
	 * Builds tabs only for a non-empty list; otherwise it shows the load-failure message instead
	 * of the pager.
	 */
	private void initNav() {
		if (type_list.size() > 0) {
			float width = 4;
			if (type_list.size() < 4) {
				width = type_list.size();
			}

			// At most four tabs share the screen width. For example, a 1080-pixel screen with 3
			// categories gives 360-pixel tabs, and with 6 categories gives 270-pixel tabs, with
			// the rest reached by scrolling the strip.
			item_width = (int) (mScreenWidth / width + 0.5f);
			mImageView.getLayoutParams().width = item_width;

			for (int i = 0; i < type_list.size(); i++) {
				News_Type nt = type_list.get(i);
				RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_navtab, null);
				TextView view = (TextView) layout.findViewById(R.id.nav_name);
				view.setText(nt.getName());
				if (i == 0) {
					view.setTextColor(getResources().getColor(R.color.black));
				}
				mLinearLayout.addView(layout, (int) (mScreenWidth / width+ 0.5f), LinearLayout.LayoutParams.MATCH_PARENT);
				layout.setOnClickListener(this);
				// The tab index is stored as the tag so that onClick can select the matching page.
				layout.setTag(i);
			}
		}
		
		if(type_list.size() > 0)
		{
			load_progress.setContentShown(true, true);
			initViewPager();
		}else
		{
			load_progress.empty("加载数据失败");
		}
	}

	/**
	 * Fragment i is made for type_list entry i, so tab, page and category indices match; only the
	 * first fragment gets load set to true.
	 */
	private void initViewPager() {
		fragments.clear();
		for (int i = 0; i < type_list.size(); i++) {
			News_Type nt = type_list.get(i);
			ZhengWuItemFragment cf;
			if(i == 0){
				cf = new ZhengWuItemFragment();
				cf.setParams(nt, true);
			}
			else{
				cf = new ZhengWuItemFragment();
				cf.setParams(nt, false);
			}

			fragments.add(cf);
		}
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), pager, fragments);
		adapter.notifyDataSetChanged();

		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			@Override
			public void onExtraPageSelected(int position) {
				for (int j = 0; j < mLinearLayout.getChildCount(); j++) {
					RelativeLayout tab = (RelativeLayout) mLinearLayout.getChildAt(j);
					TextView view = (TextView) tab.findViewById(R.id.nav_name);
					if (j == position) {
						view.setTextColor(getResources().getColor(R.color.black));
					} else {
						view.setTextColor(0xFF939598);
					}
				}
				// The zero-duration animation with fill-after moves the indicator instantly from
				// where the drag left it to the selected tab.
				Animation animation = new TranslateAnimation(endPosition,item_width * position, 0, 0);
				beginPosition = item_width * position;
				currentFragmentIndex = position;
				if (animation != null) {
					animation.setFillAfter(true);
					animation.setDuration(0);
					mImageView.startAnimation(animation);
					// Scrolls the strip so that the tab before the selected one sits at its left
					// edge; for example, index 3 with 270-pixel tabs scrolls to x = 540.
					mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1)* item_width, 0);
				}
			}

			@Override
			public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// While dragging, the indicator follows the finger. Dragging toward the next page
				// gives position == current, e.g. 270 * 1 + 270 * 0.5 = 405. Dragging back gives
				// position == current - 1, e.g. offset 0.75 gives 270 - (int) 67.5 = 203.
				if (!isEnd) {
					if (currentFragmentIndex == position) {
						endPosition = item_width * currentFragmentIndex+ (int) (item_width * positionOffset);
					}
					if (currentFragmentIndex == position + 1) {
						endPosition = item_width * currentFragmentIndex- (int) (item_width * (1 - positionOffset));
					}

					Animation mAnimation = new TranslateAnimation(beginPosition,
							endPosition, 0, 0);

					mAnimation.setFillAfter(true);
					mAnimation.setDuration(0);
					mImageView.startAnimation(mAnimation);
					mHorizontalScrollView.invalidate();
					beginPosition = endPosition;
				}
			}

			@Override
			public void onExtraPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					isEnd = false;
				} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
					isEnd = true;
					beginPosition = currentFragmentIndex * (item_width);
					if (pager.getCurrentItem() == currentFragmentIndex) {
						mImageView.clearAnimation();
						Animation animation = new TranslateAnimation(
								endPosition, item_width * currentFragmentIndex,
								0, 0);
						animation.setFillAfter(true);
						animation.setDuration(1);
						mImageView.startAnimation(animation);
						mHorizontalScrollView.invalidate();
						endPosition = currentFragmentIndex * item_width;
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void readcache(String key) {
		List<News_Type> nl = (List<News_Type>) appContext.readObject(key);
		if (nl != null) {
			type_list.clear();
			type_list.addAll(nl);
		}
	}

	@Override
	public void onClick(View v) {
		// Switches page without a scroll animation; onExtraPageSelected then updates the tab
		// colours and the indicator.
		pager.setCurrentItem((Integer) v.getTag(), false);
	}
}

/*
 * Shows two pages in a ViewPager under a two-button radio tab strip, with an indicator image that
 * slides beneath the selected tab. A checked radio button moves the pager through checkListener.
 * Pager events come back through the adapter's extra listener, pageChange, which checks the
 * matching button and moves the indicator. The indicator's x offset is kept in beginPosition and
 * endPosition, in pixels, and each tab is half the screen wide. onCreate sets the layout, then the
 * action bar, then findViews and last init, because init uses the views and the list that
 * findViews creates.
 */
package com.seltatro.nanchuan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.adapter.FragmentViewPagerAdapter;
import com.seltatro.nanchuan.util.ActionBarUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阳关连线、民意调查
 */
public class TravelActivity extends BaseActivity{
	
	private RadioGroup group;
	private RadioButton btn, leftBtn, rightBtn;
	private ViewPager pager;
	private ImageView imageView;
	private RelativeLayout naviRelat;
	private HorizontalScrollView mHorizontalScrollView;
	private List<Fragment> fragmentList;
	private View customView;
	/**
	 * Page last reported by onExtraPageSelected; the scroll callbacks compare the pager's position
	 * against it to tell which way the user drags.
	 */
	private int currentFragmentIndex;
	/**
	 * item_width is half the screen width in pixels; beginPosition and endPosition are the
	 * indicator's offset before and after each translation.
	 */
	private int mScreenWidth, item_width , beginPosition ,endPosition;
	/**
	 * True from SETTLING until the next DRAGGING, so scroll callbacks while the pager settles
	 * leave the indicator alone.
	 */
	private boolean isEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_main_layout);
		setActionBar();
		findViews();
		init();
	}

	/***
	 * 设置ACTIONBAR
	 */
	public void setActionBar(){
		ActionBar bar = getSupportActionBar();
		customView = getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, bar, customView, "互动");
	}
	
	private void findViews() {
		group = (RadioGroup) findViewById(R.id.travel_group);
		leftBtn = (RadioButton) findViewById(R.id.travel_news_btn);
		rightBtn = (RadioButton) findViewById(R.id.travel_market_btn);
		pager = (ViewPager) findViewById(R.id.travel_viewpager);
		imageView = (ImageView) findViewById(R.id.travel_navi_img);
		naviRelat = (RelativeLayout) findViewById(R.id.travel_navi_ralt);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.travel_horizontal_scrollview);
		fragmentList = new ArrayList<Fragment>();
	}

	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Rounds half the width to the nearest pixel: 1080 gives 540, and 1081 gives (int) 541.0 =
		// 541.
		item_width = (int) (mScreenWidth / 2.0 + 0.5); // 一个Item宽度为屏幕宽度的1/2
		naviRelat.getLayoutParams().width = mScreenWidth;
		imageView.getLayoutParams().width = item_width;
		group.setOnCheckedChangeListener(checkListener);
		btn = (RadioButton) group.getChildAt(0);
		btn.setChecked(true);
		NewsItemFragment newsFragment = new NewsItemFragment();
		leftBtn.setText("阳关连线");
		rightBtn.setText("民意调查");
		newsFragment.setSource(true);
		// List order must match checkListener and the radio children: index 0 pairs with
		// travel_news_btn, index 1 with travel_market_btn.
		fragmentList.add(new TravelNewsFragment());
		fragmentList.add(newsFragment);
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(), pager, fragmentList);
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		adapter.setOnExtraPageChangeListener(pageChange);
	}

	FragmentViewPagerAdapter.OnExtraPageChangeListener pageChange = new FragmentViewPagerAdapter.OnExtraPageChangeListener() {

		@Override
		public void onExtraPageSelected(int position) {
			// Checking this page's button fires checkListener, which points the pager at this same
			// position.
			btn = (RadioButton) group.getChildAt(position);
			btn.setChecked(true);
			// Starts from endPosition, where dragging left the indicator; zero duration with
			// fill-after moves it at once and keeps it there.
			Animation animation = new TranslateAnimation(endPosition,
					item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(0);
				imageView.startAnimation(animation);
				// Scrolls by one item width less than the index: page 0 scrolls by -item_width and
				// page 1 by 0.
				mHorizontalScrollView.smoothScrollBy((currentFragmentIndex - 1)
						* item_width, 0);
			}

		}

		@Override
		public void onExtraPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			if (!isEnd) {
				// Dragging toward the next page: with index 0, position 0, offset 0.25 and width
				// 540, endPosition = 0 + 135 = 135.
				if (currentFragmentIndex == position) {
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				// Dragging back: with index 1, position 0 and offset 0.75, endPosition = 540 -
				// (int) (540 * 0.25) = 405.
				if (currentFragmentIndex == position + 1) {
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}

				// 头标平移动画
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				imageView.startAnimation(mAnimation);
				mHorizontalScrollView.invalidate();
				// The next frame's translation starts where this one ended, so the indicator
				// follows the finger without jumps.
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
				// If the pager stays on the same page, the indicator snaps back to that tab's
				// offset; a page change is placed by onExtraPageSelected instead.
				if (pager.getCurrentItem() == currentFragmentIndex) { // 未跳入下一页
					imageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					imageView.startAnimation(animation);
					mHorizontalScrollView.invalidate();
					endPosition = currentFragmentIndex * item_width;
				}
			}

		}

	};

	RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.travel_news_btn:
				pager.setCurrentItem(0);
				break;
			case R.id.travel_market_btn:
				pager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Serves fragments from the given list by position; getCount gives 0 when the list is null.
	 */
	class LineFragmentAdapter extends FragmentPagerAdapter {

		List<Fragment> list;

		public LineFragmentAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

	}

}

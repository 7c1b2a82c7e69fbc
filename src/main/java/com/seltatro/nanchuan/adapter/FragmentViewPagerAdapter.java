/*
 * Serves a list of fragments as the pages of a ViewPager and passes the pager's scroll and
 * selection events on to an optional extra listener. The constructor installs the adapter on the
 * given pager as both its adapter and its page-change listener, so creating the adapter is the
 * only setup a caller does. Each of the three page callbacks is forwarded only while an extra
 * listener is set.
 */
package com.seltatro.nanchuan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

/** 页面为Fragment的ViewPager适配器，自己设到ViewPager上并转发翻页事件 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	/**
	 * Held by reference and not copied, so later changes to the list change getCount and getItem,
	 * and the pager sees them only after notifyDataSetChanged.
	 */
	private List<Fragment> fragments;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
		viewPager.setAdapter(this);
		// Takes the pager's single page-change listener slot, so any listener set on this pager
		// earlier is replaced.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener listener) {
		onExtraPageChangeListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	public interface OnExtraPageChangeListener {
		void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onExtraPageSelected(int position);

		void onExtraPageScrollStateChanged(int state);
	}
}

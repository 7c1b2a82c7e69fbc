/*
 * Shows the image URLs from the launching Intent's "imagelist" extra as swipeable pages, opening
 * at the "num" index with a "current/total" counter. onCreate sets the counter from the extras.
 * initControls inflates one lifedetail_pager_item view per URL and attaches them to a ViewPager
 * through the inner adapter. The adapter reuses those pre-built views and starts each image load
 * through BitmapsUtils as its page is instantiated. Swiping updates the counter.
 */
package com.seltatro.nanchuan.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.util.ActionBarUtils;
import com.seltatro.nanchuan.util.BitmapsUtils;

import java.util.ArrayList;
import java.util.List;

public class LifeDetailImage extends BaseActivity{



	private ViewPager pager;
	/**
	 * Holds exactly one page view per entry in imageList, in the same order; it is built once, so
	 * getCount never changes after initControls.
	 */
	private List<View> mlistviews=new ArrayList<View>();
	private ImagePagerAdapter madapter;
	private List<String> imageList;
	private int num;
	private BitmapsUtils bitmap;
	private TextView num_text;
	private View customView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lifedetail_pager);
		bitmap=new BitmapsUtils(this);
		bitmap.setSizeByScree();
		num_text=(TextView)findViewById(R.id.num);
		imageList=(List<String>) getIntent().getSerializableExtra("imagelist");
		num=getIntent().getIntExtra("num", 0);
		// The position shown is one-based, so num 2 with five images reads "3/5". size() is called
		// on the extra, so "imagelist" has to be supplied.
		num_text.setText((num+1)+"/"+imageList.size());
		setActionBar();
		initControls();
	}
	
	public void setActionBar() {
		ActionBar bar=getSupportActionBar();
		customView=getLayoutInflater().inflate(R.layout.custombar, null);
		ActionBarUtils.setActionBarProperty(this, bar, customView, "图片");
	}
	
   private void initControls(){
    	
    		// 每张图片一个页面
    		for(String s:imageList){
    			mlistviews.add(getLayoutInflater().inflate(
    	                R.layout.lifedetail_pager_item, null));
    		}
    	
    	pager=(ViewPager)findViewById(R.id.pager);
    	madapter=new ImagePagerAdapter();
    	pager.setAdapter(madapter);
    	// Opens on the requested image. The counter for it was already set in onCreate, since the
    	// page listener is registered only afterwards.
    	pager.setCurrentItem(num);
    	pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				num_text.setText((position+1)+"/"+imageList.size());
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }
   private class ImagePagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mlistviews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mlistviews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		/**
		 * The same pre-inflated view is added and returned for a position each time.
		 * isViewFromObject's identity check relies on the object returned here being that view.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mlistviews.get(position), 0);
			ImageView pv=(ImageView) container.findViewById(R.id.image);
            bitmap.getBitmap().display(pv, imageList.get(position));
			return mlistviews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
}

/*
 * Binds News items to rows that show a thumbnail, name, summary, capita and comments-count text.
 * The constructor also attaches a scroll listener to the XListView that shows these rows, so the
 * image loader shared with getView pauses during flings. The adapter therefore needs that list
 * view when it is constructed.
 */
package com.seltatro.nanchuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.util.BitmapsUtils;
import com.seltatro.nanchuan.widget.XListView;

import java.util.List;

public class ListViewLifeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int resource;
	private List<News> listItems;
	private BitmapsUtils bitmap;
	public ListViewLifeAdapter(Context context, List<News> data, int resource,XListView listview) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resource = resource;
		listItems = data;
		bitmap = new BitmapsUtils(context);
		// One drawable serves as both the loading image and the load-failed image for thumbnails.
		bitmap.getBitmap().configDefaultLoadFailedImage(R.drawable.day_item_default);
		bitmap.getBitmap().configDefaultLoadingImage(R.drawable.day_item_default);
		// With pauseOnScroll false and pauseOnFling true, image loading goes on during a slow drag
		// and pauses only while the list flings. This call replaces any scroll listener set
		// earlier on the list.
		listview.setOnScrollListener(new PauseOnScrollListener(
				bitmap.getBitmap(), false, true));
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		News life = listItems.get(position);
		ListItemView lv;
		if (cv == null) {
			cv = listContainer.inflate(resource, null);
			lv = new ListItemView();
			lv.thumbnails = (ImageView) cv.findViewById(R.id.thumbnails);
			lv.title = (TextView) cv.findViewById(R.id.title);
			lv.summary = (TextView) cv.findViewById(R.id.summary);
			lv.capita = (TextView) cv.findViewById(R.id.capita);
			lv.commentsCount = (TextView) cv.findViewById(R.id.commentsCount);
			cv.setTag(lv);
		} else {
			lv = (ListItemView) cv.getTag();
		}
		// Every field is rewritten on each bind, so a recycled row shows only this item's data.
		lv.title.setText(life.getName());
		lv.summary.setText(life.getSummary());
		lv.capita.setText(life.getCapita());
		lv.commentsCount.setText(life.getCommentsCount());
		bitmap.getBitmap().display(lv.thumbnails, life.getLogoImg());
		return cv;
	}

	static class ListItemView {
		public ImageView thumbnails;
		public TextView title;
		public TextView summary;
		public TextView capita;
		public TextView commentsCount;
	}
}

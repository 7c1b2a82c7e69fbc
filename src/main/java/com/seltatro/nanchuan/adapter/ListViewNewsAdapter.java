/*
 * Binds News items to rows with a thumbnail, title, guide-read summary, news date and an optional
 * start time. The constructor sets one placeholder drawable for loading and failure, and getView
 * reuses rows through a five-field tag holder.
 */
package com.seltatro.nanchuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News;
import com.seltatro.nanchuan.util.BitmapsUtils;

import java.util.List;

public class ListViewNewsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int resource;
	private List<News> listItems;
	private BitmapsUtils bitmap;
	public ListViewNewsAdapter(Context context, List<News> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resource = resource;
		listItems = data;
		bitmap = new BitmapsUtils(context);
		// Thumbnails show day_item_default while loading, and again if loading fails.
		bitmap.getBitmap().configDefaultLoadFailedImage(R.drawable.day_item_default);
		bitmap.getBitmap().configDefaultLoadingImage(R.drawable.day_item_default);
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
		News news = listItems.get(position);
		ListItemView lv;
		if (cv == null) {
			cv = listContainer.inflate(resource, null);
			lv = new ListItemView();
			lv.thumbnails = (ImageView) cv.findViewById(R.id.thumbnails);
			lv.title = (TextView) cv.findViewById(R.id.title);
			lv.summary = (TextView) cv.findViewById(R.id.summary);
			lv.time = (TextView) cv.findViewById(R.id.time);
			lv.startTime = (TextView) cv.findViewById(R.id.start_time);
			cv.setTag(lv);
		} else {
			lv = (ListItemView) cv.getTag();
		}
		// A missing start time is written as an empty string rather than skipped, so a recycled
		// row does not keep the previous item's start time. For example, a row reused from an item
		// that had a start time shows blank text for an item without one.
		if (news.getStartTime() != null) {
			lv.startTime.setText(news.getStartTime());
		} else {
			lv.startTime.setText("");
		}
		lv.title.setText(news.getTitle());
		lv.summary.setText(news.getGuideRead());
		lv.time.setText(news.getNewsDate());
		// The thumbnail is requested from getListImg() each time the row is bound.
		bitmap.getBitmap().display(lv.thumbnails, news.getListImg());
		return cv;
	}

	static class ListItemView {
		public ImageView thumbnails;
		public TextView title;
		public TextView summary;
		public TextView time;
		public TextView startTime;
	}
}

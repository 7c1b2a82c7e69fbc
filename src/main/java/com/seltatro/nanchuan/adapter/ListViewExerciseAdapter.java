/*
 * Lists News items as rows of thumbnail, title and guide-read text, using a fixed item layout. The
 * constructor sets one placeholder drawable for both loading and failed images, and getView reuses
 * recycled rows through a Holder kept in the view tag.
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

/**
 * 生活运动
 */
public class ListViewExerciseAdapter extends BaseAdapter {
	private List<News> list;
	private Context context;
	private BitmapsUtils bitmap;
	public ListViewExerciseAdapter(Context context, List<News> list) {
		super();
		this.context = context;
		this.list = list;
		bitmap = new BitmapsUtils(context);
		// The same drawable stands in while an image loads and when it fails, so a row shows it
		// instead of an empty image view in both cases.
		bitmap.getBitmap().configDefaultLoadingImage(R.drawable.day_itemhead_default);
		bitmap.getBitmap().configDefaultLoadFailedImage(R.drawable.day_itemhead_default);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks for no rows from it.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		if (view == null) {
			Holder holder = new Holder();
			view = LayoutInflater.from(context).inflate(
					R.layout.exercise_listview_item, null);
			holder.img = (ImageView) view.findViewById(R.id.exercise_item_img);
			holder.title = (TextView) view
					.findViewById(R.id.exercise_item_title_tv);
			holder.content = (TextView) view
					.findViewById(R.id.exercise_item_content_tv);
			view.setTag(holder);
		}
		// The holder is read from the tag for new and recycled rows alike, since a new row has
		// just stored it there.
		Holder holder = (Holder) view.getTag();
		 bitmap.getBitmap().display(holder.img, list.get(position).getListImg());
		holder.title.setText(list.get(position).getTitle());
		holder.content.setText(list.get(position).getGuideRead());
		return view;
	}

	class Holder {
		ImageView img;
		TextView title;
		TextView content;
	}
}

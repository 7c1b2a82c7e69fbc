/*
 * Turns a list of News_Type entries into single-text rows, each showing the entry's name in the
 * type_text view of the supplied layout. Recycled rows reuse a one-field tag holder.
 */
package com.seltatro.nanchuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.News_Type;
import com.seltatro.nanchuan.util.BitmapsUtils;

import java.util.List;

public class ListViewLifeTypeAdapter extends BaseAdapter {
	private BitmapsUtils bitmap;
	private Context context;
	private LayoutInflater listContainer;
	private int resource;
	private List<News_Type> listItems;
	public ListViewLifeTypeAdapter(Context context, List<News_Type> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resource = resource;
		listItems = data;
	}

	@Override
	public int getCount() {
		// The list passed in must be non-null, and its size is the row count.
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
		News_Type lt = listItems.get(position);
		ListItemView lv;
		// The layout must hold a TextView with id type_text; it is looked up only when a row is
		// first inflated.
		if (cv == null) {
			cv = listContainer.inflate(resource, null);
			lv = new ListItemView();
			lv.type_text = (TextView) cv.findViewById(R.id.type_text);
			cv.setTag(lv);
		} else {
			lv = (ListItemView) cv.getTag();
		}
		lv.type_text.setText(lt.getName());
		return cv;
	}
	static class ListItemView {
		public TextView type_text;
	}
}

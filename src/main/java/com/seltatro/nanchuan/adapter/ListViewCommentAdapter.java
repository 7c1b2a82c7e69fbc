/*
 * Binds a list of Comment objects to rows showing time, user name and content text. It inflates
 * the supplied layout only when no recycled row is given, and keeps the three text views in a tag
 * holder.
 */
package com.seltatro.nanchuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Comment;

import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int resource;
	private List<Comment> listItems;

	public ListViewCommentAdapter(Context context, List<Comment> data,
			int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resource = resource;
		listItems = data;
	}

	@Override
	public int getCount() {
		// The row count follows the list given to the constructor, so that list must not be null.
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
		Comment cm = listItems.get(position);
		ListItemView lv;
		// The layout passed to the constructor must contain views with ids time, name and content;
		// otherwise the holder fields are null and the setText calls below fail.
		if (cv == null) {
			cv = listContainer.inflate(resource, null);
			lv = new ListItemView();
			lv.time = (TextView) cv.findViewById(R.id.time);
			lv.name = (TextView) cv.findViewById(R.id.name);
			lv.conent = (TextView) cv.findViewById(R.id.content);
			cv.setTag(lv);
		} else {
			lv = (ListItemView) cv.getTag();
		}
		lv.time.setText(cm.getTime());
		lv.name.setText(cm.getUsername());
		lv.conent.setText(cm.getContent());

		return cv;
	}

	static class ListItemView {
		public TextView time;
		public TextView name;
		public TextView conent;
	}
}

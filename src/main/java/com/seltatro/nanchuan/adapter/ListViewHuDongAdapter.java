/*
 * Shows HuDong entries as rows with title, time and a reply state. Status "1" gives a replied
 * label, the title_bg colour and the yes icon; any other value gives a waiting label in grey with
 * the no icon.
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
import com.seltatro.nanchuan.bean.HuDong;

import java.util.List;

public class ListViewHuDongAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int resource;
	private List<HuDong> listItems;
	public ListViewHuDongAdapter(Context context, List<HuDong> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resource = resource;
		listItems = data;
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
		HuDong huDong = listItems.get(position);
		ListItemView lv;
		// A new row has its four views looked up once and kept in the tag holder.
		if (cv == null) {
			cv = listContainer.inflate(resource, null);
			lv = new ListItemView();
			lv.title = (TextView) cv.findViewById(R.id.title);
			lv.state = (TextView) cv.findViewById(R.id.state);
			lv.time = (TextView) cv.findViewById(R.id.time);
			lv.state_img = (ImageView) cv.findViewById(R.id.hd_img);
			cv.setTag(lv);
		} else {
			lv = (ListItemView) cv.getTag();
		}
		lv.title.setText(huDong.getTitle());
		lv.time.setText(huDong.getTime());
		// getStatus() must not be null, because equals is called on it. Each branch sets text,
		// colour and icon, so no value carries over from a recycled row.
		if(huDong.getStatus().equals("1")){
			lv.state.setText("已回复");
			lv.state.setTextColor(context.getResources().getColor(R.color.title_bg));
			lv.state_img.setImageResource(R.drawable.hd_yes);
		}else{
			// 0xff9c9c9c is an ARGB value: alpha ff makes it opaque, and red, green and blue are
			// each 9c.
			lv.state.setTextColor(0xff9c9c9c);
			lv.state.setText("等待回复");
			lv.state_img.setImageResource(R.drawable.hd_no);
		}
		return cv;
	}

	static class ListItemView {
		public TextView title;
		public TextView time;
		public TextView state;
		public ImageView state_img;
	}
}

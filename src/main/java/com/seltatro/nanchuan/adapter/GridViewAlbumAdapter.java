/*
 * Fills a grid with album images, showing the image at each Album's path and a marker image when
 * that Album is flagged as chosen. Cells are recycled through a holder kept in the view tag, so
 * every bind must reset both views.
 */
package com.seltatro.nanchuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.bean.Album;
import com.seltatro.nanchuan.util.BitmapsUtils;

import java.util.List;

public class GridViewAlbumAdapter extends BaseAdapter {
	/**
	 * Helper whose loader fills each cell's image view from the album path.
	 */
	private BitmapsUtils bitmap;
	private Context context;
	private LayoutInflater listContainer;
	private int resource;
	private List<Album> listItems;
	
	public GridViewAlbumAdapter(Context context, List<Album> data, int resource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.resource = resource;
		listItems = data;
		bitmap = new BitmapsUtils(context);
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
		Album album = listItems.get(position);
		ListItemView lv;
		// A new cell is inflated and its two image views are looked up once; a recycled cell
		// reuses the holder stored in its tag.
		if (cv == null) {
			cv = listContainer.inflate(resource, null);
			lv = new ListItemView();
			lv.img = (ImageView) cv.findViewById(R.id.img);
			lv.choose_img = (ImageView) cv.findViewById(R.id.choose_img);
			cv.setTag(lv);
		} else {
			lv = (ListItemView) cv.getTag();
		}
		bitmap.getBitmap().display(lv.img, album.getPath());
		// Visibility is set in both branches because a recycled cell may still show the marker
		// from the album it displayed before.
		if(album.isChoose()){
			lv.choose_img.setVisibility(View.VISIBLE);
		}else{
			lv.choose_img.setVisibility(View.GONE);
		}
		return cv;
	}
	static class ListItemView {
		public ImageView img;
		public ImageView choose_img;
	}
}

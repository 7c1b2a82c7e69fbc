/*
 * Queries the MediaStore for the file path of every external image, newest first, and wraps each
 * path in an Album with choose left false.
 */
package com.seltatro.nanchuan.provider;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.seltatro.nanchuan.bean.Album;

import java.util.ArrayList;
import java.util.List;

/** 手机中的图片(MediaStore)，最新的在前 */
public class AlbumProvider {
	private Context context;

	public AlbumProvider(Context context) {
		this.context = context;
	}

	public List<Album> getList() {
		List<Album> list = new ArrayList<Album>();
		// Only the DATA column is requested, which is why getString(0) reads the path.
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor gives an empty list and not an error.
		if (c != null) {
			while (c.moveToNext()) {
				Album album = new Album();
				album.setPath(c.getString(0));
				list.add(album);
			}
			c.close();
		}
		return list;
	}
}

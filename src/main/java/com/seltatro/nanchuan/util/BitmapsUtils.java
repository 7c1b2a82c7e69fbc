/*
 * Wraps one configured image loader per instance, which shows a default picture while loading and
 * on failure. Loading can be skipped when the user has turned on the no-picture setting.
 */
package com.seltatro.nanchuan.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.seltatro.nanchuan.R;
import com.seltatro.nanchuan.common.ColumValue;

/** 图片加载 */
public class BitmapsUtils {
	private Context context;
	private BitmapUtils bu;

	public BitmapsUtils(Context context) {
		this.context = context;
		bu = newInstance(context);
	}

	public static BitmapUtils newInstance(Context context) {
		BitmapUtils bu = new BitmapUtils(context);
		bu.configDefaultLoadingImage(R.drawable.day_item_default);
		bu.configDefaultLoadFailedImage(R.drawable.day_item_default);
		return bu;
	}

	public BitmapUtils getBitmap() {
		return bu;
	}

	/** checkNoPhoto 为 true 时，无图模式下不加载 */
	public void displayimage(ImageView iv, String url, boolean checkNoPhoto) {
		// The setting is read from preferences on every call, so a change takes effect from the
		// next image; a skipped view keeps whatever it showed before.
		if (checkNoPhoto && new ColumValue(context).getIsNoPhoto()) {
			return;
		}
		bu.display(iv, url);
	}

	/** 图片最大尺寸为屏幕大小 */
	public void setSizeByScree() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		bu.configDefaultBitmapMaxSize(dm.widthPixels, dm.heightPixels);
	}
}

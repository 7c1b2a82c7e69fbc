/*
 * Stand-in for xUtils 2's BitmapUtils: loads an http URL or a local file path into an ImageView off the
 * main thread, scaled down to the max size, with loading/failed images and a memory cache. Loads asked
 * for while paused (PauseOnScrollListener) wait until resumed.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = HttpUtils.newPool(3);
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final List<Runnable> waiting = new ArrayList<Runnable>();
	private boolean paused;
	private int loadingImage, failedImage, maxWidth, maxHeight;

	public BitmapUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxWidth = dm.widthPixels;
		maxHeight = dm.heightPixels;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
	}

	public void configDefaultBitmapMaxSize(int width, int height) {
		maxWidth = Math.max(width, 1);
		maxHeight = Math.max(height, 1);
	}

	/**
	 * Only the in-memory cache is emptied, since this stub has no disk cache. xUtils 2's
	 * BitmapUtils also keeps downloaded images on disk.
	 */
	public void clearCache() {
		CACHE.evictAll();
	}

	public void display(final ImageView view, final String uri) {
		final String key = uri + "#" + maxWidth + "x" + maxHeight;
		wanted.put(view, key);
		Bitmap hit = CACHE.get(key);
		if (hit != null) {
			view.setImageBitmap(hit);
			return;
		}
		if (loadingImage != 0) {
			view.setImageResource(loadingImage);
		}
		final int w = maxWidth, h = maxHeight;
		Runnable load = new Runnable() {
			public void run() {
				final Bitmap bm = decode(uri, w, h);
				main.post(new Runnable() {
					public void run() {
						if (bm != null) {
							CACHE.put(key, bm);
						}
						if (!key.equals(wanted.get(view))) {
							return;
						}
						wanted.remove(view);
						if (bm != null) {
							view.setImageBitmap(bm);
						} else if (failedImage != 0) {
							view.setImageResource(failedImage);
						}
					}
				});
			}
		};
		if (paused) {
			waiting.add(load);
		} else {
			EXECUTOR.execute(load);
		}
	}

	public void pauseTasks() {
		paused = true;
	}

	public void resumeTasks() {
		paused = false;
		for (Runnable r : waiting) {
			EXECUTOR.execute(r);
		}
		waiting.clear();
	}

	private static Bitmap decode(String uri, int maxWidth, int maxHeight) {
		try {
			InputStream in;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = 1;
			while (opts.outWidth / opts.inSampleSize > maxWidth || opts.outHeight / opts.inSampleSize > maxHeight) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			return null;
		}
	}
}

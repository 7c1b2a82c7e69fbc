/*
 * Provides the application object plus a small file cache of serialized objects, stored one file
 * per key in an objects folder under the app cache directory. saveObject writes an object,
 * readObject reads it back or gives null, readcache copies a cached list into a caller's list, and
 * clearAppCache deletes the whole folder.
 */
package com.seltatro.nanchuan.app;

import android.app.Application;

import com.seltatro.nanchuan.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

/** 应用入口；列表数据的文件缓存 */
public class AppContext extends Application {

	private File cacheDir() {
		File dir = new File(getCacheDir(), "objects");
		// Runs before every read and write, so the folder comes back after clearAppCache; the
		// result of mkdirs is not checked.
		dir.mkdirs();
		return dir;
	}

	/** 以 key 为文件名保存对象 */
	public void saveObject(Serializable ser, String key) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir(), key)));
			try {
				out.writeObject(ser);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write is only printed, and the caller gets no sign that the key was not
			// saved.
			e.printStackTrace();
		}
	}

	/** 读取缓存对象，不存在或读不出时返回 null */
	public Serializable readObject(String key) {
		File file = new File(cacheDir(), key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (Serializable) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** 用缓存的列表替换 list 的内容(无缓存时不变) */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void readcache(String key, List list) {
		// The key must hold a List; any other cached type throws ClassCastException here, outside
		// readObject's catch.
		List cache = (List) readObject(key);
		if (cache != null) {
			list.clear();
			list.addAll(cache);
		}
	}

	/** 清除缓存的对象 */
	public void clearAppCache() {
		FileUtils.deleteDirectory(cacheDir().getPath());
	}
}

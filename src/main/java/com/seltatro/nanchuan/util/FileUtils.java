/*
 * File helpers for deleting a folder recursively, checking external storage state and creating a
 * folder for a file.
 */
package com.seltatro.nanchuan.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/** 删除文件夹及其内容 */
	public static void deleteDirectory(String path) {
		delete(new File(path));
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		// Runs after the children are gone because a folder deletes only when empty; failures are
		// ignored, and a plain file is simply deleted.
		f.delete();
	}

	/** SD卡是否可用 */
	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 文件夹不存在时创建，返回其中名为 name 的文件 */
	public static File createFile(String dir, String name) {
		File d = new File(dir);
		d.mkdirs();
		return new File(d, name);
	}
}

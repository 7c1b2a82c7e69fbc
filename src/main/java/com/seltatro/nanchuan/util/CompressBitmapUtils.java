/*
 * Shrinks an image file for upload by power-of-two sampling, then writes it again as a JPEG at
 * quality 80.
 */
package com.seltatro.nanchuan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltatro.nanchuan.common.FilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

/** 上传前压缩图片 */
public class CompressBitmapUtils {
	private static final int MAX_SIZE = 800;

	/** 缩到长边不超过 800px 后以 JPEG 存入 FilePath.UPLOADPATH，返回新文件路径；读不出图片时返回原路径 */
	public static String compressImageToByte(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions and decodes no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the long side fits. For example, 3000x2000 gives 3000/2 = 1500
		// and then 3000/4 = 750, so the sample is 4 and the result is about 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			// This is also reached for a file that is not an image: the loop does not run, the
			// sample stays 1 and decoding fails.
			return path;
		}
		File file = FileUtils.createFile(FilePath.UPLOADPATH, UUID.randomUUID().toString() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			return path;
		} finally {
			bm.recycle();
		}
		return file.getPath();
	}
}

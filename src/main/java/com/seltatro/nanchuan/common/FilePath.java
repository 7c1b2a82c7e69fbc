/*
 * Built once at class load from the external storage root; each ends with a slash so a file name
 * can be appended.
 */
package com.seltatro.nanchuan.common;

import android.os.Environment;

/** SD卡上的文件夹：上传前压缩的图片、相机拍摄的照片(与 WriteHuDong 一致) */
public class FilePath {
	public static final String UPLOADPATH = Environment.getExternalStorageDirectory() + "/kanqijiang/upload/";
	public static final String PHOTOPATH = Environment.getExternalStorageDirectory() + "/kanqijiang/photo/";
}

/*
 * Holds one image file path and whether the user has picked it; AlbumProvider fills the path and
 * leaves choose false.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 相册图片 */
public class Album implements Serializable {
	private String path;
	private boolean choose;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}

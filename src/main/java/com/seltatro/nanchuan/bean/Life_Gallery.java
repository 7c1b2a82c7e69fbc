/*
 * Holds one merchant picture: its id, image path and note. Only the path has a getter, and News
 * keeps a list of these.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 周边商家图片 */
public class Life_Gallery implements Serializable {
	private String gid;
	private String path;
	private String memo;

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}

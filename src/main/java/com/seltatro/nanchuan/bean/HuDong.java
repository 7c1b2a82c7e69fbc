/*
 * Holds one interaction post as strings: id, title, type, status and time. Type has a setter and
 * no getter, so its value is written but never read back through this class.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 互动帖子 */
public class HuDong implements Serializable {
	private String hid;
	private String title;
	private String type;
	private String status;
	private String time;

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * Holds one column, category or hotline entry: ids, name, type, content and icon. Both id and tid
 * are strings and are kept separately.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 栏目、分类、热线项 */
public class News_Type implements Serializable {
	private String id;
	private String tid;
	private String name;
	private String type;
	private String content;
	/**
	 * Has no getter, so the icon is write-only in this class.
	 */
	private String iconImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIconImg(String iconImg) {
		this.iconImg = iconImg;
	}
}

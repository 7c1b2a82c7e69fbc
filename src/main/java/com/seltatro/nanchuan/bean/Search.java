/*
 * Holds one service link: its id, display name and URL. The id has only a setter, so only the name
 * and URL are read back through this class.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 便民服务链接 */
public class Search implements Serializable {
	private String bid;
	private String name;
	private String url;

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

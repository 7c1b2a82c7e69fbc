/*
 * Pairs the id of a sort option with its display name, both strings with a getter and setter.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 周边排序方式 */
public class Life_Order implements Serializable {
	private String tid;
	private String name;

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
}

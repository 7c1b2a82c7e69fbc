/*
 * Holds one comment as plain strings: author id and name, text and time. The author id has only a
 * setter, so nothing reads it back through this class.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 评论 */
public class Comment implements Serializable {
	private String userid;
	private String username;
	private String content;
	private String time;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * Holds one poll: its text, time window, type, count and two option lists. vlist and chooselist
 * are both created empty with the object and have only getters, so callers fill and clear them in
 * place.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 投票 */
public class Vote implements Serializable {
	private String id;
	/**
	 * title and startTime have setters only in this class.
	 */
	private String title;
	private String contents;
	private String startTime;
	private String endTime;
	private String type;
	/**
	 * A string and not a number, like the counts in the other beans.
	 */
	private String countNum;
	private List<VoteOptions> vlist = new ArrayList<VoteOptions>();
	/**
	 * Separate from vlist; nothing here keeps it a subset of the options.
	 */
	private List<VoteOptions> chooselist = new ArrayList<VoteOptions>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCountNum() {
		return countNum;
	}

	public void setCountNum(String countNum) {
		this.countNum = countNum;
	}

	public List<VoteOptions> getVlist() {
		return vlist;
	}

	public List<VoteOptions> getChooselist() {
		return chooselist;
	}
}

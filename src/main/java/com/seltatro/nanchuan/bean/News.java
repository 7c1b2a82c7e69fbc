/*
 * Carries one list item that can stand for a news story, a government item, a merchant or an
 * activity. The fields cover article text and source, comment and vote counts, merchant contact
 * details, a map point and a picture gallery. Nearly every value is a string; only id, type and
 * countNum are ints and default to 0 until set.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 新闻、政务、周边商家、活动等列表项；本地收藏按 id 自增保存 */
public class News implements Serializable {
	/**
	 * Local integer key, separate from the server id in nid; it stays 0 until setId is called.
	 */
	private int id;
	private String nid;
	private String title;
	private String listImg;
	private String guideRead;
	private String source;
	private String newsDate;
	private String startTime;
	/**
	 * comments and voteCount have setters only, so their values are never read back through this
	 * class.
	 */
	private String comments;
	private String commentsCount;
	private String vote;
	private String voteCount;
	/**
	 * An int and not a string like most fields; the code here gives no meaning to particular
	 * values.
	 */
	private int type;
	/**
	 * Write-only here, like comments and voteCount.
	 */
	private int countNum;
	private String phone;
	private String name;
	private String summary;
	private String logoImg;
	private String capita;
	private String address;
	private String aboutus;
	/**
	 * Map coordinates kept as strings; a caller must parse them before using them as numbers, and
	 * either may be null.
	 */
	private String pointLng;
	private String pointLat;
	private String feature;
	private String indexImage;
	/**
	 * Created empty with each object, so getLgList never returns null; with no setter, callers add
	 * pictures to the returned list itself.
	 */
	private List<Life_Gallery> lgList = new ArrayList<Life_Gallery>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getListImg() {
		return listImg;
	}

	public void setListImg(String listImg) {
		this.listImg = listImg;
	}

	public String getGuideRead() {
		return guideRead;
	}

	public void setGuideRead(String guideRead) {
		this.guideRead = guideRead;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(String commentsCount) {
		this.commentsCount = commentsCount;
	}

	public String getVote() {
		return vote;
	}

	public void setVote(String vote) {
		this.vote = vote;
	}

	public void setVoteCount(String voteCount) {
		this.voteCount = voteCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLogoImg() {
		return logoImg;
	}

	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}

	public String getCapita() {
		return capita;
	}

	public void setCapita(String capita) {
		this.capita = capita;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAboutus() {
		return aboutus;
	}

	public void setAboutus(String aboutus) {
		this.aboutus = aboutus;
	}

	public String getPointLng() {
		return pointLng;
	}

	public void setPointLng(String pointLng) {
		this.pointLng = pointLng;
	}

	public String getPointLat() {
		return pointLat;
	}

	public void setPointLat(String pointLat) {
		this.pointLat = pointLat;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getIndexImage() {
		return indexImage;
	}

	public void setIndexImage(String indexImage) {
		this.indexImage = indexImage;
	}

	/**
	 * Returns the live list and not a copy, so changes made through it change this object.
	 */
	public List<Life_Gallery> getLgList() {
		return lgList;
	}
}

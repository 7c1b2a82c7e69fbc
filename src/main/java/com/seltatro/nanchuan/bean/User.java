/*
 * Holds the logged-in user's account data, all as strings, and UserInfo keeps the current one in a
 * static field. userKey, uid and password are the three values that UserInfo.getSn joins and
 * hashes into a request signature.
 */
package com.seltatro.nanchuan.bean;

import java.io.Serializable;

/** 登录用户 */
public class User implements Serializable {
	private String uid;
	private String users;
	private String email;
	private String phone;
	private String name;
	/**
	 * Kept as a string like every other field here, so a caller must parse it before doing
	 * arithmetic.
	 */
	private String score;
	private String userKey;
	/**
	 * Stored exactly as given; this class does no hashing of it.
	 */
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

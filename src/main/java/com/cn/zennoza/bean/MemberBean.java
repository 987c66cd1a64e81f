/*
 * Read-only member record; is_follow is kept as a string rather than a boolean.
 */
package com.cn.zennoza.bean;

public class MemberBean {
	private String uid;
	private String nickname;
	private String avatar;
	private String is_follow;
	public String getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getIs_follow() {
		return is_follow;
	}
}

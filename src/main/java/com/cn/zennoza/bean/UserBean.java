/*
 * Signed-in user. LoginActivity fills it through Gson from the login reply; LoginUtil.getLoginUser
 * builds one through these setters from the saved preferences.
 */
package com.cn.zennoza.bean;

public class UserBean {
	private String uid;
	private String email;
	private String nickname;
	private String avatar;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}

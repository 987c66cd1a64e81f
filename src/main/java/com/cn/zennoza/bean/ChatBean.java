/*
 * Read-only chat message: id, sender's uid, avatar and nickname, and text; with no setters, only
 * reflection such as Gson fills it.
 */
package com.cn.zennoza.bean;

public class ChatBean {
	private String id;
	private String sender_uid;
	private String sender_avatar;
	private String sender_nickname;
	private String content;
	public String getId() {
		return id;
	}
	public String getSender_uid() {
		return sender_uid;
	}
	public String getSender_avatar() {
		return sender_avatar;
	}
	public String getSender_nickname() {
		return sender_nickname;
	}
	public String getContent() {
		return content;
	}
}

/*
 * Read-only account record entry; money and ctime are strings, so any arithmetic needs parsing
 * first.
 */
package com.cn.zennoza.bean;

public class UserRecordBean {
	private String type;
	private String title;
	private String money;
	private String ctime;
	private String author;
	public String getType() {
		return type;
	}
	public String getTitle() {
		return title;
	}
	public String getMoney() {
		return money;
	}
	public String getCtime() {
		return ctime;
	}
	public String getAuthor() {
		return author;
	}
}

/*
 * Novel detail record that is Serializable, so it can be passed whole in Intent extras. It holds
 * title, author, two thumbnail sizes, time, description, share address and chapter_one. Only id
 * and chapter_one have setters, so these are the only two fields code can change after the object
 * is filled.
 */
package com.cn.zennoza.bean;

import java.io.Serializable;

public class NovelIntroBean implements Serializable {
	private String id;
	private String title;
	private String author;
	private String thumb_small;
	private String thumb_medium;
	private String ctime;
	private String description;
	private String share_url;
	private String chapter_one;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public String getAuthor() {
		return author;
	}
	public String getThumb_small() {
		return thumb_small;
	}
	public String getThumb_medium() {
		return thumb_medium;
	}
	public String getCtime() {
		return ctime;
	}
	public String getDescription() {
		return description;
	}
	public String getShare_url() {
		return share_url;
	}
	public String getChapter_one() {
		return chapter_one;
	}
	public void setChapter_one(String chapter_one) {
		this.chapter_one = chapter_one;
	}
}

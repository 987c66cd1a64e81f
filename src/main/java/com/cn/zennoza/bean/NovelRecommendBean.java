/*
 * Read-only recommendation linking a page url and original_url to a fiction_id.
 */
package com.cn.zennoza.bean;

public class NovelRecommendBean {
	private String original_url;
	private String title;
	private String url;
	private String fiction_id;
	public String getOriginal_url() {
		return original_url;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String getFiction_id() {
		return fiction_id;
	}
}

/*
 * Read-only recommendation linking a page url and original_url to a sound_id.
 */
package com.cn.zennoza.bean;

public class StoryRecommendBean {
	private String original_url;
	private String title;
	private String url;
	private String sound_id;
	public String getOriginal_url() {
		return original_url;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public String getSound_id() {
		return sound_id;
	}
}

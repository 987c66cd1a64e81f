/* Stand-in for xUtils 2.x HttpCache: HttpUtils here keeps no cache, so its size is only recorded. */
package com.lidroid.xutils.http;

public class HttpCache {

	private int cacheSize;

	public void setCacheSize(int size) {
		cacheSize = size;
	}
}

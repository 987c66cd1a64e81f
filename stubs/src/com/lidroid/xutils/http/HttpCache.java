/* Stand-in for xUtils 2.x HttpCache: HttpUtils here keeps no cache, so there is no size to set. */
package com.lidroid.xutils.http;

public class HttpCache {

	public void setCacheSize(int size) {
	}
}

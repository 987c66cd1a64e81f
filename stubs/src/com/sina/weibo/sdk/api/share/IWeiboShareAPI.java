/* Plain stand-in for the Weibo SDK (a share service, not rebuilt): a request is only kept as the last one sent. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public class IWeiboShareAPI {

	public static SendMultiMessageToWeiboRequest lastRequest;

	public boolean registerApp() {
		return true;
	}

	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		lastRequest = request;
		return true;
	}
}

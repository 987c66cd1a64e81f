/* Plain stand-in for the WeChat SDK (a share service, not rebuilt): a request is only kept as the last one sent. */
package com.tencent.mm.sdk.openapi;

public class IWXAPI {

	public static SendMessageToWX.Req lastReq;

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		return true;
	}
}

/* Plain stand-in for ShareSDK's record of a signed-in platform account. */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String userId;

	PlatformDb(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}

/*
 * Plain stand-in for a ShareSDK sign-in platform (QQ, WeChat, Weibo; services not rebuilt):
 * authorize() always succeeds and hands back this device's open id for the platform,
 * made once and kept in the "sharesdk" preferences.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		SharedPreferences sp = context.getSharedPreferences("sharesdk", 0);
		if (!sp.contains(name)) {
			sp.edit().putString(name, UUID.randomUUID().toString().replace("-", "")).commit();
		}
		if (listener != null) {
			listener.onComplete(this, 1, new HashMap<String, Object>());
		}
	}

	public PlatformDb getDb() {
		return new PlatformDb(context.getSharedPreferences("sharesdk", 0).getString(name, null));
	}
}

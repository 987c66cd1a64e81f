/* Plain stand-in for the JPush SDK (a push service, not rebuilt): init only records that it ran. */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static Context initialized;

	public static void init(Context context) {
		// Only stores the context; the real SDK starts its push service here.
		initialized = context;
	}
}

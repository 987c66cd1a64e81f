/* Plain stand-in for ShareSDK's sign-in listener. */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Only onComplete; the real listener also declares onError and onCancel.
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);
}

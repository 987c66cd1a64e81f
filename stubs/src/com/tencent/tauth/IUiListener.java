/* Plain stand-in for the QQ SDK's listener type. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);
}

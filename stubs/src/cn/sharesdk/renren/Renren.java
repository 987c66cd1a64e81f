/* Plain stand-in for ShareSDK's Renren platform name. */
package cn.sharesdk.renren;

public class Renren {

	public static final String NAME = "Renren";
}

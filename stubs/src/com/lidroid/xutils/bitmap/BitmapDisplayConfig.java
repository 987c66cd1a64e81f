/* Stand-in for xUtils 2.x BitmapDisplayConfig: handed to callbacks, holds no settings here. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}

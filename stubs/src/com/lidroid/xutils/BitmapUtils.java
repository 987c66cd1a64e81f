/*
 * Stand-in for xUtils 2.x BitmapUtils, which no registry serves: fetches the image over HTTP
 * on a worker thread, decodes it, keeps it in a memory cache and shows it on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);

	/**
	 * The context is ignored, and only a 32-entry memory cache exists, whereas xUtils BitmapUtils
	 * uses the context to set up a disk cache.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		Bitmap cached = uri == null ? null : CACHE.get(uri);
		if (cached != null) {
			shown(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		HttpUtils.EXECUTOR.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					HttpUtils.copy(HttpUtils.check(HttpUtils.open(uri)), buf, -1, null);
					bitmap = BitmapFactory.decodeByteArray(buf.toByteArray(), 0, buf.size());
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap loaded = bitmap;
				HttpUtils.MAIN.post(new Runnable() {
					public void run() {
						if (loaded == null) {
							if (callBack != null) {
								callBack.onLoadFailed(container, uri, null);
							}
							return;
						}
						CACHE.put(uri, loaded);
						shown(container, uri, loaded, BitmapLoadFrom.URI, callBack);
					}
				});
			}
		});
	}

	private <T extends View> void shown(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
			BitmapLoadCallBack<T> callBack) {
		if (callBack != null) {
			callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), from);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		}
	}

	public void clearCache(String uri) {
		CACHE.remove(uri);
	}
}

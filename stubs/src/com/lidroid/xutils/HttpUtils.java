/*
 * Stand-in for xUtils 2.x HttpUtils (com.lidroid.xutils), which no registry serves.
 * A small working replacement: real HTTP through HttpURLConnection on a worker thread,
 * callbacks delivered on the main thread; multipart when a File is added; download writes
 * the file and reports onLoading. Only the members the app calls. Nothing is cached.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a three-thread pool through HttpURLConnection and posts onLoading,
 * onSuccess and onFailure to the main looper; a status outside 200–299 becomes an HttpException,
 * and a download streams the body into the target file.
 */
public class HttpUtils {

	public static HttpCache sHttpCache = new HttpCache();

	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Ignores the value and returns this, as configHttpCacheSize below does too; xUtils applies
	 * these settings to its HTTP cache, which this stub does not keep.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configHttpCacheSize(int size) {
		return this;
	}

	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod(method.name());
					if (params != null && method == HttpRequest.HttpMethod.POST) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", params.contentType());
						OutputStream out = conn.getOutputStream();
						params.writeTo(out);
						out.close();
					}
					InputStream in = check(conn);
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					copy(in, buf, -1, null);
					success(callBack, buf.toString("UTF-8"));
				} catch (final Exception e) {
					failure(callBack, e);
				}
			}
		});
	}

	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					InputStream in = check(conn);
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					OutputStream out = new FileOutputStream(file);
					copy(in, out, conn.getContentLength(), callBack);
					out.close();
					success(callBack, file);
				} catch (final Exception e) {
					failure(callBack, e);
				}
			}
		});
	}

	static HttpURLConnection open(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c > 0x7e || c <= 0x20) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	static InputStream check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			throw new HttpException(code, conn.getResponseMessage());
		}
		return conn.getInputStream();
	}

	static void copy(InputStream in, OutputStream out, final long total, final RequestCallBack<File> callBack)
			throws IOException {
		byte[] b = new byte[8192];
		long current = 0;
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
			current += n;
			if (callBack != null && total > 0) {
				final long now = current;
				MAIN.post(new Runnable() {
					public void run() {
						callBack.onLoading(total, now, false);
					}
				});
			}
		}
		in.close();
	}

	private static <T> void success(final RequestCallBack<T> callBack, final T result) {
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private static void failure(final RequestCallBack<?> callBack, final Exception e) {
		final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
		MAIN.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, String.valueOf(e.getMessage()));
			}
		});
	}
}

package com.cn.zennoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zennoza.backend.Backend;

/** Each test runs the app against a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	/**
	 * A fresh backend per test, stopped after it.
	 */
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
		// These static fields record the last share, request or push initialisation; clearing them
		// keeps one test's calls from satisfying another's assertions.
		Tencent.lastShare = null;
		IWXAPI.lastReq = null;
		IWeiboShareAPI.lastRequest = null;
		OnekeyShare.lastShown = null;
		JPushInterface.initialized = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Signs a seeded user in as LoginActivity leaves it: the userInfo preferences. */
	protected void signIn(String uid, String email, String nickname) {
		// commit() writes synchronously, so the next activity started reads these values; the
		// avatar path follows the uid.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).putString("email", email).putString("nickname", nickname)
				.putString("avatar", "static/uploads/avatar/" + uid + "/").putBoolean("login", true).commit();
	}

	protected void signInReader() {
		signIn("1", "reader@zennoza.example", "夜读人");
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start, resume and makes the activity visible, so views have sizes
		// to tap.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** Taps a view as a reader would: it must be shown with a height to tap. */
	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A hidden or zero-height view can't be tapped by a reader, so the test refuses to tap it.
		assertTrue(view.isShown() && view.getHeight() > 0);
		view.performClick();
		AppRun.await(() -> true);
	}

	protected static void awaitToast(String text) {
		AppRun.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent awaitStarted(Activity activity, Class<?> type) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call consumes one start;
		// the array carries it out of the lambda.
		AppRun.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static String loadedUrl(Activity activity, int webView) {
		return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
	}

	/** Calls the activity's registered JavaScript interface as the page would. */
	protected static Object js(Activity activity, int webView, String name, String method, Object... args)
			throws Exception {
		Object result = call(activity, webView, name, method, args);
		AppRun.await(() -> true);
		return result;
	}

	private static Object call(Activity activity, int webView, String name, String method, Object... args)
			throws Exception {
		Object bridge = shadowOf((WebView) activity.findViewById(webView)).getJavascriptInterface(name);
		Object result = null;
		// Every declared method of that name is invoked, overloads included, and the last result
		// is returned.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				result = m.invoke(bridge, args);
			}
		}
		return result;
	}

	/** Calls the JavaScript interface from a thread of its own, as the WebView's bridge thread does. */
	protected static void jsOnBridgeThread(Activity activity, int webView, String name, String method, Object... args)
			throws Exception {
		Exception[] failure = new Exception[1];
		// An exception can't cross threads, so it is stored and rethrown after join.
		Thread bridge = new Thread(() -> {
			try {
				call(activity, webView, name, method, args);
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		bridge.start();
		bridge.join();
		if (failure[0] != null) {
			throw failure[0];
		}
		AppRun.await(() -> true);
	}

	/** Waits until every request the app has sent through xUtils is answered and its callback has run. */
	protected static void settle() {
		try {
			// Reads xUtils' private static pool; the wait ends when no task runs and none is
			// queued.
			Field field = HttpUtils.class.getDeclaredField("EXECUTOR");
			field.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
			AppRun.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs a step while the backend can't be reached; the step waits for the app's 无网络响应！. */
	protected static void offline(Runnable step) {
		// Proxy port 1 makes every request fail to connect; the old port is put back in finally
		// even if the step fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		// Cleared so an older identical toast can't end the wait early.
		ShadowToast.reset();
		try {
			step.run();
			awaitToast("无网络响应！");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Taps an activity's side-menu button and hands back the menu, the activity's PopupWindow. */
	protected static PopupWindow popup(Activity activity, int broadside) throws Exception {
		click(activity, broadside);
		// Reads the activity's private field named "pop"; an activity without it fails with
		// NoSuchFieldException.
		Field field = activity.getClass().getDeclaredField("pop");
		field.setAccessible(true);
		return (PopupWindow) field.get(activity);
	}

	/** Opens the side menu, its share entry, then one service of the share dialog. */
	protected static void share(Activity activity, int broadside, int service) throws Exception {
		PopupWindow pop = popup(activity, broadside);
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.iv_popupwindow_img4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(service).performClick();
		AppRun.await(() -> true);
	}

	/** Pulls a list down to refresh: its refresh listener runs as at the end of the reader's pull. */
	@SuppressWarnings("unchecked")
	protected static void refresh(Activity activity, int list) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(list);
		try {
			// The private listener is called directly, leaving out the pull gesture.
			Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			field.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) field.get(ptr)).onRefresh(ptr);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AppRun.await(() -> true);
	}

	/** Scrolls a pull-to-refresh list to its last item, as a reader's fling would. */
	protected static void scrollToEnd(Activity activity, int list) {
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(list);
		ListView view = ptr.getRefreshableView();
		// First item 0 with visible count equal to the total reports the last item as visible; the
		// idle state then ends the scroll.
		ptr.onScroll(view, 0, view.getCount(), view.getCount());
		ptr.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppRun.await(() -> true);
	}

	/** Once a list shows its items, pulls it to refresh while the backend can't be reached, then scrolls
	 *  to its end and taps a row as a reader would before a reload: nothing opens and nothing breaks. */
	protected static void refreshOfflineThenScrollAndTap(Activity activity, int list, int items) {
		ListView view = awaitItems(activity, list, items);
		offline(() -> refresh(activity, list));
		scrollToEnd(activity, list);
		clickItem(view, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Puts a banner on the screen at a middle page, then swipes it a page on and a page back, as a reader does. */
	protected static ViewPager swipeForwardAndBack(Activity activity, PagerAdapter adapter) {
		ViewPager pager = new ViewPager(activity);
		// A fixed 480×200 size lets the pager lay out its pages.
		activity.addContentView(pager, new ViewGroup.LayoutParams(480, 200));
		pager.setAdapter(adapter);
		// Starting at 300 leaves pages on both sides; false jumps without animation.
		for (int item : new int[] { 300, 301, 300 }) {
			pager.setCurrentItem(item, false);
			AppRun.await(() -> true);
		}
		return pager;
	}

	/** Waits until a list shows this many items, headers and footers left out. */
	protected static ListView awaitItems(Activity activity, int list, int count) {
		View v = activity.findViewById(list);
		// Takes a plain ListView or a pull-to-refresh one, whose inner list may add header and
		// footer rows.
		ListView view = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		AppRun.await(() -> view.getAdapter() != null
				&& view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount() == count);
		return view;
	}

	/** Clicks the list item at a position of the list's adapter data. */
	protected static void clickItem(ListView view, int index) {
		// Adapter positions include header rows, so the data index is shifted by them; the item id
		// passed equals the position.
		int position = index + view.getHeaderViewsCount();
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
		AppRun.await(() -> true);
	}

	/** What the stand-in serves for a URL the app loads, fetched through the same proxy. */
	protected static String page(String url) {
		// URL.openStream uses the JVM's http proxy properties, as the app does, so it reaches the
		// same backend.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}

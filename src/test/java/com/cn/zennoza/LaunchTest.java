/*
 * Checks the launch path under Robolectric. It covers the welcome screen's version check and its
 * once-a-day rule, the update dialog and download, and the home screen's banner, tiles, background
 * image, back key and push receiver. It also covers the grid and splash screens. Delays are driven
 * by advancing the main looper, and network behaviour is steered by editing backend.db before a
 * screen starts or read back from backend.requests. Dialogs, toasts, logs and started Intents are
 * read through Robolectric shadows.
 */
package com.cn.zennoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.cn.zennoza.activity.HomeActivity;
import com.cn.zennoza.activity.InformationActivity;
import com.cn.zennoza.activity.LoginActivity;
import com.cn.zennoza.activity.NovelActivity;
import com.cn.zennoza.activity.NovelIntroduceActivity;
import com.cn.zennoza.activity.PersonageActivity;
import com.cn.zennoza.activity.ShowGridActivity;
import com.cn.zennoza.activity.StoryActivity;
import com.cn.zennoza.activity.WelcomeActivity;
import com.cn.zennoza.adapter.HomePagerAdapter;
import com.cn.zennoza.bean.HomeBean;
import com.cn.zennoza.showgrid.activitylist.ActivitySplashScreen;
import com.cn.zennoza.utils.DateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Launch, home, the web page, scan and push. */
public class LaunchTest extends AppTest {

	/**
	 * Advances the main looper four seconds. The welcome tests use this to let the delayed move to
	 * home fire.
	 */
	private static void wait4s() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
	}

	/**
	 * True when any request logged by the backend contains path as a substring.
	 */
	private boolean asked(String path) {
		return backend.requests.stream().anyMatch(r -> r.contains(path));
	}

	@Test
	public void welcomeChecksTheVersionThenOpensHome() {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		// With the backend on the same version, the check sends version 1.0. The screen then moves
		// to home after the delay, with no dialog shown.
		AppRun.await(() -> asked("/api/app/version?version=1.0&package=1"));
		wait4s();
		awaitStarted(welcome, HomeActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionOffersTheUpdateAndRefusesAForeignPackage() {
		// Raising the backend version to 2.0 makes the check show the update dialog. While the
		// dialog is open, the delay passes without any activity being started.
		backend.db.addProperty("version", "2.0");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		wait4s();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the update downloads the package, then opens home and shows the package-check
		// failure toast. The file is absent from the app directory afterwards.
		dialog.findViewById(R.id.btn_update_affirm).performClick();
		awaitStarted(welcome, HomeActivity.class);
		awaitToast("安装包校验失败！");
		assertTrue(asked("/static/apk/ZennoZa.apk"));
		assertFalse(new File(com.cn.zennoza.utils.FileUtil.getAppFilePath() + "ZennoZa.apk").exists());
	}

	@Test
	public void homeBannerOpensTheTappedItemAfterASwipeBack() {
		HomeActivity home = start(HomeActivity.class);
		// Three banner entries: a novel id, a sound id with fiction_id 0, and a plain link. After
		// a swipe forward and back, the current page modulo 3 picks the first entry, which opens
		// the intro for novel 1.
		List<HomeBean> rdata = new Gson().fromJson("[{'url':'','fiction_id':'1'},{'url':'','fiction_id':'0','sound_id':'102'},"
				+ "{'url':'http://www.storyapp.example/m/topic/1'}]", new TypeToken<List<HomeBean>>() {}.getType());
		ImageView[] pages = { new ImageView(home), new ImageView(home), new ImageView(home) };
		ViewPager pager = swipeForwardAndBack(home, new HomePagerAdapter(home, pages, rdata));
		pages[pager.getCurrentItem() % 3].performClick();
		assertEquals("1", awaitStarted(home, NovelIntroduceActivity.class).getStringExtra("novelId"));
	}

	@Test
	public void aNewerVersionAnsweredAfterGoingHomeOffersNothing() {
		backend.db.addProperty("version", "2.0");
		// The welcome screen reaches home while the test holds the backend's monitor. After
		// release and settle the version request has been made, yet no update dialog appears once
		// home is open.
		synchronized (backend) {
			WelcomeActivity welcome = start(WelcomeActivity.class);
			wait4s();
			awaitStarted(welcome, HomeActivity.class);
		}
		settle();
		assertTrue(asked("/api/app/version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancellingTheUpdateGoesHome() {
		backend.db.addProperty("version", "2.0");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		AppRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_update_cancel).performClick();
		awaitStarted(welcome, HomeActivity.class);
	}

	@Test
	public void versionIsCheckedOnceADayAndWithoutNetworkStillGoesHome() {
		// Storing today's date as the last check time makes the welcome screen skip the version
		// request.
		RuntimeEnvironment.getApplication().getSharedPreferences("version", 0).edit()
				.putString("versionTime", DateUtils.getPresentTime()).commit();
		start(WelcomeActivity.class);
		AppRun.await(() -> true);
		assertFalse(asked("/api/app/version"));

		RuntimeEnvironment.getApplication().getSharedPreferences("version", 0).edit()
				.putString("versionTime", "2014-12-01").commit();
		// With an earlier stored date the check runs again. The test sets http.proxyPort to 1,
		// expects the no-network toast, and still sees home open after the delay.
		System.setProperty("http.proxyPort", "1");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		awaitToast("无网络响应！");
		wait4s();
		awaitStarted(welcome, HomeActivity.class);
	}

	@Test
	public void homeShowsTheBackgroundAndSavesIt() {
		HomeActivity home = start(HomeActivity.class);
		ImageView bg = (ImageView) home.findViewById(R.id.iv_bg);
		// The background loads as a bitmap. Tapping iv_xy saves it, and the toast text after its
		// prefix is the path of a non-empty file. A log line under tag jack ending in the AES test
		// text is also awaited.
		AppRun.await(() -> bg.getDrawable() instanceof BitmapDrawable);
		click(home, R.id.iv_xy);
		AppRun.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存图片的位置："));
		String path = ShadowToast.getTextOfLatestToast().substring("保存图片的位置：".length());
		assertTrue(new File(path).length() > 0);
		AppRun.await(() -> ShadowLog.getLogsForTag("jack").stream().anyMatch(l -> l.msg.endsWith("aes:ZennoZa AES test")));
	}

	@Test
	public void homeTilesOpenTheirScreensAndBackAsksTwice() {
		HomeActivity home = start(HomeActivity.class);
		click(home, R.id.iv_home_img1);
		// The first tile passes its section name in the name extra.
		assertEquals("阅读", awaitStarted(home, NovelActivity.class).getStringExtra("name"));
		click(home, R.id.iv_home_img2);
		awaitStarted(home, StoryActivity.class);
		click(home, R.id.iv_home_img3);
		awaitStarted(home, InformationActivity.class);
		click(home, R.id.iv_home_img4);
		// The fourth tile sends a signed-out user to login with a toast. After signInReader it
		// opens the personal page.
		awaitStarted(home, LoginActivity.class);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		signInReader();
		click(home, R.id.iv_home_img4);
		awaitStarted(home, PersonageActivity.class);
		// A single back press only shows the press-again toast and leaves home running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void showGridShowsItsUrl() {
		Intent intent = intent(ShowGridActivity.class).putExtra("url", "http://www.storyapp.example/m/topic/1")
				.putExtra("bool", true);
		// The url extra is what the grid screen loads, and the served page holds the topic
		// heading.
		ShowGridActivity grid = start(ShowGridActivity.class, intent);
		assertEquals("http://www.storyapp.example/m/topic/1", loadedUrl(grid, R.id.wv_showgrid_grid));
		assertTrue(page("http://www.storyapp.example/m/topic/1").contains("活动专题"));
	}

	@Test
	public void scanIconShowsTheSplashScreen() {
		signInReader();
		PersonageActivity personage = start(PersonageActivity.class);
		click(personage, R.id.ic_personage_scancode);
		// The Intent the personal page started is replayed with start so the splash layout can be
		// checked.
		ActivitySplashScreen splash = start(ActivitySplashScreen.class, awaitStarted(personage, ActivitySplashScreen.class));
		assertNotNull(splash.findViewById(R.id.splash_image));
	}

	@Test
	public void pushIsInitialisedAndItsMessageReachesHomeUntilDestroyed() {
		// Setting up home initialises push. A broadcast with the message action reaches home's
		// receiver, which logs the message text. Destroying home unregisters the receiver, so
		// nothing matches the same Intent afterwards.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		assertNotNull(JPushInterface.initialized);
		Intent push = new Intent(HomeActivity.MESSAGE_RECEIVED_ACTION).putExtra(HomeActivity.KEY_MESSAGE, "新章节")
				.putExtra(HomeActivity.KEY_EXTRAS, "{\"cate\":\"1\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		AppRun.await(() -> ShadowLog.getLogsForTag("jack").stream().anyMatch(l -> l.msg.startsWith("messge:新章节")));
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).isEmpty());
	}
}

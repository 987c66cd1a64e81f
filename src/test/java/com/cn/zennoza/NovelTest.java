/*
 * Covers the novel screens under Robolectric. These are the web-based novel home, the banner, the
 * novel intro with comments and sharing, the chapter reader and its pay prompt, the chapter list,
 * the ranking and album lists, and the short novel page. Web pages are checked through the URL
 * each web view loaded and the HTML the backend serves. Page actions are simulated by calling the
 * bridge objects with js. List screens load five rows first, page by scrolling to the end, and
 * reset on refresh. The reader and chapter list take a Serializable NovelIntroBean, built here
 * with only an id and a first chapter.
 */
package com.cn.zennoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.zennoza.activity.HomeActivity;
import com.cn.zennoza.activity.LoginActivity;
import com.cn.zennoza.activity.NovelActivity;
import com.cn.zennoza.activity.NovelChapterActivity;
import com.cn.zennoza.activity.NovelInfoActivity;
import com.cn.zennoza.activity.NovelIntroduceActivity;
import com.cn.zennoza.activity.NovelList1Activity;
import com.cn.zennoza.activity.NovelList2Activity;
import com.cn.zennoza.activity.NovelOpusculeActivity;
import com.cn.zennoza.activity.RechargeActivity;
import com.cn.zennoza.activity.ShowGridActivity;
import com.cn.zennoza.activity.StoryInfoActivity;
import com.cn.zennoza.adapter.NovelPagerAdapter;
import com.cn.zennoza.bean.NovelChapterBean;
import com.cn.zennoza.bean.NovelIntroBean;
import com.cn.zennoza.bean.NovelRecommendBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Novel home, the novel intro, reader, chapters, lists and the short novel page. */
public class NovelTest extends AppTest {

	/**
	 * Sets only the two fields the reader and chapter tests rely on: the novel id and the id of
	 * its first chapter.
	 */
	private static NovelIntroBean intro(String id, String first) {
		NovelIntroBean intro = new NovelIntroBean();
		intro.setId(id);
		intro.setChapter_one(first);
		return intro;
	}

	@Test
	public void novelHomeOpensWhatItsPageLinks() throws Exception {
		NovelActivity novel = start(NovelActivity.class, intent(NovelActivity.class).putExtra("name", "阅读"));
		// Opened with the main section name, the home loads the fiction page, and its HTML calls
		// back through the novelhome bridge.
		String url = loadedUrl(novel, R.id.wv_novel_home);
		assertEquals("http://www.novel-api.example/api/fiction/fictionHtml", url);
		assertTrue(page(url).contains("novelhome.getSid('1')"));
		WebView home = (WebView) novel.findViewById(R.id.wv_novel_home);
		// The WebViewClient returns true for an outside link and opens ShowGridActivity with that
		// link, leaving the loaded page unchanged. A URL under the home page is instead loaded in
		// place.
		WebViewClient links = shadowOf(home).getWebViewClient();
		assertTrue(links.shouldOverrideUrlLoading(home, "http://www.storyapp.example/m/topic/1"));
		assertEquals("http://www.storyapp.example/m/topic/1", awaitStarted(novel, ShowGridActivity.class).getStringExtra("url"));
		assertEquals(url, loadedUrl(novel, R.id.wv_novel_home));
		links.shouldOverrideUrlLoading(home, url + "/9");
		assertEquals(url + "/9", loadedUrl(novel, R.id.wv_novel_home));
		// getSid opens the intro for its id. getType chooses by its arguments: a non-zero first
		// value opens that novel, a non-zero second value opens StoryInfoActivity with it as sid,
		// and otherwise the third value opens in the grid screen.
		js(novel, R.id.wv_novel_home, "novelhome", "getSid", "1");
		assertEquals("1", awaitStarted(novel, NovelIntroduceActivity.class).getStringExtra("novelId"));
		js(novel, R.id.wv_novel_home, "novelhome", "getType", "3", "0", "");
		assertEquals("3", awaitStarted(novel, NovelIntroduceActivity.class).getStringExtra("novelId"));
		js(novel, R.id.wv_novel_home, "novelhome", "getType", "0", "101", "");
		assertEquals("101", awaitStarted(novel, StoryInfoActivity.class).getStringExtra("sid"));
		js(novel, R.id.wv_novel_home, "novelhome", "getType", "0", "0", "http://www.storyapp.example/m/topic/1");
		assertEquals("http://www.storyapp.example/m/topic/1", awaitStarted(novel, ShowGridActivity.class).getStringExtra("url"));
		// Signed out, the personal icon goes to login, and the home icon returns to HomeActivity.
		click(novel, R.id.iv_novel_personage);
		awaitStarted(novel, LoginActivity.class);
		click(novel, R.id.iv_novel_home);
		awaitStarted(novel, HomeActivity.class);

		// With the short-novel name, the page path ends in fictionHtml/9, and its HTML lacks the
		// main page's getSid call.
		NovelActivity shorts = start(NovelActivity.class, intent(NovelActivity.class).putExtra("name", "短篇"));
		String shortUrl = loadedUrl(shorts, R.id.wv_novel_home);
		assertTrue(shortUrl.endsWith("/fictionHtml/9"));
		assertFalse(page(shortUrl).contains("getSid('1')"));
	}

	@Test
	public void bannerOpensTheTappedNovelAfterASwipeBack() {
		NovelActivity novel = start(NovelActivity.class, intent(NovelActivity.class).putExtra("name", "阅读"));
		// After a swipe forward and back, the current page modulo 3 is the first banner page
		// again, so tapping it opens novel 1.
		List<NovelRecommendBean> rdata = new Gson().fromJson("[{'fiction_id':'1'},{'fiction_id':'2'},{'fiction_id':'3'}]",
				new TypeToken<List<NovelRecommendBean>>() {}.getType());
		View[] pages = { new View(novel), new View(novel), new View(novel) };
		ViewPager pager = swipeForwardAndBack(novel, new NovelPagerAdapter(novel, pages, rdata));
		pages[pager.getCurrentItem() % 3].performClick();
		assertEquals("1", awaitStarted(novel, NovelIntroduceActivity.class).getStringExtra("novelId"));
	}

	/**
	 * Waits until the title view is filled, which shows the intro data has arrived, so callers can
	 * read the text views at once.
	 */
	private NovelIntroduceActivity intro(String id) {
		NovelIntroduceActivity intro = start(NovelIntroduceActivity.class,
				intent(NovelIntroduceActivity.class).putExtra("novelId", id));
		TextView title = (TextView) intro.findViewById(R.id.tv_novelintroduce_text1);
		AppRun.await(() -> title.getText().length() > 0);
		return intro;
	}

	@Test
	public void introShowsTheNovelAndReadsFromTheBookmark() throws Exception {
		signInReader();
		NovelIntroduceActivity intro = intro("1");
		// Title, author and date come from the backend's record for novel 1, and the summary
		// contains the title.
		assertEquals("午夜凶铃", ((TextView) intro.findViewById(R.id.tv_novelintroduce_text1)).getText().toString());
		assertEquals("那多", ((TextView) intro.findViewById(R.id.tv_novelintroduce_text2)).getText().toString());
		assertEquals("2014-12-09", ((TextView) intro.findViewById(R.id.tv_novelintroduce_text3)).getText().toString());
		assertTrue(((TextView) intro.findViewById(R.id.tv_novelintroduce_text4)).getText().toString().contains("午夜凶铃"));
		ImageView cover = (ImageView) intro.findViewById(R.id.iv_novelintroduce_img);
		AppRun.await(() -> cover.getDrawable() != null);
		assertTrue(page(loadedUrl(intro, R.id.wv_novelintroduce)).contains("novelintroduce.setNovelInfo()"));
		// For the signed-in reader, Read starts at chapter 102 rather than the novel's first
		// chapter.
		NovelIntroBean read = (NovelIntroBean) awaitStartedRead(intro);
		assertEquals("102", read.getChapter_one());
		js(intro, R.id.wv_novelintroduce, "novelintroduce", "setNovelInfo");
		awaitStarted(intro, NovelInfoActivity.class);
		// recharg opens the recharge screen with the novel id as sid.
		js(intro, R.id.wv_novelintroduce, "novelintroduce", "recharg");
		assertEquals("1", awaitStarted(intro, RechargeActivity.class).getStringExtra("sid"));

		// Another user, uid 3, gets chapter 101, so the starting chapter depends on who is signed
		// in.
		signIn("3", "fan@zennoza.example", "推理迷");
		NovelIntroBean first = (NovelIntroBean) awaitStartedRead(intro("1"));
		assertEquals("101", first.getChapter_one());
	}

	/**
	 * Taps Read and returns the NovelIntroBean the reader was started with. Its chapter_one holds
	 * the chapter to open.
	 */
	private static Object awaitStartedRead(NovelIntroduceActivity intro) {
		click(intro, R.id.iv_novelintroduce_read);
		return awaitStarted(intro, NovelInfoActivity.class).getSerializableExtra("novel_url");
	}

	@Test
	public void introCommentsPageRefreshAndTakeARatedComment() throws Exception {
		signInReader();
		NovelIntroduceActivity intro = intro("1");
		// Comments load five, then seven after paging, then the no-data toast. Refresh returns the
		// list to five.
		awaitItems(intro, R.id.lv_novelintroduce_list, 5);
		scrollToEnd(intro, R.id.lv_novelintroduce_list);
		awaitItems(intro, R.id.lv_novelintroduce_list, 7);
		scrollToEnd(intro, R.id.lv_novelintroduce_list);
		assertEquals("无数据加载", ShadowToast.getTextOfLatestToast());
		refresh(intro, R.id.lv_novelintroduce_list);
		awaitItems(intro, R.id.lv_novelintroduce_list, 5);

		((RatingBar) intro.findViewById(R.id.room_ratingbar)).setRating(4);
		((EditText) intro.findViewById(R.id.et_novelintroduce_content)).setText("真好看");
		// A rating of 4 is stored as score 4 on the new eighth fictionComments entry, and the text
		// shows at position 1 of the list's adapter.
		click(intro, R.id.iv_novelintroduce_comment);
		awaitToast("评论成功！");
		ListView list = awaitItems(intro, R.id.lv_novelintroduce_list, 5);
		AppRun.await(() -> ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_text2)).getText()
				.toString().equals("真好看"));
		JsonElement posted = backend.db.getAsJsonArray("fictionComments").get(7);
		assertEquals("4", posted.getAsJsonObject().get("score").getAsString());
	}

	@Test
	public void introRepliesAndRefusesEmptyOrSignedOutComments() throws Exception {
		NovelIntroduceActivity intro = intro("1");
		// Signed out, commenting asks for login. Signed in on a fresh intro, empty text is
		// refused.
		click(intro, R.id.iv_novelintroduce_comment);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		signInReader();
		intro = intro("1");
		click(intro, R.id.iv_novelintroduce_comment);
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		ListView list = awaitItems(intro, R.id.lv_novelintroduce_list, 5);
		// Tapping row 0 makes the next comment a reply to it, and getPid(3) from the page targets
		// comment 3 for the one after. The stored pids, 7 then 3, show that row 0 is comment 7,
		// the newest.
		clickItem(list, 0);
		((EditText) intro.findViewById(R.id.et_novelintroduce_content)).setText("同感");
		click(intro, R.id.iv_novelintroduce_comment);
		awaitToast("评论成功！");
		js(intro, R.id.wv_novelintroduce, "novelintroduce", "getPid", "3");
		((EditText) intro.findViewById(R.id.et_novelintroduce_content)).setText("再回一条");
		click(intro, R.id.iv_novelintroduce_comment);
		AppRun.await(() -> backend.db.getAsJsonArray("fictionComments").size() == 9);
		assertEquals("7", backend.db.getAsJsonArray("fictionComments").get(7).getAsJsonObject().get("pid").getAsString());
		assertEquals("3", backend.db.getAsJsonArray("fictionComments").get(8).getAsJsonObject().get("pid").getAsString());
	}

	@Test
	public void introSharesTheNovelToEachService() throws Exception {
		NovelIntroduceActivity intro = intro("1");
		// QQ receives the title, and WeChat's second dialog button sends scene 1 with the novel's
		// web page. Weibo text begins with the title, and the last button shows the OnekeyShare
		// panel with its platform and the title.
		share(intro, R.id.iv_novelintroduce_broadside, R.id.btn_share_qq);
		assertEquals("午夜凶铃", Tencent.lastShare.getString("title"));
		share(intro, R.id.iv_novelintroduce_broadside, R.id.btn_share_wx);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_share_wx1).performClick();
		AppRun.await(() -> IWXAPI.lastReq != null && IWXAPI.lastReq.scene == 1);
		assertEquals("http://www.novelsite.example/m/fiction/show/1", IWXAPI.lastReq.message.mediaObject.webpageUrl);
		share(intro, R.id.iv_novelintroduce_broadside, R.id.btn_share_sina);
		AppRun.await(() -> IWeiboShareAPI.lastRequest != null);
		assertTrue(IWeiboShareAPI.lastRequest.multiMessage.textObject.text.startsWith("午夜凶铃"));
		share(intro, R.id.iv_novelintroduce_broadside, R.id.btn_share_rrw);
		assertEquals("Renren", OnekeyShare.lastShown.platform);
		assertEquals("午夜凶铃", OnekeyShare.lastShown.title);
	}

	@Test
	public void readerOpensAtTheChapterAndAnswersItsPage() throws Exception {
		NovelInfoActivity reader = start(NovelInfoActivity.class,
				intent(NovelInfoActivity.class).putExtra("novel_url", intro("1", "101")));
		// The reader's page address ends with the novel id and chapter id, here 1 and 101. The
		// page calls demo.hint with the chapter's price.
		String url = loadedUrl(reader, R.id.wv_novelinfo_web);
		assertEquals("http://www.novel-api.example/appbook/index.htm#!/detail/1/101/", url);
		assertTrue(page(url).contains("demo.hint(k[0],k[1],c.price)"));
		// demo.chapter opens the chapter list with the same NovelIntroBean.
		js(reader, R.id.wv_novelinfo_web, "demo", "chapter");
		assertEquals("1", ((NovelIntroBean) awaitStarted(reader, NovelChapterActivity.class)
				.getSerializableExtra("novelIntro")).getId());

		NovelChapterBean chapter = new com.google.gson.Gson().fromJson("{\"id\":\"103\",\"pid\":\"1\"}", NovelChapterBean.class);
		// With novelChapter_bool true, the chapter in novelChapter_data (103) is used instead of
		// chapter_one (101). demo.url keeps the page on 103, and demo.exit finishes the reader.
		reader = start(NovelInfoActivity.class, intent(NovelInfoActivity.class).putExtra("novelChapter_bool", true)
				.putExtra("novelChapter_data", chapter).putExtra("novel_url", intro("1", "101")));
		assertTrue(loadedUrl(reader, R.id.wv_novelinfo_web).endsWith("#!/detail/1/103/"));
		js(reader, R.id.wv_novelinfo_web, "demo", "url");
		assertTrue(loadedUrl(reader, R.id.wv_novelinfo_web).endsWith("#!/detail/1/103/"));
		js(reader, R.id.wv_novelinfo_web, "demo", "exit");
		assertTrue(reader.isFinishing());
	}

	@Test
	public void readerPayHintGoesToRechargeOrLoginOrCloses() throws Exception {
		NovelInfoActivity reader = start(NovelInfoActivity.class,
				intent(NovelInfoActivity.class).putExtra("novel_url", intro("1", "101")));
		// getUid returns 0 before sign-in and 1 after, so it is read on each call.
		assertEquals(0, js(reader, R.id.wv_novelinfo_web, "demo", "getUid"));
		// hint runs through jsOnBridgeThread and shows a pay dialog stating the price from its
		// third argument, 5.
		jsOnBridgeThread(reader, R.id.wv_novelinfo_web, "demo", "hint", "1", "103", "5");
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("后面章节需要支付5元，是否确认付费？", ((TextView) pay.findViewById(R.id.tv_text)).getText().toString());
		// The same dialog is reused across sign-in, so the pay button checks sign-in when tapped.
		// It opens login while signed out and recharge for novel 1 afterwards, while the other
		// button closes the reader.
		pay.findViewById(R.id.btn_button2).performClick();
		awaitStarted(reader, LoginActivity.class);
		assertEquals("您还未登录，请先登录帐户！", ShadowToast.getTextOfLatestToast());
		signInReader();
		assertEquals(1, js(reader, R.id.wv_novelinfo_web, "demo", "getUid"));
		pay.findViewById(R.id.btn_button2).performClick();
		assertEquals("1", awaitStarted(reader, RechargeActivity.class).getStringExtra("sid"));
		pay.findViewById(R.id.btn_button1).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void chaptersPageRefreshAndOpenTheReader() throws Exception {
		NovelChapterActivity chapters = start(NovelChapterActivity.class,
				intent(NovelChapterActivity.class).putExtra("novelIntro", intro("1", "101")));
		// Chapters load five, then seven after paging, then the latest-chapter toast. Row 6 opens
		// the reader at chapter 107.
		awaitItems(chapters, R.id.lv_novellist_list, 5);
		scrollToEnd(chapters, R.id.lv_novellist_list);
		ListView list = awaitItems(chapters, R.id.lv_novellist_list, 7);
		scrollToEnd(chapters, R.id.lv_novellist_list);
		assertEquals("已是最新章节", ShadowToast.getTextOfLatestToast());
		clickItem(list, 6);
		Intent read = awaitStarted(chapters, NovelInfoActivity.class);
		assertEquals("107", ((NovelChapterBean) read.getSerializableExtra("novelChapter_data")).getId());
		refresh(chapters, R.id.lv_novellist_list);
		awaitItems(chapters, R.id.lv_novellist_list, 5);
		// The return icon reopens the reader with the same novel.
		click(chapters, R.id.iv_novellist_return);
		assertEquals("1", ((NovelIntroBean) awaitStarted(chapters, NovelInfoActivity.class)
				.getSerializableExtra("novel_url")).getId());
		chapters = start(NovelChapterActivity.class,
				intent(NovelChapterActivity.class).putExtra("novelIntro", intro("1", "101")));
		// The back key, called here with a null event, also reopens the reader and finishes the
		// chapter list.
		chapters.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		awaitStarted(chapters, NovelInfoActivity.class);
		assertTrue(chapters.isFinishing());
	}

	@Test
	public void listsAndChaptersOutliveAFailedLoad() {
		NovelList1Activity ranking = list1(0);
		// Each list screen goes through refreshOfflineThenScrollAndTap with five rows expected.
		refreshOfflineThenScrollAndTap(ranking, R.id.lv_novellist_list, 5);
		NovelList2Activity special = start(NovelList2Activity.class, intent(NovelList2Activity.class).putExtra("novellist_type", 1));
		refreshOfflineThenScrollAndTap(special, R.id.lv_novellist_list, 5);

		NovelChapterActivity chapters = start(NovelChapterActivity.class,
				intent(NovelChapterActivity.class).putExtra("novelIntro", intro("1", "101")));
		awaitItems(chapters, R.id.lv_novellist_list, 5);
		// A page scroll made offline adds nothing. The next online scroll loads that page, so the
		// chapter list holds seven rows for the final check.
		offline(() -> scrollToEnd(chapters, R.id.lv_novellist_list));
		scrollToEnd(chapters, R.id.lv_novellist_list);
		refreshOfflineThenScrollAndTap(chapters, R.id.lv_novellist_list, 7);
	}

	/**
	 * Opens the first list layout for one type with a fixed title. The tests use types 0 to 3,
	 * where 3 lists albums.
	 */
	private NovelList1Activity list1(int type) {
		return start(NovelList1Activity.class, intent(NovelList1Activity.class).putExtra("novellist_type", type)
				.putExtra("novellist_title", "榜单"));
	}

	@Test
	public void novelListsPageAndOpenTheirNovels() {
		NovelList1Activity ranking = list1(0);
		// Type 0 pages five then six, then shows the no-more toast, and row 5 opens novel 6. Types
		// 1 and 2 hold three and two rows.
		awaitItems(ranking, R.id.lv_novellist_list, 5);
		scrollToEnd(ranking, R.id.lv_novellist_list);
		ListView list = awaitItems(ranking, R.id.lv_novellist_list, 6);
		scrollToEnd(ranking, R.id.lv_novellist_list);
		assertEquals("已无更多小说", ShadowToast.getTextOfLatestToast());
		clickItem(list, 5);
		assertEquals("6", awaitStarted(ranking, NovelIntroduceActivity.class).getStringExtra("novelId"));
		awaitItems(list1(1), R.id.lv_novellist_list, 3);
		awaitItems(list1(2), R.id.lv_novellist_list, 2);

		NovelList1Activity albums = list1(3);
		// Type 3 rows open NovelList2Activity. That album pages five then eight, and row 7 passes
		// novel 8's id and title.
		clickItem(awaitItems(albums, R.id.lv_novellist_list, 2), 0);
		Intent album = awaitStarted(albums, NovelList2Activity.class);
		NovelList2Activity special = start(NovelList2Activity.class, album);
		awaitItems(special, R.id.lv_novellist_list, 5);
		scrollToEnd(special, R.id.lv_novellist_list);
		list = awaitItems(special, R.id.lv_novellist_list, 8);
		scrollToEnd(special, R.id.lv_novellist_list);
		assertEquals("已无更多小说", ShadowToast.getTextOfLatestToast());
		clickItem(list, 7);
		Intent novel = awaitStarted(special, NovelIntroduceActivity.class);
		assertEquals("8", novel.getStringExtra("novelId"));
		assertEquals("长夜将尽", novel.getStringExtra("title"));
	}

	@Test
	public void shortNovelPageIsShown() throws Exception {
		NovelOpusculeActivity opuscule = start(NovelOpusculeActivity.class,
				intent(NovelOpusculeActivity.class).putExtra("sid", "2"));
		String url = loadedUrl(opuscule, R.id.wv_novel_opuscule);
		// Started signed out, the short novel page is requested by sid with uid 0.
		assertEquals("http://www.novelworld.example/api/fiction/fictionShowHtml/2?uid=0", url);
		assertTrue(page(url).contains("镜中人"));
		assertNotNull(opuscule);
	}
}

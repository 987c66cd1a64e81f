/*
 * Exercises the story list, story page, information list and article page under Robolectric,
 * against a backend whose db the tests read and change directly. Each test starts its activities,
 * waits for a list to reach a given item count, then asserts toasts, view visibility, the extras
 * of the next started activity, or the HTML a WebView loaded. The paging numbers follow five items
 * a page: a list shows 5 at first and grows only when it is scrolled to its end. Tests that post
 * comments call signInReader first, because signed-out comments are refused with a toast.
 */
package com.cn.zennoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.zennoza.activity.InformationActivity;
import com.cn.zennoza.activity.InformationInfoActivity;
import com.cn.zennoza.activity.ShowGridActivity;
import com.cn.zennoza.activity.StoryActivity;
import com.cn.zennoza.activity.StoryInfoActivity;
import com.cn.zennoza.view.HorizontalListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Stories, the story page, information and the article page. */
public class StoryTest extends AppTest {

	@Test
	public void storiesListPageSearchAndOpen() throws Exception {
		StoryActivity stories = start(StoryActivity.class);
		// The first page holds five stories. Scrolling to the end fetches the next page, which
		// brings the list to seven.
		awaitItems(stories, R.id.lv_story_list, 5);
		scrollToEnd(stories, R.id.lv_story_list);
		ListView list = awaitItems(stories, R.id.lv_story_list, 7);
		scrollToEnd(stories, R.id.lv_story_list);
		// A second scroll finds nothing more, so the latest toast is the no-more-data message and
		// no row is added.
		assertEquals("无数据加载", ShadowToast.getTextOfLatestToast());
		clickItem(list, 2);
		// Row position 2 maps to sid 103, which the intent carries as a string extra.
		assertEquals("103", awaitStarted(stories, StoryInfoActivity.class).getStringExtra("sid"));
		// Refresh drops the loaded pages and reloads the first, so the count falls from seven back
		// to five.
		refresh(stories, R.id.lv_story_list);
		awaitItems(stories, R.id.lv_story_list, 5);

		((EditText) stories.findViewById(R.id.et_story_text)).setText("有声故事");
		// Typing into the search box is enough to show the cancel icon, before any search has run.
		assertEquals(View.VISIBLE, stories.findViewById(R.id.iv_story_cancel).getVisibility());
		click(stories, R.id.iv_story_seek);
		// The search returns all six matches at once. The result bar then shows the count and
		// echoes the search text.
		awaitItems(stories, R.id.lv_story_list, 6);
		TextView num = (TextView) stories.findViewById(R.id.tv_story_num);
		AppRun.await(() -> num.getText().toString().equals("6"));
		assertEquals(View.VISIBLE, stories.findViewById(R.id.ll_story_resultnum).getVisibility());
		assertEquals("有声故事", ((TextView) stories.findViewById(R.id.tv_story_text)).getText().toString());
		// Cancelling hides the result bar and restores the unfiltered first page of five.
		click(stories, R.id.iv_story_cancel);
		awaitItems(stories, R.id.lv_story_list, 5);
		assertEquals(View.GONE, stories.findViewById(R.id.ll_story_resultnum).getVisibility());
	}

	@Test
	public void storyRecommendationsOpenTheirStoryOrPage() throws Exception {
		StoryActivity stories = start(StoryActivity.class);
		ViewPager pager = (ViewPager) stories.findViewById(R.id.vp_pager);
		// The pager gets its adapter only after the recommendations load, so the test waits before
		// reading the pages.
		AppRun.await(() -> pager.getAdapter() != null);
		// The activity keeps its carousel page views in a private array named image. Reflection
		// reads it so the test can click those views directly.
		Field field = StoryActivity.class.getDeclaredField("image");
		field.setAccessible(true);
		View[] pages = (View[]) field.get(stories);
		assertEquals("本周推荐", ((Button) pages[0].findViewById(R.id.btn_story)).getText().toString());
		// The pages repeat every three, so the current item modulo 3 picks the view on screen. The
		// first recommendation opens story 101, and the next opens a grid page for its URL.
		pages[pager.getCurrentItem() % 3].performClick();
		assertEquals("101", awaitStarted(stories, StoryInfoActivity.class).getStringExtra("sid"));
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		pages[pager.getCurrentItem() % 3].performClick();
		assertEquals("http://www.storyapp.example/m/topic/1", awaitStarted(stories, ShowGridActivity.class).getStringExtra("url"));
		// Stepping back one page without smooth scrolling must land on the same recommendation as
		// before, story 101.
		pager.setCurrentItem(pager.getCurrentItem() - 1, false);
		AppRun.await(() -> true);
		pages[pager.getCurrentItem() % 3].performClick();
		assertEquals("101", awaitStarted(stories, StoryInfoActivity.class).getStringExtra("sid"));
	}

	@Test
	public void storiesOutliveFailedLoadsRefreshedSearchesAndNoRecommendations() throws Exception {
		ActivityController<StoryActivity> controller = Robolectric.buildActivity(StoryActivity.class).setup();
		StoryActivity stories = controller.get();
		refreshOfflineThenScrollAndTap(stories, R.id.lv_story_list, 5);
		((EditText) stories.findViewById(R.id.et_story_text)).setText("有声故事");
		click(stories, R.id.iv_story_seek);
		awaitItems(stories, R.id.lv_story_list, 6);
		// The search result comes as a single page, so scrolling to its end loads nothing and the
		// list stays at six rows.
		scrollToEnd(stories, R.id.lv_story_list);
		settle();
		awaitItems(stories, R.id.lv_story_list, 6);
		// Refreshing during a search returns the list to the unfiltered first page of five.
		refresh(stories, R.id.lv_story_list);
		settle();
		awaitItems(stories, R.id.lv_story_list, 5);

		// The carousel runs on messages with what code 1 on the private mHandler. They must be
		// pending while the activity runs, and destroy must remove them.
		Field field = StoryActivity.class.getDeclaredField("mHandler");
		field.setAccessible(true);
		Handler carousel = (Handler) field.get(stories);
		assertTrue(carousel.hasMessages(1));
		controller.pause().stop().destroy();
		assertFalse(carousel.hasMessages(1));

		// With an empty recommendation list, a fresh story list must still load its first five
		// stories.
		backend.db.add("storyRecommend", new JsonArray());
		awaitItems(start(StoryActivity.class), R.id.lv_story_list, 5);
	}

	/**
	 * Opens the story page for a sid, the same extra that the list and the carousel pass.
	 */
	private StoryInfoActivity story(String sid) {
		return start(StoryInfoActivity.class, intent(StoryInfoActivity.class).putExtra("sid", sid));
	}

	@Test
	public void storyPageTakesACommentAndAReply() throws Exception {
		signInReader();
		StoryInfoActivity story = story("101");
		// The story page loads its HTML by sid from the article API, and that page includes the
		// story's transcript.
		String url = loadedUrl(story, R.id.wv_storyinfo_web);
		assertEquals("http://www.storyapp.example/api/article/soundShowHtml/101", url);
		assertTrue(page(url).contains("有声故事1的文字稿"));
		((EditText) story.findViewById(R.id.et_storyinfo_content)).setText("听得毛骨悚然");
		// A signed-in comment shows the success toast, and the page served afterwards contains it.
		click(story, R.id.iv_storyinfo_content);
		awaitToast("评论成功！");
		assertTrue(page(url).contains("听得毛骨悚然"));
		// Calls the page's info.comment bridge with id 2. The table held one comment and ids are
		// count plus one, so the comment just posted is id 2. The next send therefore becomes a
		// reply to it.
		js(story, R.id.wv_storyinfo_web, "info", "comment", 2);
		((EditText) story.findViewById(R.id.et_storyinfo_content)).setText("同感");
		click(story, R.id.iv_storyinfo_content);
		// The reply line names the author of comment 2, who is the reader signed in above.
		AppRun.await(() -> page(url).contains("回复 夜读人：同感"));
	}

	@Test
	public void storyAndArticleCommentsAreRefusedEmptyOrSignedOut() {
		// While signed out, both pages refuse to send and report the missing sign-in before they
		// check the empty box.
		click(story("101"), R.id.iv_storyinfo_content);
		assertEquals("亲，您还未登陆，无法进行评论！", ShadowToast.getTextOfLatestToast());
		click(article(0), R.id.iv_informationinfo_content);
		assertEquals("亲，您还未登陆，无法进行评论！", ShadowToast.getTextOfLatestToast());
		// Once signed in, the empty box becomes the refusal on both pages.
		signInReader();
		click(story("101"), R.id.iv_storyinfo_content);
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		click(article(0), R.id.iv_informationinfo_content);
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		// None of the four refused sends reached articleComments, which still holds its single
		// seeded comment.
		assertEquals(1, backend.db.getAsJsonArray("articleComments").size());
	}

	/**
	 * Reads the label of the tab button at a position in a horizontal category strip.
	 */
	private static String tab(HorizontalListView strip, int position) {
		return ((Button) strip.getChildAt(position).findViewById(R.id.btn_information_button)).getText().toString();
	}

	@Test
	public void informationListsEachCategory() throws Exception {
		InformationActivity info = start(InformationActivity.class);
		HorizontalListView strip = (HorizontalListView) info.findViewById(R.id.hlv_information_list);
		// The strip fills from the loaded categories: three tabs, with the third labelled latest
		// events.
		AppRun.await(() -> strip.getChildCount() == 3);
		assertEquals("最新活动", tab(strip, 2));
		awaitItems(info, R.id.lv_information_list, 5);
		// The list must be laid out with a real height, not collapsed beneath the strip.
		assertTrue(info.findViewById(R.id.lv_information_list).getHeight() > 0);
		scrollToEnd(info, R.id.lv_information_list);
		// The first category has six articles: five on the first page, one more after scrolling,
		// then the no-data toast.
		ListView list = awaitItems(info, R.id.lv_information_list, 6);
		scrollToEnd(info, R.id.lv_information_list);
		assertEquals("无数据加载", ShadowToast.getTextOfLatestToast());
		refresh(info, R.id.lv_information_list);
		list = awaitItems(info, R.id.lv_information_list, 5);
		// The second row passes id 2, its title and the category index 0, as typeid, to the
		// article page.
		clickItem(list, 1);
		Intent article = awaitStarted(info, InformationInfoActivity.class);
		assertEquals("2", article.getStringExtra("id"));
		assertEquals("悬疑资讯2", article.getStringExtra("title"));
		assertEquals(0, article.getIntExtra("typeid", -1));

		// Tapping the third tab loads that category, whose only article is id 8.
		strip.getChildAt(2).performClick();
		list = awaitItems(info, R.id.lv_information_list, 1);
		clickItem(list, 0);
		assertEquals("8", awaitStarted(info, InformationInfoActivity.class).getStringExtra("id"));

		// The extra bgNum 1 opens the list on the second category, whose only article is id 7.
		InformationActivity second = start(InformationActivity.class, intent(InformationActivity.class).putExtra("bgNum", 1));
		list = awaitItems(second, R.id.lv_information_list, 1);
		clickItem(list, 0);
		assertEquals("7", awaitStarted(second, InformationInfoActivity.class).getStringExtra("id"));
	}

	@Test
	public void informationKeepsItsPlaceAsPagesLoad() {
		// Adds fifteen articles to the first category (pid 1), ids 20 to 34, so it has enough rows
		// for four pages.
		for (int id = 20; id < 35; id++) {
			JsonObject article = new JsonObject();
			article.addProperty("id", String.valueOf(id));
			article.addProperty("pid", "1");
			article.addProperty("type", "0");
			article.addProperty("title", "悬疑资讯" + id);
			backend.db.getAsJsonArray("articles").add(article);
		}
		InformationActivity info = start(InformationActivity.class);
		// Waits for 5, 10 and 15 rows in turn, scrolling to the end after each, so the last scroll
		// brings the list to 20.
		for (int items = 5; items < 20; items += 5) {
			awaitItems(info, R.id.lv_information_list, items);
			scrollToEnd(info, R.id.lv_information_list);
		}
		ListView list = awaitItems(info, R.id.lv_information_list, 20);
		// After rows are appended, the list must stay scrolled down rather than jump back to
		// position 0.
		AppRun.await(() -> list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void informationOutlivesFailedLoads() {
		// A one-element array lets the lambda run offline hand back the activity it starts.
		InformationActivity[] info = new InformationActivity[1];
		offline(() -> info[0] = start(InformationActivity.class));
		// Back online, a refresh must recover the list that failed to load at start.
		refresh(info[0], R.id.lv_information_list);
		refreshOfflineThenScrollAndTap(info[0], R.id.lv_information_list, 5);
	}

	/**
	 * Opens article 1 as the information list would, with the caller's typeid. That typeid decides
	 * later what a tap on the strip does.
	 */
	private InformationInfoActivity article(int typeid) {
		return start(InformationInfoActivity.class, intent(InformationInfoActivity.class).putExtra("id", "1")
				.putExtra("typeid", typeid).putExtra("title", "悬疑资讯1").putExtra("des", "第1条悬疑资讯的摘要。")
				.putExtra("img", "http://www.site.example/static/uploads/images/article/thumb_small/1.png"));
	}

	@Test
	public void articlePageTakesCommentsAndReturnsByItsStrip() throws Exception {
		signInReader();
		InformationInfoActivity article = article(0);
		View send = article.findViewById(R.id.iv_informationinfo_content);
		// The send icon must be laid out and fit inside its parent, not pushed off the bottom.
		assertTrue(send.getHeight() > 0 && send.getBottom() <= ((View) send.getParent()).getHeight());
		String url = loadedUrl(article, R.id.wv_informationinfo_web);
		assertEquals("http://www.app.example/api/article/articleShowHtml/1", url);
		// The seeded comment 1 has a reply link calling info.comment(1). Invoking that bridge
		// below makes the next comment a reply to it.
		assertTrue(page(url).contains("info.comment(1)"));
		js(article, R.id.wv_informationinfo_web, "info", "comment", 1);
		((EditText) article.findViewById(R.id.et_informationinfo_content)).setText("好文");
		click(article, R.id.iv_informationinfo_content);
		awaitToast("评论成功！");
		// The table held one comment, so the new one sits at index 1, carrying pid 1 from the
		// selected reply target.
		JsonObject posted = backend.db.getAsJsonArray("articleComments").get(1).getAsJsonObject();
		assertEquals("1", posted.get("pid").getAsString());
		assertTrue(page(url).contains("回复 推理迷：好文"));

		// From an article of category 0, tapping tab 1 opens the list on category 1 through bgNum
		// and finishes the article.
		HorizontalListView strip = (HorizontalListView) article.findViewById(R.id.hlv_informationinfo_list);
		AppRun.await(() -> strip.getChildCount() == 3);
		assertEquals("作家访谈", tab(strip, 1));
		strip.getChildAt(1).performClick();
		assertEquals(1, awaitStarted(article, InformationActivity.class).getIntExtra("bgNum", -1));
		assertTrue(article.isFinishing());
		// From an article already in category 1, the same tap only finishes the page and starts
		// nothing.
		article = article(1);
		HorizontalListView current = (HorizontalListView) article.findViewById(R.id.hlv_informationinfo_list);
		AppRun.await(() -> current.getChildCount() == 3);
		current.getChildAt(1).performClick();
		assertNull(shadowOf(article).getNextStartedActivity());
		assertTrue(article.isFinishing());
	}

	@Test
	public void articleFromAPushSelectsItsCategory() {
		// Opened from a push, with a cate extra instead of typeid, tapping tab 1 also finishes the
		// page without starting an activity.
		InformationInfoActivity article = start(InformationInfoActivity.class, intent(InformationInfoActivity.class)
				.putExtra("jpush", true).putExtra("cate", 2).putExtra("id", "7"));
		HorizontalListView strip = (HorizontalListView) article.findViewById(R.id.hlv_informationinfo_list);
		AppRun.await(() -> strip.getChildCount() == 3);
		strip.getChildAt(1).performClick();
		assertNull(shadowOf(article).getNextStartedActivity());
		assertTrue(article.isFinishing());
	}

	@Test
	public void articleSharesToEachService() throws Exception {
		InformationInfoActivity article = article(0);
		// Each share opens the side menu and taps one service button. The asserts read the last
		// request from static fields on the share classes.
		share(article, R.id.iv_informationinfo_broadside, R.id.btn_share_qq);
		assertEquals("悬疑资讯1", Tencent.lastShare.getString("title"));
		share(article, R.id.iv_informationinfo_broadside, R.id.btn_share_wx);
		// The WeChat button opens a second dialog, and its button sends the request that the wait
		// checks by scene and title.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_share_wx2).performClick();
		AppRun.await(() -> IWXAPI.lastReq != null && IWXAPI.lastReq.scene == 0
				&& "悬疑资讯1".equals(IWXAPI.lastReq.message.title));
		share(article, R.id.iv_informationinfo_broadside, R.id.btn_share_sina);
		// The Weibo text must begin with the article title once the request arrives.
		AppRun.await(() -> IWeiboShareAPI.lastRequest != null
				&& IWeiboShareAPI.lastRequest.multiMessage.textObject.text.startsWith("悬疑资讯1"));
		share(article, R.id.iv_informationinfo_broadside, R.id.btn_share_rrw);
		// The last button's share carries the URL built from article id 1.
		assertEquals("http://www.app.example/m/article/show/1", OnekeyShare.lastShown.url);
	}
}

/*
 * Drives the forum screens under Robolectric against the backend inherited from AppTest. It covers
 * the topic list with paging and refresh, posting, and a topic's web page with comments, replies,
 * collecting and sharing. It also covers the member list with follow, search and chat. Each test
 * starts activities through the shared start helpers and acts on views by id. It then checks the
 * Intent the activity tried to start, the latest toast, or the entries written to backend.db.
 * Several assertions rest on the seeded data: seven topics, one topic comment, first pages of five
 * rows, and signInReader acting as uid 1.
 */
package com.cn.zennoza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cn.zennoza.activity.ChatActivity;
import com.cn.zennoza.activity.CollectionActivity;
import com.cn.zennoza.activity.CommunityActivity;
import com.cn.zennoza.activity.FourmInfoActivity;
import com.cn.zennoza.activity.HomeActivity;
import com.cn.zennoza.activity.LoginActivity;
import com.cn.zennoza.activity.MemberActivity;
import com.cn.zennoza.activity.PostActivity;
import com.cn.zennoza.adapter.FourmInfoEListAdapter;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Forum, posting, topics, collections, members and chat. */
public class ForumTest extends AppTest {

	/**
	 * Builds the row view straight from the list's adapter instead of reading what is on screen.
	 * The header count is added because the ListView's adapter positions include header views,
	 * while index counts data rows only. With one header, index 0 maps to position 1.
	 */
	private static String text(ListView list, int index, int id) {
		int position = index + list.getHeaderViewsCount();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void forumListsTopicsAndOpensOne() throws Exception {
		CommunityActivity forum = start(CommunityActivity.class);
		// The first page holds five topics. Scrolling to the end loads the next page, bringing the
		// list to seven. A further scroll finds nothing and shows the no-data toast instead of
		// adding rows.
		awaitItems(forum, R.id.lv_community_list, 5);
		scrollToEnd(forum, R.id.lv_community_list);
		ListView list = awaitItems(forum, R.id.lv_community_list, 7);
		scrollToEnd(forum, R.id.lv_community_list);
		assertEquals("无数据加载", ShadowToast.getTextOfLatestToast());
		// Row 0 is topic 7, the highest id, so the list is ordered newest first. The Intent
		// carries that topic's id, title, summary and image as string extras.
		clickItem(list, 0);
		Intent topic = awaitStarted(forum, FourmInfoActivity.class);
		assertEquals("7", topic.getStringExtra("topic_id"));
		assertEquals("讨论帖7", topic.getStringExtra("title"));
		assertEquals("第7个讨论帖的内容摘要。", topic.getStringExtra("des"));
		assertEquals("http://img.forum.example/static/uploads/topic/7.png", topic.getStringExtra("img"));
		// Refreshing drops the paged rows and returns to the first page of five.
		refresh(forum, R.id.lv_community_list);
		awaitItems(forum, R.id.lv_community_list, 5);

		// The member button opens login while no one is signed in and the member list afterwards.
		// The post and collection buttons open their screens even when signed out.
		click(forum, R.id.btn_community_button2);
		awaitStarted(forum, PostActivity.class);
		click(forum, R.id.btn_community_button3);
		awaitStarted(forum, CollectionActivity.class);
		click(forum, R.id.btn_community_button4);
		awaitStarted(forum, LoginActivity.class);
		signInReader();
		click(forum, R.id.btn_community_button4);
		awaitStarted(forum, MemberActivity.class);
	}

	/**
	 * Fills both fields of a fresh PostActivity and taps the send icon. The activity is returned
	 * so a caller can change a field and submit again from the same screen.
	 */
	private PostActivity post(String title, String content) {
		PostActivity post = start(PostActivity.class);
		((EditText) post.findViewById(R.id.et_post_title)).setText(title);
		((EditText) post.findViewById(R.id.et_post_content)).setText(content);
		click(post, R.id.iv_post_topic);
		return post;
	}

	@Test
	public void postedTopicIsListedFirst() {
		signInReader();
		// A successful post becomes row 0 of the forum list, with the signed-in user's nickname in
		// the tv_text3 column.
		post("深夜怪谈", "昨晚听到楼上有弹珠声。");
		awaitToast("发帖成功！");
		CommunityActivity forum = start(CommunityActivity.class);
		ListView list = awaitItems(forum, R.id.lv_community_list, 5);
		assertEquals("深夜怪谈", text(list, 0, R.id.tv_text1));
		assertEquals("夜读人", text(list, 0, R.id.tv_text3));
	}

	@Test
	public void postRefusesEmptyFieldsAndSignedOutThenPostsAsWhoSignedIn() {
		// Signed out, the sign-in check runs before the empty-field check: content is empty here,
		// yet the toast is the not-signed-in one.
		PostActivity signedOut = post("深夜怪谈", "");
		assertEquals("亲，您还未登陆，无法进行评论！", ShadowToast.getTextOfLatestToast());
		signInReader();
		// Once signed in, an empty title is refused. The topic array still holds only the seven
		// seeded entries, so nothing reached the backend.
		post("", "内容");
		assertEquals("发帖内容和标题不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(7, backend.db.getAsJsonArray("topics").size());
		((EditText) signedOut.findViewById(R.id.et_post_content)).setText("昨晚听到楼上有弹珠声。");
		// Submitting from the screen opened while signed out still posts as the current user. The
		// new eighth topic (index 7) records uid 1, so the poster is read when sending, not when
		// the screen started.
		click(signedOut, R.id.iv_post_topic);
		awaitToast("发帖成功！");
		assertEquals("1", backend.db.getAsJsonArray("topics").get(7).getAsJsonObject().get("uid").getAsString());
	}

	/**
	 * Opens a topic with the same extras the forum list sends, with the title, summary and image
	 * all built from the id. This lets the topic screen be tested without going through the list.
	 */
	private FourmInfoActivity topic(String id) {
		return start(FourmInfoActivity.class, intent(FourmInfoActivity.class).putExtra("topic_id", id)
				.putExtra("title", "讨论帖" + id).putExtra("des", "第" + id + "个讨论帖的内容摘要。")
				.putExtra("img", "http://img.forum.example/static/uploads/topic/" + id + ".png"));
	}

	@Test
	public void topicTakesCommentsAndReplies() {
		signInReader();
		FourmInfoActivity topic = topic("1");
		// The web view loads the topic's HTML page by id. That page calls back into the bridge
		// object named comment, as the contains check shows.
		String url = loadedUrl(topic, R.id.wv_fourminfo_web);
		assertEquals("http://www.forum-site.example/api/bbs/topicShowHtml/1", url);
		assertTrue(page(url).contains("comment.comment(1)"));
		((EditText) topic.findViewById(R.id.et_fourminfo_content)).setText("我也听到过");
		// With text in the box, the comment icon posts a top-level comment. The page then shows it
		// prefixed with the commenter's nickname and a colon.
		click(topic, R.id.iv_fourminfo_comment2);
		awaitToast("评论成功！");
		assertTrue(page(url).contains("夜读人：我也听到过"));
		try {
			// Calling comment(1) on the bridge, as the page would, selects comment 1 as the reply
			// target. The test method declares no checked exceptions, so the exception js may
			// throw is wrapped in an AssertionError.
			js(topic, R.id.wv_fourminfo_web, "comment", "comment", 1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		((EditText) topic.findViewById(R.id.et_fourminfo_content)).setText("吓人");
		click(topic, R.id.iv_fourminfo_comment2);
		// The second send is a reply, and the page shows it as a reply to comment 1's author.
		// await polls until the page text holds it.
		AppRun.await(() -> page(url).contains("回复 悬疑作者：吓人"));
	}

	@Test
	public void topicRefusesEmptyAndSignedOutActions() throws Exception {
		FourmInfoActivity topic = topic("1");
		// Signed out, both the comment icon and the collect star in the side popup show
		// not-signed-in toasts rather than sending anything.
		click(topic, R.id.iv_fourminfo_comment2);
		assertEquals("亲，您还未登陆，无法进行评论！", ShadowToast.getTextOfLatestToast());
		popup(topic, R.id.iv_fourminfo_broadside).getContentView().findViewById(R.id.iv_popupwindow_img2).performClick();
		assertEquals("亲，您还未登陆，无法进行收藏！", ShadowToast.getTextOfLatestToast());
		signInReader();
		// A fresh topic screen is opened after signing in. An empty comment is then refused, and
		// topicComments keeps its single seeded entry.
		topic = topic("1");
		click(topic, R.id.iv_fourminfo_comment2);
		assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.db.getAsJsonArray("topicComments").size());
	}

	/**
	 * Waits only until the collection list has an adapter, so an empty result still returns.
	 * Callers check the row count themselves.
	 */
	private static ListView collections() {
		CollectionActivity collection = start(CollectionActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.lv_coolection_list);
		AppRun.await(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void collectingATopicTogglesWhatCollectionsList() throws Exception {
		signInReader();
		FourmInfoActivity topic = topic("3");
		ImageView star = (ImageView) popup(topic, R.id.iv_fourminfo_broadside).getContentView().findViewById(R.id.iv_popupwindow_img2);
		star.performClick();
		awaitToast("收藏成功！");
		// The star's image switches to ic_collect2 after collecting. getCreatedFromResId reports
		// which resource the shadowed drawable was created from.
		assertEquals(R.drawable.ic_collect2, shadowOf(star.getDrawable()).getCreatedFromResId());
		ListView list = collections();
		// The collection list now holds exactly this topic, and its title is read from row 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("讨论帖3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_text1)).getText().toString());
		CollectionActivity collection = (CollectionActivity) list.getContext();
		// Tapping the row reopens topic 3. The Intent is then replayed with start so sharing can
		// be exercised from a screen reached through collections.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent opened = awaitStarted(collection, FourmInfoActivity.class);
		assertEquals("3", opened.getStringExtra("topic_id"));
		FourmInfoActivity collected = start(FourmInfoActivity.class, opened);
		share(collected, R.id.iv_fourminfo_broadside, R.id.btn_share_wx);
		// The WeChat share button opens a second dialog, and btn_share_wx1 in it picks the target.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_share_wx1).performClick();
		share(collected, R.id.iv_fourminfo_broadside, R.id.btn_share_sina);
		// Sharing to the Weibo button from this screen leaves IWeiboShareAPI.lastRequest null.
		assertNull(IWeiboShareAPI.lastRequest);

		// Tapping the star again on the first topic screen cancels the collection. This restores
		// ic_collect1 and empties the collection list.
		popup(topic, R.id.iv_fourminfo_broadside).getContentView().findViewById(R.id.iv_popupwindow_img2).performClick();
		awaitToast("已取消收藏！");
		assertEquals(R.drawable.ic_collect1, shadowOf(star.getDrawable()).getCreatedFromResId());
		assertEquals(0, collections().getAdapter().getCount());
	}

	@Test
	public void topicSharesToEachService() throws Exception {
		FourmInfoActivity topic = topic("2");
		// share opens the side popup and taps one service button. The QQ and OnekeyShare results
		// are asserted at once, while the WeChat and Weibo requests are awaited because they are
		// set later.
		share(topic, R.id.iv_fourminfo_broadside, R.id.btn_share_qq);
		assertEquals("讨论帖2", Tencent.lastShare.getString("title"));
		share(topic, R.id.iv_fourminfo_broadside, R.id.btn_share_wx);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_share_wx1).performClick();
		AppRun.await(() -> IWXAPI.lastReq != null && "讨论帖2".equals(IWXAPI.lastReq.message.title));
		share(topic, R.id.iv_fourminfo_broadside, R.id.btn_share_sina);
		AppRun.await(() -> IWeiboShareAPI.lastRequest != null
				&& IWeiboShareAPI.lastRequest.multiMessage.textObject.text.startsWith("讨论帖2"));
		share(topic, R.id.iv_fourminfo_broadside, R.id.btn_share_rrw);
		assertEquals("讨论帖2", OnekeyShare.lastShown.title);
	}

	@Test
	public void membersPageSearchFollowAndChat() throws Exception {
		signInReader();
		MemberActivity members = start(MemberActivity.class);
		// Members load five rows, then six after paging, then the no-data toast. Refresh returns
		// the list to five.
		awaitItems(members, R.id.lv_member_list, 5);
		scrollToEnd(members, R.id.lv_member_list);
		ListView list = awaitItems(members, R.id.lv_member_list, 6);
		scrollToEnd(members, R.id.lv_member_list);
		assertEquals("无数据加载", ShadowToast.getTextOfLatestToast());
		refresh(members, R.id.lv_member_list);
		list = awaitItems(members, R.id.lv_member_list, 5);
		assertEquals("悬疑作者", text(list, 0, R.id.tv_text1));
		// Row 0 is uid 2, and tapping it opens chat with that user as receiver_uid.
		clickItem(list, 0);
		assertEquals("2", awaitStarted(members, ChatActivity.class).getStringExtra("receiver_uid"));

		// Position 1 of the list's adapter starts followed (ic_attention2), and tapping its icon
		// unfollows.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.ic_attention2, shadowOf(((ImageView) row.findViewById(R.id.iv_img2)).getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.iv_img2).performClick();
		awaitToast("已取消关注！");
		// after is an effectively final copy of list so the lambdas below can capture it.
		ListView after = list;
		// The wait checks the count and the icon together because the list is reloaded after a
		// follow change. The count of seven is the ListView's own count, which includes any header
		// and footer rows, unlike the five data rows awaited elsewhere.
		AppRun.await(() -> after.getAdapter() != null && after.getCount() == 7 && shadowOf(((ImageView) after.getAdapter()
				.getView(1, null, after).findViewById(R.id.iv_img2)).getDrawable()).getCreatedFromResId() == R.drawable.ic_attention1);
		after.getAdapter().getView(2, null, after).findViewById(R.id.iv_img2).performClick();
		awaitToast("关注成功！");
		AppRun.await(() -> after.getAdapter() != null && after.getCount() == 7 && shadowOf(((ImageView) after.getAdapter()
				.getView(2, null, after).findViewById(R.id.iv_img2)).getDrawable()).getCreatedFromResId() == R.drawable.ic_attention2);
		// Each follows entry is an array whose second element is the followed uid. After the
		// unfollow and the new follow, the first entry names uid 3.
		assertEquals("3", backend.db.getAsJsonArray("follows").get(0).getAsJsonArray().get(1).getAsString());

		((EditText) members.findViewById(R.id.et_member_text)).setText("会员");
		// Typing into the search box shows the cancel icon before any search runs.
		assertEquals(View.VISIBLE, members.findViewById(R.id.iv_member_cancel).getVisibility());
		// Searching for the seeded text returns four members, and the result count view shows 4.
		// Cancelling restores the first page of five and hides the result bar.
		click(members, R.id.iv_member_seek);
		awaitItems(members, R.id.lv_member_list, 4);
		TextView num = (TextView) members.findViewById(R.id.tv_member_num);
		AppRun.await(() -> num.getText().toString().equals("4"));
		click(members, R.id.iv_member_cancel);
		awaitItems(members, R.id.lv_member_list, 5);
		assertEquals(View.GONE, members.findViewById(R.id.ll_member_resultnum).getVisibility());
	}

	@Test
	public void forumAndMemberListsOutliveAFailedRefreshAndPageTheSearch() {
		// Both lists go through refreshOfflineThenScrollAndTap with five rows expected. The member
		// list needs a signed-in user first.
		refreshOfflineThenScrollAndTap(start(CommunityActivity.class), R.id.lv_community_list, 5);
		signInReader();
		MemberActivity members = start(MemberActivity.class);
		refreshOfflineThenScrollAndTap(members, R.id.lv_member_list, 5);

		// Two more matching users are added straight to backend storage, so the search results
		// outgrow one page. The four seeded matches plus these two give five rows, then six after
		// scrolling, with the last added user at index 5.
		for (String uid : new String[] { "8", "9" }) {
			JsonObject user = new JsonObject();
			user.addProperty("uid", uid);
			user.addProperty("nickname", "会员" + uid);
			user.addProperty("avatar", "static/uploads/avatar/" + uid + "/");
			backend.db.getAsJsonArray("users").add(user);
		}
		((EditText) members.findViewById(R.id.et_member_text)).setText("会员");
		click(members, R.id.iv_member_seek);
		awaitItems(members, R.id.lv_member_list, 5);
		scrollToEnd(members, R.id.lv_member_list);
		ListView list = awaitItems(members, R.id.lv_member_list, 6);
		assertEquals("会员9", text(list, 5, R.id.tv_text1));
	}

	/**
	 * Counts live threads whose class is in the Volley package. A stable count across adapter
	 * creation shows that no extra Volley threads were started.
	 */
	private static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith("com.android.volley")).count();
	}

	/**
	 * Counts logged requests for the chat fetch path. Comparing two counts shows whether polling
	 * continued.
	 */
	private long polls() {
		return backend.requests.stream().filter(r -> r.contains("/api/chat/getMsg")).count();
	}

	@Test
	public void chatShowsBothSidesAndSends() {
		signInReader();
		// Built through a controller instead of start so the test can pause, stop and destroy this
		// activity later.
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				intent(ChatActivity.class).putExtra("receiver_uid", "2")).setup();
		ChatActivity chat = controller.get();
		ListView list = (ListView) chat.findViewById(R.id.lv_chat_list);
		// The conversation starts with one seeded message from uid 2, drawn with view type 1.
		// Messages sent by the signed-in user use view type 0.
		AppRun.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// This adapter is created once before the thread baseline and once after. The equal counts
		// then show that creating it adds no Volley threads.
		new FourmInfoEListAdapter(chat, new ArrayList<>(), new ArrayList<>());
		long threads = volleyThreads();
		assertEquals(1, list.getAdapter().getItemViewType(0));
		click(chat, R.id.btn_chat_post);
		// An empty send is refused with a toast before any request is made.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.et_chat_text)).setText("今晚更新吗？");
		click(chat, R.id.btn_chat_post);
		AppRun.await(() -> backend.db.getAsJsonArray("messages").size() == 2);
		// Advancing the main looper five seconds lets the chat's timed refresh run. Only then does
		// the list reach two rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppRun.await(() -> list.getAdapter().getCount() == 2);
		assertEquals(0, list.getAdapter().getItemViewType(1));
		View mine = list.getAdapter().getView(1, null, list);
		// Measured and laid out 480 pixels wide, the sent row puts both bubble and avatar against
		// the right edge. The text's right and the image's right both equal 480, and the text
		// starts after 0.
		mine.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		mine.layout(0, 0, 480, mine.getMeasuredHeight());
		TextView text = (TextView) mine.findViewById(R.id.tv_text2);
		assertEquals("今晚更新吗？", text.getText().toString());
		assertTrue(text.getLeft() > 0 && text.getRight() == 480 && mine.findViewById(R.id.iv_img).getRight() == 480);

		// A reply from uid 2 to uid 1 is written directly into backend storage. Only another timed
		// fetch can bring it into the list, which then holds three rows with the new one as type
		// 1.
		JsonObject reply = new JsonObject();
		reply.addProperty("id", "3");
		reply.addProperty("sender_uid", "2");
		reply.addProperty("receiver_uid", "1");
		reply.addProperty("content", "马上更新");
		backend.db.getAsJsonArray("messages").add(reply);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		AppRun.await(() -> list.getAdapter().getCount() == 3);
		assertEquals(1, list.getAdapter().getItemViewType(2));
		new FourmInfoEListAdapter(chat, new ArrayList<>(), new ArrayList<>());
		assertEquals(threads, volleyThreads());

		// After the home button and destroy, ten more seconds of looper time plus settle must add
		// no chat fetch requests. This shows the polling ends with the activity.
		click(chat, R.id.iv_chat_home);
		awaitStarted(chat, HomeActivity.class);
		controller.pause().stop().destroy();
		long polls = polls();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		settle();
		assertEquals(polls, polls());
	}
}

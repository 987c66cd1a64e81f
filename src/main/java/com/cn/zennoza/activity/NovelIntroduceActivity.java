/*
 * Shows one novel's introduction screen. It fetches the novel's details and bookmark from a web
 * API, loads an HTML page for the novel into a WebView, and lists reader comments in a
 * pull-to-refresh list that loads another page when its last item becomes visible. novelIntroduce
 * runs first and, on success, calls getCommentData, which appends parsed comments to the shared
 * comment list; refreshing, posting a comment and resuming the screen each reset comment, adapter
 * and pages before reloading. The pid field holds the comment being replied to: tapping a list
 * item or the page's script sets it, comment sends it, and a successful post resets it to "0". A
 * popup and dialogs lead to four social share paths built from the title, des, img and url fields.
 */
package com.cn.zennoza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.NovelIntroduceListAdapter;
import com.cn.zennoza.bean.NovelCommentBean;
import com.cn.zennoza.bean.NovelIntroBean;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.ImageUtils;
import com.cn.zennoza.utils.LoginUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书的简介
 */
public class NovelIntroduceActivity extends Activity implements OnClickListener {
	private ImageView iv_novelintroduce_broadside, iv_novelintroduce_img,
			iv_novelintroduce_read, iv_novelintroduce_comment;
	private TextView tv_text1, tv_text2, tv_text3, tv_text4,
			tv_novelintroduce_title;
	private Intent intent;

	/**
	 * Parsed from the first successful novelIntroduce response and never replaced after that;
	 * later responses only overwrite its id and chapter from the bookmark. It stays null until
	 * that first success.
	 */
	private NovelIntroBean intro;

	private EditText et_novelintroduce_content;

	/**
	 * Logged-in user read once in init; its uid is sent with every posted comment.
	 */
	private UserBean user;
	/**
	 * Id of the comment being replied to; "0" marks a top-level comment and is restored after each
	 * post that gets a server reply.
	 */
	private String pid = "0";
	/**
	 * url is the public link used by every share method; weburl is the HTML page shown in the
	 * WebView.
	 */
	private String url,weburl;
	/**
	 * True only until the first onResume, so the resume that follows onCreate does not repeat the
	 * requests init already started.
	 */
	private boolean isOne = true;
	/**
	 * msgSize is the list position restored after a further page loads, room is the star rating as
	 * a whole number sent as score, and pages counts comment pages (1 after any reset).
	 */
	private int msgSize = 0, room = 0, pages = 1;

	private RatingBar room_ratingbar;
	private ListView actualListView;

	private PopupWindow pop;
	private NovelIntroduceListAdapter adapter;
	/**
	 * Comments accumulated across pages; null means not loaded yet or cleared for a reload, and
	 * the next successful getCommentData creates a fresh list.
	 */
	private List<NovelCommentBean> comment;
	private String novelId;
	private String title;
	private WebView wv_novelintroduce;
	private String share_url = "";
	private PullToRefreshListView lv_novelintroduce_list;
	private BitmapUtils bu;
	private String img,des;
	private Tencent mTencent;
	private IWXAPI api;
	private IWeiboShareAPI sinaApi;
	/**
	 * Sent as a query parameter to the intro API; 0 when no user is logged in.
	 */
	private int uid;
	/**
	 * Overwritten with the server's "totals" on every successful comment load; the last-item
	 * listener compares it with the number of comments loaded to decide whether another page
	 * exists.
	 */
	private int pageNum = 10000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novelintroduce_activity);
		init();
		
	}
	
	/**
	 * Binds views and listeners, configures the WebView and popup, then starts two independent
	 * loads: novelIntroduce (which chains to the comments) and the WebView page.
	 */
	@SuppressLint("NewApi")
	void init()
	{
		// Keeps the keyboard hidden when the screen opens, even though the layout contains an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		user=LoginUtil.getLoginUser(this);
		
		if(LoginUtil.getLoginType(this))
			uid=Integer.valueOf(user.getUid());
		else
			uid=0;
		
		wv_novelintroduce=(WebView) findViewById(R.id.wv_novelintroduce);
		bu = new BitmapUtils(this);
		lv_novelintroduce_list=(PullToRefreshListView) findViewById(R.id.lv_novelintroduce_list);
		iv_novelintroduce_broadside = (ImageView) findViewById(R.id.iv_novelintroduce_broadside);
		iv_novelintroduce_broadside.setOnClickListener(this);
		iv_novelintroduce_read=(ImageView) findViewById(R.id.iv_novelintroduce_read);
		iv_novelintroduce_read.setOnClickListener(this);
		
		
		tv_novelintroduce_title = (TextView) findViewById(R.id.tv_novelintroduce_title);
		ImageView iv_novelintroduce_return = (ImageView) findViewById(R.id.iv_novelintroduce_return);
		iv_novelintroduce_return.setOnClickListener(this);
		
		tv_text1 = (TextView) findViewById(R.id.tv_novelintroduce_text1);
		tv_text2 = (TextView) findViewById(R.id.tv_novelintroduce_text2);
		tv_text3 = (TextView) findViewById(R.id.tv_novelintroduce_text3);
		tv_text4 = (TextView) findViewById(R.id.tv_novelintroduce_text4);

	
		et_novelintroduce_content = (EditText) findViewById(R.id.et_novelintroduce_content);

		
		iv_novelintroduce_comment = (ImageView) findViewById(R.id.iv_novelintroduce_comment);
		iv_novelintroduce_comment.setOnClickListener(this);
		iv_novelintroduce_img = (ImageView) findViewById(R.id.iv_novelintroduce_img);

		// 评分值得处理
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		room_ratingbar
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar arg0, float rating,
							boolean arg2) {
						// Fractional ratings are truncated, so 3.5 stars is sent as score 3.
						room = (int) rating;
					}
				});
		
		//获取评论
		lv_novelintroduce_list.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(NovelIntroduceActivity.this
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 显示最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing comment and resetting pages makes the page-0 response rebuild the list
				// from scratch rather than append to the old one; the next load-more then asks for
				// page 2.
				comment = null;
				adapter = null;
				pages = 1;
				getCommentData(novelId, 0);
			}
		});
		
		lv_novelintroduce_list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if(comment==null)//数据还未加载或加载失败时不翻页
				{
					return;
				}
				// Another page is requested only while fewer comments are loaded than the server
				// total: with totals 25 and 20 loaded, the next page is fetched; with 25 loaded, a
				// "no data" toast appears.
				if(pageNum>comment.size())
				{
					pages++;
					// getCommentData replaces the adapter, which jumps the list to the top, so
					// this saves a position to select afterwards: with 20 loaded and 8 visible
					// child rows, msgSize is 20 - 8 - 2 = 10.
					msgSize = comment.size() - actualListView.getChildCount() - 2;
					getCommentData(novelId, pages);
				}
				else
				{
					Toast.makeText(NovelIntroduceActivity.this, "无数据加载", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The inner ListView, used for its child count and for setSelection after paging.
		actualListView = lv_novelintroduce_list.getRefreshableView();

		getIntent().getIntExtra("novelType", 0);
		
		novelId = getIntent().getStringExtra("novelId");
		
		// The request completes after init returns, so its callback overwrites the title, des and
		// img taken from the intent just below with the server's values.
		novelIntroduce(novelId,0);
		
		title = getIntent().getStringExtra("title");
		des = getIntent().getStringExtra("des");
		img = getIntent().getStringExtra("img");

		//分享网址
		url = "http://www.novelsite.example/m/fiction/show/"+novelId;
		
		WebSettings webSettings = wv_novelintroduce.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		wv_novelintroduce.setScrollbarFadingEnabled(true);
		wv_novelintroduce.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDefaultTextEncodingName("GBK");
		wv_novelintroduce.setMapTrackballToArrowKeys(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setLoadWithOverviewMode(true);
		
		// Serves cached pages when available, which is why comment clears the WebView cache before
		// reloading after a post.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDisplayZoomControls(false);
		wv_novelintroduce.setFocusable(true);
		wv_novelintroduce.setFocusableInTouchMode(true);
		

		// Returning true after loading the URL in the same view keeps followed links inside this
		// WebView instead of handing them to another app.
		wv_novelintroduce.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wv_novelintroduce.setOnClickListener(this);
		// Exposes JavascriptInterface to page script as "novelintroduce"; on newer platform levels
		// only methods annotated @JavascriptInterface are callable from the page.
		wv_novelintroduce.addJavascriptInterface(new JavascriptInterface(), "novelintroduce");
				
		// The page is requested with the current user's uid as a query parameter.
		weburl="http://www.novelsite.example/api/fiction/fictionShowHtml/"+novelId+"?uid="+LoginUtil.getLoginUser(this).getUid();

		Log.d("jack", weburl);
		
		//加载URL
		wv_novelintroduce.loadUrl(weburl);
		
		
		lv_novelintroduce_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (comment == null) {// 刷新中数据已清空
					return;
				}
				// The pull-to-refresh list counts its header row as position 0, so tapping the
				// first comment gives position 1 and index 0.
				pid = comment.get(arg2 - 1).getId();
				// The 300 ms delay lets the tap finish before the soft keyboard is toggled, so the
				// user can type a reply to the selected comment.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						InputMethodManager inputManager = (InputMethodManager) et_novelintroduce_content
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}, 300);
			}
		});
		
		// 弹出窗口的引用
		View view = LayoutInflater.from(NovelIntroduceActivity.this).inflate(
				R.layout.popupwindow1, null);
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);

		ImageView iv_popupwindow_img1 = (ImageView) view
				.findViewById(R.id.iv_popupwindow_img1);
		iv_popupwindow_img1.setOnClickListener(this);

		ImageView iv_popupwindow_img3 = (ImageView) view
				.findViewById(R.id.iv_popupwindow_img3);
		iv_popupwindow_img3.setOnClickListener(this);

		ImageView iv_popupwindow_img4 = (ImageView) view
				.findViewById(R.id.iv_popupwindow_img4);
		iv_popupwindow_img4.setOnClickListener(this);
		
		DefaultHttpClient client=new DefaultHttpClient();
		CookieStore mCookieStore = client.getCookieStore();
		mCookieStore.getCookies();
		
		
	}

	/**
	 * 简介内容
	 * 
	 * @param id
	 *            小说id
	 */
	private void novelIntroduce(final String id,final int page) {
		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry 0 makes every call reach the server, which onResume relies on to pick up a
		// changed bookmark.
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = "http://www.novelsite.example/api/fiction/getFiction/"+id+"?uid="+uid+"&page="+page;
		httpUtils.send(HttpMethod.GET,
				url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson=new JSONObject(result);
							Log.d("jack", "mJson:"+mJson.toString());

							// Status "1" means success; any other status shows the server's msg
							// text.
							if (mJson.getString("status").equals("1")) {
								if(mJson.getJSONObject("data").length()!=0)
								{
									Gson gson=new Gson();
									
									JSONObject jsonObj = mJson.getJSONObject("data");
									
									// Only the first response fills the header views, so a reload
									// from onResume keeps the displayed details and updates only
									// the bookmark.
									if(intro==null)
									{
										intro=gson.fromJson(jsonObj.getJSONObject("fiction").toString(), NovelIntroBean.class);
										tv_text1.setText(intro.getTitle());
										tv_text2.setText(intro.getAuthor());
										
										title=intro.getTitle();
										//获取图片
										img="http://www.novelsite.example/static/uploads/images/fiction/thumb_small"+intro.getThumb_small();
										tv_text3.setText(com.cn.zennoza.utils.DateUtils.getStrTime(intro.getCtime()));
										tv_text4.setText(intro.getDescription());
										des=intro.getDescription();
										bu.display(
												iv_novelintroduce_img,
												"http://www.novelsite.example/static/uploads/images/fiction/thumb_medium"
														+ intro.getThumb_medium());
										share_url = intro.getShare_url();
									}
									String have = mJson.getString("have_bookmark");
									Log.d("jack", "have_bookmark:"+have);
									
									// When have_bookmark is the string "true", the bookmark's fid
									// and cid replace intro's id and chapter, so the intro passed
									// to NovelInfoActivity carries the bookmark position. A
									// missing key throws JSONException, which is only logged and
									// skips the comment load.
									if(have.equals("true"))
									{
										JSONObject bookObj=mJson.getJSONObject("bookmark");
										intro.setId(bookObj.getString("fid"));
										intro.setChapter_one(bookObj.getString("cid"));
									}
									
								    // Comments load only after the intro succeeds, so any earlier
								    // JSON error or empty data leaves the list unloaded.
								    getCommentData(novelId,0);
								}
								else
								{
									Toast.makeText(NovelIntroduceActivity.this, "暂无数据", Toast.LENGTH_LONG).show();
								}
							}else {
								Toast.makeText(NovelIntroduceActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(),
								"无网络响应！",Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 获取书评信息
	 * 
	 * @param aid
	 */
	private void getCommentData(String aid,int page) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = "http://www.novelsite.example/api/fiction/getComment?aid="+aid+"&page="+page;
		httpUtils.send(HttpMethod.GET,
				url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson=new JSONObject(result);
							Log.d("jack", "mJson:"+mJson.toString());

							if (mJson.getString("status").equals("1")) {
									
								// Replaces pageNum with the server's total, which the last-item
								// listener compares against comment.size().
								pageNum=mJson.getInt("totals");
									
								Gson gson=new Gson();
									
								JSONArray jsonArr = mJson.getJSONArray("data");

								// Appends to an existing list, so reloading page 0 without
								// clearing comment first would duplicate entries.
								if (comment == null) {
									comment = new ArrayList<NovelCommentBean>();
								}

								for (int i = 0; i < jsonArr.length(); i++) {
									NovelCommentBean ncb = gson.fromJson(
										jsonArr.get(i).toString(),
										NovelCommentBean.class);
										comment.add(ncb);
								}
								
								// A new adapter is set on every response, which resets the scroll
								// position; setSelection(msgSize) below restores it for pages
								// after the first.
								adapter = new NovelIntroduceListAdapter(
										NovelIntroduceActivity.this, comment);
								lv_novelintroduce_list.setAdapter(adapter);
									
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
									
								if (pages > 1)
								{
									actualListView.setSelection(msgSize);
								}
							}else {
								Toast.makeText(NovelIntroduceActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after success and after a JSON error alike, so the refresh spinner
						// always stops.
						lv_novelintroduce_list.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (page > 0) {
							// For example, a failed request for page 3 rolls pages back to 2, so
							// the next scroll requests page 3 again.
							pages--; // 加载更多失败，下次仍加载这一页
						}
						lv_novelintroduce_list.onRefreshComplete();
						Toast.makeText(getApplicationContext(),
								"无网络响应！",Toast.LENGTH_LONG).show();
					}
				});
	}

	
	/**
	 * Posts the comment text with uid, novel id, pid and the current rating. The onClick handler
	 * checks login and empty text before calling this. On status "1" it reloads both the comment
	 * list and the WebView page; the server's msg is shown either way.
	 */
	private void comment(String content)
	{
		RequestParams par = new RequestParams();
		par.addBodyParameter("uid", user.getUid());
		par.addBodyParameter("aid", novelId);
		par.addBodyParameter("pid", pid);
		Log.d("jack", room+"                 aaaaaaaaaaa");
		// room is read here, when the call is made, so onClick can reset the rating bar right
		// after calling this without changing the score that was sent.
		par.addBodyParameter("score", room + "");
		par.addBodyParameter("content", content);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		
		httpUtils.send(HttpMethod.POST,
				"http://www.novelsite.example/api/fiction/comment", par, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson=new JSONObject(result);

							if (mJson.getString("status").equals("1")) {
								comment=null;
								adapter = null;
								pages = 1;
								getCommentData(novelId, 0);
								
								// Clearing the cache is needed because the WebView loads
								// cache-first; without it, the reload could show the old page
								// without the new comment.
								wv_novelintroduce.clearCache(true);
								wv_novelintroduce.clearHistory();
								wv_novelintroduce.reload();
							}
							Toast.makeText(NovelIntroduceActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						et_novelintroduce_content.setText("");
						pid = "0";
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the text is cleared but pid is kept, so a retried
						// reply still targets the same comment.
						et_novelintroduce_content.setText("");
						Toast.makeText(getApplicationContext(),
								"无网络响应！",Toast.LENGTH_LONG).show();
					}
		});
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_novelintroduce_return:
			finish();
			break;
			
		case R.id.iv_novelintroduce_broadside:
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// Toggles the popup: shown below the side button, raised by 130 px.
				pop.showAsDropDown(v, 0, -130);
			}
			break;
			
		case R.id.iv_popupwindow_img1:
			pop.dismiss();
			break;

		case R.id.iv_novelintroduce_read:
			intent=new Intent(NovelIntroduceActivity.this,NovelInfoActivity.class);
			// Passes whatever intro holds; it is null until novelIntroduce first succeeds.
			intent.putExtra("novel_url", intro);
			startActivity(intent);
			break;
			
		case R.id.iv_popupwindow_img3:
			pop.dismiss();
			// Opens the keyboard after a 300 ms delay so the user can write a comment, the same
			// way a list-item tap does.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_novelintroduce_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
			break;
			
		case R.id.iv_popupwindow_img4:
			pop.dismiss();
			
			shareDialog();
			
			break;

		case R.id.iv_novelintroduce_comment:
			String content=et_novelintroduce_content.getText().toString();
			
			if(LoginUtil.getLoginType(this))
			{
				// Only an exactly empty string is rejected; whitespace-only text is still posted.
				if (!content.equals(""))
				{
					comment(content);
					// Resets the rating for the next comment; the score was already added to the
					// request inside comment.
					room=0;
					room_ratingbar.setRating(0);
				} 
				else
				{
					Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}
	
	/**
	 * 分享弹出框
	 */
	private void shareDialog() {
		// The custom layout is set after show(), because an AlertDialog builds its window content
		// when it is first shown. Each button dismisses this dialog and starts one share path.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.share_dialog);
		ImageView wx = (ImageView) window.findViewById(R.id.btn_share_wx);
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				wxDialog();
			}
		});
		ImageView qq = (ImageView) window.findViewById(R.id.btn_share_qq);
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				qqShare();
			}
		});
		ImageView sina = (ImageView) window.findViewById(R.id.btn_share_sina);
		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				sinaShare();
			}
		});
		ImageView rrw = (ImageView) window.findViewById(R.id.btn_share_rrw);
		rrw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				rrwShare();
			}
		});
		window.setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * Second-level choice for WeChat sharing: Timeline posts to Moments, Session sends to a chat.
	 */
	private void wxDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.wx_dialog);
		
		ImageView wx = (ImageView) window.findViewById(R.id.btn_share_wx1);
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				wxShare(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		ImageView wx1 = (ImageView) window.findViewById(R.id.btn_share_wx2);
		wx1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				wxShare(SendMessageToWX.Req.WXSceneSession);
			}
		});
		
		window.setGravity(Gravity.BOTTOM);
	}

	/**
	 * qq分享
	 */
	private void qqShare() {
		// 第一个是应用的APP_ID，第二个是上下文
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, des);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "悬疑世界");
		mTencent.shareToQQ(this, params, null);
	}

	/**
	 * 微信分享
	 */
	private void wxShare(final int flag) {
		// The message is sent only from the image-load callback, after the thumbnail bitmap is
		// ready; if loading fails, nothing is shared.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// 注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = des;
		BitmapUtils bit = new BitmapUtils(this);
		ImageView iv = new ImageView(this);
		Log.d("jack", url+"          title:"+title+"      des:"+des+"          img:"+img);
		bit.display(iv, img, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,
					BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				// The loaded bitmap is copied as ARGB_8888 before being encoded into thumbData.
				Bitmap bm = arg2.copy(Bitmap.Config.ARGB_8888, false);
				msg.thumbData = ImageUtils.bmpToByteArray(bm, true);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = flag;
				api.sendReq(req);
			}

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
			}
		});

	}

	/**
	 * Makes a transaction id from the type plus the current milliseconds, or the milliseconds
	 * alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 新浪微博分享
	 */
	private void sinaShare() {
		// Like wxShare, sends only after the image loads, pairing the bitmap with a text made from
		// the title, description and link.
		sinaApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册到新浪
		sinaApi.registerApp();
		final ImageObject imageobj = new ImageObject();
		BitmapUtils bit = new BitmapUtils(this);
		ImageView iv = new ImageView(this);
		bit.display(iv, img, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,
					BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				imageobj.setImageObject(arg2);

				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				
				//新浪分享文字
				if (des.length()<100) {
					textObject.text = title+"\n"+des+"\n"+url;
				}else {
					textObject.text = title+"\n"+des.subSequence(0, 100)+"..."+"\n"+url;
				}
				

				textObject.actionUrl=url;
				textObject.description= url;

				weiboMessage.textObject = textObject;

				weiboMessage.imageObject = imageobj;
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				sinaApi.sendRequest(NovelIntroduceActivity.this, request);
			}

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
			}
		});

	}

	/**
	 * 人人网分享
	 */
	private void rrwShare() {
		// Uses the one-key share UI pinned to Renren; setSilent(false) shows the editing screen
		// instead of posting directly.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(Renren.NAME);
		oks.setSilent(false);
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText(des);
		oks.setUrl(url);
		oks.setImageUrl(img);
		oks.setSite(title);
		oks.show(this);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Every resume after the first clears comments, rating and paging, then refetches the
		// intro, which chains to the comments. This refreshes the bookmark and comments after
		// returning from a reading or recharge screen.
		if(!isOne)
		{
			comment=null;
			adapter=null;
			room=0;
			room_ratingbar.setRating(0);
			pages=1;
			novelIntroduce(novelId,0);
		}
		else
		{
			isOne=false;
		}
		
		// Starts the analytics session that onPause ends.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loads a blank page and clears the cache before destroy() to release the WebView's
		// content and memory.
		wv_novelintroduce.loadDataWithBaseURL( null, "", "text/html", "utf-8", null);
		wv_novelintroduce.clearCache(true);
		wv_novelintroduce.destroyDrawingCache();
		wv_novelintroduce.destroy();

	}
	
	
	/**
	 * Methods the loaded page calls through window.novelintroduce. getPid selects a comment to
	 * reply to and opens the keyboard, setNovelInfo opens the reader the same way the read button
	 * does, and recharg opens RechargeActivity with the novel id as "sid".
	 */
	class JavascriptInterface {
		
		@android.webkit.JavascriptInterface  
		public void getPid(String id){
			pid=id;
			
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_novelintroduce_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
		}
		
		@android.webkit.JavascriptInterface
		public void setNovelInfo()
		{
			intent=new Intent(NovelIntroduceActivity.this,NovelInfoActivity.class);
			intent.putExtra("novel_url", intro);
			startActivity(intent);
		}
		
		@android.webkit.JavascriptInterface
		public void recharg()
		{
			Intent intent=new Intent(NovelIntroduceActivity.this,RechargeActivity.class);
			intent.putExtra("sid", novelId);
			startActivity(intent);
		}
	}
	

}

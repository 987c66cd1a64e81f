/*
 * Shows one forum topic as a server-rendered page in a WebView and lets the user comment on it,
 * collect it and share it. init reads topic_id, title, des and img from the launching Intent,
 * builds the page and share URLs from topic_id, loads the page and wires the drop-down menu popup,
 * after which onClick routes every tap by view id. The page's script can call comment(id) through
 * the "comment" bridge to set pid, the reply target that postComment sends. The four share paths
 * all read the title, des, img and mUrl fields that init fills.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.ImageUtils;
import com.cn.zennoza.utils.LoginUtil;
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
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
/**
 * 论坛帖子详情
 *
 */
public class FourmInfoActivity extends Activity implements OnClickListener {
	private Tencent mTencent;//QQ分享
	private IWXAPI api;//微信分享
	private ImageView iv_fourminfo_broadside;// 菜单
	private ImageView iv_fourminfo_return;// 返回
	private ImageView iv_fourminfo_comment2;//显示发送评论View

	private ImageView iv_popupwindow_img2;//收藏
	private WebView wv_fourminfo_web;
	private EditText et_fourminfo_content;// 评论内容
	private Button btn_fourminfo_button1;
	private Button btn_fourminfo_button2;
	private Button btn_fourminfo_button3;
	private Button btn_fourminfo_button4;

	private IWeiboShareAPI sinaApi;
	private PopupWindow pop;
	private String title, des, img;
	private String topic_id;
	private UserBean user;

	/**
	 * Reply target sent with each comment: "0" at start, after the menu's comment item and after a
	 * successful post; otherwise the id last passed in by the page's comment call.
	 */
	private String pid = "0";// 评论id
	private String url = "";// 加载网页地址
	/**
	 * Public topic link given to every share path (QQ, WeChat, Weibo and Renren); set once in
	 * init.
	 */
	private String mUrl = "";// 分享的链接
	/**
	 * Starts false on every launch, so the first collect tap always calls collectAdd; it flips
	 * only when the server answers with status "1".
	 */
	private boolean isCollect = false;//判断是否收藏
	private boolean isOneComment = true;
	/**
	 * Read once in init, and user is loaded only when it is true, so postComment and collect check
	 * this flag before touching user.
	 */
	private boolean isLogin;//判断是否登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageUtils.allowNetworkOnMainThread();
		setContentView(R.layout.fourminfo_activity);
		init();

	}

	// 初始化
	void init() {

		iv_fourminfo_broadside = (ImageView) findViewById(R.id.iv_fourminfo_broadside);
		iv_fourminfo_broadside.setOnClickListener(this);

		iv_fourminfo_return = (ImageView) findViewById(R.id.iv_fourminfo_return);
		iv_fourminfo_return.setOnClickListener(this);

		iv_fourminfo_comment2 = (ImageView) findViewById(R.id.iv_fourminfo_comment2);
		iv_fourminfo_comment2.setOnClickListener(this);

		btn_fourminfo_button1 = (Button) findViewById(R.id.btn_fourminfo_button1);
		btn_fourminfo_button1.setOnClickListener(this);

		btn_fourminfo_button2 = (Button) findViewById(R.id.btn_fourminfo_button2);
		btn_fourminfo_button2.setOnClickListener(this);

		btn_fourminfo_button3 = (Button) findViewById(R.id.btn_fourminfo_button3);
		btn_fourminfo_button3.setOnClickListener(this);

		btn_fourminfo_button4 = (Button) findViewById(R.id.btn_fourminfo_button4);
		btn_fourminfo_button4.setOnClickListener(this);

		et_fourminfo_content = (EditText) findViewById(R.id.et_fourminfo_content);

		// topic_id feeds the page URL, the share URL and every request; if the extra is absent,
		// getStringExtra gives null and string concatenation writes the text "null" into those
		// URLs.
		topic_id = getIntent().getStringExtra("topic_id");
		// 获取登录信息
		isLogin = LoginUtil.getLoginType(this);
		if (isLogin) {
			user = LoginUtil.getLoginUser(this);
		}

		title = getIntent().getStringExtra("title");
		des = getIntent().getStringExtra("des");
		img = getIntent().getStringExtra("img");
		// topic_id is appended with no separator, so its digits follow the path's own text
		// directly, e.g. id "5" makes the path end in "215".
		mUrl = "http://www.forum-site.example/m/bbs/topic/21" + topic_id;
		wv_fourminfo_web = (WebView) findViewById(R.id.wv_fourminfo_web);

		WebSettings webSettings = wv_fourminfo_web.getSettings();
		// Script must be enabled for the page to reach the "comment" bridge registered below.
		webSettings.setJavaScriptEnabled(true);
		// Fixed 100% text zoom keeps the page text independent of the system font scale; wide
		// viewport plus overview mode and SINGLE_COLUMN fit the page to the screen width.
		webSettings.setTextZoom(100);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		wv_fourminfo_web.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		wv_fourminfo_web.setWebViewClient(new WebViewClient());
		url = "http://www.forum-site.example/api/bbs/topicShowHtml/" + topic_id;
		// Registered before loadUrl so the page's script can call comment.comment(id) from the
		// first load onward.
		wv_fourminfo_web.addJavascriptInterface(new JavascriptInterface(),
				"comment");
		wv_fourminfo_web.loadUrl(url);
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow,
				null);
		//默认状态下展示布局
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		//设置背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		//当点击外部的时候popupwindow会隐藏
		pop.setOutsideTouchable(true);
		//获取焦点
		pop.setFocusable(true);
		// 隐藏
		ImageView iv_popupwindow_img1 = (ImageView) view
				.findViewById(R.id.iv_popupwindow_img1);
		// All four menu icons share this activity's onClick, which tells them apart by view id.
		iv_popupwindow_img1.setOnClickListener(this);
		// 收藏
		iv_popupwindow_img2 = (ImageView) view
				.findViewById(R.id.iv_popupwindow_img2);
		iv_popupwindow_img2.setOnClickListener(this);
		// 评论
		ImageView iv_popupwindow_img3 = (ImageView) view
				.findViewById(R.id.iv_popupwindow_img3);
		iv_popupwindow_img3.setOnClickListener(this);
		// 分享
		ImageView iv_popupwindow_img4 = (ImageView) view
				.findViewById(R.id.iv_popupwindow_img4);
		iv_popupwindow_img4.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fourminfo_return:
			finish();
			break;
		case R.id.iv_fourminfo_broadside:
			// Toggles the menu; the offsets shift it 15 px left and 150 px up from the anchor's
			// bottom-left corner.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(v, -15, -150);
			}
			break;
		// Each of the four bottom buttons opens another section and finishes this screen, so it
		// does not stay on the back stack.
		case R.id.btn_fourminfo_button1:
			startActivity(new Intent(this, CommunityActivity.class));
			finish();
			break;
		case R.id.btn_fourminfo_button2:
			startActivity(new Intent(this, PostActivity.class));
			finish();
			break;
		case R.id.btn_fourminfo_button3:
			startActivity(new Intent(this, CollectionActivity.class));
			finish();
			break;
		case R.id.btn_fourminfo_button4:
			startActivity(new Intent(this, MemberActivity.class));
			finish();
			break;
		// Sends whatever is in the input box, using the current pid.
		case R.id.iv_fourminfo_comment2:
			postComment();
			break;
		case R.id.iv_popupwindow_img1:// 隐藏
			pop.dismiss();
			break;
		case R.id.iv_popupwindow_img2:// 收藏
			pop.dismiss();
			collect();
			break;
		case R.id.iv_popupwindow_img3:// 评论
			pop.dismiss();
			// Resetting pid makes the next comment go to the topic itself rather than to a reply.
			// After 300 ms a Timer thread toggles the soft keyboard, so tapping this while the
			// keyboard is open closes it.
			pid = "0";
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_fourminfo_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
			break;
		case R.id.iv_popupwindow_img4:// 分享
			pop.dismiss();
			shareDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 服务器端的网页js会调用comment方法
	 *
	 */
	class JavascriptInterface {
		public JavascriptInterface() {
		}

		/**
		 * The annotation is what exposes this method to page script on API 17 and above; calls
		 * arrive on a WebView background thread, not the UI thread.
		 */
		@android.webkit.JavascriptInterface
		public void comment(int commentId) {
			// The numeric id becomes the reply target as text, e.g. commentId 42 gives pid "42";
			// the keyboard is then toggled after 300 ms, just as the menu's comment item does.
			pid = "" + commentId;
			Log.d("FourmInfo", "pid:" + pid);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_fourminfo_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
		}
	}

	/**
	 * Requires login and non-empty text, then POSTs uid, topic_id, pid and content; each failed
	 * check shows its own toast instead of sending.
	 */
	private void postComment() {
		if (isLogin) {
			String content = et_fourminfo_content.getText().toString();
			// Only the exact empty string is rejected, so text made only of spaces is still sent.
			if (!content.equals("")) {
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", user.getUid());
				params.addBodyParameter("topic_id", topic_id);
				params.addBodyParameter("pid", pid);
				params.addBodyParameter("content", content);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpMethod.POST,
						"http://www.forum-site.example/api/bbs/postComment", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									String result = responseInfo.result
											.toString();
									Log.d("FourmInfo", "result:" + result);
									// A body that is not JSON, or one without status or msg,
									// throws JSONException; the catch only prints it, so no toast
									// appears.
									JSONObject mJson = new JSONObject(result);
									InputMethodManager imm = (InputMethodManager) getSystemService(
											INPUT_METHOD_SERVICE);
									// The keyboard is hidden for every parsed reply, whether or
									// not status is "1".
									imm.hideSoftInputFromWindow(
											et_fourminfo_content
													.getWindowToken(), 0);
									if (mJson.getString("status").equals("1")) {
										et_fourminfo_content.setText("");
										// On status "1" the input is cleared and the page reloaded
										// from url so the new comment shows; pid returns to "0"
										// for the next post.
										wv_fourminfo_web.reload();
										pid = "0";
									}
									Toast.makeText(FourmInfoActivity.this,
											mJson.getString("msg"),
											Toast.LENGTH_LONG).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// Shown for any transport failure; the typed text and pid are left
								// as they were.
								Toast.makeText(getApplicationContext(),
										"无网络响应！", Toast.LENGTH_LONG).show();
							}
						});
			} else {
				Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "亲，您还未登陆，无法进行评论！", Toast.LENGTH_LONG)
					.show();
		}
	}
	//收藏接口
	private void collect(){
		// Requires login; the GET URL itself carries topic_id and uid as query parameters.
		if(isLogin){
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", user.getUid());
			params.addBodyParameter("topic_id", topic_id);
			HttpUtils httpUtils = new HttpUtils();
			String url;
			//判断是添加收藏还是删除收藏
			if(isCollect)
			{
				url = "http://www.forum-site.example/api/bbs/collectDel"+"?topic_id="+topic_id+"&uid="+ user.getUid() ;
			}
			else
			{
				url = "http://www.forum-site.example/api/bbs/collectAdd"+"?topic_id="+topic_id+"&uid="+ user.getUid() ;
			}
			httpUtils.send(HttpMethod.GET,
					url,  new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						String result = responseInfo.result.toString();						
						JSONObject mJson = new JSONObject(result);
						//判断成功or失败
						if(mJson.getString("status").equals("1")){
							if(isCollect)
							{
								iv_popupwindow_img2.setImageResource(R.drawable.ic_collect1);
								isCollect = false;
							}
							else
							{
								iv_popupwindow_img2.setImageResource(R.drawable.ic_collect2);
								isCollect = true;
							}
						}
						Toast.makeText(FourmInfoActivity.this,
								mJson.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					Log.d("FourmInfo", msg);
					Toast.makeText(getApplicationContext(),
							"无网络响应！", Toast.LENGTH_LONG).show();
				}
			});
		}
		else{
			Toast.makeText(this, "亲，您还未登陆，无法进行收藏！", Toast.LENGTH_LONG)
					.show();
		}
		// Runs on every call, logged in or not, after the request has been queued.
		HttpUtils.sHttpCache.setCacheSize(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session timing needs onResume and onPause to be reported as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * 分享
	 */
	private void shareDialog() {
		// The dialog is shown first and its window content is then replaced with share_dialog;
		// each icon dismisses the dialog before starting its share path.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.share_dialog);
		ImageView wx = (ImageView) window.findViewById(R.id.btn_share_wx);
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				wxDialog();
			}
		});
		ImageView qq = (ImageView) window.findViewById(R.id.btn_share_qq);
		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				qqShare();
			}
		});
		ImageView sina = (ImageView) window.findViewById(R.id.btn_share_sina);
		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				sinaShare();
			}
		});

		ImageView rrw = (ImageView) window.findViewById(R.id.btn_share_rrw);
		rrw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				rrwShare();
			}
		});
		// Pins the share sheet to the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
	}
	//QQ分享
	private void qqShare() {

		// Builds a default link share with title, summary, image URL and mUrl as the target; the
		// null listener means the outcome is not reported back.
		mTencent = Tencent
				.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, des);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "悬疑世界");
		mTencent.shareToQQ(this, params, null);

	}
	//微信分享选项
	private void wxDialog() {
		// Offers two WeChat targets: WXSceneTimeline posts to Moments and WXSceneSession sends to
		// a chat.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.wx_dialog);
		ImageView wx = (ImageView) window.findViewById(R.id.btn_share_wx1);
		wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				wxShare(Req.WXSceneTimeline);
			}
		});
		ImageView wx1 = (ImageView) window.findViewById(R.id.btn_share_wx2);
		wx1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				wxShare(Req.WXSceneSession);

			}
		});
		window.setGravity(Gravity.BOTTOM);
	}
	//微信分享
	private void wxShare(final int flag){
		// The message is sent only from onLoadCompleted, after BitmapUtils loads img into a
		// throwaway ImageView for the thumbnail; onLoadFailed is empty, so nothing is sent if the
		// image cannot be loaded.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = des;
		BitmapUtils bit = new BitmapUtils(this);
		ImageView iv = new ImageView(this);
		bit.display(iv, img, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				msg.thumbData = ImageUtils.bmpToByteArray(bitmap, true);
				Req req = new Req();
				// Tags the request so the WeChat response can be matched to it.
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = flag;
				api.sendReq(req);
			}
			@Override
			public void onLoadFailed(View view, String uri, Drawable drawable) {
			}
		});
	}
	/**
	 * Prefixes the current millisecond count with the type, e.g. type "webpage" at 1234 ms gives
	 * "webpage1234"; a null type gives only the digits.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	//新浪分享
	private void sinaShare() {

		// Like wxShare, this waits for img to load and sends nothing if the load fails.
		sinaApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		sinaApi.registerApp(); // 将应用注册到微博客户端

		final ImageObject imageobj = new ImageObject();
		BitmapUtils bit = new BitmapUtils(this);
		ImageView iv = new ImageView(this);
		bit.display(iv, img, new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View view, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				imageobj.setImageObject(bitmap);
				// 初始化从第三方到微博的消息请求
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

				TextObject textObject = new TextObject();
				// A des under 100 characters is used whole; a longer one is cut to its first 100
				// characters plus "...". A des of exactly 100 characters takes the else branch and
				// gains "..." with nothing removed.
				if (des.length() < 100) {
					textObject.text = title + "\n" + des + "\n" + mUrl;
				} else {
					textObject.text = title + "\n" + des.subSequence(0, 100)
							+ "..." + "\n" + mUrl;
				}
				textObject.actionUrl = mUrl;
				textObject.description = mUrl;
				weiboMessage.textObject = textObject;
				weiboMessage.imageObject = imageobj;

				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				// 用transaction唯一标识一个请求
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.multiMessage = weiboMessage;
				// 发送请求消息到微博，唤起微博分享界面
				sinaApi.sendRequest(FourmInfoActivity.this, request);
			}
			@Override
			public void onLoadFailed(View view, String uri, Drawable drawable) {
			}
		});
	}
	
	//人人网分享
	private void rrwShare() {
		// ShareSDK is initialized on each call; the share is fixed to Renren, not silent so the
		// edit screen appears, and it authorizes through the web page rather than SSO.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(Renren.NAME);
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		oks.setTitle(title);
		oks.setText(des);
		oks.setUrl(mUrl);
		oks.setImageUrl(img);
		oks.setSite(title);
		oks.show(this);

	}
	
	//退出该界面 释放资源
	@Override
	protected void onDestroy() {
		// Loads a blank page, then clears the cache including disk files before the activity is
		// torn down.
		wv_fourminfo_web.loadDataWithBaseURL(null, "", "text/html", "utf-8",
				null);
		wv_fourminfo_web.clearCache(true);
		wv_fourminfo_web.destroyDrawingCache();
		finish();
		super.onDestroy();
	}
}

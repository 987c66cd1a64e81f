/*
 * Shows one article in a WebView, lets a logged-in user post a comment or a reply, and shares the
 * article to several social platforms. init reads the launching Intent for the article id, the
 * category position and the share text, loads the article HTML, and fetches the category list that
 * fills the horizontal selector in the background. The page calls back through a JavaScript bridge
 * named "info" to set the reply target pid, which commentEssay sends and resets to 0 after a
 * successful post. The side button toggles a popup whose items close it, open the keyboard, or
 * start the share dialogs.
 */
package com.cn.zennoza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.renren.Renren;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.InformationHorizontalListAdapter;
import com.cn.zennoza.bean.InformationClassifyBean;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.ImageUtils;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.cn.zennoza.view.HorizontalListView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InformationInfoActivity extends Activity implements OnClickListener{

	private WebView wv_informationinfo_web;
	private ImageView iv_informationinfo_broadside;
	private ImageView iv_informationinfo_home;// 首页按钮
	private EditText et_informationinfo_content;// 评论主文
	private ImageView iv_informationinfo_content;// 提交按钮
	private HorizontalListView hlv_informationinfo_list;// 横向选项
	private PopupWindow pop;
	/**
	 * Filled from the "id" extra; it is appended to both the article HTML url and the share
	 * address mUrl, and it is sent as the aid body parameter of each comment.
	 */
	private String aid = "";// 新闻id
	private String url = "";// webviewadress
	/**
	 * Holds the selected category's list position. On a jpush launch it first holds the raw
	 * category id from "cate", and classifyInfo rewrites it to that category's position.
	 */
	private int typeid = 0;// 默认未知项
	/**
	 * Stays null until classifyInfo gets a status "1" reply; it then holds the server categories
	 * followed by one local entry with id "0".
	 */
	private List<InformationClassifyBean> classify;
	private Gson gson = new Gson();
	
	/**
	 * title, des and img come from Intent extras and are used only when building share messages.
	 */
	private String title;// 分享标题
	private String des;// 分享概述
	private String img;// 分享图片
	private String mUrl = "";// 分享地址
	
	private Tencent mTencent;// qq分享工具类
	private boolean jpush = false;// 判断是否为jpush跳转
	
	/**
	 * 0 means a top-level comment; the page sets a reply target through
	 * JavascriptInterface.comment, and commentEssay resets it to 0 after a successful post.
	 */
	private int pid = 0;// 判断是否为回复评论
	
	/**
	 * api and sinaApi are created again on every share, so they never carry state between shares.
	 */
	private IWXAPI api;// 微信发送请求到微信，需要通过WXAPIFactory工厂，来得到IWXAPI的实例
	private IWeiboShareAPI sinaApi;// 新浪微博分享实例
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informationinfo_activity);
		init();
	}
	
	void init() {
		// Keeps the keyboard hidden when the screen opens, so the comment box does not grab input
		// right away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		wv_informationinfo_web = (WebView) findViewById(R.id.wv_informationinfo_web);
		WebSettings webSettings = wv_informationinfo_web.getSettings();
		// JavaScript must be on for the loaded page to reach the "info" bridge added below.
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setTextZoom(100);
	    webSettings.setUseWideViewPort(true);// 页面大小自适应屏幕  
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// 设置false 加载完成显示.不能紧随屏幕宽度
		webSettings.setLoadWithOverviewMode(true);
		wv_informationinfo_web.setWebChromeClient(new WebChromeClient());
		wv_informationinfo_web.setWebViewClient(new WebViewClient());// 禁止跳转浏览器
		// Exposes a JavascriptInterface to the page as the global object info, so page script can
		// call info.comment(pid).
		wv_informationinfo_web.addJavascriptInterface(new JavascriptInterface(),"info");
		
		iv_informationinfo_broadside = (ImageView) findViewById(R.id.iv_informationinfo_broadside);
		iv_informationinfo_broadside.setOnClickListener(this);
		iv_informationinfo_home = (ImageView) findViewById(R.id.iv_informationinfo_home);
		iv_informationinfo_home.setOnClickListener(this);
		et_informationinfo_content = (EditText) findViewById(R.id.et_informationinfo_content);
		iv_informationinfo_content = (ImageView) findViewById(R.id.iv_informationinfo_content);
		iv_informationinfo_content.setOnClickListener(this);
		hlv_informationinfo_list = (HorizontalListView) findViewById(R.id.hlv_informationinfo_list);
		hlv_informationinfo_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the category that is already selected closes this screen. Any other
				// position opens InformationActivity, e.g. with typeid 2, tapping 2 finishes and
				// tapping 0 calls infoReturn(0).
				if (typeid!=(position)) {
					infoReturn(position);
				}else {
					finish();
				}
			}
		});
		Intent intent = getIntent();// 获取上一个activity传递过来的intent对象
		if (intent!=null) {
			// Launches with the jpush flag send the category id as "cate", while normal launches
			// send the list position as "typeid".
			jpush = intent.getBooleanExtra("jpush", false);
			if (jpush) {
				typeid = intent.getIntExtra("cate", 0);
				Log.d("dev", "cate:"+typeid);
			}else {
				typeid = intent.getIntExtra("typeid", 0);
			}
			
			aid = intent.getStringExtra("id");
			// The category request is asynchronous, so the selector stays empty until its callback
			// sets the adapter.
			if (classify==null) {
				classifyInfo();
			}
			url = "http://www.app.example/api/article/articleShowHtml/"+aid;
			title = intent.getStringExtra("title");
			des = intent.getStringExtra("des");
			img = intent.getStringExtra("img");
		}
		// Unlike url, mUrl is built even when there is no Intent, in which case aid is still "".
		mUrl = "http://www.app.example/m/article/show/"+aid;
		wv_informationinfo_web.loadUrl(url);
		
		View view = LayoutInflater.from(this).inflate(R.layout.popupwindow1, null);  
		pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);  
		// A background drawable together with outside-touchable lets a touch outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);  
		pop.setFocusable(true);
		ImageView iv_popupwindow_img1 = (ImageView) view.findViewById(R.id.iv_popupwindow_img1);
		iv_popupwindow_img1.setOnClickListener(this);
		ImageView iv_popupwindow_img3 = (ImageView) view.findViewById(R.id.iv_popupwindow_img3);
		iv_popupwindow_img3.setOnClickListener(this);
		ImageView iv_popupwindow_img4 = (ImageView) view.findViewById(R.id.iv_popupwindow_img4);
		iv_popupwindow_img4.setOnClickListener(this);
		
		// 获取cookies
		DefaultHttpClient client = new DefaultHttpClient(); 
        CookieStore mCookieStore = client.getCookieStore();
        List<Cookie> cookies = mCookieStore.getCookies();
		Log.d("dev", "Cookies:"+cookies.size());
	}
	
	/**
	 * 获取分类
	 */
	private void classifyInfo() {
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 disables HttpUtils' response cache, so the category list is fetched fresh
		// each time.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.app.example/api/article/getClassifyByType/0",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson = new JSONObject(result);
							Log.d("dev","classifyInfo:"+mJson.toString());
							// Any other status leaves classify null and the selector without an
							// adapter.
							if (mJson.getString("status").equals("1")) {
								classify = new ArrayList<InformationClassifyBean>();
								JSONArray jsonArr = mJson.getJSONArray("data");
								for (int i=0;i<jsonArr.length();i++) {
									InformationClassifyBean c = gson.fromJson(jsonArr.get(i).toString(), InformationClassifyBean.class);
									classify.add(c);
								}
								// The local entry is added after the server items, so it always
								// takes the last position.
								InformationClassifyBean c = new InformationClassifyBean();
								c.setId("0");
								c.setTitle("最新活动");
								c.setType("1");
								classify.add(c);
								Log.d("dev", "jpush:"+jpush);
								if (jpush) {
									// Finds the first category whose numeric id equals the pushed
									// id and stores its index. E.g. ids [3,5,7,0] with cate 7 give
									// typeid 2; with no match typeid keeps the raw id.
									for (int j=0;j<classify.size();j++) {// 改写typeid
										Log.d("dev", "getId:"+c.getId());
										if (Integer.valueOf(classify.get(j).getId())==typeid) {
											typeid = j;
											Log.d("dev", "typeid:"+typeid);
											break;
										}
									}
								}
								
								Log.d("dev", classify.toString());
								InformationHorizontalListAdapter adapter = new InformationHorizontalListAdapter(InformationInfoActivity.this, classify);
								// The adapter receives typeid so it can mark the current category.
								adapter.setTagInt(typeid);
								hlv_informationinfo_list.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only a toast is shown; classify stays null.
						Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_informationinfo_home:
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_informationinfo_broadside:
			if (pop.isShowing()) {
				pop.dismiss();
			}else {  
				// Drops the popup below the side button, shifted 150 px upward.
				pop.showAsDropDown(v, 0, -150);  
			}
			break;
		case R.id.iv_informationinfo_content:
			commentEssay();
			break;
		case R.id.iv_popupwindow_img1:
			pop.dismiss();
			break;
		case R.id.iv_popupwindow_img3://弹出键盘
			pop.dismiss();
			// The toggle runs 300 ms later on a Timer thread. toggleSoftInput flips the keyboard
			// state, so it shows the keyboard if hidden and hides it if shown.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {				
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_informationinfo_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
			break;
		case R.id.iv_popupwindow_img4://分享
			pop.dismiss();
			shareDialog();
			break;
		}
	}
	
	private void shareDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(InformationInfoActivity.this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own content when first shown and would overwrite an earlier setContentView.
		dlg.show();
		
		Window window = dlg.getWindow();
		window.setContentView(R.layout.share_dialog);

		// 设置监听事件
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
		// Anchors the share dialog to the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
	}
	
	// qq分享
	private void qqShare() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		Bundle params = new Bundle();  
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, des);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, img);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mUrl);  
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "悬疑世界");  
		
		// A null listener means the share result is not reported back here.
		mTencent.shareToQQ(InformationInfoActivity.this, params, null); 
	}
	
	// 微信分享弹窗（朋友圈、会话）
	private void wxDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(InformationInfoActivity.this).create();
		dlg.show();
		
		Window window = dlg.getWindow();
		window.setContentView(R.layout.wx_dialog);
		// 设置监听事件
		ImageView wx = (ImageView) window.findViewById(R.id.btn_share_wx1);
		wx.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						// The two buttons pass a WeChat scene to wxShare: WXSceneTimeline for the
						// moments feed and WXSceneSession for a chat.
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
	
	// 微信分享
	private void wxShare(final int flag) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(InformationInfoActivity.this, "YOUR_WECHAT_APP_ID", false);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mUrl;
		
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;// 分享标题
		msg.description = des;// 分享概述
		
		BitmapUtils bit = new BitmapUtils(this);// 异步加载图片
		ImageView iv = new ImageView(this);
		// The image is loaded into a throwaway ImageView only to get a Bitmap. The request is sent
		// only from onLoadCompleted, so if the image fails to load nothing is shared.
		bit.display(iv, img, new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				
			}
			
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,
					BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the
				// thumbnail's raw size before it is encoded to bytes.
				Bitmap bm = arg2.copy(Config.RGB_565, false);
				msg.thumbData = ImageUtils.bmpToByteArray(bm, true); 
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = flag;
				api.sendReq(req);
			}
		});
	}
	
	/**
	 * Makes a transaction id from the type and the current milliseconds, e.g. "webpage" and 123456
	 * give "webpage123456"; a null type yields only the number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	// 新浪微博分享
	private void sinaShare() {
		sinaApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		sinaApi.registerApp();
		final ImageObject imageobj = new ImageObject();
		
		BitmapUtils bit = new BitmapUtils(this);// 异步加载图片
		ImageView iv = new ImageView(this);
		Log.d("dev", img);
		// As in wxShare, the Weibo request is built and sent only after the image loads.
		bit.display(iv, img, new BitmapLoadCallBack<View>() {
			
			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
				
			}
			
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap arg2,
					BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				imageobj.setImageObject(arg2);
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息  
		        TextObject textObject = new TextObject();
		        // A description shorter than 100 characters is used whole; a longer one is cut to
		        // its first 100 characters plus "...". The text is title, des and mUrl on separate
		        // lines.
		        if (des.length()<100) {
		        	textObject.text = title+"\n"+des+"\n"+mUrl;
				}else {
					textObject.text = title+"\n"+des.subSequence(0, 100)+"..."+"\n"+mUrl;
				}
		        textObject.actionUrl = mUrl;
				textObject.description = mUrl;
				weiboMessage.textObject = textObject;
		        weiboMessage.imageObject = imageobj;
		        
		        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();  
		        // The current time in milliseconds serves as the Weibo request transaction id.
		        request.transaction = String.valueOf(System.currentTimeMillis()); 
		        request.multiMessage = weiboMessage;
		        sinaApi.sendRequest(InformationInfoActivity.this, request);
			}
		});
	}
	
	// 人人网分享
	private void rrwShare() {
		// ShareSDK is initialised before OnekeyShare is used.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// Fixing the platform to Renren skips the platform picker, and setSilent(false) shows the
		// edit page before sending.
		oks.setPlatform(Renren.NAME);
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(title);
		// text是分享文本
		oks.setText(des);
		oks.setUrl(mUrl);
		// imageUrl是图片的网络路径
		oks.setImageUrl(img);
		oks.setSite(title);
		oks.show(InformationInfoActivity.this);
	}
	
	// 提交评论
	private void commentEssay() {
		// Posting requires a logged-in user first and then non-empty text. Whitespace-only text is
		// not empty and is still sent.
		if (LoginUtil.getLoginType(this)) {
			String content = et_informationinfo_content.getText().toString();
			if (!content.equals("")) {
				//打开加载动画
				WhirlDialog.openDialog(this, "加载中...");
				UserBean user = LoginUtil.getLoginUser(this);
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", user.getUid());
				params.addBodyParameter("aid", aid);
				// pid goes as text: "0" for a top-level comment or the id chosen through the page
				// bridge.
				params.addBodyParameter("pid", ""+pid);
				params.addBodyParameter("content", content);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.app.example/api/article/comment", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								//关闭加载动画
								WhirlDialog.closeDialog();
								try {
									String result = responseInfo.result.toString();
									JSONObject mJson = new JSONObject(result);
									Log.d("dev", mJson.toString());
									if (mJson.getString("status").equals("1")) {
										Toast.makeText(InformationInfoActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
										et_informationinfo_content.setText("");
										// Reloading the page shows the new comment, and pid goes
										// back to 0 so the next comment is top-level. If the
										// server rejects the comment, pid and the text are kept.
										wv_informationinfo_web.reload();
										pid = 0;
									}else {
										Toast.makeText(InformationInfoActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								//关闭加载动画
								WhirlDialog.closeDialog();
								Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
							}
						});
			}else {
				Toast.makeText(this, "评论内容不能为空！", Toast.LENGTH_LONG).show();
			}
		}else {
			Toast.makeText(this, "亲，您还未登陆，无法进行评论！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 更换背景
	 * @param bgNum
	 */
	private void infoReturn(int bgNum) {
		// The tapped position is passed as the "bgNum" extra, and this screen finishes so it is
		// not left on the back stack.
		Intent intent = new Intent(this, InformationActivity.class);
		intent.putExtra("bgNum", bgNum);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Before teardown the WebView loads an empty page and clears its cache; clearCache(true)
		// also clears files on disk.
		wv_informationinfo_web.loadDataWithBaseURL(null, "", "text/html",
				"utf-8", null);
		wv_informationinfo_web.clearCache(true);
		wv_informationinfo_web.destroyDrawingCache();
		finish();
		super.onDestroy();
	}
	
	class JavascriptInterface{  
		@android.webkit.JavascriptInterface 
        public void comment(int commentPid) { 
			// The WebView calls this on its own background thread, not the UI thread. The keyboard
			// toggle below is delayed by 300 ms the same way as in onClick.
			pid = commentPid;
			Log.d("dev", "pid:"+pid);
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {				
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_informationinfo_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);
        }   
    }
}

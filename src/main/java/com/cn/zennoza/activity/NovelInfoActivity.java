/*
 * Shows a chapter of a novel in a full-screen WebView that loads a hosted reader page. The URL is
 * built from the chapter bean when "novelChapter_bool" is set, and otherwise from the intro bean's
 * first chapter. The page calls back into the app through a JavaScript bridge named "demo" to open
 * the chapter list, close the screen, reload the URL, read the user id or ask for payment. A
 * payment request stores the novel and chapter ids, then shows a dialog on the UI thread.
 * Confirming in that dialog opens recharge when logged in, and login otherwise.
 */
package com.cn.zennoza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.NovelChapterBean;
import com.cn.zennoza.bean.NovelIntroBean;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

// 小说内容
@SuppressLint("NewApi")
public class NovelInfoActivity extends Activity implements
		View.OnClickListener {
	private WebView wv_novelinfo_web; // 小说内容web
	private NovelIntroBean intro; // 小说简介数据
	private NovelChapterBean chapter; // 小说目录数据
	/**
	 * Novel id passed in by the page's payment prompt and forwarded to the recharge screen.
	 */
	private String sid;
	private String cid; // 小说章节ID
	/**
	 * Built once in init and loaded again whenever the page calls url() through the bridge.
	 */
	private String  url;// 链接
	/**
	 * Kept in a field so the button listeners can dismiss the dialog they belong to.
	 */
	private AlertDialog dlg; // 弹框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置页面全屏
		setContentView(R.layout.novelinfo_activity);
		init();
	}

	// 初始化
	void init() {
		// Read whichever way the screen was opened, because the chapter() bridge method passes it
		// to the chapter list and the else branch below builds the URL from it.
		intro = (NovelIntroBean) getIntent().getSerializableExtra("novel_url");
		wv_novelinfo_web = (WebView) findViewById(R.id.wv_novelinfo_web);
		WebSettings webSettings = wv_novelinfo_web.getSettings();
		webSettings.setTextZoom(100);
		wv_novelinfo_web.setScrollbarFadingEnabled(true);
		wv_novelinfo_web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDefaultTextEncodingName("GBK");// 设置文本编码
		wv_novelinfo_web.setMapTrackballToArrowKeys(true);
		webSettings.setUseWideViewPort(true); // 适应内容大小
		webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		webSettings.setSupportZoom(true); // 支持缩放
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false); // 禁止JS自动打开新窗口
		webSettings.setDomStorageEnabled(true);
		webSettings.setNeedInitialFocus(true); // 页面内元素获取焦点
		webSettings.setSupportMultipleWindows(true);// 多窗口(强制支持多窗口)
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染的优先级
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
		webSettings.setDisplayZoomControls(false); // 隐藏缩放控件
		wv_novelinfo_web.setFocusable(true);// 设置触摸焦点
		wv_novelinfo_web.setFocusableInTouchMode(true);
		wv_novelinfo_web.setClickable(true);
		wv_novelinfo_web.setLongClickable(true);
		// Only the chapter list sets this flag. The return arrow, the Back key and other callers
		// leave it false, so the intro's first chapter opens.
		boolean fromChapter = getIntent().getBooleanExtra("novelChapter_bool", false);
		if (fromChapter) {
			chapter = (NovelChapterBean) getIntent().getSerializableExtra(
					"novelChapter_data");
			// The path ends with the chapter's pid and id. Opening from the intro uses the novel
			// id and getChapter_one() instead.
			url="http://www.novel-api.example/appbook/index.htm#!/detail/"+ chapter.getPid() + "/"
					+ chapter.getId() + "/";
		} else {
			url="http://www.novel-api.example/appbook/index.htm#!/detail/"
					+ intro.getId() + "/" + intro.getChapter_one() + "/";
		}
		// Registered before loadUrl so that scripts on the reader page can call these methods as
		// "demo".
		wv_novelinfo_web.addJavascriptInterface(new JavascriptInterface(),
				"demo");
		// Loads a blank page and clears the cache before the real URL, so earlier page content is
		// not shown when the cache-first mode set above would otherwise use it.
		wv_novelinfo_web.loadDataWithBaseURL(null, "", "text/html", "utf-8",
				null);
		wv_novelinfo_web.clearCache(true);
		wv_novelinfo_web.destroyDrawingCache();
		
		wv_novelinfo_web.loadUrl(url);
		Log.d("jack",url);

	}

	/**
	 * The WebView calls these methods on its own thread, not the UI thread. Methods that touch
	 * dialogs or the WebView therefore post their work to the main thread.
	 */
	class JavascriptInterface {

		@android.webkit.JavascriptInterface
		public void chapter() { // JS调用章节目录
			Intent intent = new Intent(NovelInfoActivity.this,
					NovelChapterActivity.class);
			intent.putExtra("novelIntro", intro);
			startActivity(intent);
			finish();
		}

		@android.webkit.JavascriptInterface
		public void hint(String novelId, String chapterId, final String money) {// JS调用提示支付
			// Both ids are stored in fields before the dialog opens. The dialog's confirm button
			// reads sid from them.
			sid = novelId;
			cid = chapterId;
			runOnUiThread(new Runnable() { // js接口在子线程调用，对话框须在主线程创建
				@Override
				public void run() {
					dialog(money);
				}
			});

		}

		@android.webkit.JavascriptInterface
		public void exit() { // 退出
			finish();
		}
		@android.webkit.JavascriptInterface
		public void url() { // 重新加载当前链接
			wv_novelinfo_web.post(new Runnable() { // WebView只能在主线程调用
				@Override
				public void run() {
					wv_novelinfo_web.loadUrl(url);
				}
			});
		}
		@android.webkit.JavascriptInterface
		public int getUid() {
			String uid="";
			int id=0;
			if(LoginUtil.getLoginType(NovelInfoActivity.this)){

			  uid = LoginUtil.getLoginUser(NovelInfoActivity.this).getUid();
			  id=Integer.valueOf(uid); 
			}
			return id; // 未登录时返回0
		}
	}

	// 支付提示框
	protected void dialog(String money) {
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown and would overwrite a layout set earlier.
		dlg = new AlertDialog.Builder(NovelInfoActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面
		window.setContentView(R.layout.pay_dialog);
		TextView tv_text = (TextView) window.findViewById(R.id.tv_text);
		// The amount from the page is inserted unchanged. For example, money "3" makes the text
		// ask the user to confirm paying 3.
		tv_text.setText("后面章节需要支付" + money + "元，是否确认付费？");
		// 取消关闭页面，确认跳转充值或登录
		Button btn_button1 = (Button) window.findViewById(R.id.btn_button1);
		Button btn_button2 = (Button) window.findViewById(R.id.btn_button2);
		btn_button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes both the dialog and the reading screen.
				dlg.dismiss();
				finish();
			}

		});
		btn_button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm leaves the dialog open. It opens recharge with the novel id if logged
				// in, otherwise it opens login and shows a toast.
				if (LoginUtil.getLoginType(NovelInfoActivity.this)) {
					Intent intent = new Intent(NovelInfoActivity.this,
							RechargeActivity.class);
					intent.putExtra("sid", sid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(NovelInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
					Toast.makeText(NovelInfoActivity.this,
							"您还未登录，请先登录帐户！", Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
					break;
		}
	}

	// 点击购买获取金币
	private void getPayJb() {
		WhirlDialog.openDialog(NovelInfoActivity.this, "加载中...");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.novel-api.example/api/pay/payJb?cid="
				+ cid + "&uid="
				+ LoginUtil.getLoginUser(NovelInfoActivity.this).getUid(),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						WhirlDialog.closeDialog();
						try {
							String result = responseInfo.result.toString();
							Log.d("jack", "result:" + result);
							JSONObject mJson = new JSONObject(result);
							if (mJson.getString("status").equals("1")) {
								dlg.dismiss();
								wv_novelinfo_web.loadUrl("javascript:pay(" + sid + "," + cid + ")");
							}
							Toast.makeText(NovelInfoActivity.this,mJson.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						WhirlDialog.closeDialog();
						Toast.makeText(getApplicationContext(), "无网络响应！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics duration timing, which the matching call in onPause ends.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Blanks the WebView, clears its cache and destroys it before the activity goes away, so
		// that no further loading happens after destruction.
		Log.d("jack","onDestroy");
		wv_novelinfo_web.loadDataWithBaseURL(null, "", "text/html", "utf-8",
				null);
		wv_novelinfo_web.clearCache(true);
		wv_novelinfo_web.destroyDrawingCache();
		wv_novelinfo_web.destroy();
		finish();
		super.onDestroy();
	}

}

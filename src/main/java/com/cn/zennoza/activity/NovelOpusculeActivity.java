/*
 * Displays one novel chapter as a web page. onCreate reads the chapter id sid from the intent,
 * configures a WebView, and loads the chapter's HTML for that id with the stored login user's uid
 * added as a query parameter. Links inside the page load in the same WebView, and page script can
 * call a Java object registered as novelopuscule. The two toolbar icons lead to the home screen,
 * or to the personal or login screen.
 */
package com.cn.zennoza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cn.zennoza.R;
import com.cn.zennoza.utils.LoginUtil;

/**
 * 小说章节
 */
public class NovelOpusculeActivity extends Activity implements View.OnClickListener {

	private WebView wv_novel_opuscule;
	private ImageView iv_novel_home, iv_novel_personage;
	private String sid;
	// 网址
	private String weburl;

	/**
	 * Suppresses lint's API-level warnings for the WebView settings calls in this method.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novel_opuscule_activity);
		// 接收小说章节Id
		sid = getIntent().getStringExtra("sid");
		iv_novel_home = (ImageView) findViewById(R.id.iv_novel_home);
		iv_novel_home.setOnClickListener(this);
		iv_novel_personage = (ImageView) findViewById(R.id.iv_novel_personage);
		iv_novel_personage.setOnClickListener(this);
		wv_novel_opuscule = (WebView) findViewById(R.id.wv_novel_opuscule);
		WebSettings webSettings = wv_novel_opuscule.getSettings();
		// JavaScript must be on for the page's script and for its calls into the novelopuscule
		// bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		wv_novel_opuscule.setScrollbarFadingEnabled(true);
		wv_novel_opuscule.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// GBK is the fallback encoding only for pages that declare no charset of their own.
		webSettings.setDefaultTextEncodingName("GBK");
		wv_novel_opuscule.setMapTrackballToArrowKeys(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setGeolocationEnabled(true); // 开启地理定位

		// 允许加载javascript
		webSettings.setJavaScriptEnabled(true);
		// javaScript是否可以打开windows
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		// 打开DOM存储
		webSettings.setDomStorageEnabled(true);
		// 是否需要初始化得到焦点
		webSettings.setNeedInitialFocus(true);
		// 支持多窗口的使用
		webSettings.setSupportMultipleWindows(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setLoadWithOverviewMode(true);
		// Any cached copy is shown even when expired, so a chapter already loaded once is
		// displayed from the cache instead of being fetched again.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
		webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
		// 能够获得焦点
		wv_novel_opuscule.setFocusable(true);
		wv_novel_opuscule.setFocusableInTouchMode(true);
		// 链接在当前WebView中打开
		wv_novel_opuscule.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wv_novel_opuscule.setOnClickListener(this);
		// Page script reaches this object as novelopuscule; on API 17 and above only methods
		// annotated @JavascriptInterface are callable from it.
		wv_novel_opuscule.addJavascriptInterface(new JavascriptInterface(), "novelopuscule");
		// The uid comes from the user object that LoginUtil stores, so this screen expects a
		// stored login user when it opens.
		weburl = "http://www.novelworld.example/api/fiction/fictionShowHtml/" + sid + "?uid=" + LoginUtil.getLoginUser(NovelOpusculeActivity.this).getUid();
		Log.d("jack", weburl);
		wv_novel_opuscule.loadUrl(weburl);
	}

	/**
	 * Bridge object exposed to page script; chapter() is the method the page may call.
	 */
	class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void chapter() {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_novel_home:
			// Finishing after opening the home screen removes this chapter screen from the back
			// stack.
			startActivity(new Intent(NovelOpusculeActivity.this, HomeActivity.class));
			finish();
			break;
		case R.id.iv_novel_personage:
			// A logged-in user opens the personal screen; otherwise the login screen opens.
			if (LoginUtil.getLoginType(NovelOpusculeActivity.this)) {
				startActivity(new Intent(NovelOpusculeActivity.this, PersonageActivity.class));
			} else {
				startActivity(new Intent(NovelOpusculeActivity.this, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

}

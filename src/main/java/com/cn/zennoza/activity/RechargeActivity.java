/*
 * Opens the payment page for one novel in a WebView. The URL is built from the intent's sid and
 * optional money extras plus the logged-in user's uid. The page's script can call back through an
 * object named recharge. When it calls exit, the activity shows the passed text, opens the novel's
 * introduction screen with the same sid as novelId, and finishes.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.utils.LoginUtil;

public class RechargeActivity extends Activity {

	private WebView wb_web;
	private String sid,money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);
		wb_web = (WebView) findViewById(R.id.wb_web);
		WebSettings webSettings = wb_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Loading the URL into the same view and returning true keeps every link inside this
		// WebView.
		wb_web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		sid = getIntent().getStringExtra("sid");
		// With sid 12 and uid 7 the path ends in payFiction/12?uid=7; a money extra of 30 then
		// appends &money=30.
		String url = "http://www.novelsite.example/api/pay/payFiction/"+sid+"?uid="+LoginUtil.getLoginUser(this).getUid();
		money = getIntent().getStringExtra("money");
		if (money != null) {
			url += "&money=" + money;
		}
		Log.d("jack",url);
		 
		// The interface is added before loadUrl, so the first page already sees window.recharge.
		wb_web.addJavascriptInterface(new JavascriptInterface(), "recharge");
		wb_web.loadUrl(url);
		
			
		
	}
	
	class JavascriptInterface{
		
		/**
		 * Only annotated methods like this one can be reached from page script.
		 */
		@android.webkit.JavascriptInterface
		public void exit(String money){
			Log.d("jack","jack");
			Toast.makeText(RechargeActivity.this, money, Toast.LENGTH_LONG).show();
			Intent intent = new Intent(RechargeActivity.this, NovelIntroduceActivity.class);
			intent.putExtra("novelId", sid);
			startActivity(intent);
			finish();
		}
	}

}

/*
 * Displays the web page named by the starting Intent's "url" extra, with JavaScript enabled.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cn.zennoza.R;

/**
 * 显示推荐位等链接的网页
 */
public class ShowGridActivity extends Activity {
	private WebView wv_showgrid_grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showgrid_activity);
		wv_showgrid_grid = (WebView) findViewById(R.id.wv_showgrid_grid);
		wv_showgrid_grid.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		wv_showgrid_grid.setWebViewClient(new WebViewClient());
		wv_showgrid_grid.loadUrl(getIntent().getStringExtra("url"));
	}
}

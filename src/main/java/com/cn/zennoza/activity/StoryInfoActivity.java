/*
 * Shows one story's detail page in a WebView and lets a logged-in user post comments on it.
 * onCreate builds the page address from the sid extra and registers a script bridge named info.
 * The page calls info.comment to set pid, the parent of the next comment, and to raise the
 * keyboard. commentEssay posts uid, sid, pid and the typed text; on success it clears the box,
 * reloads the page and resets pid to 0.
 */
package com.cn.zennoza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:StoryInfoActivity
 * @Description:故事详情
 */
@SuppressLint("NewApi")
@SuppressWarnings("unused")
public class StoryInfoActivity extends Activity implements View.OnClickListener {
	private WebView wv_storyinfo_web;
	private String url;// 获取详情主要地址
	private String sid="";// 获取详情文章Id
	/**
	 * Stays 0 unless the page has chosen a parent through info.comment. It is written on the
	 * bridge thread and read on the UI thread in commentEssay.
	 */
	private int pid=0;//获取评论父id
	private EditText et_storyinfo_content;
	private ImageView iv_storyinfo_return,iv_storyinfo_content;// 返回，评论（发送按钮）；
	private ImageView iv_storyinfo_personage;// 跳转个人中心
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storyinfo_activity);
		wv_storyinfo_web = (WebView) findViewById(R.id.wv_storyinfo_web);
		et_storyinfo_content = (EditText) findViewById(R.id.et_storyinfo_content);
		iv_storyinfo_content = (ImageView) findViewById(R.id.iv_storyinfo_content);
		iv_storyinfo_content.setOnClickListener(this);
		WebSettings webSettings = wv_storyinfo_web.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Fixes text at 100 percent so the system font size does not rescale the page.
		webSettings.setTextZoom(100);
		// Together with overview mode below, scales the page's wide layout to fit the screen
		// width.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		wv_storyinfo_web.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		wv_storyinfo_web.setWebViewClient(new WebViewClient());
		Intent intent = getIntent();
		if (intent != null) {
			sid = intent.getStringExtra("sid");
			url = "http://www.storyapp.example/api/article/soundShowHtml/" + sid;
		}
		// Registered before loadUrl so the bridge is in place when the page loads.
		wv_storyinfo_web.addJavascriptInterface(new JavascriptInterface(),"info");
		Log.d("jack", "url:" + url);
		wv_storyinfo_web.loadUrl(url);
		iv_storyinfo_return = (ImageView) findViewById(R.id.iv_storyinfo_return);
		iv_storyinfo_return.setOnClickListener(this);
		iv_storyinfo_personage = (ImageView) findViewById(R.id.iv_storyinfo_personage);
		iv_storyinfo_personage.setOnClickListener(this);
	}

	/**
	 * Checks login first, then rejects empty text; only after both checks pass is the dialog
	 * opened and the POST sent.
	 */
	private void commentEssay() {
		if (LoginUtil.getLoginType(this)) {
			final String content = et_storyinfo_content.getText().toString();
			if (!content.equals("")) {

				WhirlDialog.openDialog(this, "加载中...");
				UserBean user = LoginUtil.getLoginUser(this);
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", user.getUid());
				params.addBodyParameter("aid", sid);
				params.addBodyParameter("pid",""+pid);
				params.addBodyParameter("content", content);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://www.storyapp.example/api/article/comment", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String msg) {
								WhirlDialog.closeDialog();
								Toast.makeText(
										StoryInfoActivity.this
												.getApplicationContext(),
										"无网络响应！", Toast.LENGTH_LONG).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								WhirlDialog.closeDialog();
									try {
										String result=responseInfo.result.toString();
										JSONObject mJson = new JSONObject(result);
										Log.d("jack", mJson.toString());
										if (mJson.getString("status").equals("1")) {
											Toast.makeText(StoryInfoActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
											et_storyinfo_content.setText("");
											// Re-fetching the page shows the new comment. pid
											// returns to 0 so the next comment is not sent as a
											// reply to the same one.
											wv_storyinfo_web.reload();
											InputMethodManager imm = (InputMethodManager) StoryInfoActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
										    imm.hideSoftInputFromWindow(et_storyinfo_content.getWindowToken(), 0);
										    pid=0;
										} else {
											Toast.makeText(StoryInfoActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_storyinfo_return:// 返回按钮
			finish();
			break;
		case R.id.iv_storyinfo_personage:// 跳转到个人中心
			if (LoginUtil.getLoginType(this)) {
				startActivity(new Intent(this, PersonageActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.iv_storyinfo_content:// 评论
			commentEssay();
			break;
		default:
			break;
		}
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
	 protected void onDestroy(){
		// An empty document is loaded before destroy so the page stops its scripts and media
		// first.
		wv_storyinfo_web.loadDataWithBaseURL(null, "", "text/html",
				"utf-8", null);
		wv_storyinfo_web.clearCache(true);
		wv_storyinfo_web.destroyDrawingCache();
		wv_storyinfo_web.destroy();
		super.onDestroy();
	}
	class JavascriptInterface {

		/**
		 * The annotation is needed for page scripts to call this method on newer Android versions.
		 * The call arrives on a WebView thread, not the UI thread.
		 */
		@android.webkit.JavascriptInterface
		public void comment(int pid) {
			StoryInfoActivity.this.pid=pid;
			Log.d("jack", "pid:"+StoryInfoActivity.this.pid);
			// After 300 ms the keyboard is toggled, so a hidden keyboard opens for the reply. Each
			// call starts its own Timer.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) et_storyinfo_content
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 300);

		}

	}
}

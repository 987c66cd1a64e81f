/*
 * Handles sign-in in two ways. The email button sends the email and password as a form POST. When
 * the JSON reply has status "1", it writes the user's uid, email, nickname, avatar, the typed
 * password and a login flag to the private "userInfo" preferences, opens PersonageActivity and
 * closes itself. The QQ, WeChat and Weibo buttons run ShareSDK authorization and, on completion,
 * open RegisterActivity in binding mode with the platform's user id. onResume and onPause report
 * the screen to Umeng analytics.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.UserBean;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText et_login_email, et_login_password;
	private TextView tv_login_register;
	private ImageView iv_login_button, iv_login_wx, iv_login_qqlogin, iv_login_weebologin;
	/**
	 * The "userInfo" preferences, opened in onCreate and written only by the login success
	 * callback; LoginUtil reads and clears the same file.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		et_login_email = (EditText) findViewById(R.id.et_login_email);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		tv_login_register = (TextView) findViewById(R.id.tv_login_register);
		tv_login_register.setOnClickListener(this);
		iv_login_button = (ImageView) findViewById(R.id.iv_login_button);
		iv_login_button.setOnClickListener(this);
		iv_login_wx = (ImageView) findViewById(R.id.iv_login_wx);
		iv_login_wx.setOnClickListener(this);
		iv_login_qqlogin = (ImageView) findViewById(R.id.iv_login_qqlogin);
		iv_login_qqlogin.setOnClickListener(this);
		iv_login_weebologin = (ImageView) findViewById(R.id.iv_login_weebologin);
		iv_login_weebologin.setOnClickListener(this);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		// Every clickable view registers this activity as its listener, so the view id picks the
		// action.
		switch (v.getId()) {
		case R.id.tv_login_register:
			// Opens RegisterActivity with no extras, as a plain registration rather than the
			// binding started by otherLogin.
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.iv_login_button:
			String email = et_login_email.getText().toString();
			String password = et_login_password.getText().toString();
			// Only completely empty fields are rejected; a field holding just spaces is sent to
			// the server as typed.
			if (email.equals("") || password.equals("")) {
				Toast.makeText(this, "邮箱与密码不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			login(email, password);
			break;
		case R.id.iv_login_qqlogin:
			// The second argument is passed unchanged to RegisterActivity as the "bindingType"
			// extra.
			otherLogin(QQ.NAME, "qq");
			break;
		case R.id.iv_login_wx:
			otherLogin(Wechat.NAME, "wx");
			break;
		case R.id.iv_login_weebologin:
			otherLogin(SinaWeibo.NAME, "sina");
			break;
		}
	}

	/**
	 * 登录
	 */
	private void login(String email, final String password) {
		// Builds the form body and returns at once; everything after the reply happens in the
		// callback below.
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", email);
		params.addBodyParameter("password", password);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.novelsite.example/api/user/login", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// getString and getJSONObject throw JSONException when "status", "msg"
							// or "data" is missing; the catch only prints it, so no toast appears
							// then.
							JSONObject json = new JSONObject(responseInfo.result.toString());
							// Status is compared as the string "1"; any other value skips storing
							// and only shows the server's msg.
							if (json.getString("status").equals("1")) {
								// Gson fills UserBean by matching the keys of "data" to its field
								// names uid, email, nickname and avatar.
								UserBean user = new Gson().fromJson(json.getJSONObject("data").toString(), UserBean.class);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", user.getUid());
								editor.putString("email", user.getEmail());
								editor.putString("nickname", user.getNickname());
								editor.putString("avatar", user.getAvatar());
								// The password comes from the form, not the reply, which is why
								// login takes it as a final parameter.
								editor.putString("password", password);
								// This flag is what LoginUtil.getLoginType reports.
								editor.putBoolean("login", true);
								editor.commit();
								startActivity(new Intent(LoginActivity.this, PersonageActivity.class));
								finish();
							}
							// Runs on both outcomes, so a successful login still toasts the
							// server's message after finish() has been called.
							Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Any transport failure shows this fixed "no network response" text; the
						// library's msg is not shown.
						Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 第三方登录，取得openid后绑定注册
	 */
	private void otherLogin(String name, final String bindingType) {
		// initSDK runs before each getPlatform call because this method is the only place the SDK
		// is touched.
		ShareSDK.initSDK(this);
		Platform platform = ShareSDK.getPlatform(this, name);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("binding", true);
				// The open id is read from the platform's stored data after authorization
				// completes.
				intent.putExtra("openid", plat.getDb().getUserId());
				intent.putExtra("bindingType", bindingType);
				startActivity(intent);
			}
		});
		// Authorization reports back through the listener set above, so that listener must be set
		// before this call.
		platform.authorize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng expects onResume and onPause to be paired for each activity to time its sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

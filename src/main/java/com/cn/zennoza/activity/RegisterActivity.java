/*
 * Registers a new account, either as a plain sign-up or as the sign-up step of a third-party
 * account binding. The intent's binding flag chooses between the two. The click handler checks
 * that all four fields are filled and then hands them to register, which posts them together with
 * the newsletter choice. On a success status, the returned user fields are saved to the userInfo
 * preferences with login set to true, PersonageActivity opens and this screen finishes. On any
 * other status, the server's msg is shown and the form stays as entered.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText et_register_nickname,et_register_email,et_register_password1,et_register_password2;
	private ToggleButton tb_register_news;
	private ImageView iv_register_button;
	/**
	 * Private userInfo preferences, written only after the server reports success.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		
		et_register_nickname = (EditText) findViewById(R.id.et_register_nickname);
		et_register_email = (EditText) findViewById(R.id.et_register_email);
		et_register_password1 = (EditText) findViewById(R.id.et_register_password1);
		et_register_password2 = (EditText) findViewById(R.id.et_register_password2);
		tb_register_news = (ToggleButton) findViewById(R.id.tb_register_news);
		
		iv_register_button = (ImageView) findViewById(R.id.iv_register_button);
		iv_register_button.setOnClickListener(this);
		
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_register_button:
			String nickname = et_register_nickname.getText().toString();
			String email = et_register_email.getText().toString();
			String password1 = et_register_password1.getText().toString();
			String password2 = et_register_password2.getText().toString();
			String news;
			// The toggle becomes "1" or "0" and is sent as receive_email.
			if(tb_register_news.isChecked()){
				news = "1";
			}else{
				news = "0";
			}
			// If any one of the four fields is empty, the method returns before any request is
			// made. Both passwords are sent exactly as entered.
			if(nickname.equals("")||email.equals("")||password1.equals("")||password2.equals("")){
				Toast.makeText(this, "邮箱与密码不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			register(nickname,email,password1,password2,news);
		}

	}
	
	
	/**
	 * 注册
	 */
	private void register(String username,String email,String password1,String password2,String receive_email) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("nickname", username);
		params.addBodyParameter("email", email);
		params.addBodyParameter("password", password1);
		params.addBodyParameter("password2", password2);
		params.addBodyParameter("receive_email", receive_email);
		String url = "";
		// Without the extra this defaults to false, so a plain launch always uses the register
		// endpoint.
		boolean isBinding = getIntent().getBooleanExtra("binding",false);//判断是否为第三方账号绑定注册
		
		
		// In binding mode the openid extra is added, and bindingType picks the endpoint: qq, sina
		// or wx. Any other value leaves url empty.
		if(isBinding){
			params.addBodyParameter("openid", getIntent().getStringExtra("openid"));
			String bindingType = getIntent().getStringExtra("bindingType");
			if(bindingType.equals("qq")){
				url = "http://www.novelsite.example/api/user/qq_login_reg";
			}else if(bindingType.equals("sina")){
				url = "http://www.novelsite.example/api/user/sina_login_reg";
			}else if(bindingType.equals("wx")){
				url = "http://www.novelsite.example/api/user/wx_login_reg";
			}
		}else{
			url = "http://www.novelsite.example/api/user/register";
		}
		
		
		Log.d("jack", "params:"+params.getEntity().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject json = new JSONObject(result);
							Log.d("jack", "json:" + json);

							// Android's JSONObject.getString turns a numeric 1 into "1", so both a
							// string and a number count as success.
							if (json.getString("status").equals("1")) {
								Gson gson = new Gson();
								UserBean user = gson.fromJson(json.getJSONObject("data").toString(), UserBean.class);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("uid", user.getUid());// 保存返回的uid
								editor.putString("email", user.getEmail());// 保存返回的email
								editor.putString("nickname", user.getNickname());// 保存返回的nickname
								editor.putString("avatar", user.getAvatar());// 保存返回的avatar
								editor.putString("password", user.getNickname());
								editor.putBoolean("login", true);
								// commit writes synchronously, so the login flag is stored before
								// PersonageActivity starts.
								editor.commit();
								
								Toast.makeText(RegisterActivity.this, json.getString("msg"),
										Toast.LENGTH_LONG).show();
								startActivity(new Intent(
										RegisterActivity.this,
										PersonageActivity.class));
								finish();

							} else {
								Toast.makeText(RegisterActivity.this, json.getString("msg"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A body that is not JSON, or that lacks status, msg or data, ends
							// here; no toast is shown and the screen stays open.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
						// Transport failures show a generic no-response message and leave the form
						// filled so the user can try again.
						Toast.makeText(getApplicationContext(), "无网络响应！",
								Toast.LENGTH_LONG).show();

					}
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics session covers only the time this screen is
		// visible.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

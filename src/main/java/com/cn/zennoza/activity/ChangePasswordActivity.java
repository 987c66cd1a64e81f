/*
 * Lets the logged-in user edit their nickname and change their password in one form. The current
 * user comes from LoginUtil in onCreate and prefills the nickname field, and a toggle switches
 * both password fields between masked and plain text. Saving posts uid, nickname and both
 * passwords to the server. When the status is "1", the new nickname is stored in the "userInfo"
 * preferences and the screen closes; otherwise the server's message is shown and the form stays
 * open.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.LoginUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private TextView tv_changepassword_save;// 保存修改
	private EditText et_changepassword_nickname;// 昵称
	private EditText et_changepassword_old;// 原密码
	private EditText et_changepassword_new;// 新密码
	private ToggleButton tb_changepassword_show;// 小眼睛
	private ImageView iv_return;// 返回键
	private UserBean user;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword_activity);

		// Dereferenced right away for logging and for the nickname, so a logged-in user must exist
		// when this screen opens.
		user = LoginUtil.getLoginUser(this);
		Log.d("appdebug", user.toString());

		tb_changepassword_show = (ToggleButton) findViewById(R.id.tb_changepassword_show);
		tb_changepassword_show.setOnClickListener(this);

		et_changepassword_nickname = (EditText) findViewById(R.id.et_changepassword_nickname);
		et_changepassword_nickname.setText(user.getNickname());

		et_changepassword_old = (EditText) findViewById(R.id.et_changepassword_old);

		et_changepassword_new = (EditText) findViewById(R.id.et_changepassword_new);

		tv_changepassword_save = (TextView) findViewById(R.id.tv_changepassword_save);
		tv_changepassword_save.setOnClickListener(this);

		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setOnClickListener(this);

		// Opened in private mode; it is written only after a successful save.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.tv_changepassword_save:
			changePassword();
			break;
		case R.id.tb_changepassword_show:
			// The toggle has already flipped when the click arrives, so checked means both
			// password fields show plain text.
			if (tb_changepassword_show.isChecked()) {
				et_changepassword_old
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				et_changepassword_new
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else {
				et_changepassword_old
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				et_changepassword_new
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改昵称和密码
	 */
	private void changePassword() {
		String nickname = et_changepassword_nickname.getText().toString();
		String old_password = et_changepassword_old.getText().toString();
		String new_password = et_changepassword_new.getText().toString();

		// Only the nickname is checked here; both password fields are sent as typed, even when
		// empty.
		if (!nickname.equals("")) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", user.getUid());
			params.addBodyParameter("nickname", nickname);
			params.addBodyParameter("old_password", old_password);
			params.addBodyParameter("new_password", new_password);

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/api/user/reviseData",
					params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								String result = responseInfo.result.toString();
								Log.d("appdebug", result);
								JSONObject json = new JSONObject(result);
								Log.d("appdebug", json.getString("msg"));
								// Success is the string "1" in "status"; the server's "msg" is
								// shown in either branch.
								if (json.getString("status").equals("1")) {
									SharedPreferences.Editor editor = sp
											.edit();
									// Stores the field's text as it reads when the response
									// arrives; commit writes synchronously, so the value is saved
									// before finish() closes the screen.
									editor.putString("nickname",
											et_changepassword_nickname.getText()
													.toString());
									editor.commit();
									Toast.makeText(
											ChangePasswordActivity.this,
											json.getString("msg"),
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									Toast.makeText(
											ChangePasswordActivity.this,
											json.getString("msg"),
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								// A malformed reply or missing key is only logged; no toast
								// appears and the form stays open.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a network failure the form stays open with its input intact.
							Toast.makeText(getApplicationContext(), "无网络响应！",
									Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_LONG).show();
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
}

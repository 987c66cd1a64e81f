/*
 * Lets a logged-in user write a forum topic with a title and body and send it to the server, and
 * links to the profile, community, collection and member pages. onCreate wires the views and loads
 * the login user, and onClick routes the taps. The topic icon calls postTopic, which checks the
 * login and the input, posts the topic and shows the server's answer.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖
 */
public class PostActivity extends Activity implements View.OnClickListener {
	private Button btn_post_button1,btn_post_button3,btn_post_button4;
	private ImageView iv_post_return,iv_post_personage,iv_post_topic;
	private EditText et_post_title,et_post_content;
	/**
	 * Read at creation and read again in postTopic, so the posted uid belongs to whoever is logged
	 * in at send time.
	 */
	private UserBean user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_activity);
		iv_post_return=(ImageView) findViewById(R.id.iv_post_return);
		iv_post_return.setOnClickListener(this);
		iv_post_personage=(ImageView) findViewById(R.id.iv_post_personage);
		iv_post_personage.setOnClickListener(this);
		iv_post_topic=(ImageView)findViewById(R.id.iv_post_topic);
		iv_post_topic.setOnClickListener(this);
		btn_post_button1=(Button) findViewById(R.id.btn_post_button1);
		btn_post_button1.setOnClickListener(this);
		btn_post_button3=(Button) findViewById(R.id.btn_post_button3);
		btn_post_button3.setOnClickListener(this);
		btn_post_button4=(Button) findViewById(R.id.btn_post_button4);
		btn_post_button4.setOnClickListener(this);
		et_post_title =(EditText) findViewById(R.id.et_post_title);
		et_post_content=(EditText) findViewById(R.id.et_post_content);
		user= LoginUtil.getLoginUser(PostActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_post_return:
			finish();
			break;
		case R.id.iv_post_personage:
			startActivity(new Intent(this,PersonageActivity.class));
			break;
		case R.id.btn_post_button1:
			startActivity(new Intent(this,CommunityActivity.class));
			break;
		case R.id.btn_post_button3:
			startActivity(new Intent(this,CollectionActivity.class));
			break;
		case R.id.btn_post_button4:
			// The member page needs a login; without one, the login page opens instead.
			if(LoginUtil.getLoginType(PostActivity.this)) {
				startActivity(new Intent(this, MemberActivity.class));
			}else
				startActivity(new Intent(this,LoginActivity.class));
			break;
		case R.id.iv_post_topic:
			postTopic();
			break;
		default:
			break;
		}
	}
	/**
	 * Requires a login and a non-empty title and body; a field of only spaces counts as non-empty.
	 * Topics always go to node_id 1. On status "1" both fields are cleared, and the server's msg
	 * is shown for any status. A JSON error is only logged.
	 */
	private void postTopic()
	{
		if(LoginUtil.getLoginType(PostActivity.this)){
			user= LoginUtil.getLoginUser(PostActivity.this);// 打开页面后才登录的用户
			String title =	et_post_title.getText().toString();
			String content=et_post_content.getText().toString();
			if(!content.equals("")&&!title.equals("")){
				WhirlDialog.openDialog(PostActivity.this, "加载中...");
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", user.getUid());
				params.addBodyParameter("node_id", "1");
				params.addBodyParameter("title", title);
				params.addBodyParameter("content", content);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST,"http://www.appserver.example/api/bbs/postTopic",params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Closed before parsing, so the wait dialog goes away even if the reply is
						// not valid JSON.
						WhirlDialog.closeDialog();
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson = new JSONObject(result);
							Log.d("applog", mJson.toString());
							if (mJson.getString("status").equals("1")) {
								et_post_title.setText("");
								et_post_content.setText("");
							}
							Toast.makeText(PostActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						WhirlDialog.closeDialog();
						Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
					}
				});
			}else{
				Toast.makeText(PostActivity.this,"发帖内容和标题不能为空！", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(PostActivity.this,"亲，您还未登陆，无法进行评论！", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Paired with onPause for Umeng page-time reporting.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(PostActivity.this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(PostActivity.this);
	}
}

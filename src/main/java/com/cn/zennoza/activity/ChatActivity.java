/*
 * Runs a one-to-one chat with the user whose id arrives in the "receiver_uid" extra. A Handler
 * loop starts in init and calls getMsg every POLL_TIME milliseconds, sending last_id as a cursor.
 * New messages are appended to the shared data list, last_id moves to the newest id, and the list
 * view is rebuilt and scrolled to the bottom. postMsg sends the typed text and, on success, stores
 * the returned id in last_id. Polling stops when the back key or onDestroy clears isPolling, and
 * onDestroy also removes any queued poll.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.ChatListAdapter;
import com.cn.zennoza.bean.ChatBean;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.LoginUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends Activity implements View.OnClickListener {
	/**
	 * Delay in milliseconds before the next poll is queued, so 5000 means roughly one request
	 * every 5 seconds no matter how long responses take.
	 */
	private static final int POLL_TIME = 5000;// 轮询时间
	private ListView lv_chat_list;// 聊天对话列表
	private EditText et_chat_text;// 聊天内容
	private Button btn_chat_post;// 发送按钮
	private UserBean user;
	private String receiver_uid = "";//对方id
	/**
	 * Updated from the newest message after each poll and from the post response, and sent as the
	 * last_id query value on each poll.
	 */
	private String last_id = "";//最后一条数据的id
	private ImageView iv_chat_home;// 首页
	private ImageView iv_chat_personage;// 个人中心
	private ChatListAdapter adapter;
	/**
	 * Created on the first successful poll and only appended to afterwards; nothing clears it
	 * while the screen lives.
	 */
	private List<ChatBean> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		init();
	}

	void init() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 隐藏软键盘
		lv_chat_list = (ListView) findViewById(R.id.lv_chat_list);
		et_chat_text = (EditText) findViewById(R.id.et_chat_text);
		btn_chat_post = (Button) findViewById(R.id.btn_chat_post);
		btn_chat_post.setOnClickListener(this);
		receiver_uid = getIntent().getStringExtra("receiver_uid");
		
		iv_chat_home = (ImageView) findViewById(R.id.iv_chat_home);
		iv_chat_home.setOnClickListener(this);

		iv_chat_personage = (ImageView) findViewById(R.id.iv_chat_personage);
		iv_chat_personage.setOnClickListener(this);

		user = LoginUtil.getLoginUser(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_chat_text, InputMethodManager.SHOW_FORCED);

		// Queues the first poll; the handler then re-queues itself while isPolling is true.
		mHandler.sendEmptyMessage(1);
	}

	private void getMsg(String receiver_uid) {
		String url = "http://www.appserver.example/api/chat/getMsg?uid="
				+ user.getUid() + "&receiver_uid=" + receiver_uid
				+ "&last_id=" + last_id;
		HttpUtils httpUtils = new HttpUtils();

		// An expiry of 0 keeps the client from answering repeated identical poll URLs from its
		// cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					String result = responseInfo.result.toString();
					JSONObject mJson = new JSONObject(result);
					if (mJson.getString("status").equals("1")) {
						if (!mJson.getJSONObject("data").toString().equals("")) {
							Gson gson = new Gson();
							if (data == null) {
								data = new ArrayList<ChatBean>();
							}
							// Each element of data.message_list is mapped onto ChatBean with Gson
							// and appended, e.g. two new messages with ids 7 and 8 grow the list
							// by two and move last_id to 8.
							JSONArray jsonArr =mJson.getJSONObject("data").getJSONArray("message_list");
							Log.d("appdebug", "message_list:"+jsonArr.toString());
							for (int i = 0; i < jsonArr.length(); i++) {
								ChatBean chat = gson.fromJson(jsonArr.get(i).toString(),ChatBean.class);
								data.add(chat);
							}
							if (!data.isEmpty()) {
								last_id = data.get(data.size()-1).getId();
							}
							// A new adapter is built over the same list on every successful poll,
							// even when no messages arrived, and setSelection then scrolls to the
							// last row.
							adapter = new ChatListAdapter(ChatActivity.this,data);
							lv_chat_list.setAdapter(adapter);

							if (adapter != null) {
								adapter.notifyDataSetChanged();
								lv_chat_list.setSelection(lv_chat_list.getCount() - 1);
							}
							
						} 
					} else {
						Toast.makeText(ChatActivity.this,
								mJson.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "无网络响应！",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	private void postMsg() {
		String content = et_chat_text.getText().toString();
		if (!content.equals("")) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", user.getUid());
			params.addBodyParameter("receiver_uid", receiver_uid);
			params.addBodyParameter("content", content);

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.appserver.example/api/chat/postMsg", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							try {
								String result = responseInfo.result.toString();
								JSONObject mJson = new JSONObject(result);
								Log.d("appdebug", mJson.toString());
								if (mJson.getString("status").equals("1")) {
									if (!mJson.getJSONObject("data").toString().equals("")) {
										// The returned data value becomes the cursor for the next
										// poll.
										last_id = mJson.getString("data");
										lv_chat_list.setSelection(lv_chat_list.getCount() - 1);
									}
								} else {
									Toast.makeText(ChatActivity.this,
											mJson.getString("msg"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "无网络响应！",
									Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_chat_home:
			startActivity(new Intent(this, HomeActivity.class));
			this.finish();
			break;
		case R.id.iv_chat_personage:
			startActivity(new Intent(this, PersonageActivity.class));
			break;
		case R.id.btn_chat_post:

			// postMsg reads the field before it is cleared on the next line, so these two calls
			// must stay in this order; the field is cleared even if the send later fails.
			postMsg();
			et_chat_text.setText("");
			break;
		default:
			break;
		}
	}

	/**
	 * Read by the handler after each poll to decide whether to queue the next one.
	 */
	private boolean isPolling = true;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Fires the request asynchronously, then queues the next poll POLL_TIME later only
				// while isPolling holds.
				getMsg(receiver_uid);//轮询
				if (isPolling) {
					mHandler.sendEmptyMessageDelayed(1, POLL_TIME);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Stops the polling loop before finishing; the method returns false for every key and
			// never calls the superclass.
			isPolling = false;
			this.finish();
		}
		return false;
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
		// Clearing the flag and removing queued what=1 messages together keep any further poll
		// from being dispatched after destruction.
		isPolling = false;// 离开聊天页面时停止轮询
		mHandler.removeMessages(1);
		super.onDestroy();
	}

}

/*
 * Shows the logged-in user's collected topics in a list and serves as one tab of a bottom
 * navigation bar. onCreate loads the layout and calls init, which binds the views, reads the
 * logged-in user and then calls collect. collect sends a GET request keyed by the user's uid,
 * parses the reply into the shared data list and sets a new adapter over it. The item-click
 * listener reads that same list by position to open FourmInfoActivity with the chosen topic_id.
 * onClick sends the user to the other screens, and onResume and onPause report the screen to
 * MobclickAgent.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.CollectionListAdapter;
import com.cn.zennoza.bean.CollectionBean;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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
 * 主面收藏界面
 * 
 *
 */
public class CollectionActivity extends Activity implements View.OnClickListener {

	private Button btn_coolection_button1;
	private Button btn_coolection_button2;
	private Button btn_coolection_button4;
	private ImageView iv_coolection_home;
	private ImageView iv_coolection_personage;
	/**
	 * Logged-in user, read once in init; its uid is the only parameter of the collection request.
	 */
	private UserBean user;
	private CollectionListAdapter adapter;
	/**
	 * Created on the first successful response and appended to after that; the item-click listener
	 * indexes it by row position, so it must match what the adapter shows.
	 */
	private List<CollectionBean> data;
	private ListView lv_coolection_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity);
		init();
	}

	/**
	 * All listeners are set before collect runs, so the list and buttons are wired by the time the
	 * response arrives.
	 */
	void init() {
		iv_coolection_home = (ImageView) this.findViewById(R.id.iv_coolection_home);
		iv_coolection_home.setOnClickListener(this);
		iv_coolection_personage = (ImageView) this.findViewById(R.id.iv_coolection_personage);
		iv_coolection_personage.setOnClickListener(this);
		btn_coolection_button1 = (Button) findViewById(R.id.btn_coolection_button1);
		btn_coolection_button1.setOnClickListener(this);
		btn_coolection_button2 = (Button) findViewById(R.id.btn_coolection_button2);
		btn_coolection_button2.setOnClickListener(this);
		btn_coolection_button4 = (Button) findViewById(R.id.btn_coolection_button4);
		btn_coolection_button4.setOnClickListener(this);
		user = LoginUtil.getLoginUser(this);
		lv_coolection_list = (ListView) findViewById(R.id.lv_coolection_list);
		lv_coolection_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(CollectionActivity.this, FourmInfoActivity.class);
				// The row position is used as the index into data with no offset, because this
				// plain ListView has no header row ahead of the items.
				intent.putExtra("topic_id", data.get(arg2).getTopic_id());
				startActivity(intent);
			}
		});
		collect();
	}

	private void collect() {
		// The loading dialog stays up until onSuccess or onFailure closes it.
		WhirlDialog.openDialog(this,"加载...");
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of zero makes each visit fetch the current collection instead of reusing a
		// cached reply.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.forum.example/api/bbs/collect?uid=" + user.getUid(), new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					// The dialog is closed before any parsing, so a JSONException thrown below
					// does not leave it open.
					WhirlDialog.closeDialog();
					String result = responseInfo.result.toString();
					JSONObject mJson = new JSONObject(result);
					Log.d("jack", mJson.toString());
					// Status "1" means success; any other value shows the server's msg text as a
					// toast and leaves the list unchanged.
					if (mJson.getString("status").equals("1")) {
						if (!mJson.getJSONArray("data").toString().equals("")) {
							JSONArray jsonArr = mJson.getJSONArray("data");
							Gson gson = new Gson();
							if (data == null) {
								data = new ArrayList<CollectionBean>();
							}
							// Gson maps each array element, turned back into JSON text, to a
							// CollectionBean, and the beans are appended after any entries already
							// in data.
							for (int i = 0; i < jsonArr.length(); i++) {
								CollectionBean cb = gson.fromJson(jsonArr.get(i).toString(), CollectionBean.class);
								data.add(cb);
							}
							Log.d("jack", "aaaaaaaaaaaaaaaaaaaaaaa");
							// A new adapter is built over the same data list, and the ListView
							// shows it as soon as it is set.
							adapter = new CollectionListAdapter(CollectionActivity.this, data);
							lv_coolection_list.setAdapter(adapter);
							if (adapter == null) {
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						Toast.makeText(CollectionActivity.this, mJson.getString("msg"), Toast.LENGTH_SHORT).show();
					}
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
	}

	@Override
	public void onClick(View v) {
		// Home, community and post close this screen with finish(). Personage opens the profile or
		// the login screen depending on getLoginType and keeps this screen open. Button4 opens the
		// member or the login screen and closes this one in both cases.
		switch (v.getId()) {
		case R.id.iv_coolection_home:
			startActivity(new Intent(CollectionActivity.this, HomeActivity.class));
			finish();
			break;
		case R.id.iv_coolection_personage:
			if (LoginUtil.getLoginType(this)) {
				startActivity(new Intent(CollectionActivity.this, PersonageActivity.class));
			} else {
				startActivity(new Intent(CollectionActivity.this, LoginActivity.class));
			}
			break;
		case R.id.btn_coolection_button1:
			startActivity(new Intent(CollectionActivity.this, CommunityActivity.class));
			finish();
			break;
		case R.id.btn_coolection_button2:
			startActivity(new Intent(CollectionActivity.this, PostActivity.class));
			finish();
			break;
		case R.id.btn_coolection_button4:
			if (LoginUtil.getLoginType(this)) {
				startActivity(new Intent(CollectionActivity.this, MemberActivity.class));
			} else {
				startActivity(new Intent(CollectionActivity.this, LoginActivity.class));
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent records how long this screen is in the
		// foreground.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}
}

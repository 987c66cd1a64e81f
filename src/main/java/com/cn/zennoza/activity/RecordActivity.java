/*
 * Shows the logged-in user's consumption records in a list and fetches them again from the server
 * on every onResume. init only binds the views. getUserRecord posts the uid and keeps a loading
 * dialog open until either callback runs. It then parses each element of the response's data array
 * into a UserRecordBean with Gson and sets a new adapter on the list.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.RecordListAdapter;
import com.cn.zennoza.bean.UserRecordBean;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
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

public class RecordActivity extends Activity implements View.OnClickListener {

	private ImageView ic_record_return;
	private ListView lv_record_list;
	private RecordListAdapter adapter;
	/**
	 * Replaced with a fresh list on each successful response, so records never pile up across
	 * resumes.
	 */
	private List<UserRecordBean> data;
	private Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_activity);
		init();
	}

	void init() {
		lv_record_list = (ListView) findViewById(R.id.lv_record_list);
		ic_record_return = (ImageView) findViewById(R.id.ic_record_return);
		ic_record_return.setOnClickListener(this);
	}

	/**
	 * 获取当前用户的消费记录
	 */
	private void getUserRecord() {
		// Both the success and the failure callback close this dialog, so it never outlives the
		// request.
		WhirlDialog.openDialog(RecordActivity.this, "加载中...");

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", LoginUtil.getLoginUser(RecordActivity.this).getUid());
		
		HttpUtils httpUtils = new HttpUtils();
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.novelsite.example/api/pay/consumeRecord",params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				WhirlDialog.closeDialog();
				try {
					data = new ArrayList<UserRecordBean>();
					String result = responseInfo.result.toString();
					JSONObject mJson = new JSONObject(result);
					// If data is missing or is not an array, getJSONArray throws and the catch
					// below leaves the list showing its previous adapter.
					JSONArray jsonArr = mJson.getJSONArray("data");
					for (int i = 0; i < jsonArr.length(); i++) {
						UserRecordBean ur = gson.fromJson(jsonArr.getJSONObject(i).toString(),UserRecordBean.class);
						data.add(ur);
					}
					// A new adapter is built per response instead of updating the old one, so the
					// list always matches the latest reply.
					adapter = new RecordListAdapter(RecordActivity.this, data);
					lv_record_list.setAdapter(adapter);
					Log.d("jack", mJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On any network or HTTP error the list keeps whatever it showed before, and the
				// user only sees a toast.
				WhirlDialog.closeDialog();
				Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ic_record_return:
			finish();
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Fetching here rather than in onCreate reloads the records each time the screen comes
		// back to the foreground, for example after returning from a payment.
		getUserRecord();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call so the analytics session covers only the time this screen
		// is visible.
		MobclickAgent.onPause(this);
	}

}

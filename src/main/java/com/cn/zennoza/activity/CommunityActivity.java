/*
 * Shows a paged list of forum topics. Pulling down reloads the first page, and reaching the last
 * visible item loads the next one. Both paths call getCommunityList, which adds the parsed topics
 * to the shared data list, rebuilds the adapter and updates pageNum from the server's "totals".
 * pages holds the last page requested, and msgSize holds the row to scroll back to after more
 * items are added. Tapping an item passes its fields to FourmInfoActivity, and the bottom bar
 * opens the other screens.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.CommunityListAdapter;
import com.cn.zennoza.bean.CommunityBean;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * 主面社区界面
 * 
 *
 */
public class CommunityActivity extends Activity implements View.OnClickListener {

	private Button button2;
	private Button button3;
	private Button button4;
	private PullToRefreshListView list;
	private ListView actualListView;
	private ImageView iv_community_home; // 社区界面返回主頁
	private ImageView iv_community_personage; // 个人馆藏
	private CommunityListAdapter adapter;
	private List<CommunityBean> data;
	/**
	 * Only the first request shows the loading dialog. The flag is cleared once any response
	 * parses as JSON, so later refreshes rely on the list's own indicator.
	 */
	private boolean isOne = true;// 当第一次加载的时候显示加载提示框
	/**
	 * Row index to select after a later page is added, computed in the last-item listener before
	 * the request is sent.
	 */
	private int msgSize = 0;
	private String prType = ""; // 上拉?下拉标志
	/**
	 * Number of the last page requested, starting at 1. It goes up before a load-more request and
	 * back down if that request fails.
	 */
	private int pages = 1;
	/**
	 * Starts high so that load-more is allowed before any totals arrive. Each successful response
	 * replaces it with "totals", and the last-item listener compares it with data.size().
	 */
	private int pageNum = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity);
		list = (PullToRefreshListView) this.findViewById(R.id.lv_community_list);
		// 下拉刷新
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing data and adapter makes the reply start a fresh list instead of adding
				// page 1 after the old pages. While data is null, item clicks and load-more are
				// ignored.
				data = null;
				adapter = null;
				pages = 1;
				getCommunityList("1");
			}
		});

		// 上拉刷新
		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 数据还未加载或加载失败时不翻页
				if (data == null) {
					return;
				}
				// For example, with totals of 25 and 20 items loaded, the next page is requested.
				// Once 25 items are loaded, the "no data" toast is shown instead.
				if (pageNum > data.size()) {
					pages += 1;
					// For example, with 20 items and 8 child views on screen, msgSize is 20 - 8 -
					// 2 = 10, so after the new page is added the list jumps to row 10.
					msgSize = data.size() - actualListView.getChildCount() - 2;
					getCommunityList(String.valueOf(pages));
				} else {
					Toast.makeText(CommunityActivity.this, "无数据加载", Toast.LENGTH_LONG).show();
				}
			}
		});
		actualListView = list.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (data == null) {// 刷新中数据已清空
					return;
				}
				Intent intent = new Intent(CommunityActivity.this, FourmInfoActivity.class);
				// The position is reduced by one because the pull-to-refresh list puts its header
				// row at position 0, ahead of the first topic.
				intent.putExtra("topic_id", data.get(arg2-1).getTopic_id());
				intent.putExtra("title", data.get(arg2-1).getTitle());
				intent.putExtra("des", data.get(arg2-1).getDescription());
				// The bean holds only an image path, which is joined to the image host to build
				// the full address passed on.
				String url  = "http://img.forum.example"+data.get(arg2-1).getImg();
				intent.putExtra("img", url);
				startActivity(intent);
			}
		});
		getCommunityList("1");
		button2 = (Button) findViewById(R.id.btn_community_button2);
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.btn_community_button3);
		button3.setOnClickListener(this);
		button4 = (Button) findViewById(R.id.btn_community_button4);
		button4.setOnClickListener(this);
		iv_community_home = (ImageView) findViewById(R.id.iv_community_home);
		iv_community_home.setOnClickListener(this);
		iv_community_personage = (ImageView) findViewById(R.id.iv_community_personage);
		iv_community_personage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_community_home:
			startActivity(new Intent(CommunityActivity.this, HomeActivity.class));
			finish();
			break;
		case R.id.iv_community_personage:
			if (LoginUtil.getLoginType(this)) {
				startActivity(new Intent(CommunityActivity.this, PersonageActivity.class));
			} else {
				startActivity(new Intent(CommunityActivity.this, LoginActivity.class));
			}
			break;
		case R.id.btn_community_button2:
			startActivity(new Intent(CommunityActivity.this, PostActivity.class));
			break;
		case R.id.btn_community_button3:
			startActivity(new Intent(CommunityActivity.this, CollectionActivity.class));
			break;
		case R.id.btn_community_button4:
			if (LoginUtil.getLoginType(this)) {
				startActivity(new Intent(CommunityActivity.this, MemberActivity.class));
			} else {
				startActivity(new Intent(CommunityActivity.this, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/** 获取帖子列表 **/
	private void getCommunityList(final String page) {
		// Only the first request shows a dialog; pull-down and load-more use the list's own
		// indicators.
		if (isOne) {
			WhirlDialog.createLoadingDialog(this);
		}
		HttpUtils httpUtils = new HttpUtils();
		String url = "http://www.forum.example/api/bbs/getTopics/1" + "?page=" + page;// 帖子列表
																		// 全部帖子
		httpUtils.configHttpCacheSize(0);
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				WhirlDialog.closeDialog();
				try {
					String result = responseInfo.result.toString();
					Log.d("jack", result);
					JSONObject mJson = new JSONObject(result);
					if (mJson.getString("status").equals("1")) {
						JSONObject jsonObj = mJson.getJSONObject("data");
						// The total is read before the items are parsed, so the next load-more
						// check uses the newest count even when this page is empty.
						pageNum = mJson.getInt("totals");
						if (!jsonObj.equals("")) {
							JSONArray jsonArr = jsonObj.getJSONArray("topic_list");
							// 用Gson转换json数据

							Gson gson = new Gson();
							if (data == null) {
								data = new ArrayList<CommunityBean>();
							}
							for (int i = 0; i < jsonArr.length(); i++) {
								CommunityBean cb = gson.fromJson(jsonArr.getJSONObject(i).toString(),
										CommunityBean.class);
								data.add(cb);
							}
							// A new adapter over the whole list shows the list from the top, which
							// is why a later page then selects msgSize to return near where the
							// user was.
							adapter = new CommunityListAdapter(CommunityActivity.this, data);
							list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							if (pages > 1) {
								actualListView.setSelection(msgSize);
							}
						} else {
							Toast.makeText(CommunityActivity.this, "无数据加载", Toast.LENGTH_LONG).show();
						}
					}
					// This runs for any response that parses as JSON, even with a status other
					// than "1". A JSONException skips it, so the next request shows the dialog
					// again.
					isOne = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This is reached whether parsing succeeded or not, so the pull-to-refresh
				// indicator always stops after a reply.
				list.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				WhirlDialog.closeDialog();
				// A failed load of page 1 leaves pages at 1, so only load-more requests are rolled
				// back.
				if (!page.equals("1")) {
					pages--; // 加载更多失败，下次仍加载这一页
				}
				list.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
			}
		});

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

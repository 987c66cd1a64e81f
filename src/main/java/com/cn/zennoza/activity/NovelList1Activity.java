/*
 * Shows one of four novel lists, chosen by the novellist_type extra (0 to 3), with pull-down
 * refresh and load-more when the last row scrolls into view. init wires the listeners, reads the
 * extras, styles the title bar from the type and makes the first request. novelList fetches JSON,
 * parses each element into a NovelListBean appended to the shared data list, and rebuilds the
 * adapter every time. The fields data, pages, pageNum and msgSize are shared by the refresh,
 * scroll and HTTP callbacks: refresh clears data and resets pages to 1, scrolling raises pages,
 * and a failed load-more lowers it again. Tapping an item opens a novel introduction for types 0
 * to 2, or the topic list for type 3.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.NovelListListAdapter;
import com.cn.zennoza.bean.NovelListBean;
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
 * 小说排行与小说分类
 */
public class NovelList1Activity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView lv_novellist_list;
	private ListView actualListView;
	private ImageView iv_novellist_return, iv_novellist_personage;
	private LinearLayout ll_novellist_title;
	private TextView tv_novellist_title;
	private Intent intent;
	private NovelListListAdapter adapter;
	/**
	 * Both img and color are indexed by type, so type must be 0 to 3; each type gets one back icon
	 * and one title-bar colour.
	 */
	private int type = 0, img[] = { R.drawable.ic_return1, R.drawable.ic_return2, R.drawable.ic_return3,
			R.drawable.ic_return4 };
	private int color[] = { R.color.bg_title1, R.color.bg_title2, R.color.bg_title3, R.color.bg_title4 };
	private List<NovelListBean> data;
	private String title;
	/**
	 * List position to reselect after a page is appended; onLastItemVisible sets it and the
	 * success callback reads it.
	 */
	private int msgSize = 0;
	/**
	 * isOne lets only the first request show the wait dialog. isSpecial is set by novelList before
	 * sending and read in its callback, to tell the unpaged category response from paged ones.
	 */
	private boolean isOne = true, isSpecial = false;
	/**
	 * pages is the page number of the latest load-more request; pageNum is the total item count,
	 * starting at 10000 until a successful response replaces it.
	 */
	private int pages = 1, pageNum = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novellist_activity);
		init();
	}

	void init() {
		lv_novellist_list = (PullToRefreshListView) findViewById(R.id.lv_novellist_list);
		// 下拉刷新
		lv_novellist_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新时间
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 把数据清空
				data = null;
				adapter = null;
				pages = 1;
				// The server id is type + 1, so type 0 requests id 1 and type 3 requests id 4.
				novelList(String.valueOf(type + 1), 0);
			}
		});
		// 滚动加载
		lv_novellist_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// 数据还未加载或加载失败时不翻页
				if (data == null) {
					return;
				}
				// 判断当前元素累加的大小是否小于数据总数
				if (pageNum > data.size()) {
					pages++;
					// 截取到的当前页数的第一个位置
					msgSize = data.size() - actualListView.getChildCount() - 2;
					novelList(String.valueOf(type + 1), pages);
				} else {
					Toast.makeText(NovelList1Activity.this, "已无更多小说", Toast.LENGTH_LONG).show();
				}
			}
		});
		// 实例化只有一个list集合
		actualListView = lv_novellist_list.getRefreshableView();
		registerForContextMenu(actualListView);
		tv_novellist_title = (TextView) findViewById(R.id.tv_novellist_title);
		iv_novellist_return = (ImageView) findViewById(R.id.iv_novellist_return);
		iv_novellist_return.setOnClickListener(this);
		iv_novellist_personage = (ImageView) findViewById(R.id.iv_novellist_personage);
		iv_novellist_personage.setOnClickListener(this);
		ll_novellist_title = (LinearLayout) findViewById(R.id.ll_novellist_title);
		// The wrapper hands this listener to the inner ListView, whose positions begin with the
		// pull-down header row.
		lv_novellist_list.setOnItemClickListener(this);
		// 接收传进来的值
		intent = getIntent();
		if (intent != null) {
			// 类型
			type = intent.getIntExtra("novellist_type", 0);
			title = intent.getStringExtra("novellist_title");
		}
		// 标题赋值
		tv_novellist_title.setText(title);
		// 返回按钮图片设置
		iv_novellist_return.setImageResource(img[type]);
		// 背景颜色设置
		ll_novellist_title.setBackgroundResource(color[type]);
		novelList(String.valueOf(type + 1), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		if (data == null) {// 刷新中数据已清空
			return;
		}
		// Types 0 to 2 list single novels; type 3 items are topics, passed whole as a serializable
		// bean to NovelList2Activity with novellist_type 1.
		if (type <= 2) {
			// 跳转到小说简介
			Intent intent = new Intent(NovelList1Activity.this, NovelIntroduceActivity.class);
			// Position 0 is the header row, so arg2 - 1 indexes data; position 1 maps to
			// data.get(0).
			intent.putExtra("novelId", data.get(arg2 - 1).getId());
			startActivity(intent);
		} else {
			// 跳转到专辑
			Intent intent = new Intent(NovelList1Activity.this, NovelList2Activity.class);
			intent.putExtra("novellist_type", 1);
			Log.d("jack", "arg2:" + arg2);
			intent.putExtra("novellist", data.get(arg2 - 1));
			startActivity(intent);
		}
	}

	private void novelList(String id, int page) {
		if (isOne) {
			// 打开等待对话框
			WhirlDialog.openDialog(NovelList1Activity.this, "加载中...");
			isOne = false;
		}
		HttpUtils httpUtils = new HttpUtils();
		String novelUrl;
		// The category endpoint takes no page parameter, so its result is handled as one complete
		// list.
		if (type == 3) {
			// 小说分类
			novelUrl = "http://www.novelworld.example/api/fiction/getClassify/" + id;
			isSpecial = true;
		} else {
			// 小说排行和专辑
			novelUrl = "http://www.novelworld.example/api/fiction/getFictions/" + id + "?page=" + page;
			isSpecial = false;
		}
		Log.e("jack", novelUrl);
		// The callback runs when the response arrives, so it reads pages, msgSize and data as they
		// are then, after any refresh or scroll in between.
		httpUtils.send(HttpRequest.HttpMethod.GET, novelUrl, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				WhirlDialog.closeDialog();
				try {
					String result = responseInfo.result.toString();
					JSONObject mJson = new JSONObject(result);
					// Only status "1" counts as success; any other status shows the server's msg
					// text and leaves data unchanged.
					if (mJson.getString("status").equals("1")) {
						if (!isSpecial) {
							// 专辑是不分页的
							pageNum = mJson.getInt("totals");
						}
						if (data == null) {
							data = new ArrayList<NovelListBean>();
						}
						JSONArray jsonArr = mJson.getJSONArray("data");
						Log.d("jack", jsonArr.toString());
						Gson gson = new Gson();
						for (int i = 0; i < jsonArr.length(); i++) {
							NovelListBean novelList = gson.fromJson(jsonArr.get(i).toString(), NovelListBean.class);
							data.add(novelList);
						}
						// Setting the total to the loaded count makes the next onLastItemVisible
						// see pageNum equal to data.size() and show the no-more toast.
						if (isSpecial) {
							// 专辑不分页
							pageNum = data.size();
						}
						// A new adapter over the whole list resets the scroll position to the top,
						// which is why setSelection below restores it after a load-more.
						adapter = new NovelListListAdapter(NovelList1Activity.this, type, data);
						// 设置适配器
						actualListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						if (pages > 1) {
							// 设置刷新到该项
							actualListView.setSelection(msgSize);
						}
					} else {
						Toast.makeText(NovelList1Activity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged; the refresh indicator below is still
					// closed.
					e.printStackTrace();
				}
				// 刷新完成
				lv_novellist_list.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				WhirlDialog.closeDialog();
				// page is 0 for the first load and refreshes, so only load-more failures roll
				// pages back: a failed page 3 leaves pages at 2, and the next scroll asks for page
				// 3 again.
				if (page > 0) {
					pages--; // 加载更多失败，下次仍加载这一页
				}
				// 刷新完成
				lv_novellist_list.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_novellist_return:
			finish();
			break;
		case R.id.iv_novellist_personage:
			// A logged-in user opens the personal screen; otherwise the login screen opens.
			if (LoginUtil.getLoginType(NovelList1Activity.this)) {
				startActivity(new Intent(NovelList1Activity.this, PersonageActivity.class));
			} else {
				startActivity(new Intent(NovelList1Activity.this, LoginActivity.class));
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so the analytics agent can time
		// each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}

/*
 * Shows a horizontal strip of article categories above a pull-to-refresh list of articles for the
 * selected category. On creation it POSTs for the categories and appends a local entry with type
 * "1" and id "0". It then selects the index given by the launching intent's "bgNum" extra and
 * loads that category's first page. Tapping another category or pulling down replaces the list,
 * and scrolling to the last row requests the next page and appends it. The callbacks share
 * classify, cl, bgNum, essayList, pages and pageNum, and the paging request reads cl, which is set
 * before any article list exists.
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
import android.widget.ListView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.InformationHorizontalListAdapter;
import com.cn.zennoza.adapter.InformationListAdapter;
import com.cn.zennoza.bean.EssayBean;
import com.cn.zennoza.bean.InformationClassifyBean;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.view.HorizontalListView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends Activity implements View.OnClickListener {
	private PullToRefreshListView list;
	private ListView actualListView;
	private InformationHorizontalListAdapter adapter;
	private ImageView iv_information_home;
	private ImageView iv_information_personage;
	private HorizontalListView hlv_information_list;
	private List<InformationClassifyBean> classify;
	private List<EssayBean> essayList;
	private InformationListAdapter listadapter;

	private Gson gson = new Gson();
	/**
	 * Index into classify of the selected category and of the highlighted strip item; a tap on the
	 * same index is ignored.
	 */
	private int bgNum = 0;
   
	/**
	 * List position to scroll to once the next page has been appended, computed before that
	 * request is sent.
	 */
	private int msgSize=0;
	// 当前选中的分类
	private InformationClassifyBean cl = null;
	private int pages = 1; // 当前页码
	/**
	 * Total article count reported by the server as "totals"; the large start value lets paging
	 * proceed before the first response sets it.
	 */
	private int pageNum = 10000;// 数据总条数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_activity);
		init();

	}

	void init() {
		list = (PullToRefreshListView) findViewById(R.id.lv_information_list);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新上次刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// With essayList null, the last-item and row-click handlers return early until a
				// reload builds a new list.
				essayList = null;
				listadapter = null;
				pages = 1;
				if (cl == null) {
					// 分类还未加载成功，重新获取分类
					classifyInfo();
					return;
				}
				// Do work to refresh the list here.
				getFocusInformation(cl.getType(), cl.getId());

			}
		});

		list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 数据还未加载或加载失败时不翻页
				if (essayList == null) {
					return;
				}
				// 滑到底部后自动加载，判断是否还有未加载的数据
				if (pageNum > essayList.size()) {
					pages++; // 页码在原有基础上+1
					// Example: 20 articles loaded and 8 child views on screen give 20 - 8 - 2 =
					// 10, so after the append the list jumps to position 10.
					msgSize=essayList.size()-actualListView.getChildCount()-2;
					getLoadFocus(String.valueOf(pages));
					
				} else {
					Toast.makeText(InformationActivity.this, "无数据加载",
							Toast.LENGTH_LONG).show();
				}
			}

		});
		actualListView = list.getRefreshableView();

		iv_information_home = (ImageView) findViewById(R.id.iv_information_home);
		iv_information_home.setOnClickListener(this);
		iv_information_personage = (ImageView) findViewById(R.id.iv_information_personage);
		iv_information_personage.setOnClickListener(this);
		hlv_information_list = (HorizontalListView) findViewById(R.id.hlv_information_list);

		classifyInfo();

		hlv_information_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (bgNum != position) {
					// The request is sent first, but its callback runs later, so cl and bgNum
					// already hold the new category when paging and refresh read them.
					getFocusInformation(classify.get(position).getType(),classify.get(position).getId());
					cl = classify.get(position);
					bgNum = position;
					adapter.setTagInt(position);
					adapter.notifyDataSetChanged();
				}
			}
		});

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (essayList == null) {// 刷新中数据已清空
					return;
				}
				Intent intent = new Intent(InformationActivity.this,
						InformationInfoActivity.class);
				// The whole category list and the selected index go to the detail screen alongside
				// the tapped article's fields.
				intent.putExtra("typeid", bgNum);
				intent.putExtra("classify", (Serializable) classify);
				// The refreshable view's positions are offset by one from essayList, so position 1
				// maps to the first article.
				intent.putExtra("title", essayList.get(position - 1).getTitle());
				intent.putExtra("des", essayList.get(position - 1)
						.getDescription());
				// The thumbnail URL is the fixed image path with the article's thumb_small value
				// appended.
				String url = "http://www.site.example/static/uploads/images/article/thumb_small"
						+ essayList.get(position - 1).getThumb_small();
				intent.putExtra("img", url);
				intent.putExtra("id", essayList.get(position - 1).getId());
				startActivity(intent);
			}
		});

	}

	/* 获取指定位置的子视图 */
	public View getViewByPosition(int pos, HorizontalListView horizontalList) {
		// Returns the live child when pos is on screen, otherwise has the adapter build a fresh
		// view with no recycled view; with first visible 3 and 5 children, pos 5 gives child 2 and
		// pos 9 a new view.
		final int firstListItemPosition = horizontalList
				.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ horizontalList.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return horizontalList.getAdapter().getView(pos, null,
					horizontalList);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return horizontalList.getChildAt(childIndex);
		}
	}

	/* 调用接口, 获取分类 */
	private void classifyInfo() {
		HttpUtils httpUtils = new HttpUtils();
		// 设置缓存过期时间（针对当前请求）
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = "http://www.site.example/api/article/getClassifyByType/0";
		httpUtils.send(HttpRequest.HttpMethod.POST, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson = new JSONObject(result);
							Log.d("jack", "classifyInfo:" + mJson.toString());
							String status = mJson.getString("status");
							// Only status "1" rebuilds the categories; any other status or a JSON
							// error leaves the old state and just stops the refresh indicator.
							if (status.equals("1")) {

								classify = new ArrayList<InformationClassifyBean>();
								InformationClassifyBean c;
								JSONArray jsonArr = mJson.getJSONArray("data");
								for (int i = 0; i < jsonArr.length(); i++) {

									c = gson.fromJson(jsonArr.get(i)
											.toString(),
											InformationClassifyBean.class);
									classify.add(c);
									Log.d("jack", c.getType());
								}
								// The local entry is appended last with type "1", so loading it
								// sends no pid.
								c = new InformationClassifyBean();
								c.setId("0");
								c.setTitle("最新活动");
								c.setType("1");
								classify.add(c);
								Log.d("jack", classify.toString());
								Intent intent = getIntent();
								// The index comes from the launching intent, defaulting to 0; a
								// value not below classify's size makes classify.get throw.
								bgNum = intent.getIntExtra("bgNum", 0);
								adapter = new InformationHorizontalListAdapter(
										InformationActivity.this, classify);
								adapter.setTagInt(bgNum);
								hlv_information_list.setAdapter(adapter);
								cl = classify.get(bgNum);
								getFocusInformation(classify.get(bgNum)
										.getType(), classify.get(bgNum).getId());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after both a parsed response and a JSON error, so the pull
						// indicator is always released on success.
						list.onRefreshComplete();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						list.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "无网络响应！",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_information_home:
			intent = new Intent(InformationActivity.this, HomeActivity.class);
			startActivity(intent);
			// Finishing here removes this screen from the back stack once the home screen opens.
			InformationActivity.this.finish();
			break;
		case R.id.iv_information_personage:
			// 根据登录状态决定跳转页面
			if (LoginUtil.getLoginType(InformationActivity.this)) {
				intent = new Intent(InformationActivity.this,
						PersonageActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(InformationActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}

			break;

		}

	}

	private void getFocusInformation(String type, String pid) {
		HttpUtils httpUtils = new HttpUtils();
		// 设置缓存过期时间（针对当前请求）
		httpUtils.configCurrentHttpCacheExpiry(0);
		// HttpMethod.GET 请求方式
		String url;
		// Type "1" is requested without a pid; every other type sends its category id as pid.
		if (type.equals("1")) {
			url = "http://www.site.example/api/article/getByType/" + type;
		} else {
			url = "http://www.site.example/api/article/getByType/" + type
					+ "?pid=" + pid;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson = new JSONObject(result);
							Log.d("jack", mJson.toString());
							String status = mJson.getString("status");
							if (status.equals("1")) {

								// A first-page load resets the page counter and replaces both
								// essayList and the adapter instead of appending.
								pages = 1;
								// If "totals" is missing, getInt throws and the catch leaves the
								// old list in place.
								pageNum = mJson.getInt("totals");
								Log.d("jack", "pageNum:" + pageNum);

								JSONArray marrJson = mJson.getJSONArray("data");
								essayList = new ArrayList<EssayBean>();
								EssayBean fb;
								Gson gson = new Gson();
								for (int i = 0; i < marrJson.length(); i++) {
									fb = gson.fromJson(marrJson.getString(i),
											EssayBean.class);
									essayList.add(fb);
								}

								listadapter = new InformationListAdapter(
										InformationActivity.this, essayList);
								actualListView.setAdapter(listadapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						list.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						list.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "无网络响应！",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	private void getLoadFocus(String page) {
		HttpUtils httpUtils = new HttpUtils();
		// 设置缓存过期时间（针对当前请求）
		httpUtils.configCurrentHttpCacheExpiry(0);
		// HttpMethod.GET 请求方式
		String url;
		// The category comes from cl rather than from parameters, so it follows the latest strip
		// selection.
		if (cl.getType().equals("1")) {
			url = "http://www.site.example/api/article/getByType/" + cl.getType()+ "?page=" + page;
					
		} else {
			url = "http://www.site.example/api/article/getByType/" + cl.getType()+ "?pid=" + cl.getId() + "&page=" + page;
		}
		Log.d("jack", "url:" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							Log.d("jack", "result:" + result);
							JSONObject mJson = new JSONObject(result);
							String status = mJson.getString("status");
							if (status.equals("1")) {
								JSONArray marrJson = mJson.getJSONArray("data");

								// isNull(0) is also true for an empty array, so an empty page
								// shows the toast and appends nothing.
								if (!marrJson.isNull(0)) {
									EssayBean fb;
									Gson gson = new Gson();
									for (int i = 0; i < marrJson.length(); i++) {
										fb = gson.fromJson(
												marrJson.getString(i),
												EssayBean.class);
										// Rows are appended to the existing list, so earlier pages
										// stay in place.
										essayList.add(fb);
									}
									// A new adapter is set over the grown list, which moves the
									// view back to the top, so setSelection then restores the
									// position saved in msgSize.
									listadapter = new InformationListAdapter(
											InformationActivity.this,
											essayList);

									actualListView.setAdapter(listadapter);
									listadapter.notifyDataSetChanged();
									if(pages>1){
										 actualListView.setSelection(msgSize);
										}
								} else {
									Toast.makeText(InformationActivity.this,
											"无数据加载", Toast.LENGTH_LONG).show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Released on both the parsed and JSON-error paths; only onFailure below
						// rolls back pages.
						list.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						pages--; // 加载更多失败，下次仍加载这一页
						list.onRefreshComplete();
						Toast.makeText(getApplicationContext(), "无网络响应！",
								Toast.LENGTH_LONG).show();
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng analytics session is resumed here and paused in onPause, so each visible
		// period is tracked.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

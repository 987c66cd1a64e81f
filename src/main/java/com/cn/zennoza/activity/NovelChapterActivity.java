/*
 * Shows the chapter list of the novel whose intro bean arrives in the intent, fetching pages over
 * HTTP and adding each page's chapters to one shared list. Pulling down clears the list, the
 * adapter and the page counter, then reloads page 0. Reaching the last row requests the next page
 * while the server's total is larger than the loaded count. Each successful response rebuilds the
 * adapter over the whole list and, for later pages, scrolls back near where the user was. Tapping
 * a chapter, the back arrow or the Back key opens the reading screen with the intro bean and
 * finishes this screen.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.NovelChapterListAdapter;
import com.cn.zennoza.bean.NovelChapterBean;
import com.cn.zennoza.bean.NovelIntroBean;
import com.cn.zennoza.utils.LoginUtil;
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

// 小说目录
public class NovelChapterActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView tv_novellist_title; // 小说标题
	private ImageView iv_novellist_return; // 返回
	private ImageView iv_novellist_personage; // 个人信息
	private LinearLayout ll_novellist_title; // 标题
	private List<NovelChapterBean> novelChapter; // 小说目录数据
	private PullToRefreshListView lv_novellist_list; // 章节列表控件
	private NovelChapterListAdapter<NovelChapterBean> chapterAdapter; // 章节列表适配器
	private Intent intent; // 意图
	private SharedPreferences sp; // 获取首选项
	/**
	 * Page number last asked for by load-more. It is incremented before each load-more request and
	 * decremented again if that request fails.
	 */
	private int pages = 1; // 当前页码
	/**
	 * Set just before a load-more request and used as the row to select once the new page arrives,
	 * because the rebuilt adapter resets the scroll position.
	 */
	private int msgSize = 0; // 加载更多后定位的位置
	private ListView actualListView; // 刷新
	private NovelIntroBean data; // 小说首页数据
	/**
	 * Total chapter count, taken from the server's "totals" field on each successful response. It
	 * starts high so the load-more check passes before any response has set it.
	 */
	private int pageNum = 10000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novellist_activity);
		init();
		sp = getSharedPreferences("novelinfo", MODE_PRIVATE);

	}

	// 初始化
	void init() {
		lv_novellist_list = (PullToRefreshListView) findViewById(R.id.lv_novellist_list);

		lv_novellist_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					// 下拉刷新
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// With the list set to null, the next successful response starts a fresh
						// list instead of appending, and item clicks and load-more do nothing
						// until then.
						novelChapter = null;
						chapterAdapter = null;
						pages = 1;
						novelChapter(data.getId(), 0);
					}
				});
		// 上拉加载
		lv_novellist_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				if(novelChapter==null){//数据还未加载或加载失败时不翻页
					return;
				}
				// Load more only while the server total exceeds what is loaded. For example, with
				// totals 45 and 40 loaded the next page is fetched; with 45 loaded a toast is
				// shown instead.
				if(pageNum>novelChapter.size()){	
				Log.d("jack","pageNum:"+pageNum+" pages:"+pages);
				 pages++;
				// For example, with 40 chapters loaded and 8 child views on screen, msgSize is 40
				// - 8 - 2 = 30, the row selected after the next page is added.
				msgSize = novelChapter.size()
						- actualListView.getChildCount() - 2;
				 Log.d("jack","ChildCount:"+actualListView.getChildCount());
				 Log.d("jack","FooterViewsCount:"+actualListView.getFooterViewsCount());
				 Log.d("jack","HeaderViewsCount:"+actualListView.getHeaderViewsCount());
				novelChapter(data.getId(), pages);
				}else{
					Toast.makeText(NovelChapterActivity.this, "已是最新章节", Toast.LENGTH_LONG).show();	
				}
			}
			
		});

		// 设置ListView
		actualListView = lv_novellist_list.getRefreshableView();
		// 点击章节
		actualListView.setOnItemClickListener(this);

		tv_novellist_title = (TextView) findViewById(R.id.tv_novellist_title);
		iv_novellist_return = (ImageView) findViewById(R.id.iv_novellist_return);
		iv_novellist_return.setOnClickListener(this);
		iv_novellist_personage = (ImageView) findViewById(R.id.iv_novellist_personage);
		iv_novellist_personage.setOnClickListener(this);
		ll_novellist_title = (LinearLayout) findViewById(R.id.ll_novellist_title);
		intent = getIntent();
		// The intro bean must be present under "novelIntro". The title, every chapter request and
		// the intents back to the reading screen all depend on it.
		data = (NovelIntroBean) intent.getSerializableExtra("novelIntro");
		tv_novellist_title.setText(data.getTitle());
		iv_novellist_return.setImageResource(R.drawable.ic_return3);
		ll_novellist_title.setBackgroundResource(R.color.bg_title3);
		// The first load requests page 0 and leaves the pages counter untouched.
		novelChapter(data.getId(), 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (novelChapter == null) {// 刷新中数据已清空
			return;
		}
		Intent intent = new Intent(this, NovelInfoActivity.class);
		intent.putExtra("novelChapter_bool", true);
		// The refreshable list has a header row at position 0, so the chapter index is one less
		// than the clicked position.
		intent.putExtra("novelChapter_data", novelChapter.get(position-1));
		intent.putExtra("novel_url", data);
		startActivity(intent);
		// This screen finishes on every exit, and the reading screen starts it again when the page
		// asks for the chapter list.
		finish();
	}

	// 获取章节列表
	private void novelChapter(String id, int page) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.novel-api.example/api/fiction/getChapters/"+id+"?page="+page,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result.toString();
					JSONObject mJson = new JSONObject(result);
					Log.d("jack", "result:" + result);

					// Any status other than "1" shows the server's "msg" text. A status of "1"
					// with an empty data array shows the no-data toast.
					if (mJson.getString("status").equals("1")) {
						if (mJson.getJSONArray("data").length() > 0) {
							JSONArray jsonArr = mJson.getJSONArray("data");
							// Updates the total that the load-more check compares with the loaded
							// count.
							pageNum = mJson.getInt("totals");
							Gson gson = new Gson();
							// The list is created only when it is null, that is, on the first load
							// or after a refresh. Otherwise the page's chapters are appended.
							if (novelChapter == null) {
								novelChapter = new ArrayList<NovelChapterBean>();
							}
							for (int i = 0; i < jsonArr.length(); i++) {
								NovelChapterBean nc = gson.fromJson(jsonArr.get(i).toString(), NovelChapterBean.class);
								novelChapter.add(nc);		
							}

							// A new adapter is built over the accumulated list on every response,
							// which resets the scroll position. Later pages therefore restore it
							// through setSelection.
							chapterAdapter = new NovelChapterListAdapter<NovelChapterBean>(NovelChapterActivity.this, novelChapter, 0);
							lv_novellist_list.setAdapter(chapterAdapter);
							chapterAdapter.notifyDataSetChanged();
							if (pages > 1) {
								actualListView.setSelection(msgSize);
							}

						} else {
							Toast.makeText(NovelChapterActivity.this,
									"暂无数据",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(NovelChapterActivity.this,
								mJson.getString("msg"),
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both success and JSON errors, so the refresh indicator always stops.
				lv_novellist_list.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only load-more requests use a page above 0, so only they roll back the counter.
				// The initial load and refresh both request page 0.
				if (page > 0) {
					pages--; // 加载更多失败，下次仍加载这一页
				}
				 lv_novellist_list.onRefreshComplete();
				Toast.makeText(getApplicationContext(),
						"无网络响应！", Toast.LENGTH_LONG).show();
			}
		});

	}
	


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Goes back to the reading screen without the "novelChapter_bool" flag, so that screen
		// opens the novel's first chapter from the intro bean.
		case R.id.iv_novellist_return:
			intent = new Intent(this, NovelInfoActivity.class);
			intent.putExtra("novel_url", data);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_novellist_personage:
			// The login state decides whether the personal icon opens the profile screen or the
			// login screen.
			if (LoginUtil.getLoginType(this)) {
				startActivity(new Intent(this, PersonageActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back behaves like the return arrow. The method returns false for every key, so default key
	// handling is not suppressed.
	if(keyCode==KeyEvent.KEYCODE_BACK){
		intent = new Intent(this, NovelInfoActivity.class);
		intent.putExtra("novel_url", data);
		startActivity(intent);
		finish();	
	}
	return false;
}
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics duration timing, which the matching call in onPause ends.
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	

}

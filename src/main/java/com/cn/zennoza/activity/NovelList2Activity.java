/*
 * Shows the novels of one topic, or a fixed list when novellist_type is 1, with pull-down refresh
 * and load-more when the last row becomes visible. init reads the type and a topic NovelListBean
 * from the intent, styles the title bar and makes the first request. novelList fetches JSON,
 * appends the parsed beans to novellist and rebuilds the adapter each time. The fields novellist,
 * pages, pageNum and msgSize are shared by the refresh listener, the scroll listener and the HTTP
 * callbacks: refresh clears the list and resets pages to 1, scrolling raises pages, and a failed
 * load-more lowers it again. Tapping an item opens the novel introduction with that item's
 * details.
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
import com.cn.zennoza.adapter.NovelChapterListAdapter;
import com.cn.zennoza.bean.NovelListBean;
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

/**
 *  小说专题列表
 */
public class NovelList2Activity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private PullToRefreshListView lv_novellist_list; 
	private ListView actualListView;//实例化只有一个list集合
	private TextView tv_novellist_title;
	private ImageView iv_novellist_return,iv_novellist_personage;
	private LinearLayout ll_novellist_title;
	private Intent intent;
	private List<NovelListBean> novellist;
	/**
	 * The topic bean received from the previous screen; its id selects the novels for type 0.
	 */
	private NovelListBean data;
	/**
	 * type indexes img and color, which hold two entries each, so only 0 and 1 are valid.
	 */
	private int type = 0,img[]={R.drawable.ic_return3,R.drawable.ic_return4};
	private int color[]={R.color.bg_title3,R.color.bg_title4};
	private NovelChapterListAdapter<NovelListBean> listAdapter;
	private int msgSize=0;
	/**
	 * Total item count from the server; it starts at 100 until the first successful response
	 * replaces it.
	 */
	private int pages=1,pageNum=100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novellist_activity);
		init();
	}

	void init(){
		lv_novellist_list=(PullToRefreshListView) findViewById(R.id.lv_novellist_list);
		//下拉刷新
		lv_novellist_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {					
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);					
				// 刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 把数据清空
				novellist=null;
				listAdapter=null;
				pages=1;
				// Type 1 requests need no topic id, so "0" is passed; type 0 uses the id of the
				// topic bean from the intent.
				if(type==1){
					novelList("0", 0);
				}else{
					novelList(data.getId(), 0);
				}
				
			}
		});
		//滚动加载
		lv_novellist_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {	
			@Override
			public void onLastItemVisible() {
				//数据还未加载或加载失败时不翻页
				if(novellist==null){
					return;
				}
				//判断当前元素累加的大小是否小于数据总数
				if(pageNum>novellist.size()){
					pages++;
					//截取到的当前页数的第一个位置
					msgSize=novellist.size()-actualListView.getChildCount()-2;
					if(type==1){
						novelList("0", pages);
					}else{
						novelList(data.getId(), pages);
					}
					
				}else{
					Toast.makeText(NovelList2Activity.this, "已无更多小说", Toast.LENGTH_LONG).show();
				}
			}
		});
		actualListView=lv_novellist_list.getRefreshableView();
		tv_novellist_title=(TextView) findViewById(R.id.tv_novellist_title);
		iv_novellist_return=(ImageView) findViewById(R.id.iv_novellist_return);
		iv_novellist_return.setOnClickListener(this);
		iv_novellist_personage=(ImageView) findViewById(R.id.iv_novellist_personage);
		iv_novellist_personage.setOnClickListener(this);
		ll_novellist_title=(LinearLayout) findViewById(R.id.ll_novellist_title);
		// Positions from the inner ListView begin with the pull-down header row, which onItemClick
		// skips with arg2 - 1.
		actualListView.setOnItemClickListener(this);
		//接收传进来的值
		intent=getIntent();
		type=intent.getIntExtra("novellist_type", 0);
		if(intent!=null){
			// The bean is read for every type, but the requests only use it when type is 0.
			data=(NovelListBean) intent.getSerializableExtra("novellist");
		}
		tv_novellist_title.setText("专题小说");
		//返回按钮图片设置
		iv_novellist_return.setImageResource(img[type]);
		//背景颜色设置
		ll_novellist_title.setBackgroundResource(color[type]);
		if(type==1){
			novelList("0", 0);
		}else{
			novelList(data.getId(), 0);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (novellist == null) {// 刷新中数据已清空
			return;
		}
		// 跳转到小说简介
		Intent intent = new Intent(NovelList2Activity.this, NovelIntroduceActivity.class);
		// Besides novelId, the tapped bean's title, description and cover URL are passed, tagged
		// with novelType 3.
		intent.putExtra("novelType", 3);
		intent.putExtra("novelId", novellist.get(arg2-1).getId());
		intent.putExtra("title", novellist.get(arg2-1).getTitle());
		intent.putExtra("des", novellist.get(arg2-1).getDescription());
		// The cover URL joins a fixed image path with the bean's thumb_small value as it is.
		String url="http://www.novelworld.example/static/uploads/images/fiction/thumb_medium"+novellist.get(arg2-1).getThumb_small();
		intent.putExtra("img",url);
		startActivity(intent);
	}

	private void novelList(String id,int page) {
		Log.d("jack", "id:"+id);
		HttpUtils httpUtils = new HttpUtils();
		String url;
		// Type 0 asks for the topic's own id; any other type asks for the fixed id 4 and ignores
		// the id argument.
		if(type==0){
			url="http://www.novelworld.example/api/fiction/getFictions/" + id + "?page=" + page;
		}else{
			url="http://www.novelworld.example/api/fiction/getFictions/4?page=" + page;
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson = new JSONObject(result);
							if (mJson.getString("status").equals("1")) {
								// An empty data array shows a no-data toast and leaves the list,
								// adapter and pageNum unchanged, so no further page is fetched
								// from this response.
								if(mJson.getJSONArray("data").length()>0){
								JSONArray jsonArr = mJson.getJSONArray("data");
								// The totals field bounds load-more: scrolling only requests
								// another page while pageNum exceeds the loaded count.
								pageNum = mJson.getInt("totals");
								Gson gson = new Gson();
								if (novellist == null) {
									novellist = new ArrayList<NovelListBean>();
								}
								for (int i = 0; i < jsonArr.length(); i++) {
									NovelListBean nl = gson.fromJson(jsonArr.get(i).toString(),NovelListBean.class);
									novellist.add(nl);
								}
								// Rebuilding the adapter over the whole list resets the scroll to
								// the top, so setSelection below restores the position after a
								// load-more.
								listAdapter=new NovelChapterListAdapter<NovelListBean>(NovelList2Activity.this, novellist, type);
								lv_novellist_list.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
								if(pages>1){
									//设置刷新到该项
									actualListView.setSelection(msgSize);
								}
								}else{
									Toast.makeText(NovelList2Activity.this, "暂无数据", Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(NovelList2Activity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
							}
							} catch (JSONException e) {
								// A malformed response is only logged; the refresh indicator below
								// is still closed.
								e.printStackTrace();
							}
							// 刷新完成
							lv_novellist_list.onRefreshComplete();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// page is 0 for the first load and refreshes, so only load-more
							// failures roll pages back and the next scroll re-requests the same
							// page.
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
			if(LoginUtil.getLoginType(NovelList2Activity.this)){
				startActivity(new Intent(NovelList2Activity.this, PersonageActivity.class));
			}else{
				startActivity(new Intent(NovelList2Activity.this, LoginActivity.class));
			}
			break;
		default:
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

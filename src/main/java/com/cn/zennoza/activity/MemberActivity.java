/*
 * Shows a pull-to-refresh list of members fetched page by page from a web API, with keyword
 * search, follow or unfollow per member, and navigation to chat and other screens. Every load goes
 * through getMemberList, whose callback appends parsed MemberBean objects to the shared data list
 * and rebuilds the adapter. Refresh, search, cancel and a follow change all reset data, adapter
 * and pages before loading again. Loading more increments pages and keeps the keyword only while
 * isSeek is set. The adapter reports follow taps back through mHandler, which calls follow.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.MemberListAdapter;
import com.cn.zennoza.bean.MemberBean;
import com.cn.zennoza.bean.UserBean;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Read in init before the first load, because getMemberList and follow both build their URLs
	 * from this user's uid.
	 */
	private UserBean user = null ;
	
	// 首页  底部  我的  社区  帖子 收藏 图标 输入框 搜索 取消 结果集 
	private Button button1, button2, button3;
	private ImageView iv_member_home, iv_member_personage;
	private ImageView iv_member_cancel, iv_member_seek;
	private EditText et_member_text;
	
	// 结果集
	private LinearLayout ll_member_resultnum;
	private TextView tv_member_text, tv_member_num;
	
	/** 会员数据 **/
	private PullToRefreshListView lv_member_list;
	private ListView actualListView;
	private MemberListAdapter adapter;
	/**
	 * Null while a fresh load is pending; the click and last-item listeners return early in that
	 * state, and the next successful response starts a new list.
	 */
	private List<MemberBean> data;
	/**
	 * List position to jump back to after more rows are appended, computed just before a load-more
	 * request.
	 */
	private int msgSize = 0;
	
	Handler mHandler = new Handler() {
		
		// The adapter sends what 1 with the tapped row position in obj. is_follow is parsed from
		// that row, and follow treats 0 as follow and any other value as unfollow.
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				// 获取关注状态  
				int isFollow = Integer.valueOf(data.get((Integer) msg.obj).getIs_follow());
				follow(isFollow, data.get((Integer) msg.obj).getUid());
				break;

			default:
				break;
			}
		}
	};
	
	
	// 是否搜索(搜索或点击)
	private boolean isSeek = false;
	/**
	 * Page counter for load-more; fresh loads send page "0" while this is reset to 1, so the first
	 * load-more asks for page 2.
	 */
	private int pages = 1;
	/**
	 * Overwritten by the server's "totals" after each successful load; it starts at 100 so a first
	 * load-more is allowed before any totals have arrived.
	 */
	private int pageNum = 100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_activity);
		init();
	}

	void init() {
		// 软键盘设置
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		
		// 实例化会员数据
		lv_member_list = (PullToRefreshListView) findViewById(R.id.lv_member_list);
		lv_member_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//当前时间
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

						
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// A pull-down refresh drops any search: it clears the box and the result bar, so
				// the reload below is unfiltered.
				String searchText = et_member_text.getText().toString();
				if (searchText != null && !searchText.equals("")) {
					et_member_text.setText(null);
					ll_member_resultnum.setVisibility(View.GONE);
					isSeek = false;
				}
				data = null;
				adapter = null;
				pages = 1;
				tv_member_num.setText("0");
				

				getMemberList(0 + "", "");
				mHandler.sendEmptyMessageAtTime(4, 0);
			}
		});
		
		lv_member_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// 数据还未加载或加载失败时不翻页
				if (data == null) {
					return;
				}
				// More pages are requested only while the server total exceeds what is held: with
				// totals 45 and 20 rows loaded, pages goes to 2 and a request is sent; with 45 of
				// 45 the toast is shown instead.
				if (pageNum > data.size()) {
					pages++;
					String searchText = et_member_text.getText().toString();
					// 搜索结果按关键字继续加载，只输入未搜索时清空输入
					if (!isSeek && searchText != null && !searchText.equals("")) {
						et_member_text.setText("");
						ll_member_resultnum.setVisibility(View.GONE);
						isSeek = false;
					}
					
					// 求加载更多 前每页个数
					msgSize = data.size() - actualListView.getChildCount() - 2;
					// The keyword comes from the result bar label, not the edit box, so a search
					// keeps paging with the term that was actually searched.
					getMemberList(pages + "", isSeek ? tv_member_text.getText().toString() : "");
				} else {
					Toast.makeText(MemberActivity.this, "无数据加载", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		actualListView = lv_member_list.getRefreshableView();
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (data == null) {// 刷新中数据已清空
					return;
				}
				/**
				 * 功能：获取会员 ID  
				 * 下一步：进入聊天界面
				 */
				Intent intent = new Intent(MemberActivity.this, ChatActivity.class);
				// The pull-to-refresh list puts a header row at position 0, so subtracting one
				// maps the click position to the data index.
				intent.putExtra("receiver_uid", data.get(position - 1).getUid());
				startActivity(intent);
			}
		});
	/** 数据实始化添加 ***************************************************************/
		button1 = (Button) findViewById(R.id.btn_member_button1);
		button1.setOnClickListener(this);
		button2 = (Button) findViewById(R.id.btn_member_button2);
		button2.setOnClickListener(this);
		button3 = (Button) findViewById(R.id.btn_member_button3);
		button3.setOnClickListener(this);
		
		iv_member_home = (ImageView) findViewById(R.id.iv_member_home);
		iv_member_home.setOnClickListener(this);
		iv_member_personage = (ImageView) findViewById(R.id.iv_member_personage);
		iv_member_personage.setOnClickListener(this);
		iv_member_cancel = (ImageView) findViewById(R.id.iv_member_cancel);
		iv_member_cancel.setOnClickListener(this);
		
		et_member_text = (EditText) findViewById(R.id.et_member_text);
		et_member_text.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// 获取输入内容
				String seek_text = et_member_text.getText().toString();
				// Shows the cancel icon only while there is text; emptying the box also hides the
				// result count bar.
				if (seek_text!= null && ! seek_text.equals("")) {
					iv_member_cancel.setVisibility(View.VISIBLE);
				} else {
					iv_member_cancel.setVisibility(View.GONE);
					ll_member_resultnum.setVisibility(View.GONE);
				}
			}
		});
		iv_member_seek = (ImageView) findViewById(R.id.iv_member_seek);
		iv_member_seek.setOnClickListener(this);
		
		// 结果集
		ll_member_resultnum = (LinearLayout) findViewById(R.id.ll_member_resultnum);
		tv_member_text = (TextView) findViewById(R.id.tv_member_text);
		tv_member_num = (TextView) findViewById(R.id.tv_member_num);
		// Must run before the initial getMemberList call below, which dereferences user.
		user = LoginUtil.getLoginUser(this) ;
		
		// 会员数据
		getMemberList(0 + "", "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 首页
		case R.id.iv_member_home:
			startActivity(new Intent(MemberActivity.this, HomeActivity.class));
			break;
		// 无登陆 进入登陆。有登陆 进入个人中心
		case R.id.iv_member_personage:
			// A false login type sends the user to the login screen; otherwise the personal center
			// opens.
			if (LoginUtil.getLoginType(this) == false) {
				startActivity(new Intent(MemberActivity.this, LoginActivity.class));
			} else {
				startActivity(new Intent(MemberActivity.this, PersonageActivity.class));
			}
			break;
		// 底部工具条
		case R.id.btn_member_button1:
			startActivity(new Intent(MemberActivity.this, CommunityActivity.class));
			break;
		case R.id.btn_member_button2:
			startActivity(new Intent(MemberActivity.this, PostActivity.class));
			break;
		case R.id.btn_member_button3:
			startActivity(new Intent(MemberActivity.this, CollectionActivity.class));
			break;
			
		// 搜索框
		case R.id.iv_member_cancel:
			// 取消
			String text_cancel = et_member_text.getText().toString();
			// Cancel does nothing when the box is already empty; otherwise it ends the search and
			// reloads the unfiltered first page.
			if (text_cancel!= null && ! text_cancel.equals("")) {
				et_member_text.setText(null);
				ll_member_resultnum.setVisibility(View.GONE);
				isSeek = false;
				data = null;
				adapter = null;
				pages = 1;
				
				getMemberList(0 + "", "");
			}
			break;
		case R.id.iv_member_seek:
			//搜索
			String text_seek = et_member_text.getText().toString();
			// A search with empty text loads nothing, but the keyboard is still hidden below.
			if (text_seek!= null && ! text_seek.equals("")) {
				ll_member_resultnum.setVisibility(View.VISIBLE);
				tv_member_text.setText(text_seek);
				isSeek = true;
				data = null;
				adapter = null;
				pages = 1;
				tv_member_num.setText("0");
				
				getMemberList(0 + "", text_seek);
			}
			
			//关闭键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_member_text.getWindowToken(), 0);
			break;
		}
	}
	
	/**
	 * 功能：加载会员数据
	 * **/
	private void getMemberList(String page, String keyword) {
		
		// Page and keyword are appended as query parameters, and the keyword is URL-encoded as
		// UTF-8 so that non-ASCII search terms survive.
		String url = "http://www.host.example/api/user/getUsers?uid=" + user.getUid() + "&page=" + page;
		Log.d("jack", "url:"+url);
		if (!keyword.equals("")) {
			try {
				url += "&keyword="+URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 makes each GET reach the server instead of reusing a cached response
		// for the same URL.
		httpUtils.configCurrentHttpCacheExpiry(0);
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result.toString();
					
					JSONObject mJson = new JSONObject(result);
					// Only status "1" changes the list; any other status, like a JSON error, still
					// ends the refresh spinner below.
					if (mJson.getString("status").equals("1")) {
						
						JSONArray jsonArr = mJson.getJSONArray("data");
						pageNum = mJson.getInt("totals");
						
						Gson gson = new Gson();
						
						// A reset list starts empty; otherwise the new page is appended to the
						// rows already held.
						if (data == null) {
							data = new ArrayList<MemberBean>();
						}
						for (int i = 0 ; i < jsonArr.length() ; i++) {
							MemberBean mb = gson.fromJson(jsonArr.get(i).toString(),
									MemberBean.class);
							data.add(mb);
						}
						
						
						// 适配器
						adapter = new MemberListAdapter(MemberActivity.this, data, mHandler);
						actualListView.setAdapter(adapter);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						
						// 让显示的ListView停留在最后一条未看的内容
						if (pages > 1) {
							actualListView.setSelection(msgSize);
						}
						if (isSeek) {
							// During a search the shown count is the number of rows loaded so far,
							// not the server's totals value.
							tv_member_num.setText(String.valueOf(data.size()));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv_member_list.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Only load-more requests send a page other than "0", so just those roll pages
				// back and retry the same page next time.
				if (!page.equals("0")) {
					pages--; // 加载更多失败，下次仍加载这一页
				}
				lv_member_list.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * 功能：关注/取消关注
	 * **/
	private void follow(int isFollow, final String follow_uid) {
		
		String uid = user.getUid();
		String url = null ;
		// Both endpoints take the same parameters: the current user's uid and the target member's
		// uid.
		if (isFollow == 0) {
			// 关注
			url = "http://www.host.example/api/user/followAdd?uid=" + uid + "&follow_uid=" + follow_uid;
		} else {
			// 取消关注
			url = "http://www.host.example/api/user/followCancel?uid=" + uid + "&follow_uid=" + follow_uid;
		}

		HttpUtils httpUtils = new HttpUtils();
		
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				try {
					String result = responseInfo.result.toString();
					JSONObject mJson = new JSONObject(result);
					Log.d("jack",mJson.toString());
					// After a successful follow change the list is reloaded from the first page so
					// each row's follow state matches the server. Any search text is dropped
					// first.
					if (mJson.getString("status").equals("1")) {
						
						String searchText = et_member_text.getText().toString();
						if (searchText != null && !searchText.equals("")) {
							et_member_text.setText(null);

							ll_member_resultnum.setVisibility(View.GONE);
							isSeek = false;
						}
						data = null;
						adapter = null;
						pages = 1;

						if (isSeek) {
							getMemberList(0 + "", et_member_text.getText().toString());
						} else {
							getMemberList(0 + "", "");
						}
						
						// The server's own msg text is shown as the toast.
						Toast.makeText(MemberActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed follow request leaves the list and data unchanged.
				Toast.makeText(getApplicationContext(), "无网络响应！", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; each onResume call is paired with the onPause call below.
		MobclickAgent.onResume(this) ;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this) ;
	}
}

/*
 * Shows a story list that pages in from the server, a keyword search over stories, and an
 * auto-advancing image carousel built from the first response's recommendations. init wires the
 * views and listeners and makes the first getStory(0) call. Pull-to-refresh, emptying the search
 * box and cancelling a search each reset data, adapter and pages and reload page 0, while reaching
 * the list end appends the page numbered by pages. storySeek replaces data with search results,
 * and load-more stays off while the result bar is visible. The carousel is driven by mHandler
 * messages that re-post themselves until onDestroy removes them.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.cn.zennoza.R;
import com.cn.zennoza.adapter.StoryListAdapter;
import com.cn.zennoza.adapter.StoryPagerAdapter;
import com.cn.zennoza.bean.StoryBean;
import com.cn.zennoza.bean.StoryRecommendBean;
import com.cn.zennoza.utils.BitmapCache;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.WhirlDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:StoryActivity
 * @Description:故事首页
 */
public class StoryActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private ViewPager vp_pager;//顶部viewPage
	/**
	 * Stays true until a list response with status 1 is parsed. While it is true, getStory shows
	 * the loading dialog and builds the carousel, so both happen once.
	 */
	private boolean isOne=true; //判断viewpage是否第一次加载
	private View[] image;//轮播图片
	// 自动轮播间隔（毫秒）
	private static final int PHOTO_CHANGE_TIME = 5000;
	/**
	 * Row to scroll back to after a load-more response replaces the adapter. It is set in
	 * onLastItemVisible and read in getStory only when pages > 1.
	 */
	private int msgSize = 0;// listView恢复当前位置
	/**
	 * True while the user drags the carousel. Message 1 skips its automatic advance while this is
	 * set, and message 2 clears it.
	 */
	private boolean isClick = false;// 用来判断手指按下操作的状态
	private PullToRefreshListView lv_story_list;
	private List<StoryBean> data;//listView数据集合
	private StoryListAdapter adapter;//listView适配器
	private Gson gson;	//JSON解析
	private ListView actualListView;
	private ImageView iv_story_home,iv_story_personage,iv_story_cancel,iv_story_seek;
	private EditText et_story_text;//输入搜索内容
	private TextView tv_story_text,tv_story_num;
	private LinearLayout ll_story_resultnum;
	/**
	 * Starts at 1 after every reset. Each load-more raises it before the request, and a failed
	 * load-more lowers it again.
	 */
	private int pages=1;//下拉加载页数
    private ImageLoader imageLoader;
    private  RequestQueue  queue;
    /**
     * Overwritten by the response's totals on every success. Load-more is requested only while
     * this exceeds data.size(), so the large start value never blocks the first append.
     */
    private int pageNum = 10000;//总数据数量
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_activity);
		init();
	}

	void init() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		vp_pager = (ViewPager) findViewById(R.id.vp_pager);
        queue = Volley.newRequestQueue(this);
        // The Volley queue and image cache serve only the carousel images in pageInit; the queue
        // is stopped in onDestroy.
        imageLoader = new ImageLoader(queue,new BitmapCache());
		lv_story_list = (PullToRefreshListView) findViewById(R.id.lv_story_list);
		iv_story_home=(ImageView) findViewById(R.id.iv_story_home);
		iv_story_home.setOnClickListener(this);
		iv_story_personage=(ImageView) findViewById(R.id.iv_story_personage);
		iv_story_personage.setOnClickListener(this);
		actualListView = lv_story_list.getRefreshableView();
		et_story_text=(EditText) findViewById(R.id.et_story_text);
		// The watcher uses iv_story_cancel and ll_story_resultnum, which are looked up further
		// down. It only fires on later edits, after init has finished.
		et_story_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String text=et_story_text.getText().toString();
				// An emptied box, whether by typing or by setText(null) from refresh or cancel,
				// hides the search bar and reloads the full list from page 0.
				if(text==null||text.equals("")){
					iv_story_cancel.setVisibility(View.GONE);
					ll_story_resultnum.setVisibility(View.GONE);
					data=null;
					adapter=null;
					pages=1;
					getStory(0);
				}else{
					iv_story_cancel.setVisibility(View.VISIBLE);
				}
			}
		});
		iv_story_cancel=(ImageView) findViewById(R.id.iv_story_cancel);
		iv_story_cancel.setOnClickListener(this);
		iv_story_seek=(ImageView) findViewById(R.id.iv_story_seek);
		iv_story_seek.setOnClickListener(this);
		ll_story_resultnum=(LinearLayout) findViewById(R.id.ll_story_resultnum);
		tv_story_text=(TextView) findViewById(R.id.tv_story_text);
		tv_story_num=(TextView) findViewById(R.id.tv_story_num);
		// 下拉刷新
		lv_story_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// With a search showing, refresh clears the box instead, and the text
						// watcher then does the reset and reload.
						String text=et_story_text.getText().toString();
						if(text!=null&&!text.equals("")){
							et_story_text.setText(null);
							ll_story_resultnum.setVisibility(View.GONE);
							tv_story_num.setText("0");
							return;// 清空搜索内容时文本监听已重新加载
						}
						data=null;
						adapter=null;
						pages=1;
						getStory(0);
					}
				});
		lv_story_list
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 数据还未加载、加载失败或显示搜索结果时不翻页
						if(data==null||ll_story_resultnum.getVisibility()==View.VISIBLE){
							return;
						}
						// E.g. with totals 25 and 20 stories loaded, pages rises and the next page
						// is requested. With 25 loaded, the toast shows instead.
						if(pageNum>data.size()){
							pages+=1;
							// Aims to keep the rows that were in view after the new adapter resets
							// the list to the top. E.g. 20 stories with 8 visible children gives
							// 10.
							msgSize = data.size()
									- actualListView.getChildCount() - 2;
							getStory(pages);
						}else{
							Toast.makeText(StoryActivity.this, "无数据加载", Toast.LENGTH_LONG).show();
						}

					}
				});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (data == null) {// 刷新中数据已清空
					return;
				}
					Intent intent=new Intent(StoryActivity.this,StoryInfoActivity.class);
					// List positions here are offset by one from data, so position 1 opens the
					// first story.
					intent.putExtra("sid",data.get(position-1).getId());
					startActivity(intent);
			}
		});
		getStory(0);
	}
	/**
	 * Inflates one carousel page per recommendation, with its image and title, hands the pages to
	 * the pager and starts auto-advance. It runs only from getStory's first successful response,
	 * and only with a non-empty list.
	 */
	@SuppressWarnings("deprecation")
	private void pageInit(ArrayList<StoryRecommendBean> rdata) {
		LayoutInflater inflater = LayoutInflater.from(this);
		image = new View[rdata.size()];
		for (int i = 0; i < image.length; i++) {
			// 创建壹个ImageView，并且设置属性
			View imageView = inflater.inflate(R.layout.story_img, null);
			((ImageView) imageView.findViewById(R.id.ni_img)).setScaleType(ImageView.ScaleType.FIT_XY);
			// 将ImageView加入到数组中
			image[i] = imageView;
			// 异步加载图片
			((NetworkImageView) imageView.findViewById(R.id.ni_img))
					.setDefaultImageResId(R.drawable.ic_img11);// 设置默认图片
			((NetworkImageView) imageView.findViewById(R.id.ni_img))
					.setErrorImageResId(R.drawable.ic_img11);// 设置错误显示的图片
			((NetworkImageView) imageView.findViewById(R.id.ni_img))
					.setImageUrl(rdata.get(i).getOriginal_url(), imageLoader);// 设置图片资源
			((Button) imageView.findViewById(R.id.btn_story))// 设置标题
					.setText(rdata.get(i).getTitle());
		}
		vp_pager.setAdapter(new StoryPagerAdapter(this, image, rdata));
		vp_pager.setOnPageChangeListener(this);
		// Starts at a multiple of the page count so position % image.length in onPageSelected
		// gives 0, the first image. E.g. 4 pages start at item 400.
		vp_pager.setCurrentItem(image.length *100);
		// The first advance comes after one second; message 1 then re-posts itself every
		// PHOTO_CHANGE_TIME.
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_story_home://跳转首页按钮
			startActivity(new Intent(this, HomeActivity.class));
			break;
		case R.id.iv_story_personage://跳转到个人中心
			// Login state picks the destination: the personal screen when logged in, otherwise the
			// login screen.
			if(LoginUtil.getLoginType(this)){
				startActivity(new Intent(this, PersonageActivity.class));
			}else{
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		case R.id.iv_story_cancel:		//取消搜索
			String text=et_story_text.getText().toString();
			if(text!=null&&!text.equals("")){
			// This reset is repeated by the text watcher, which also reloads page 0 once
			// setText(null) empties the box.
			data=null;
			adapter=null;
			pages=1;
			tv_story_num.setText("0");
			et_story_text.setText(null);
			ll_story_resultnum.setVisibility(View.GONE);
			WhirlDialog.closeDialog();
			}
			break;
		case R.id.iv_story_seek:		//搜索内容
			String text1=et_story_text.getText().toString();
			if(text1!=null&&!text1.equals("")){
				// Clears the paged list state so a later cancel or refresh starts again from page
				// 0. The visible result bar also stops load-more.
				data=null;
				adapter=null;
				pages=1;
				ll_story_resultnum.setVisibility(View.VISIBLE);
				tv_story_text.setText(text1);
				tv_story_num.setText("0");
				storySeek(text1);
			}
			// The keyboard is hidden even when the box was empty and no search was sent.
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_story_text.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}
	//获取文章列表的主要方法
	private void getStory(int page){
		// Requests one page of the story list. On success it appends the items to data, rebuilds
		// the list adapter and, on the first response, builds the carousel. Callers set data to
		// null first when page 0 should replace the list rather than extend it.
		if (isOne) {
			WhirlDialog.createLoadingDialog(StoryActivity.this);
		}
		HttpUtils httpUtils=new HttpUtils();
		// Refresh and reset always request the same page-0 address, so a cached reply could be
		// returned instead of current stories.
		httpUtils.configCurrentHttpCacheExpiry(0);//不缓存请求结果
		String url="http://www.storyapp.example/api/article/soundIndex?page="+page;
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						WhirlDialog.closeDialog();
						try {
							String result = responseInfo.result.toString();
							JSONObject mJson = new JSONObject(result);
							if (mJson.getString("status").equals("1")) {
								Log.d("jack", "mJson:" + mJson.toString());
								
								if(!mJson.getJSONObject("data")
										.getJSONArray("recommend").equals("")){
									gson=new Gson();
									// totals replaces pageNum on every success, and pageNum
									// decides whether onLastItemVisible asks for more.
									pageNum=mJson.getInt("totals");
									JSONArray jsonArr=mJson.getJSONObject("data")
											.getJSONArray("list");
									// After a reset, data is null and the page starts a new list;
									// otherwise the items are appended.
									if(data==null){
										data=new ArrayList<StoryBean>();
									}
									for(int i=0;i<jsonArr.length();i++){
										StoryBean  sb=gson.fromJson(
												jsonArr.getJSONObject(i).toString(), StoryBean.class);
											data.add(sb);
									}
										// A new adapter over the whole list is set each time,
										// which moves the list to the top. That is why load-more
										// results scroll back to msgSize.
										adapter=new StoryListAdapter(StoryActivity.this, data);
										lv_story_list.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										if(pages>1){
											actualListView.setSelection(msgSize);
										}
									if (isOne) {
										String rJsonArr = mJson.getJSONObject("data")
												.getJSONArray("recommend").toString();
										
										Type pagerType=new TypeToken<ArrayList<StoryRecommendBean>>(){}.getType();
										ArrayList<StoryRecommendBean> rdata=gson.fromJson(rJsonArr,pagerType);
										// A single recommendation is copied three times so the
										// carousel has four pages; e.g. [A] becomes [A, A, A, A].
										// An empty list builds no carousel.
										if(!rdata.isEmpty()&&rdata.size()<=1){
											rdata.add(rdata.get(0));
											rdata.add(rdata.get(0));
											rdata.add(rdata.get(0));
										}
										if(!rdata.isEmpty()){
											pageInit(rdata);
										}
										// Cleared even when there were no recommendations, so the
										// carousel is never built on a later response.
										isOne=false;
										Log.d("jack", "rdata:" + rdata.toString());
									}
								}else{
									Toast.makeText(StoryActivity.this, mJson.getString("暂无数据"), Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(StoryActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Ends the pull-to-refresh indicator whether parsing succeeded or threw.
						lv_story_list.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						WhirlDialog.closeDialog();
						// Refresh and the first load pass 0, so only a load-more failure lowers
						// pages.
						if(page>0){
							pages--;// 加载更多失败，下次仍加载这一页
						}
						lv_story_list.onRefreshComplete();
						Toast.makeText(StoryActivity.this, "无网络响应！", Toast.LENGTH_LONG).show();
					}
				});
	}
	//搜索主要方法
	private void storySeek(String seekContent){
		// Replaces data with the matching stories in a single request with no paging. The keyword
		// is encoded into the request path, and the match count is shown in tv_story_num.
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.storyapp.example/api/article/soundSearch/"+Uri.encode(seekContent), new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				lv_story_list.onRefreshComplete();
				Toast.makeText(StoryActivity.this, "无网络响应！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result = responseInfo.result.toString();
					JSONObject mJson = new JSONObject(result);
					Log.d("jack", "mJson:" +  mJson);
					if (mJson.getString("status").equals("1")) {
						if(!mJson.getJSONObject("data").equals("")){
							String jsonArr=mJson.getJSONObject("data").getJSONArray("list").toString();
							Type listType=new TypeToken<ArrayList<StoryBean>>(){}.getType();
							// Replaces rather than appends, so the paged list is dropped until a
							// reset reloads it.
							data=new Gson().fromJson(jsonArr, listType);
							adapter=new StoryListAdapter(StoryActivity.this, data);
							lv_story_list.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							tv_story_num.setText(data.size()+"");
						}else{
							Toast.makeText(StoryActivity.this, mJson.getString("暂无数据"), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(StoryActivity.this, mJson.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lv_story_list.onRefreshComplete();
			}
		});
	}
	/**
	 * A drag pauses auto-advance. Settling, after a drag or after an automatic move, sends message
	 * 2 to restart the five-second wait.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
		switch (arg0) {
		case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
			isClick = true;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
			mHandler.sendEmptyMessageDelayed(2, 0);
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the large pager position back to an image index; e.g. position 403 with 4 images
		// gives 3.
		int selectItems = position % image.length;
		setImageBackground(selectItems);
	}

	private void setImageBackground(int selectItems) {
	}

	//自动轮播代码
	/**
	 * 处理handler操作，根据handler中发送的消息来完成相应的动作
	 */
	private Handler mHandler = new Handler() {
		// Message 1 advances one page unless a drag is in progress, and always re-posts itself,
		// which forms the carousel loop. Message 2 cancels the pending advance and schedules a new
		// one, so a swipe is never followed by an immediate jump.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:// 信息1代表 viewpager应该切换到下一个fragment
				if (!isClick) {
					int index = vp_pager.getCurrentItem();
					index++;
					vp_pager.setCurrentItem(index);
				}
				mHandler.sendEmptyMessageDelayed(1, PHOTO_CHANGE_TIME);
				break;
			case 2:// 信息2代表 将isClick 改为false 开启延时切换信息；
				isClick = false;
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, PHOTO_CHANGE_TIME);
				break;
			}
			super.dispatchMessage(msg);
		}
	};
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
		// Removing all messages breaks the self-re-posting loop, which would otherwise keep
		// running against the destroyed views.
		mHandler.removeCallbacksAndMessages(null);// 停止自动轮播
		queue.stop();
		super.onDestroy();
	}
}

/*
 * Shows the home screen: four tiles open other screens, a background image comes from a server,
 * and a tap on iv_xy saves that image to storage. onCreate runs init, which stores the screen
 * size, sets up the image loaders and push service, binds the views, registers the broadcast
 * receiver, then calls homeImg; testHttp runs after that. homeImg fills the data list and the
 * "home" preferences from a JSON response, and onClick later reads data to find the image to save.
 * The receiver registered in init is removed in onDestroy. The back key closes the app only when
 * it is pressed twice within two seconds.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cn.zennoza.R;
import com.cn.zennoza.adapter.HomePagerAdapter;
import com.cn.zennoza.bean.HomeBean;
import com.cn.zennoza.utils.AES;
import com.cn.zennoza.utils.ImageUtils;
import com.cn.zennoza.utils.LoginUtil;
import com.cn.zennoza.utils.TextUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements
		View.OnClickListener, ViewPager.OnPageChangeListener{
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	/**
	 * Public and static so it can be read without an instance; it is true only between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false;
	/**
	 * The receiver ignores any broadcast whose action differs from this one.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	
	private ImageView iv_home_img1;
	private ImageView iv_home_img2;
	private ImageView iv_home_img3;
	private ImageView iv_home_img4;
	
	private ImageView iv_bg;
	private ImageView iv_xy;
	
	/**
	 * Set when the user starts dragging the pager, and cleared again by handler message 2.
	 */
	private boolean isClick=false;
	private Intent intent;
	
	/**
	 * Static, so the first-press state of the double-back exit is shared across instances until
	 * the Timer resets it.
	 */
	private static Boolean isExit = false;
	private MessageReceiver mMessageReceiver;
	
	private BitmapUtils bu;

	/**
	 * Stays null until the first response with status "1" arrives, which is why onClick checks it
	 * before use.
	 */
	private List<HomeBean> data;
	private Gson gson;
	private SharedPreferences sp;
	/**
	 * Cleared when any entry's update_time matches the stored one; nothing here sets it back to
	 * true.
	 */
	private boolean isUpdate=true;
	
	private ImageView mimageView;
	private HomePagerAdapter adapter;
	private ViewGroup group;
	private ImageView [] spot;
	private ImageView[] image;
	private int[] imgIdArray;
	/**
	 * Delay in milliseconds before message 1 is sent again, so 4000 gives four seconds.
	 */
	private static final int PHOTO_CHANGE_TIME = 4000;

	/**
	 * Incremented once for each background image that finishes loading.
	 */
	private int bitI=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		init();
		testHttp();

	}
	
	void init(){
		bu=new BitmapUtils(this);
		WindowManager wm = this.getWindowManager();
		// Stores the display size in static fields of ImageUtils, for code that reads it from
		// there.
		ImageUtils.WIDTH = wm.getDefaultDisplay().getWidth();
		ImageUtils.HEIGHT=wm.getDefaultDisplay().getHeight();
		// Private store for each entry's update_time and img_url by index, plus the entry count
		// "num".
		sp=getSharedPreferences("home", Context.MODE_PRIVATE);
		//UniversalImageLoader
		ImageLoaderConfiguration configuration=ImageLoaderConfiguration.createDefault(this);
		// The loader must be configured before homeImg, called at the end of init, uses loadImage.
		ImageLoader.getInstance().init(configuration);
		
		iv_home_img1=(ImageView)findViewById(R.id.iv_home_img1);
		iv_home_img1.setOnClickListener(this);
		iv_home_img2=(ImageView)findViewById(R.id.iv_home_img2);
		iv_home_img2.setOnClickListener(this);
		iv_home_img3=(ImageView)findViewById(R.id.iv_home_img3);
		iv_home_img3.setOnClickListener(this);
		iv_home_img4=(ImageView)findViewById(R.id.iv_home_img4);
		iv_home_img4.setOnClickListener(this);
		
		
		iv_bg=(ImageView)findViewById(R.id.iv_bg);
		iv_xy=(ImageView)findViewById(R.id.iv_xy);
		iv_xy.setOnClickListener(this);
		
		JPushInterface.init(getApplicationContext());
		// Pairs with unregisterReceiver in onDestroy, so it must run only once per instance.
		registerMessageReceiver();
		
		homeImg();
	}
	/**
	 * Handles only message 2: it ends the drag state and restarts the four-second countdown for
	 * message 1.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				isClick=false;
				// Removing any queued message 1 first keeps only one pending, so repeated settles
				// restart the countdown instead of stacking.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, PHOTO_CHANGE_TIME);
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	

	
	/**
	 * 首页背景获取
	 */
	private void homeImg(){
		defaultPager();
		HttpUtils httpUtils = new HttpUtils();
		// An expiry of 0 makes each GET reach the server rather than reuse a cached response.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://www.app-server.example/api/app/indexImg", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String result=responseInfo.result.toString();
					JSONObject mJson=new JSONObject(result);
					Log.d("jack", mJson.toString());
					// Any other status leaves everything unchanged; a missing key throws
					// JSONException, which is caught below.
					if(mJson.getString("status").equals("1")){
						JSONArray mArr=mJson.getJSONArray("data");
						
						gson=new Gson();
						data=new ArrayList<HomeBean>();
						
						// Each element is read twice, by Gson into a HomeBean and directly for
						// update_time. Example: if "update_time0" was never stored, the default
						// "0" differs from the server value, so update_time0, img_url0 and num are
						// written.
						for (int i = 0; i < mArr.length(); i++) {
							JSONObject jsonObj=mArr.getJSONObject(i);
							HomeBean homeb=gson.fromJson(jsonObj.toString(), HomeBean.class);
							data.add(homeb);
							String update_time=jsonObj.getString("update_time");
							String time=sp.getString("update_time"+i, "0");
							if(!time.equals(update_time)){
								SharedPreferences.Editor editor =sp.edit();
								editor.putString("update_time"+i, update_time);
								// data was created fresh before the loop, so data.get(i) is the
								// bean just added for this element.
								editor.putString("img_url"+i, data.get(i).getOriginal_url());
								// num is written only when some entry changed, so it can lag if
								// the array shrinks while its entries stay the same.
								editor.putInt("num",mArr.length());
								editor.commit();
							}else{
								isUpdate=false;
							}
						}
						// An empty "data" array ends here, before data.get(0) could throw.
						if(data.isEmpty()){
							return;
						}
						Log.d("jack", data.get(0).getOriginal_url());
						// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory
						// each bitmap needs.
						DisplayImageOptions options=new DisplayImageOptions.Builder()
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
						
						// Only the first entry is shown; loadImage has no target view, so the
						// bitmap is set on iv_bg in the callback.
						ImageLoader.getInstance().loadImage(data.get(0).getOriginal_url(), options, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								bitI=bitI+1;
								iv_bg.setImageBitmap(loadedImage);
							}
						});
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure a long toast appears and iv_bg keeps whatever it showed before.
				Toast.makeText(HomeActivity.this, "无网络响应！",
						Toast.LENGTH_LONG).show();
			}
		});
	}
	private void pagerInit(){
	
	}
	private void isOneInitPager(List<HomeBean> rdata){
	}
	private void defaultPager(){
		
	}
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority only matters for ordered broadcasts, where it lets this receiver run
		// early.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// extras are copied into showMsg only when TextUtil reports them non-empty; both
			// values are logged either way.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				if (!TextUtil.isEmpty(extras)) {
					showMsg.append(extras);
				}
				Log.d("jack", "messge:" + messge+"     extras:"+extras);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xy:
			// Before the first successful response arrives, a tap on the save image does nothing.
			if (data == null || data.isEmpty()) {
				break;
			}
			// A throwaway ImageView serves as the load target so BitmapUtils hands over the
			// bitmap, which the callback then writes to disk.
			final ImageView iv=new ImageView(this);
			Toast.makeText(getApplicationContext(), "正在保存图片，请稍等...", Toast.LENGTH_LONG).show();
			bu.display(iv, data.get(0).getOriginal_url(), new BitmapLoadCallBack<View>(){
				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					// The name uses whole seconds, so two saves in the same second get the same
					// file name.
					Long tsLong = System.currentTimeMillis()/1000;
					String fName="XYSJ_"+tsLong.toString()+".png";
					// saveBitmap returns the path that was written, and the toast below shows it.
					String fPath=ImageUtils.saveBitmap(bitmap, fName, 1);
					Toast.makeText(getApplicationContext(), "保存图片的位置："+fPath, Toast.LENGTH_LONG).show();
				}
				// A failed load shows nothing beyond the earlier "saving" toast.
				@Override
				public void onLoadFailed(View container, String uri,
						Drawable drawable) {
				}
			});
			break;
		case R.id.iv_home_img1:
			//阅读栏目
			intent=new Intent(HomeActivity.this,NovelActivity.class);
			intent.putExtra("name", "阅读");
			startActivity(intent);
			break;
		case R.id.iv_home_img2:
			//有声栏目
			startActivity(new Intent(HomeActivity.this, StoryActivity.class));
			break;
		case R.id.iv_home_img3:
			//玄异栏目
			startActivity(new Intent(HomeActivity.this, InformationActivity.class));
			break;
		case R.id.iv_home_img4:
			//个人主页
			boolean loginType = LoginUtil.getLoginType(this);
			// A true login state opens the personal page; otherwise the login screen opens and a
			// short toast asks the user to sign in.
			if (loginType == true) {
				intent = new Intent(this, PersonageActivity.class);
				startActivity(intent);
			} else {
				// 跳转到登录界面
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				Toast.makeText(HomeActivity.this, "请先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		 // Dragging sets isClick, and settling posts message 2 at once so the handler restarts the
		 // countdown.
		 if(state==ViewPager.SCROLL_STATE_DRAGGING){
	     	isClick=true;
	     }else if(state==ViewPager.SCROLL_STATE_SETTLING){
	     	mHandler.sendEmptyMessageDelayed(2, 0);
	     }
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}
	@Override
	public void onPageSelected(int position) {
		// The modulo maps any pager position to an indicator index; with 3 images, position 7
		// gives index 1.
		setImageBackground(position%image.length);
	}
	 /**
	  * Exactly the selected spot gets ic_spot1 and all others get ic_spot2; an index out of range
	  * leaves every spot as ic_spot2.
	  */
	 private void setImageBackground(int selectItems) {
	        for(int i=0; i<spot.length; i++) {
	            if(i == selectItems){
	            	spot[i].setBackgroundResource(R.drawable.ic_spot1);
	            }else{
	            	spot[i].setBackgroundResource(R.drawable.ic_spot2);
	            }
	        }
	    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * The first press sets isExit and starts a 2000 ms Timer that clears it. Example: presses at 0
	 * and 1500 ms exit; a second press at 2500 ms only shows the toast again.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键,则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			// finish alone would only close this activity; System.exit(0) also ends the process.
			System.exit(0);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume pairs with onPause below to mark when this screen is visible.
		MobclickAgent.onResume(this);
		isForeground = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isForeground = false;
	}
	@Override
	protected void onDestroy() {
		// Removes the receiver registered in init, before super.onDestroy runs.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * GETs a string, decrypts it with AES and logs both values; any decryption exception is only
	 * printed, and a failed request is ignored.
	 */
	private void testHttp(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://aes-test.example/aes", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result.toString();
				try {
					AES aes=new AES();
					String str=aes.decrypt(result);
					
					Log.d("jack", "result:"+result+"   aes:"+str);


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

}

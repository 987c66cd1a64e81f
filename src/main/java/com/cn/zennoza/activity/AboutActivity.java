/*
 * Shows an about screen whose images and text links each lead to another screen, an image dialog
 * activity, or an app that can view a link. onCreate registers the activity as the click listener
 * of every clickable view. onClick dispatches by view id: the two navigation icons start other
 * activities, the two images pass a resource name to aboutCode, and the three text views pass
 * themselves to openWeb. Analytics calls are made in onResume and onPause.
 */
package com.cn.zennoza.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.zennoza.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity implements View.OnClickListener {
	private ImageView iv_about_welcome;//返回首页
	private ImageView iv_about_personage;//个人中心
	private ImageView iv_about_img1;//代表作1
	private ImageView iv_about_img2;//代表作2
	private TextView tv_microblog;//微博地址
	private TextView tv_sina;//新浪微博
	private TextView tv_website;//网址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_activity);
		
		iv_about_welcome = (ImageView) findViewById(R.id.iv_about_welcome);
		iv_about_welcome.setOnClickListener(this);
		
		iv_about_personage = (ImageView) findViewById(R.id.iv_about_personage);
		iv_about_personage.setOnClickListener(this);
		
		iv_about_img1 = (ImageView) findViewById(R.id.iv_about_img1);
		iv_about_img1.setOnClickListener(this);
		
		iv_about_img2 = (ImageView) findViewById(R.id.iv_about_img2);
		iv_about_img2.setOnClickListener(this);
		
		tv_microblog = (TextView) findViewById(R.id.tv_microblog);
		tv_microblog.setOnClickListener(this);
		
		tv_sina = (TextView) findViewById(R.id.tv_sina);
		tv_sina.setOnClickListener(this);
		
		tv_website = (TextView) findViewById(R.id.tv_website);
		tv_website.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_about_welcome:
			startActivity(new Intent(this,HomeActivity.class));			
			break;
		case R.id.iv_about_personage:
			startActivity(new Intent(this,PersonageActivity.class));
			break;
		case R.id.iv_about_img1:
			// AboutImgActivity reads this name back from the "str" extra and hands it to
			// ImageUtils.getRes.
			aboutCode("ic_code1");
			break;
		case R.id.iv_about_img2:
			aboutCode("ic_code2");
			break;
		case R.id.tv_microblog:
			openWeb(tv_microblog,"");
			break;
		case R.id.tv_sina:
			openWeb(tv_sina,"");
			break;
		case R.id.tv_website:
			// Only the website text gets a scheme prefix; the other two link texts are parsed
			// exactly as displayed.
			openWeb(tv_website,"http://");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 打开二维码图片对话框
	 */
	private void aboutCode(String str){
		Intent intent =new Intent(this,AboutImgActivity.class);
		intent.putExtra("str", str);
		startActivity(intent);
	}
	
	/**
	 * 链接打开网页
	 */
	public void openWeb(TextView tv,String s){
		Intent mintent = new Intent();   
		mintent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(s + tv.getText().toString());   
		mintent.setData(content_url);  
		startActivity(mintent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the matching call in onPause, and in both methods it runs after the
		// superclass call.
		MobclickAgent.onResume(this);		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

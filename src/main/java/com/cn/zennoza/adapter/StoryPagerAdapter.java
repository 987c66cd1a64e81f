/*
 * Drives an endless ViewPager carousel over a fixed array of page views. Page position p shows
 * image[p % image.length], and rdata at that same index gives the recommendation behind the page,
 * so rdata needs at least image.length entries. instantiateItem detaches the shared view if
 * needed, tags it with its position, attaches a click handler and adds it to the pager.
 * destroyItem removes the view only while its tag still matches. A click opens the item's url in
 * ShowGridActivity, or starts StoryInfoActivity when the url is null or empty and the sound_id is
 * not "0".
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.cn.zennoza.activity.ShowGridActivity;
import com.cn.zennoza.activity.StoryInfoActivity;
import com.cn.zennoza.bean.StoryRecommendBean;

import java.util.List;

public class StoryPagerAdapter extends PagerAdapter{

	private  View[] image;
	private List<StoryRecommendBean> rdata=null;
	private Context context;
	public StoryPagerAdapter(Context context,View[] image,List<StoryRecommendBean> rdata) {
		this.image=image;
		this.rdata=rdata;
		this.context=context;
	}
	@Override
	public int getCount() {
		// Reports Integer.MAX_VALUE pages so swiping never reaches an end; the real pages repeat
		// every image.length positions.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// 跳转到中间位置时，同一视图可能已被新位置重用
		if (Integer.valueOf(position).equals(image[position %image.length].getTag())) {
			((ViewPager)container).removeView(image[position %image.length]);
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		final  View v=image[position %image.length];
		// The shared view may still be attached for another position, and addView throws
		// IllegalStateException for a child that already has a parent.
		if (v.getParent() != null) {
			((ViewPager)container).removeView(v);
		}
		// The tag records which position owns the view now, and destroyItem checks it.
		v.setTag(position);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("jack", "position:"+position+"  pos:"+position%image.length);
				// 点击的页面对应的推荐位
				int t=position%image.length;
				
				String url=rdata.get(t).getUrl();
				String sound_id=rdata.get(t).getSound_id();
				// A null or empty url falls back to the story screen, and a sound_id of "0" means
				// nothing is opened.
				if(url==null||url.equals("")){
					
					if(!sound_id.equals("0")){
						Intent intent=new Intent(context, StoryInfoActivity.class);
						intent.putExtra("sid", sound_id);
						context.startActivity(intent);
					}
				}else{
					
				openWeb(url);
				}
				
			}
		});
		((ViewPager)container).addView(image[position %image.length] , 0);
		return image[position %image.length];
	}
	
	/**
	 * Starts ShowGridActivity with the url and a "bool" extra of true, using the context given to
	 * the constructor.
	 */
	public void openWeb(String url) {
		Intent i = new Intent(context, ShowGridActivity.class);
		i.putExtra("url", url);
		i.putExtra("bool", true);
		context.startActivity(i);
	}
}

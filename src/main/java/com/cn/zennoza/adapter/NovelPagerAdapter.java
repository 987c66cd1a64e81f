/*
 * Feeds a ViewPager from a fixed array of views, reporting Integer.MAX_VALUE pages so the pager
 * can scroll almost endlessly. Each page position maps to view position % image.length, so the
 * array must not be empty. Each view's tag records the last page it was placed at, and destroyItem
 * checks that tag before removing the view. When recommendation beans are given, a click opens the
 * bean's URL in ShowGridActivity or, with no URL, the novel page for its fiction id.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cn.zennoza.activity.NovelIntroduceActivity;
import com.cn.zennoza.activity.ShowGridActivity;
import com.cn.zennoza.bean.NovelRecommendBean;

import java.util.List;

public class NovelPagerAdapter extends PagerAdapter{
	private View[] image;
	private List<NovelRecommendBean> rdata = null;
	private Context context;


	public NovelPagerAdapter(Context context,View[] image,List<NovelRecommendBean>rdata){
		this.image = image;
		this.rdata = rdata;
		this.context = context;
	}

	/**
	 * Leaves rdata and context null, so no click listeners are attached.
	 */
	public NovelPagerAdapter(ImageView[] image){
		this.image = image;

	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// 图片少时同一视图可能已被新位置重用
		if (Integer.valueOf(position).equals(image[position % image.length].getTag())) {
			((ViewPager)container).removeView(image[position % image.length]);
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// A view can have only one parent, so it is detached from its previous page before being
		// added again.
		if (image[position % image.length].getParent() != null) {
			((ViewPager)container).removeView(image[position % image.length]);
		}
		image[position % image.length].setTag(position);
		if(rdata!=null){
			View view = image[position % image.length];
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// rdata is indexed with the same modulo, so it needs at least as many entries
					// as there are views.
					int p = position % image.length;
					String url = rdata.get(p).getUrl();
					String id = rdata.get(p).getFiction_id();
					if(url==null || url.equals("")){
						// With no URL and a fiction id of "0", the click does nothing.
						if(!id.equals("0")){
							Intent intent = new Intent(context, NovelIntroduceActivity.class);
							intent.putExtra("novelId", id);
							context.startActivity(intent);
						}
					}else{
						openWeb(url);
					}
				}
			});
		}

		((ViewPager)container).addView(image[position % image.length], 0);
		return image[position % image.length];
	}
	public void openWeb(String s){
		Intent intent = new Intent(context,ShowGridActivity.class);
		intent.putExtra("url", s);
		intent.putExtra("bool", true);
		context.startActivity(intent);
	}

}

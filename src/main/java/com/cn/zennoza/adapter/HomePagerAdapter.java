/*
 * Endless banner pager. getCount reports Integer.MAX_VALUE and every position maps onto the fixed
 * image array by modulo, so a few ImageViews are reused for all pages. Each view is tagged with
 * the position that last placed it, which lets destroyItem skip views already reused by a newer
 * page. When banner data is given, a click on an image opens a web page, novel, story, information
 * item or activity, taken from the first id that is set.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cn.zennoza.activity.InformationInfoActivity;
import com.cn.zennoza.activity.NovelIntroduceActivity;
import com.cn.zennoza.activity.ShowGridActivity;
import com.cn.zennoza.activity.StoryInfoActivity;
import com.cn.zennoza.bean.HomeBean;

import java.util.List;

public class HomePagerAdapter extends PagerAdapter {

	/**
	 * image[k] pairs with rdata.get(k); the click handler uses the same modulo index for both.
	 */
	private ImageView[] image;
	private List<HomeBean> rdata = null;
	private Context context;
	
	public HomePagerAdapter(Context context,ImageView[] image, List<HomeBean> rdata) {
		this.image = image;
		this.rdata = rdata;
		this.context = context;
	}
	/**
	 * Leaves rdata and context null, so instantiateItem attaches no click handling.
	 */
	public HomePagerAdapter(ImageView[] image){
		this.image = image;
	}
	
	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the user keep swiping in either direction without reaching an end
		// in practice.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Example with 3 images: position 4 reuses image[1] and tags it 4. When position 1 is
	 * destroyed afterwards, the tag 4 does not equal 1, so the view now on screen is not removed.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		// 图片少时同一视图可能已被新位置重用
		if (Integer.valueOf(position).equals(image[position % image.length].getTag())) {
			((ViewPager) container).removeView(image[position
					% image.length]);
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// A view can have only one parent, so a reused image is detached before addView adds it
		// again.
		if (image[position % image.length].getParent() != null) {
			((ViewPager) container).removeView(image[position % image.length]);
		}
		// Records which position currently owns this view, for destroyItem's check.
		image[position % image.length].setTag(position);
		if(rdata!=null){
			image[position % image.length].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int i = position % image.length;
					String url = rdata.get(i).getUrl();
					String fiction_id = rdata.get(i).getFiction_id();
					String sound_id = rdata.get(i).getSound_id();
					String information_id = rdata.get(i).getInformation_id();
					String activity_id = rdata.get(i).getActivity_id();
					// Checked in order: url, then fiction, sound, information and activity ids. An
					// id of "0" means not set, and those ids are expected to be non-null strings
					// whenever url is empty.
					if(url!=null&&!url.equals("")){
						openWeb(url);
					}else if(!fiction_id.equals("0")){
						Intent intent = new Intent(context,NovelIntroduceActivity.class);
						intent.putExtra("novelId",fiction_id);
						intent.putExtra("novelType",rdata.get(i).getFiction_cate_id());
						context.startActivity(intent);
					}else if(!sound_id.equals("0")){
						Intent intent = new Intent(context,StoryInfoActivity.class);
						intent.putExtra("sid",sound_id);
						context.startActivity(intent);
					}else if(!information_id.equals("0")){
						Intent intent = new Intent(context,InformationInfoActivity.class);
						intent.putExtra("id",information_id);
						intent.putExtra("typeid",rdata.get(i).getInformation_cate_id());
						context.startActivity(intent);
					}else if(!activity_id.equals("0")){
						// Activity ids open the same InformationInfoActivity as information items,
						// passing the information category id as typeid.
						Intent intent = new Intent(context,InformationInfoActivity.class);
						intent.putExtra("id",activity_id);
						intent.putExtra("typeid",rdata.get(i).getInformation_cate_id());
						context.startActivity(intent);
					}
				}
			});
		}
		((ViewPager) container).addView(image[position % image.length], 0);
		// The returned view is the key object that isViewFromObject compares by identity.
		return image[position % image.length];
	}
	/**打开其他网站
	 * @param url
	 */
	public void openWeb(String url){
		// ShowGridActivity receives the url and the flag "bool" set to true.
		Intent intent = new Intent(context,ShowGridActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("bool", true);
		context.startActivity(intent);
	}
}

/*
 * Binds comment beans to rows that show the commenter's avatar, a header of the form "name reply:
 * pid name", the comment text and its formatted time. Avatars load through a Volley ImageLoader.
 * That loader uses a request queue shared by all instances of this class, created on first
 * construction from the application context.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.cn.zennoza.R;
import com.cn.zennoza.bean.NovelCommentBean;
import com.cn.zennoza.utils.BitmapCache;
import com.cn.zennoza.utils.DateUtils;

import java.util.List;

public class NovelIntroduceListAdapter extends BaseAdapter {
	private LayoutInflater inflate;
	private List<NovelCommentBean> comment;
	private static RequestQueue queue;// 所有列表共用一个请求队列
	private ImageLoader imageLoader;
	private int[] img = {R.drawable.ic_head_portrait4, R.drawable.ic_head_portrait5, R.drawable.ic_head_portrait4,R.drawable.ic_head_portrait5, R.drawable.ic_head_portrait4};
	
	public NovelIntroduceListAdapter(Context context,List<NovelCommentBean> comment){
		inflate = LayoutInflater.from(context);
		this.comment = comment;
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Each adapter gets its own ImageLoader and BitmapCache, while the queue underneath is
		// shared.
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}
	@Override
	public int getCount() {
		return comment.size();
	}

	@Override
	public Object getItem(int position) {
		return comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Holder lookups happen only when inflating; recycled rows reuse the holder kept in their
		// tag.
		if(convertView==null){
			convertView = inflate.inflate(R.layout.novelintroduce_list_item, null);
			vh = new ViewHolder();
			vh.iv_img = (NetworkImageView) convertView.findViewById(R.id.iv_img);
			vh.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text1);
			vh.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);
			vh.tv_text3 = (TextView) convertView.findViewById(R.id.tv_text3);
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		// The default and error images are the same placeholder. A row shows it while loading and
		// when the request fails, so a recycled row does not keep its previous avatar.
		vh.iv_img.setDefaultImageResId(R.drawable.ic_head_portrait4);
		vh.iv_img.setErrorImageResId(R.drawable.ic_head_portrait4);
		vh.iv_img.setImageUrl("http://www.portal.example/"+comment.get(position).getAvatar()+"normal.png",imageLoader);
		
		// The header is the nickname, then the literal reply marker, then the value of
		// getPid_name().
		vh.tv_text1.setText(comment.get(position).getNickname()+" 回复："+comment.get(position).getPid_name());
		vh.tv_text2.setText(comment.get(position).getContent());
		vh.tv_text3.setText(DateUtils.getStrTime1(comment.get(position).getCtime()));
		
		return convertView;
	}

	public class ViewHolder {
		NetworkImageView iv_img;
		TextView tv_text1;
		TextView tv_text2;
		TextView tv_text3;
		
	}
}

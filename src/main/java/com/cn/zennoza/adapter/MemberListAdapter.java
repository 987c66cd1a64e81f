/*
 * Binds member beans to rows that show a network avatar, a nickname and a follow-state icon.
 * Avatars load through a Volley ImageLoader backed by a request queue that all instances of this
 * adapter share. Tapping the follow icon builds a message with what = 1 and the row position as
 * obj, and hands it to the handler the caller supplied.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.cn.zennoza.R;
import com.cn.zennoza.bean.MemberBean;
import com.cn.zennoza.utils.BitmapCache;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MemberBean> data;
	private static RequestQueue queue;// 所有列表共用一个请求队列
	private ImageLoader imageLoader;
	/**
	 * Shared across calls: getView overwrites it with the holder of the row it is binding, and
	 * click listeners read it later.
	 */
	private ViewHolder viewHolder;
	/**
	 * Indexed by the parsed is_follow value, so that value must be "0" or "1".
	 */
	private int[] img = { R.drawable.ic_attention1,
			R.drawable.ic_attention2 };
	private Handler handler = null;
	/**
	 * 
	 * @param context
	 * @param data
	 * @param handler 关注消息
	 */
	public MemberListAdapter(Context context, List<MemberBean> data,Handler handler) {
		inflater= LayoutInflater.from(context);
		this.data = data;
		// The queue is static, so only the first adapter creates it. Building it from the
		// application context keeps it from holding on to an activity.
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		imageLoader = new ImageLoader(queue, new BitmapCache());
		this.handler =handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.member_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_img1 = (NetworkImageView) convertView
					.findViewById(R.id.iv_img1);
			viewHolder.iv_img2= (ImageView) convertView
					.findViewById(R.id.iv_img2);
			viewHolder.tv_text1= (TextView) convertView
					.findViewById(R.id.tv_text1);
			
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.iv_img1.setDefaultImageResId(R.drawable.ic_head_portrait2);
		viewHolder.iv_img1.setErrorImageResId(R.drawable.ic_head_portrait2);
		// The URL is a fixed host, then the avatar path, then the suffix normal.png. The
		// placeholder covers both loading and failure.
		viewHolder.iv_img1.setImageUrl("http://media.example/"
				+ data.get(position).getAvatar()
				+ "normal.png", imageLoader);
		viewHolder.tv_text1.setText(data.get(position).getNickname());
		int isFollow =Integer.valueOf(data.get(position).getIs_follow());
		viewHolder.iv_img2.setImageResource(img[isFollow]);
		// Keeping the icon unfocusable lets the list row still receive its own item clicks.
		viewHolder.iv_img2.setFocusable(false);
		viewHolder.iv_img2.setOnClickListener(new lvImageViewListener(position));
		
		return convertView;
	}

	public class ViewHolder {
		NetworkImageView iv_img1;
		TextView tv_text1;
		ImageView iv_img2;
	}
	class lvImageViewListener implements View.OnClickListener {
		private int position;

		lvImageViewListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			// Every row's icon has the same id, so comparing against whichever holder was bound
			// last matches a tap on any row's icon.
			if (v.getId() == viewHolder.iv_img2.getId()) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = position;
				// handleMessage is called directly rather than through sendMessage, so it runs at
				// once, inside the click callback.
				handler.handleMessage(msg);
			}
		}
	}
}

/*
 * Adapter for a chat message list. It chooses between two row layouts by comparing each message's
 * sender uid with the logged-in user's uid: the user's own messages use the right-hand layout
 * (type 0) and others use the left-hand one (type 1). Both layouts are read through the same
 * ViewHolder and view ids. Avatars load through a Volley ImageLoader.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.util.Log;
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
import com.cn.zennoza.bean.ChatBean;
import com.cn.zennoza.bean.UserBean;
import com.cn.zennoza.utils.BitmapCache;
import com.cn.zennoza.utils.LoginUtil;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ChatBean> data = null;
	/**
	 * Static so that every instance shares one queue; it is built from the application context so
	 * it does not hold an activity.
	 */
	private static RequestQueue queue;// 所有列表共用一个请求队列
	private ImageLoader imageLoader;
	private UserBean user = null;
	private int mtype = 0;
	public class ViewHolderLeft {
		NetworkImageView iv_img;
		TextView tv_text1;
		TextView tv_text2;
	}

	public class ViewHolderRight {
		NetworkImageView iv_img;
		TextView tv_text1;
		TextView tv_text2;
	}

	public class ViewHolder {
		NetworkImageView iv_img;
		TextView tv_text1;
		TextView tv_text2;
	}

	public ChatListAdapter(Context context, List<ChatBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Each adapter gets its own ImageLoader and BitmapCache on top of the shared queue.
		imageLoader = new ImageLoader(queue, new BitmapCache());
		// Read once at construction; getItemViewType needs a non-null user with a numeric uid.
		user = LoginUtil.getLoginUser(context);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType, so the list recycles a row only
		// into a slot of the same layout.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Both uids are parsed as integers, so "007" and "7" count as the same sender.
		int uid = Integer.valueOf(user.getUid());
		int senderUid = Integer.valueOf(data.get(position).getSender_uid());
		if(uid==senderUid){
			return 0;
		  }else{
			  return 1;
		}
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
		int type = getItemViewType(position);
		// A recycled convertView already has the layout for this type, so inflation and holder
		// setup happen only for new rows.
		if (convertView == null) {
			mtype = type;
			switch(type) {
			case 0: convertView = inflater.inflate(R.layout.chat_listright_item, null);
			break;
			case 1: convertView = inflater.inflate(R.layout.chat_listleft_item, null);
			break;
			}	
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.iv_img = (NetworkImageView) convertView
					.findViewById(R.id.iv_img);
			viewHolder.tv_text1 = (TextView) convertView
					.findViewById(R.id.tv_text1);
			viewHolder.tv_text2 = (TextView) convertView
					.findViewById(R.id.tv_text2);
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Default and error images are set before the URL, so a placeholder shows while loading
		// and if the avatar fails.
		viewHolder.iv_img.setDefaultImageResId(R.drawable.ic_head_portrait2);
		viewHolder.iv_img.setErrorImageResId(R.drawable.ic_head_portrait2);
		viewHolder.iv_img.setImageUrl("http://www.app-host.example/" + data.get(position).getSender_avatar() + "normal.png", imageLoader);
		// Concatenating "" turns a null nickname into the text "null"; only an empty nickname
		// skips setText.
		String name = data.get(position).getSender_nickname()+"";
		if(!name.equals("")){
			Log.d("jack", "aaaaaaa:"+name);
			viewHolder.tv_text1.setText(name + "");
		}
		viewHolder.tv_text2.setText(data.get(position).getContent());

		return convertView;
	}

}

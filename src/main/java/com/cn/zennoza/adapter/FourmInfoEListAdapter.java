/*
 * Adapter for an expandable comment list. Each group row shows one comment with avatar, username,
 * content, formatted reply time and reply count. Its child rows show the replies. groupArray and
 * childArray are parallel: childArray.get(i) holds the replies to groupArray.get(i), so both lists
 * must have the same size. Avatars load through a Volley ImageLoader on a queue shared by all
 * instances.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.cn.zennoza.R;
import com.cn.zennoza.bean.CommentChlidBean;
import com.cn.zennoza.bean.CommentGroupBean;
import com.cn.zennoza.utils.BitmapCache;
import com.cn.zennoza.utils.DateUtils;

import java.util.List;

public class FourmInfoEListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Index i here must match childArray.get(i); getChildView and getGroupView read both lists
	 * with the same group position.
	 */
	private List<CommentGroupBean> groupArray;
	private List<List<CommentChlidBean>> childArray;
	/**
	 * Static so every instance shares one queue, created from the application context on first
	 * construction.
	 */
	private static RequestQueue queue;// 所有列表共用一个请求队列
	private ImageLoader imageLoader;

	public class ViewHolderChild {
		TextView tv_listchild_text1;
		TextView tv_listchild_text2;
		TextView tv_listchild_text3;
	}

	public class ViewHolderGroup {
		NetworkImageView iv_listgroup_img;
		TextView tv_listgroup_text1;
		TextView tv_listgroup_text2;
		TextView tv_listgroup_text3;
		TextView tv_listgroup_text4;
	}

	public class ViewHolder {
		ImageView iv_img;
		TextView tv_text1;
		TextView tv_text2;
		TextView tv_text3;
	}

	public FourmInfoEListAdapter(Context context,
			List<CommentGroupBean> groupArray,
			List<List<CommentChlidBean>> childArray) {
		inflater = LayoutInflater.from(context);
		this.groupArray = groupArray;
		this.childArray = childArray;
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		imageLoader = new ImageLoader(queue, new BitmapCache());
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException if either position is past the end of its list.
		return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within one group, so they repeat across groups; hasStableIds returns
		// false, so the list does not treat them as identities.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows are inflated only when there is no view to recycle; a recycled view already
		// carries its ViewHolderChild tag.
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.fourminfo_listchild_item, null);
			ViewHolderChild viewHolder = new ViewHolderChild();
			viewHolder.tv_listchild_text1 = (TextView) convertView
					.findViewById(R.id.tv_listchild_text1);
			viewHolder.tv_listchild_text2 = (TextView) convertView
					.findViewById(R.id.tv_listchild_text2);
			viewHolder.tv_listchild_text3 = (TextView) convertView
					.findViewById(R.id.tv_listchild_text3);
			convertView.setTag(viewHolder);
		}
		ViewHolderChild viewHolder = (ViewHolderChild) convertView.getTag();
		viewHolder.tv_listchild_text1.setText(childArray.get(groupPosition)
				.get(childPosition).getNickname());
		// The middle text shows the parent comment's username, not the reply's own, so each reply
		// reads as addressed to the comment author.
		viewHolder.tv_listchild_text2.setText(groupArray.get(groupPosition)
				.getUsername());
		viewHolder.tv_listchild_text3.setText(childArray.get(groupPosition)
				.get(childPosition).getContent());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The reply count for a group comes from its child list, so a missing inner list fails
		// here.
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.fourminfo_listgroup_item, null);
			ViewHolderGroup viewHolder = new ViewHolderGroup();
			viewHolder.iv_listgroup_img = (NetworkImageView) convertView
					.findViewById(R.id.iv_listgroup_img);
			viewHolder.tv_listgroup_text1 = (TextView) convertView
					.findViewById(R.id.tv_listgroup_text1);
			viewHolder.tv_listgroup_text2 = (TextView) convertView
					.findViewById(R.id.tv_listgroup_text2);
			viewHolder.tv_listgroup_text3 = (TextView) convertView
					.findViewById(R.id.tv_listgroup_text3);
			viewHolder.tv_listgroup_text4 = (TextView) convertView
					.findViewById(R.id.tv_listgroup_text4);
			convertView.setTag(viewHolder);
		}
		ViewHolderGroup viewHolder = (ViewHolderGroup) convertView.getTag();
		// Default and error images are set before the URL so a recycled row never shows the
		// previous row's avatar while loading.
		viewHolder.iv_listgroup_img.setDefaultImageResId(R.drawable.ic_book1);
		viewHolder.iv_listgroup_img.setErrorImageResId(R.drawable.ic_book1);
		// The avatar URL is the fixed host plus the avatar path plus "normal.png".
		viewHolder.iv_listgroup_img.setImageUrl("http://www.app-host.example/"
				+ groupArray.get(groupPosition).getAvatar() + "normal.png",
				imageLoader);
		viewHolder.tv_listgroup_text1.setText(groupArray.get(groupPosition)
				.getUsername());
		viewHolder.tv_listgroup_text2.setText(groupArray.get(groupPosition)
				.getContent());
		String time = groupArray.get(groupPosition).getReplytime();
		// "".equals(time) is safe for null, and a null time then fails the second test, so both
		// null and empty time go to the blank branch.
		if(!"".equals(time)&&time!=null){
		viewHolder.tv_listgroup_text3
				.setText(DateUtils.getStrTime1(time));
		}else{
			// Clearing is needed because a recycled row would otherwise keep the previous
			// comment's time.
			viewHolder.tv_listgroup_text3.setText("");
		}
		// The count is converted to a String because setText(int) would treat the number as a
		// resource id.
		viewHolder.tv_listgroup_text4.setText(childArray.get(groupPosition)
				.size() + "");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Replies must be selectable for child click listeners on the list to fire.
		return true;
	}

}

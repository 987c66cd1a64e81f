/*
 * Feeds a list with community posts. Each row inflates community_list_item once and keeps its
 * three TextViews in a ViewHolder stored as the row's tag. Every getView call refills them with
 * the title, description and username at that position. The list is held by reference, so it
 * changes with the caller's list and shows new contents after notifyDataSetChanged.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.CommunityBean;

import java.util.List;

public class CommunityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The wildcard lets subclasses such as CollectionListAdapter pass lists of CommunityBean
	 * subtypes.
	 */
	private List<? extends CommunityBean> data;

	public class ViewHolder {
		TextView tv_text1;
		TextView tv_text2;
		TextView tv_text3;
	}

	public CommunityListAdapter(Context context, List<? extends CommunityBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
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
		// Ids are plain positions, so they do not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null parent drops the XML root's layout parameters; the list
			// supplies its own.
			convertView = inflater.inflate(R.layout.community_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text1);
			viewHolder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);
			viewHolder.tv_text3 = (TextView) convertView.findViewById(R.id.tv_text3);
			convertView.setTag(viewHolder);
		} else {
			// Only this method sets tags on rows it creates, so a recycled row always carries a
			// ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_text1.setText(data.get(position).getTitle());
		viewHolder.tv_text2.setText(data.get(position).getDescription());
		viewHolder.tv_text3.setText(data.get(position).getUsername());
		return convertView;
	}
}

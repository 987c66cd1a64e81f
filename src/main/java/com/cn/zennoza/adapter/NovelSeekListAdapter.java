/*
 * Adapter for novel search results. Each row inflates novel_seeklist_item once and keeps its title
 * TextView in a ViewHolder stored as the row's tag. Each call shows that position's NovelBean
 * title, so rows always match data.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.NovelBean;

import java.util.List;

public class NovelSeekListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NovelBean> data;

	public class ViewHolder {
		TextView tv_title;
	}

	public NovelSeekListAdapter(Context context, List<NovelBean> data) {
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
		// Item ids are plain positions, so they are not stable when the results change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.novel_seeklist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row always carries a ViewHolder, since only the branch above sets tags.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(data.get(position).getTitle());
		return convertView;
	}
}

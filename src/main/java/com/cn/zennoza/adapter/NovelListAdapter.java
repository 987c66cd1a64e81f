/*
 * Adapter for novel rows where the shown text does not come from the NovelBean. Count and getItem
 * use data, but getView takes the text from the separate title list at the same position. For
 * example, with three novels and two titles, the third row throws IndexOutOfBoundsException. title
 * must therefore have at least as many entries as data.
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

public class NovelListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NovelBean> data;
	private List<String> title;

	public class ViewHolder {
		TextView tv_title;
	}

	public NovelListAdapter(Context context, List<NovelBean> data, List<String> title) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.title = title;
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
		// Item ids are plain positions, not novel ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Only new rows are inflated; recycled rows reuse the ViewHolder kept in their tag.
			convertView = inflater.inflate(R.layout.novel_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(title.get(position));
		return convertView;
	}
}

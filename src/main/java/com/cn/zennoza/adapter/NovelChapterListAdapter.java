/*
 * Shows either chapter beans or novel beans, chosen once by the type passed to the constructor.
 * Type 0 selects chapters and the first layout; type 1 selects novels and the second. The generic
 * list is cast unchecked to the matching bean list, so the caller must pass elements of the kind
 * the type names. getCount, getItem and getView all branch on the same type, so only one of the
 * two lists is ever read.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.NovelChapterBean;
import com.cn.zennoza.bean.NovelListBean;
import com.cn.zennoza.utils.DateUtils;

import java.util.List;

public class NovelChapterListAdapter<E> extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NovelChapterBean> chapter;
	/**
	 * Also indexes layouts, so it must be 0 or 1.
	 */
	private int type;
	private List<NovelListBean> data;
	private int[] layouts = { R.layout.novellist_list_item3_1, R.layout.novellist_list_item4_1};
	
	/**
	 * 
	 * @param context
	 * @param data
	 * @param type 0:chapter 1:data
	 */
	@SuppressWarnings("unchecked")
	public NovelChapterListAdapter(Context context, List<E> data, int type) {
		inflater = LayoutInflater.from(context);
		this.type = type;
		if(type==0){
			this.chapter = (List<NovelChapterBean>) data;
		}else{
			this.data = (List<NovelListBean>) data;
		}
	}

	@Override
	public int getCount() {
		// Any type other than 0 reads data, which the constructor sets only for non-zero types.
		return type==0?chapter.size():data.size();
	}

	@Override
	public Object getItem(int position) {
		return type==0?chapter.get(position):data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			// The type is fixed per adapter, so every recycled view carries a holder filled for
			// the same layout.
			convertView = inflater.inflate(layouts[type], null);
			if (type == 0) {
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text1);
				viewHolder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);
			} else if (type == 1) {
				viewHolder.tv_text1= (TextView) convertView.findViewById(R.id.tv_text1);
				viewHolder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text2);
				viewHolder.tv_text3= (TextView) convertView.findViewById(R.id.tv_text3);
			}
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		if (type==0) {
			viewHolder.tv_title.setText(chapter.get(position).getTitle());
			// The second line joins the part and sort values with three spaces. The third line
			// formats the creation time through DateUtils.
			viewHolder.tv_text1.setText(chapter.get(position).getCn_part()+"   "+chapter.get(position).getCn_sort());
			viewHolder.tv_text2.setText(DateUtils.getStrTime(chapter.get(position).getCtime()));
		} else if(type==1){
			viewHolder.tv_text1.setText(data.get(position).getTitle());
			viewHolder.tv_text2.setText(data.get(position).getAuthor());
			viewHolder.tv_text3.setText(DateUtils.getStrTime(data.get(position).getCtime()));
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView iv_img;
		TextView tv_title;
		TextView tv_text1;
		TextView tv_text2;
		TextView tv_text3;
	}
}

/*
 * Binds a list of UserRecordBean records to ListView rows, picking a row layout from each record's
 * numeric type string. getItemViewType parses that string into 0, 1 or 2. getView inflates a
 * layout only when the ListView gives no recycled view, and keeps the row's TextViews in a
 * ViewHolder set as the view's tag. It then fills in the title, the money text, the time from
 * DateUtils.getStrTime and, for types 1 and 2, the author. currentType is a single field that each
 * getView call overwrites before reading it.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.UserRecordBean;
import com.cn.zennoza.utils.DateUtils;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<UserRecordBean> data;
	private String[] title=new String[]{"","","","","","","","","","","","","","",""};
	private int type[]= new int[]{0,1,0,1,1,1,1,0,0,1,0,1,1,1,0};
	/**
	 * Holds the type of the row being built by the latest getView call and is shared across all
	 * rows.
	 */
	private int currentType ;
	@Override
	public int getCount() {
		return data.size();
	}
	public RecordListAdapter(Context context,List<UserRecordBean> data) {
		this.inflater=LayoutInflater.from(context);
		this.data=data;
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
	public int getViewTypeCount() {
		// The ListView keeps a separate recycle pool for each type, so getItemViewType must return
		// a value from 0 to 2.
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		// Parses the record's type string on every call, so a non-numeric or null type throws
		// NumberFormatException.
		return Integer.valueOf(data.get(position).getType());
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		currentType=getItemViewType(position);
		Log.d("jack", "currentType:"+currentType);
		if(currentType==0){
			// A non-null convertView comes from the pool for this same type, so it already carries
			// a ViewHolder with the right fields.
			if(convertView==null)
			{   
				convertView=inflater.inflate(R.layout.record_list_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_text1=(TextView) convertView.findViewById(R.id.tv_text1);
				viewHolder.tv_text2=(TextView) convertView.findViewById(R.id.tv_text2);
				convertView.setTag(viewHolder);
			}
		}else if(currentType==1){
			if(convertView==null)
			{
				convertView=inflater.inflate(R.layout.record_list_item2, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_text1=(TextView) convertView.findViewById(R.id.tv_text1);
				viewHolder.tv_text2=(TextView) convertView.findViewById(R.id.tv_text2);
				viewHolder.tv_text3=(TextView) convertView.findViewById(R.id.tv_text3);
				convertView.setTag(viewHolder);

			}
		}
		else if(currentType==2){
			if(convertView==null)
			{
				// Type 2 inflates the same layout as type 1 and fills the same four fields, so the
				// two differ only in their recycle pool.
				convertView=inflater.inflate(R.layout.record_list_item2, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tv_text1=(TextView) convertView.findViewById(R.id.tv_text1);
				viewHolder.tv_text2=(TextView) convertView.findViewById(R.id.tv_text2);
				viewHolder.tv_text3=(TextView) convertView.findViewById(R.id.tv_text3);
				convertView.setTag(viewHolder);

			}
		}
		// Reads the holder back from the tag, which works the same way for freshly inflated and
		// recycled views.
		viewHolder=(ViewHolder) convertView.getTag();
		viewHolder.tv_title.setText(data.get(position).getTitle());
		// For a money value of "20", types 1 and 2 show "20元" and type 0 shows "￥20元".
		if(currentType!=0)
			viewHolder.tv_text1.setText(data.get(position).getMoney()+"元");
		else
			viewHolder.tv_text1.setText("￥"+data.get(position).getMoney()+"元");
		viewHolder.tv_text2.setText(DateUtils.getStrTime(data.get(position).getCtime()));
		// The holder built for type 0 never sets tv_text3, so the author is written only for types
		// 1 and 2.
		if(currentType==1||currentType==2){
			viewHolder.tv_text3.setText(data.get(position).getAuthor());
		}
		return convertView;
	}
	/**
	 * Caches the found TextViews so that recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder{
		TextView tv_title,tv_text1,tv_text2,tv_text3;
	}
}

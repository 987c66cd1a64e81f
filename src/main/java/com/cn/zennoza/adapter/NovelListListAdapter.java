/*
 * Binds novel beans to one of four row layouts, picked once by the type given to the constructor.
 * Types 0 to 2 each show title, author and formatted creation time in their own layout. Type 3
 * shows a thumbnail, the title and the time, loading the image with xUtils BitmapUtils. Each type
 * has its own holder class, and since the type never changes, every recycled row holds the
 * matching holder. The type must be between 0 and 3, because it indexes layouts and selects the
 * holder.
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
import com.cn.zennoza.bean.NovelListBean;
import com.cn.zennoza.utils.DateUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NovelListListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<NovelListBean> data;
	/**
	 * Index into layouts and selector for the holder class; it stays fixed after construction.
	 */
	private int type;
	/**
	 * Created per adapter from the context and used only for the type 3 thumbnails.
	 */
	private BitmapUtils bit;
	private int[] layouts = { R.layout.novellist_list_item1, R.layout.novellist_list_item2, R.layout.novellist_list_item3,R.layout.novellist_list_item4 };
	public NovelListListAdapter(Context context,int type,List<NovelListBean>data){
		inflater = LayoutInflater.from(context);
		bit = new BitmapUtils(context);
		this.type = type;
		this.data= data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * Ids are plain positions, so they do not stay with an item when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each branch inflates layouts[type] and tags the new view with that type's holder, which
		// the binding code below casts back.
		if(convertView==null){
			if(type==0){
				ViewHolder1 vh1 = new ViewHolder1();
				convertView = inflater.inflate(layouts[type],null);
				vh1.tv_novellong_title = (TextView) convertView.findViewById(R.id.tv_novellong_title);
				vh1.tv_novellong_name = (TextView) convertView.findViewById(R.id.tv_novellong_name);
				vh1.tv_novellong_time = (TextView) convertView.findViewById(R.id.tv_novellong_time);
				convertView.setTag(vh1);
			}else if(type==1){
				ViewHolder2 vh2 = new ViewHolder2();
				convertView = inflater.inflate(layouts[type],null);
				vh2.tv_novelshort_title = (TextView) convertView.findViewById(R.id.tv_novelshort_title);
				vh2.tv_novelshort_name = (TextView) convertView.findViewById(R.id.tv_novelshort_name);
				vh2.tv_novelshort_time = (TextView) convertView.findViewById(R.id.tv_novelshort_time);
				convertView.setTag(vh2);
			}else if(type==2){
				ViewHolder3 vh3 = new ViewHolder3();
				convertView = inflater.inflate(layouts[type],null);
				vh3.tv_novelserialize_title = (TextView) convertView.findViewById(R.id.tv_novelserialize_title);
				vh3.tv_novelserialize_name = (TextView) convertView.findViewById(R.id.tv_novelserialize_name);
				vh3.tv_novelserialize_time = (TextView) convertView.findViewById(R.id.tv_novelserialize_time);
				convertView.setTag(vh3);
			}else if(type==3){
				ViewHolder4 vh4 = new ViewHolder4();
				convertView = inflater.inflate(layouts[type],null);
				vh4.iv_novelspecial_img = (ImageView) convertView.findViewById(R.id.iv_novelspecial_img);
				vh4.tv_novelspecial_title= (TextView) convertView.findViewById(R.id.tv_novelspecial_title);
				vh4.tv_novelspecial_time= (TextView) convertView.findViewById(R.id.tv_novelspecial_time);
				convertView.setTag(vh4);
			}
				
		}
		// Binding runs for both new and recycled rows and overwrites every field, so nothing from
		// a previous item remains.
		if(type==0){
			ViewHolder1 vh1 = (ViewHolder1) convertView.getTag();
			vh1.tv_novellong_title.setText(data.get(position).getTitle());
			vh1.tv_novellong_name.setText(data.get(position).getAuthor());
			// The creation time goes through DateUtils.getStrTime, the same in all four types.
			String time = DateUtils.getStrTime(data.get(position).getCtime());
			vh1.tv_novellong_time.setText(time);
		}else if(type==1){
			ViewHolder2 vh2 = (ViewHolder2) convertView.getTag();
			vh2.tv_novelshort_title.setText(data.get(position).getTitle());
			vh2.tv_novelshort_name.setText(data.get(position).getAuthor());
			String time = DateUtils.getStrTime(data.get(position).getCtime());
			vh2.tv_novelshort_time.setText(time);
		}else if(type==2){
			ViewHolder3 vh3 = (ViewHolder3) convertView.getTag();
			vh3.tv_novelserialize_title.setText(data.get(position).getTitle());
			vh3.tv_novelserialize_name.setText(data.get(position).getAuthor());
			String time = DateUtils.getStrTime(data.get(position).getCtime());
			vh3.tv_novelserialize_time.setText(time);
		}else if(type==3){
			ViewHolder4 vh4 = (ViewHolder4) convertView.getTag();
			// The thumbnail path is appended straight after a fixed upload prefix, and display
			// loads it into the image view asynchronously.
			bit.display(vh4.iv_novelspecial_img, "http://media.example/static/uploads/images/fiction_cate/thumb_small"+ data.get(position).getThumb_small());
			vh4.tv_novelspecial_title.setText(data.get(position).getTitle());
			String time = DateUtils.getStrTime(data.get(position).getCtime());
			vh4.tv_novelspecial_time.setText(time);
		}
		return convertView;
	}
	/**
	 * Holder for type 0 rows. ViewHolder2 to ViewHolder4 follow the same pattern for types 1, 2
	 * and 3.
	 */
	public class ViewHolder1{
		TextView tv_novellong_title;
		TextView tv_novellong_name;
		TextView tv_novellong_time;
	}
	public class ViewHolder2{
		TextView tv_novelshort_title;
		TextView tv_novelshort_name;
		TextView tv_novelshort_time;
	}
	public class ViewHolder3{
		TextView tv_novelserialize_title;
		TextView tv_novelserialize_name;
		TextView tv_novelserialize_time;
	}
	public class ViewHolder4{
		ImageView iv_novelspecial_img;
		TextView tv_novelspecial_title;
		TextView tv_novelspecial_time;
	}
}

/*
 * Binds a list of classification beans to a row of buttons, one per item, each showing its title.
 * The adapter keeps one selected position in tagInt. getView paints that button with the highlight
 * colours and every other button with the normal pair. A caller selects an item by calling
 * setTagInt and then letting the list rebind its rows.
 */
package com.cn.zennoza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cn.zennoza.R;
import com.cn.zennoza.bean.InformationClassifyBean;

import java.util.List;

public class InformationHorizontalListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<InformationClassifyBean> data;
	private Context context;
	/**给Button的onCilck（）赋值的全局变量 0则是第一个item，1则是第二个item*/
	private int tagInt = 0;

	public InformationHorizontalListAdapter(Context context,
			List<InformationClassifyBean> data) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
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
		ViewHolder viewHolder = null;
		// Only a fresh row is inflated and looked up; a recycled row already carries its holder in
		// its tag.
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.information_classify_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.btn_information_button = (Button) convertView
					.findViewById(R.id.btn_information_button);
			
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		/*点击后变色*/
		if(tagInt==position){
			viewHolder.btn_information_button.setBackgroundColor(context.getResources().getColor(R.color.text_red));
			viewHolder.btn_information_button.setTextColor(context.getResources().getColor(R.color.text_white));
		}else{
			viewHolder.btn_information_button.setBackgroundColor(context.getResources().getColor(R.color.text_lucency));
			viewHolder.btn_information_button.setTextColor(context.getResources().getColor(R.color.text_red));
		}
		viewHolder.btn_information_button.setText(data.get(position).getTitle());
		
		return convertView;
	}
	/**
	 * Only stores the position. The new highlight shows once the list rebinds its rows, for
	 * example after notifyDataSetChanged.
	 */
	public void setTagInt(int tag){
		this.tagInt = tag;
	}

	public class ViewHolder {
		Button btn_information_button;
	}

}

/*
 * Passes a CollectionBean list, a CommunityBean subtype, to CommunityListAdapter, so collected
 * posts render exactly like community rows.
 */
package com.cn.zennoza.adapter;

import android.content.Context;

import com.cn.zennoza.bean.CollectionBean;

import java.util.List;

/**
 * 收藏的帖子，与帖子列表同样显示
 */
public class CollectionListAdapter extends CommunityListAdapter {

	public CollectionListAdapter(Context context, List<CollectionBean> data) {
		super(context, data);
	}
}

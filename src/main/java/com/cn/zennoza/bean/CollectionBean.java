package com.cn.zennoza.bean;

/**
 * 收藏的帖子，字段同帖子列表
 */
public class CollectionBean extends CommunityBean {
}

/*
 * One page of users: paging numbers and RoomBean entries in public fields, with no parsing of its
 * own.
 */
package com.base.live.data;

import com.base.live.net.ResBean;

import java.util.List;

/**
 * 用户列表（在线观众、搜索结果）
 */
public class ResUserList extends ResBean {
    public int pageindex;
    public int pagesize;
    public int pagecount;
    public int totalcount;
    public List<RoomBean> list;
}

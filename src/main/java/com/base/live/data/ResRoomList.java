/*
 * One page of the room list. It copies the base response, keeps the page index and size the
 * request used, and reads pageCount and totalCount from the result object. Each element of its
 * list array goes through LiveRoomUtil.parseRoomBean. Without a result object, the counts stay 0
 * and the list stays empty.
 */
package com.base.live.data;

import com.base.live.net.ResBean;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间列表，result为{pageCount, totalCount, list:[房间]}
 */
public class ResRoomList extends ResBean {
    public int pageindex;
    public int pagesize;
    public int pagecount;
    public int totalcount;
    public List<RoomBean> list = new ArrayList<RoomBean>();

    public ResRoomList(ResBean res, int pageindex, int pagesize) {
        super(res);
        this.pageindex = pageindex;
        this.pagesize = pagesize;
        if (resultObj != null) {
            pagecount = resultObj.optInt("pageCount");
            totalcount = resultObj.optInt("totalCount");
            JSONArray jsa = resultObj.optJSONArray("list");
            if (jsa != null) {
                for (int i = 0; i < jsa.length(); i++) {
                    RoomBean bean = LiveRoomUtil.parseRoomBean(jsa.optJSONObject(i));
                    // Elements for which parseRoomBean returns null are skipped, so list.size()
                    // can be smaller than the array the server sent.
                    if (bean != null) {
                        list.add(bean);
                    }
                }
            }
        }
    }
}

package com.telnozo.starfactory.show.logic;

import com.base.live.data.MsgBeanGift;
import com.base.live.data.PushShowBean;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelperUtil;
import com.telnozo.starfactory.show.model.BaseResult;
import com.telnozo.starfactory.show.model.InvestModel;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The older, blocking show calls (callers run them off the main thread; null when the request
 * fails), and the conversion of a room gift message for the banners. ShowDataUtilsVolley holds the
 * asynchronous calls.
 */
public class ShowDataUtils {

    /**
     * 节目分类
     */
    public static ChipTypeEntry getShowTypeEntry() {
        String reqUri = Urls.HOST + "get-show-types";
        return (ChipTypeEntry) HttpHelperUtil.doGet(reqUri, ChipTypeEntry.class);
    }

    /**
     * 资本详情（含该用户的持有）
     */
    public static InvestModel getInvestDetail(String uid, String acId) {
        String reqUri = Urls.HOST + "get-artcapital-detail?uid=" + uid + "&ac_id=" + acId;
        return (InvestModel) HttpHelperUtil.doGet(reqUri, InvestModel.class);
    }

    /**
     * 主播（直播间）详情
     */
    public static ShowDetailModelBCS getAnchorDetail(String id) {
        String reqUri = Urls.HOST_BCS + "bcs/anchor/detail?id=" + id;
        return (ShowDetailModelBCS) HttpHelperUtil.doGet(reqUri, ShowDetailModelBCS.class);
    }

    /**
     * 开播通知（同 ShowDataUtilsVolley.liveStart）
     */
    public static BaseResult liveStart(String userId, String nickname) {
        String reqUri = Urls.HOST + "set-message";
        List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
        dataList.add(new BasicNameValuePair("uid", userId));
        try {
            dataList.add(new BasicNameValuePair("nickname", URLEncoder.encode(nickname == null ? "" : nickname,
                    "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return (BaseResult) HttpHelperUtil.doPost(reqUri, dataList, BaseResult.class);
    }

    /**
     * 把房间里的礼物消息转成横幅与聊天列表用的 PushShowBean；null 进 null 出
     */
    public static PushShowBean convertMsgGiftBean(MsgBeanGift msgBeanGift) {
        if (msgBeanGift == null) {
            return null;
        }
        PushShowBean bean = new PushShowBean();
        bean.userId = msgBeanGift.userId;
        bean.nickname = msgBeanGift.nickname;
        bean.userName = msgBeanGift.nickname;
        bean.head = Urls.getBCSHeaderUrl(String.valueOf(msgBeanGift.userId));
        bean.giftId = msgBeanGift.giftId;
        bean.giftName = msgBeanGift.giftName;
        bean.icon = msgBeanGift.giftImage;
        bean.animType = msgBeanGift.animType;
        bean.msg = "送出" + (msgBeanGift.giftName == null ? "" : msgBeanGift.giftName);
        bean.prefix = "x";
        bean.unit = "";
        bean.count = msgBeanGift.count;
        bean.p_totalCount = msgBeanGift.count;
        bean.utcMs = System.currentTimeMillis();
        return bean;
    }
}

package com.telnozo.starfactory.show.logic;

import com.base.live.data.MsgBeanGift;
import com.base.live.data.PushShowBean;
import com.telnozo.starfactory.chip.model.ChipTypeEntry;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelperUtil;
import com.telnozo.starfactory.show.model.InvestModel;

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

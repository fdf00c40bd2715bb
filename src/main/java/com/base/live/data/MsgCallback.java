/*
 * Listener contract for everything a live room delivers. That covers connection and room entry,
 * chat in public, private and danmu form, mutes and kicks, gifts and pushes, likes, mic-link
 * steps, red envelopes and the anchor leaving or coming back. Kinds that arrive in batches come as
 * lists. Public chat, danmu, gifts and guest arrivals also pass the online count.
 */
package com.base.live.data;

import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeBean;
import com.telnozo.starfactory.v1.activity.room.model.RedEvelopeSnagBean;

import java.util.List;

/**
 * 房间消息回调，全部在主线程调用
 */
public interface MsgCallback {
    /**
     * 连接状态变化
     *
     * @param connected 是否已连接
     * @param seconds   距上次连接成功的秒数
     */
    void connect(boolean connected, int seconds);

    void enterRoom(boolean success);

    void msgSendSuccess(MsgBeanChat msg);

    void msgPublic(List<MsgBeanChat> msgs, int onlineCount);

    void msgPrivate(List<MsgBeanChat> msgs);

    void msgDanmu(List<MsgBeanChat> msgs, int onlineCount);

    /**
     * 弹幕发送失败
     *
     * @param balanceNotEnough -1回应时为false，-2回应时为true
     */
    void msgDanmuFail(boolean balanceNotEnough);

    /**
     * 禁言，null表示禁言解除
     */
    void msgShutUp(MsgBeanShutUp msg);

    void msgStutUpAll(MsgBeanChat msg, boolean isStutUp);

    void msgDeleteStutUpAndKickOut(MsgBeanChat msg, long userId);

    void msgGift(List<MsgBeanGift> msgs, int onlineCount);

    void msgUpgrade(List<MsgBeanUpgrade> msgs);

    void msgZan(int more);

    void msgFoucs(MsgBeanChat msg);

    void adminChange(int setadmin);

    void msgGuestCome(List<MsgBeanGuestCome> msgs, int onlineCount);

    /**
     * 被踢出房间，msg可为null
     */
    void msgKickOut(GeneralBean msg);

    /**
     * 直播被关闭，msg可为null
     */
    void msgBeClosed(MsgBeanBeClosed msg);

    void msgBeClosedWatchCount(long watchCount);

    /**
     * The mic-link steps pass MsgBeanMic, which is Serializable, so an implementation can put it
     * into an Intent as is.
     */
    void msgMicInvite(MsgBeanMic msg);

    void msgMicAccept(MsgBeanMic msg);

    void msgMicRefuse(MsgBeanMic msg);

    void msgMicFail(MsgBeanMic msg);

    void msgMicChange(List<MsgBeanMic> msgs);

    void msgMicStatus(boolean open);

    void msgMicList(List<UserInfo> mics);

    /**
     * Each push kind gets its own method, though all three bean types extend PushShowBean.
     */
    void msgPushGift(GiftBean giftBean);

    void msgPushInvest(InvestBean investBean);

    void msgPushFilm(FilmBean filmBean);

    void openEvelope(RedEvelopeBean redEvelopeBean, boolean toAnchor);

    void redEvelopeSnag(RedEvelopeSnagBean redEvelopeSnagBean);

    void refreshEarnings();

    /**
     * Anchor leave and return reuse GeneralBean, the same type msgKickOut receives.
     */
    void msgUserLeave(GeneralBean bean);

    void msgUserBack(GeneralBean bean);
}

/*
 * Banner push data shared by the gift, investment and film subclasses. It holds the display text,
 * the counts for the rolling number, and flags that record whether a banner or a full-screen
 * animation has already used it.
 */
package com.base.live.data;

/**
 * 横幅展示的推送消息：礼物、投资、电影。type为推送类型（210投资，220电影，其它为礼物）
 */
public class PushShowBean extends SendObj {
    private static final long serialVersionUID = 1L;

    public boolean isShow;//是否已被横幅占用
    public boolean isShowFullScreen;//是否已用于全屏动画
    public int animType;//全屏动画类型，0为没有
    public int giftId;
    public String giftName;
    public String userName;
    public String msg;//描述
    public String icon;//礼物图标
    public String prefix;//数字前缀
    public String unit;//单位
    public int count;//本次数量
    public int currentNumber;//横幅开始显示的数字
    public int p_totalCount;//连击累计的总数
    public int type;
    public long dissmissTimes;//上次横幅结束的时间
    public int lastDissmissNumber;//上次横幅结束时的数字
}

/*
 * Three overloads report a change in gift selection: by a map of position to gift, by the gift
 * alone, or by the gift and its position.
 */
package com.telnozo.starfactory.listener;

import com.telnozo.starfactory.show.model.GiftModel;

import java.util.Map;

/** 礼物选择的变化 */
public interface OnGiftListener {
    /** 上一个选中项（位置 → 礼物） */
    public void giftChange(Map<Integer, GiftModel.Data> d);

    public void giftChange(GiftModel.Data data);

    public void giftChange(GiftModel.Data data, int position);
}

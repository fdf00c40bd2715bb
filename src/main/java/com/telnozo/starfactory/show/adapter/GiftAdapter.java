/*
 * Shows gift cells with name, price text, icon, and selection and combo markers, taking
 * GiftModel.Data items from the list held by MyBaseAdapter. Selection lives in each item's
 * isSelect flag. A tap on a cell goes through selected, which reports the previous selection,
 * flags the tapped gift and reports it to the OnGiftListener. getSelectedGift and
 * getSelectedGiftAndPosition scan the list for the first flagged item so other code can read the
 * current choice.
 */
package com.telnozo.starfactory.show.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.listener.OnGiftListener;
import com.telnozo.starfactory.show.model.GiftModel;
import com.telnozo.starfactory.utils.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 功     能：礼物列表适配器
 */
public class GiftAdapter extends MyBaseAdapter<GiftModel.Data> {

    private Context context;
    /**
     * When this is null, taps change nothing, not even isSelect.
     */
    private OnGiftListener giftListener;

    public GiftAdapter(Context context,  OnGiftListener onGiftListener) {
        super(context);
        this.context = context;
        this.giftListener = onGiftListener;
    }

    private class GiftHolder {
        private ImageView iv_gift_evensend, iv_gift_img, iv_gift_selected;
        private TextView iv_gift_title, iv_gift_monery;
        private LinearLayout ll_gift_item;

        public GiftHolder(View convertView) {
            iv_gift_evensend = (ImageView) convertView.findViewById(R.id.iv_gift_evensend);
            iv_gift_img = (ImageView) convertView.findViewById(R.id.iv_gift_img);
            iv_gift_title = (TextView) convertView.findViewById(R.id.iv_gift_title);
            iv_gift_monery = (TextView) convertView.findViewById(R.id.iv_gift_monery);
            iv_gift_selected = (ImageView) convertView.findViewById(R.id.iv_gift_selected);
            ll_gift_item = (LinearLayout) convertView.findViewById(R.id.ll_gift_item);

        }
    }


    @Override
    public View getMyView(final int position, View convertView, ViewGroup parent) {
        GiftHolder giftHolder;
        if (convertView == null) {// 创建新的convertView
            convertView = inflater.inflate(R.layout.item_gift, null);// 布局文件
            giftHolder = new GiftHolder(convertView);// 创建holder
            convertView.setTag(giftHolder);// 保存创建的item的holder
        } else {// 已经有创建好的convertView
            giftHolder = (GiftHolder) convertView.getTag();
        }

        final GiftModel.Data data = list.get(position);
        //赋值
        setText(giftHolder.iv_gift_title, data.name);

        //若没有描述
        String monery = "";
        // A null value shows only the suffix text instead of the word null.
        if (data.value == null) {
            monery = "";
        } else {
            monery = data.value;
        }

        //特殊礼物
        if (data.id == 25) {
            giftHolder.iv_gift_monery.setText(context.getString(R.string.st_hmm_text4390));
            //选中
            giftHolder.iv_gift_selected.setVisibility(View.GONE);
            //连送
            giftHolder.iv_gift_evensend.setVisibility(View.GONE);
        } else {
            setText(giftHolder.iv_gift_monery, monery + context.getString(R.string.st_hmm_text4249));
            //选中
            if (data.isSelect) {
                giftHolder.iv_gift_selected.setVisibility(View.VISIBLE);
            } else {
                giftHolder.iv_gift_selected.setVisibility(View.GONE);
            }
            //连续赠送
            if (data.limit > 1) {
                giftHolder.iv_gift_evensend.setVisibility(View.VISIBLE);
            } else {
                giftHolder.iv_gift_evensend.setVisibility(View.GONE);
            }
        }

        //礼物图片
        ImageLoader.getInstance().displayImage(data.icon, giftHolder.iv_gift_img, Options.getGiftOptions());

        //item选择
        giftHolder.ll_gift_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知其他适配器
                selected(data, position);
            }
        });
        return convertView;
    }

    /**
     * 礼物的选择
     */
    protected void selected(GiftModel.Data data, int position) {
        // Order matters: the previous selection is looked up before the tapped item is flagged, or
        // the scan could return the tapped gift or another flagged one. The old item's flag isn't
        // cleared here. Example: with index 2 selected, tapping index 5 passes {2: gift}, then the
        // tapped gift, then (gift, 5); with nothing selected, the first call gets null.
        if (giftListener != null) {
            //上一个选择者取消
            giftListener.giftChange(getSelectedGiftAndPosition());
            //自己选中
            data.isSelect = true;
            //通知其他适配器
            giftListener.giftChange(data);
            //通知listView
            giftListener.giftChange(data, position);
        }
    }

    /**
     * 获取选择的礼物
     */
    public GiftModel.Data getSelectedGift() {
        // Returns the first flagged item in list order, or null when the list is null or empty or
        // nothing is flagged.
        if (list != null && list.size() > 0) {
            Iterator<GiftModel.Data> iterator = list.iterator();
            while (iterator.hasNext()) {
                GiftModel.Data data = iterator.next();
                if (data.isSelect) {
                    return data;
                }
            }
        }
        return null;

    }

    /**
     * 获取选择的礼物及其位置，没有选中时返回null
     */
    public Map<Integer, GiftModel.Data> getSelectedGiftAndPosition() {

        // Capacity 1 since at most one entry is put, keyed by the first flagged index, for example
        // {3: gift}. Returns null, not an empty map, when nothing is selected.
        Map<Integer, GiftModel.Data> map = new HashMap<Integer, GiftModel.Data>(1);

        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                GiftModel.Data d = list.get(i);
                if (d.isSelect) {
                    map.put(i, d);
                    return map;
                }
            }
        }
        return null;
    }

}

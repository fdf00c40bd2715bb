/*
 * Binds karaoke song entries into rows of the horizontal list layout, reusing row views through a
 * cached holder. Each bind wires a tap on the play button and a long press on the whole row to the
 * IKaraokeListener, and both carry the row's entry. Text fields fall back to empty strings and the
 * duration goes through TextUtils.secToTime. A switch on status shows either the styled button or
 * a download ring driven by the entry's rate.
 */
package com.telnozo.starfactory.v1.activity.room.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.MyBaseAdapter;
import com.telnozo.starfactory.listener.IKaraokeListener;
import com.telnozo.starfactory.utils.TextUtils;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;
import com.telnozo.starfactory.view.HoloCircularProgressBar;

import java.util.List;

public class KaraokeHoriAdapter extends MyBaseAdapter<KaraokeModel.Entry> {

    private Context context;
    private IKaraokeListener iKaraokeListener;

    public KaraokeHoriAdapter(Context contexts, IKaraokeListener iKaraokeListener, List<KaraokeModel.Entry> list) {
        super(contexts, list);
        this.context = contexts;
        this.iKaraokeListener = iKaraokeListener;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        KaraokeHolder karaokeHolder;
        // New rows find their children once and keep them in the tag; recycled rows read the
        // holder back.
        if (convertView == null) {
            convertView= inflater.inflate(R.layout.item_karaoke_list_hori, null);
            karaokeHolder = new KaraokeHolder(convertView);
            convertView.setTag(karaokeHolder);
        } else {
            karaokeHolder = (KaraokeHolder) convertView.getTag();
        }

        final KaraokeModel.Entry bean = list.get(position);
        // Both listeners are re-attached on each bind so a reused row reports the entry it now
        // displays rather than an earlier one.
        karaokeHolder.tv_karaoke_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iKaraokeListener != null)
                    iKaraokeListener.karaokeItemClick(bean);
            }
        });
        karaokeHolder.rl_container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (iKaraokeListener != null)
                    iKaraokeListener.longClick(bean);
                // Returning true consumes the long press, so the row's normal click does not also
                // fire afterwards.
                return true;
            }
        });

        karaokeHolder.tv_karaoke_name.setText((bean.songName == null ? "" : bean.songName));
        karaokeHolder.tv_karaoke_singer.setText((bean.singerName == null ? "" : bean.singerName));
        // Only non-null durations are formatted; a null one shows as empty text.
        karaokeHolder.tv_karaoke_time.setText((bean.songTime == null ? "" : TextUtils.secToTime(bean.songTime)));


        // status: 0 = not added, 1 = added, 2 = downloading
        switch (bean.status){
            // Each case sets the visibility of both the button and the ring container, since the
            // row may last have shown another status.
            case 0:{
                karaokeHolder.tv_karaoke_play.setVisibility(View.VISIBLE);
                karaokeHolder.rl_karaoke.setVisibility(View.GONE);
                karaokeHolder.tv_karaoke_play.setText(context.getString(R.string.st_hmm_text4408));
                karaokeHolder.tv_karaoke_play.setTextColor(context.getResources().getColor(R.color.btn_pink_bg));
                karaokeHolder.tv_karaoke_play.setBackgroundResource(R.drawable.bg_shape_karaoke_item);
            }break;
            case 1:{
                karaokeHolder.tv_karaoke_play.setVisibility(View.VISIBLE);
                karaokeHolder.rl_karaoke.setVisibility(View.GONE);
                karaokeHolder.tv_karaoke_play.setText(context.getString(R.string.st_hmm_text4407));
                karaokeHolder.tv_karaoke_play.setTextColor(context.getResources().getColor(R.color.white));
                karaokeHolder.tv_karaoke_play.setBackgroundResource(R.drawable.bg_shape_foucus);
            }break;
            case 2:{
                karaokeHolder.tv_karaoke_play.setVisibility(View.GONE);
                karaokeHolder.rl_karaoke.setVisibility(View.VISIBLE);
                // rate defaults to 0 so the ring shows empty when the value cannot be converted.
                // Any exception from Float.valueOf is caught and printed instead of breaking the
                // bind.
                float rate = 0;
                try {
                    // Dividing by 100 turns a percentage into the ring's fraction: a rate of 45
                    // gives 0.45.
                    rate= Float.valueOf(bean.rate)/100;
                }catch (Exception e){
                    e.printStackTrace();
                }
                karaokeHolder.hd_progress.setProgress(rate);
                // The label uses bean.rate as given rather than the converted float, so it still
                // shows the original value even when conversion failed and the ring is at 0.
                karaokeHolder.tv_karaoke_rate.setText(bean.rate + "%");
            }break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Sets a TextView's text and color together.
     */
    private void setAttention(TextView tv, String name, int color) {
        tv.setText(name);
        tv.setTextColor(color);
    }

    /**
     * Holds the child views of item_karaoke_list_hori, including rl_container, the target of the
     * long press.
     */
    private class KaraokeHolder {
        private TextView tv_karaoke_name, tv_karaoke_singer, tv_karaoke_time, tv_karaoke_play, tv_karaoke_rate;
        private RelativeLayout rl_karaoke;
        private HoloCircularProgressBar hd_progress;
        private RelativeLayout rl_container;

        public KaraokeHolder(View convertView) {
            tv_karaoke_name = (TextView) convertView.findViewById(R.id.tv_karaoke_name);
            tv_karaoke_singer = (TextView) convertView.findViewById(R.id.tv_karaoke_singer);
            tv_karaoke_time = (TextView) convertView.findViewById(R.id.tv_karaoke_time);
            tv_karaoke_play = (TextView) convertView.findViewById(R.id.tv_karaoke_play);
            rl_karaoke = (RelativeLayout) convertView.findViewById(R.id.rl_karaoke);
            hd_progress = (HoloCircularProgressBar) convertView.findViewById(R.id.hd_progress);
            tv_karaoke_rate = (TextView) convertView.findViewById(R.id.tv_karaoke_rate);
            rl_container= (RelativeLayout) convertView.findViewById(R.id.rl_container);
        }
    }
}

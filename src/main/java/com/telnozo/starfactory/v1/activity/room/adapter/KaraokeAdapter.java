/*
 * Fills a list of karaoke songs, one recycled row per KaraokeModel.Entry, through the base
 * adapter's getMyView. Each row shows the song name, singer and duration. It then shows either a
 * play-state button or a progress ring with a percent label, picked by the entry's status. Tapping
 * the button hands the row's entry to the IKaraokeListener; the adapter itself changes no entry
 * state.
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
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;
import com.telnozo.starfactory.view.HoloCircularProgressBar;

import java.util.List;

public class KaraokeAdapter extends MyBaseAdapter<KaraokeModel.Entry> {

    /**
     * Used to resolve string and color resources while binding.
     */
    private Context context;
    private boolean isMy;
    private IKaraokeListener iKaraokeListener;

    public KaraokeAdapter(Context contexts,IKaraokeListener iKaraokeListener, boolean isMy, List<KaraokeModel.Entry> list) {
        super(contexts, list);
        this.context = contexts;
        this.isMy = isMy;
        this.iKaraokeListener = iKaraokeListener;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        KaraokeHolder karaokeHolder;
        // A fresh row caches its child views in a KaraokeHolder stored as the view tag, so reused
        // rows skip the findViewById lookups.
        if (convertView == null) {
            convertView= inflater.inflate(R.layout.item_karaoke_list_h, null);
            karaokeHolder = new KaraokeHolder(convertView);
            convertView.setTag(karaokeHolder);
        } else {
            karaokeHolder = (KaraokeHolder) convertView.getTag();
        }

        // The entry is looked up by position on each bind from the list field supplied by the base
        // adapter.
        final KaraokeModel.Entry bean = list.get(position);
        // The listener is set again on every bind because a recycled row must report the entry it
        // now shows, not the one it held before. bean is final so the anonymous class can capture
        // it.
        karaokeHolder.tv_karaoke_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (iKaraokeListener != null)
                    iKaraokeListener.karaokeItemClick(bean);
            }
        });

        karaokeHolder.tv_karaoke_name.setText((bean.songName == null ? "" : bean.songName));
        karaokeHolder.tv_karaoke_singer.setText((bean.singerName == null ? "" : bean.singerName));
        karaokeHolder.tv_karaoke_time.setText((bean.songTime == null ? "" : bean.songTime));

        // status: 0 = not added, 1 = added, 2 = downloading
        if (bean.status != 2) {
            // Both the button and the ring container get their visibility set in each branch,
            // because a reused row may come from an entry in the other state.
            karaokeHolder.tv_karaoke_play.setVisibility(View.VISIBLE);
            karaokeHolder.rl_karaoke.setVisibility(View.GONE);

            // Status 0 gets pink text on the karaoke item background, and status 1 gets white text
            // on the focus background.
            if (bean.status == 0) {
                karaokeHolder.tv_karaoke_play.setText(context.getString(R.string.st_hmm_text4408));
                karaokeHolder.tv_karaoke_play.setTextColor(context.getResources().getColor(R.color.btn_pink_bg));
                karaokeHolder.tv_karaoke_play.setBackgroundResource(R.drawable.bg_shape_karaoke_item);
            } else if (bean.status == 1) {
                karaokeHolder.tv_karaoke_play.setText(context.getString(R.string.st_hmm_text4407));
                karaokeHolder.tv_karaoke_play.setTextColor(context.getResources().getColor(R.color.white));
                karaokeHolder.tv_karaoke_play.setBackgroundResource(R.drawable.bg_shape_foucus);
            }
        } else {
            karaokeHolder.tv_karaoke_play.setVisibility(View.GONE);
            karaokeHolder.rl_karaoke.setVisibility(View.VISIBLE);

            // bean.progress goes to the ring as a 0..1 fraction and to the label unscaled. The
            // label is built from a float, so a progress of 42 shows as "42.0%".
            float rate = bean.progress;
            karaokeHolder.hd_progress.setProgress(rate / 100f);
            karaokeHolder.tv_karaoke_rate.setText(rate + "%");
        }

        return convertView;
    }

    /**
     * Sets a TextView's text and color in one call.
     */
    private void setAttention(TextView tv, String name, int color) {
        tv.setText(name);
        tv.setTextColor(color);
    }

    /**
     * Caches the child views of item_karaoke_list_h for one row.
     */
    private class KaraokeHolder {
        private TextView tv_karaoke_name, tv_karaoke_singer, tv_karaoke_time, tv_karaoke_play, tv_karaoke_rate;
        private RelativeLayout rl_karaoke;
        private HoloCircularProgressBar hd_progress;

        public KaraokeHolder(View convertView) {
            tv_karaoke_name = (TextView) convertView.findViewById(R.id.tv_karaoke_name);
            tv_karaoke_singer = (TextView) convertView.findViewById(R.id.tv_karaoke_singer);
            tv_karaoke_time = (TextView) convertView.findViewById(R.id.tv_karaoke_time);
            tv_karaoke_play = (TextView) convertView.findViewById(R.id.tv_karaoke_play);
            rl_karaoke = (RelativeLayout) convertView.findViewById(R.id.rl_karaoke);
            hd_progress = (HoloCircularProgressBar) convertView.findViewById(R.id.hd_progress);
            tv_karaoke_rate = (TextView) convertView.findViewById(R.id.tv_karaoke_rate);
        }
    }
}

/*
 * Renders karaoke song entries in the vertical list layout with the same binding rules as the
 * horizontal adapter. Recycled row views keep their looked-up children in a holder tag. Every bind
 * attaches a play-button tap and a row long press that pass the shown entry to the
 * IKaraokeListener. Status 0 and 1 style the button, while status 2 hides it and shows a ring
 * whose fill comes from the entry's rate divided by 100.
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

public class KaraokeVertiAdapter extends MyBaseAdapter<KaraokeModel.Entry> {

    private Context context;
    private IKaraokeListener iKaraokeListener;

    public KaraokeVertiAdapter(Context contexts, IKaraokeListener iKaraokeListener, List<KaraokeModel.Entry> list) {
        super(contexts, list);
        this.context = contexts;
        this.iKaraokeListener = iKaraokeListener;
    }

    @Override
    public View getMyView(int position, View convertView, ViewGroup parent) {
        KaraokeHolder karaokeHolder;
        // Child views are looked up only when a row is first inflated; later binds get them from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_karaoke_list_vertical, null);
            karaokeHolder = new KaraokeHolder(convertView);
            convertView.setTag(karaokeHolder);
        } else {
            karaokeHolder = (KaraokeHolder) convertView.getTag();
        }

        final KaraokeModel.Entry bean = list.get(position);
        // Listeners are replaced on every bind because recycling moves a row between entries; the
        // final bean ties each handler to the current one.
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
                // Returning true marks the long press as handled, which keeps the row from also
                // getting a click.
                return true;
            }
        });

        karaokeHolder.tv_karaoke_name.setText((bean.songName == null ? "" : bean.songName));
        karaokeHolder.tv_karaoke_singer.setText((bean.singerName == null ? "" : bean.singerName));
        // A null songTime leaves the field empty instead of being passed to secToTime.
        karaokeHolder.tv_karaoke_time.setText((bean.songTime == null ? "" : TextUtils.secToTime(bean.songTime)));

        // status: 0 = not added, 1 = added, 2 = downloading
        switch (bean.status) {
            case 0: {
                karaokeHolder.tv_karaoke_play.setVisibility(View.VISIBLE);
                karaokeHolder.rl_karaoke.setVisibility(View.GONE);
                karaokeHolder.tv_karaoke_play.setText(context.getString(R.string.st_hmm_text4408));
                karaokeHolder.tv_karaoke_play.setTextColor(context.getResources().getColor(R.color.btn_pink_bg));
                karaokeHolder.tv_karaoke_play.setBackgroundResource(R.drawable.bg_shape_karaoke_item);
            }
            break;
            case 1: {
                karaokeHolder.tv_karaoke_play.setVisibility(View.VISIBLE);
                karaokeHolder.rl_karaoke.setVisibility(View.GONE);
                karaokeHolder.tv_karaoke_play.setText(context.getString(R.string.st_hmm_text4407));
                karaokeHolder.tv_karaoke_play.setTextColor(context.getResources().getColor(R.color.white));
                karaokeHolder.tv_karaoke_play.setBackgroundResource(R.drawable.bg_shape_foucus);
            }
            break;
            case 2: {
                karaokeHolder.tv_karaoke_play.setVisibility(View.GONE);
                karaokeHolder.rl_karaoke.setVisibility(View.VISIBLE);
                // Conversion errors are caught and printed, leaving rate at 0 and the ring empty.
                float rate = 0;
                try {
                    // A percent value becomes a 0..1 fraction here; for example 80 becomes 0.8.
                    rate = Float.valueOf(bean.rate) / 100;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                karaokeHolder.hd_progress.setProgress(rate);
                // The label shows bean.rate unconverted followed by a percent sign, so it can
                // differ from the ring when conversion failed.
                karaokeHolder.tv_karaoke_rate.setText(bean.rate + "%");
            }
            break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Applies text and color to a TextView.
     */
    private void setAttention(TextView tv, String name, int color) {
        tv.setText(name);
        tv.setTextColor(color);
    }

    /**
     * Caches the row's children from item_karaoke_list_vertical, with rl_container receiving the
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
            rl_container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
        }
    }
}

/*
 * Inflates a pop-up karaoke list layout into this LinearLayout and binds its ListView to a
 * KaraokeAdapter built over a list created here. The view passes itself to the adapter as the
 * listener for item clicks and long presses, and loadList only asks the adapter to redraw.
 */
package com.telnozo.starfactory.v1.activity.room.overlay.horizontal;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.listener.IKaraokeListener;
import com.telnozo.starfactory.v1.activity.room.adapter.KaraokeAdapter;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;

import java.util.ArrayList;
import java.util.List;

public class ViewKaraokeList extends LinearLayout implements IKaraokeListener {

    private Context context;
    private KaraokeAdapter karaokeAdapter;
    /**
     * Created empty in the constructor and handed to the adapter, which draws from it.
     */
    private List<KaraokeModel.Entry> list;
    private boolean isMy;

    public ViewKaraokeList(Context context, boolean isMy) {
        super(context);
        this.context = context;
        this.isMy = isMy;

        LayoutInflater.from(context).inflate(R.layout.layout_pop_room_karaoke_list, this);
        ListView lv_karaoke_list = (ListView) findViewById(R.id.lv_karaoke_list);

        list = new ArrayList<>();
        karaokeAdapter = new KaraokeAdapter(context, this, isMy, list);
        lv_karaoke_list.setAdapter(karaokeAdapter);
    }

    /**
     * Only calls notifyDataSetChanged; it does not fetch, add or replace any entries itself.
     */
    public void loadList() {
        karaokeAdapter.notifyDataSetChanged();
    }


    @Override
    public void karaokeItemClick(KaraokeModel.Entry entry) {

    }

    @Override
    public void longClick(KaraokeModel.Entry entry) {

    }
}

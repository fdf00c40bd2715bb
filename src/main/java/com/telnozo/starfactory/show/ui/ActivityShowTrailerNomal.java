package com.telnozo.starfactory.show.ui;

import android.content.Intent;
import android.os.Bundle;

import com.telnozo.starfactory.show.model.ShowEntry;
import com.telnozo.starfactory.show.model.ShowhHeraldModel;

/**
 * 直播预告 for the older show entries: the same page as ActivityShowTrailer, opened with a
 * ShowEntry.Entry ("PARAMS_ENTRY") or only the anchor's id ("PARAMS_ENTRY_ID") and the trailer
 * flag "PARAMS_TRAILER_TYPE". The entry is turned into the notice bean the page reads.
 */
public class ActivityShowTrailerNomal extends ActivityShowTrailer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (!(intent.getSerializableExtra(PARAM_ENTRY) instanceof ShowhHeraldModel.ShowhHeraldBean)) {
            ShowEntry.Entry entry = (ShowEntry.Entry) intent.getSerializableExtra("PARAMS_ENTRY");
            ShowhHeraldModel.ShowhHeraldBean bean = new ShowhHeraldModel.ShowhHeraldBean();
            String uid = entry != null ? entry.uid : intent.getStringExtra("PARAMS_ENTRY_ID");
            try {
                bean.anchorId = Long.parseLong(uid);
            } catch (NumberFormatException e) {
                bean.anchorId = 0;
            }
            if (entry != null) {
                bean.title = entry.title;
                bean.image = entry.image;
            }
            intent.putExtra(PARAM_ENTRY, bean);
            intent.putExtra("IsHerald", intent.getBooleanExtra("PARAMS_TRAILER_TYPE", false));
        }
        super.onCreate(savedInstanceState);
    }
}

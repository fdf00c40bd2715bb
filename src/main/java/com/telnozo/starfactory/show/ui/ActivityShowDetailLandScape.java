/*
 * Shows a landscape detail page for one anchor's room and lets the user play it. onCreate fixes
 * the orientation, wires the views and disables the play button. It fills the title and cover from
 * the optional older entry, then requests the room from UserUtilVolley. A good reply stores room,
 * redraws the page with the room's own data and only then enables play. On click, room.status
 * picks the live room (1) or the record page (any other value).
 */
package com.telnozo.starfactory.show.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.base.ActivityBase;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.model.ShowEntry;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.logic.UserUtilVolley;
import com.telnozo.starfactory.utils.Options;

/**
 * 节目详情 (landscape): the anchor's room for extra "PARAMS_ENTRY_ID" (the older entry, if passed
 * as "entry", gives title and cover until the room has loaded). The play button enters the live
 * room while the anchor is live, otherwise the recorded show.
 */
public class ActivityShowDetailLandScape extends ActivityBase {

    private ImageView iv_show_detail_image;
    private TextView tv_title, tv_show_detail_name, tv_show_detail_title;
    private Button bt_show_detail_play;
    private ShowModelBCS.Model.Entry room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.layout_show_detail_landscape);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_show_detail_image = (ImageView) findViewById(R.id.iv_show_detail_image);
        tv_show_detail_name = (TextView) findViewById(R.id.tv_show_detail_name);
        tv_show_detail_title = (TextView) findViewById(R.id.tv_show_detail_title);
        bt_show_detail_play = (Button) findViewById(R.id.bt_show_detail_play);
        // Play stays disabled until loadRoom stores a room, so an early tap cannot jump anywhere.
        // The null check in the listener guards the same case.
        bt_show_detail_play.setEnabled(false);
        bt_show_detail_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (room == null) {
                    return;
                }
                if (room.status == 1) {
                    JumpMethod.jumpToUserLiveDetail(mContext, room);
                } else {
                    JumpMethod.jumpToRecordDetail2(mContext, room);
                }
            }
        });

        ShowEntry.Entry entry = (ShowEntry.Entry) getIntent().getSerializableExtra("entry");
        if (entry != null) {
            // The older entry carries no anchor name, so the name stays blank until the room
            // loads.
            showRoom(entry.title, entry.image, "");
        }
        String id = getIntent().getStringExtra("PARAMS_ENTRY_ID");
        // Without an id no request is made, and the play button stays disabled for the life of the
        // page.
        if (!TextUtils.isEmpty(id)) {
            loadRoom(id);
        }
    }

    private void showRoom(String title, String image, String anchorName) {
        tv_title.setText(title == null ? "" : title);
        tv_show_detail_title.setText(title == null ? "" : title);
        tv_show_detail_name.setText(anchorName == null ? "" : anchorName);
        ImageLoader.getInstance().displayImage(image, iv_show_detail_image, Options.getBannerListOption());
    }

    private void loadRoom(String id) {
        UserUtilVolley.getAnchorDetail(id, mContext, new VolleyRequest.IVolleyResListener<ShowDetailModelBCS>() {
            @Override
            public void onSuccess(ShowDetailModelBCS result) {
                // The reply may arrive after the page started closing, and isFinishing skips
                // updating it. A retcode other than 0, or a missing room, leaves the page as the
                // entry drew it.
                if (isFinishing() || result == null || result.retcode != 0 || result.result == null) {
                    return;
                }
                room = result.result;
                // A room with an empty title falls back to its roomName. For example, title "" and
                // roomName "A" shows "A" in both title views.
                showRoom(TextUtils.isEmpty(room.title) ? room.roomName : room.title, room.image, room.anchorName);
                bt_show_detail_play.setEnabled(true);
            }

            // A failed request is ignored: the page keeps what the entry drew, and play stays
            // disabled.
            @Override
            public void onError() {
            }
        });
    }
}

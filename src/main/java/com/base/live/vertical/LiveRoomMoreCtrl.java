package com.base.live.vertical;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.base.live.adapter.CameraAdapter;
import com.base.live.model.CameraModel;
import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.listener.ICameraListener;
import com.telnozo.starfactory.listener.ILiveRoomMoreListener;
import com.telnozo.starfactory.logic.Jarvis;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LiveRoomMoreCtrl extends PlayerCtrlPopWnd implements ICameraListener {
    private Context context;
    private GridView gv_more_list;
    private List<CameraModel> cameraModels;
    private CameraAdapter cameraAdapter;
    private ILiveRoomMoreListener liveRoomMoreListener;
    boolean  isHideMsgRedPoint;

    public LiveRoomMoreCtrl(Context context, View showParent, ILiveRoomMoreListener liveRoomMoreListener) {
        super(showParent, R.layout.liveroom_liveroom_more_vertical, R.style.baseplayer_anim_bottom, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                showParent.getContext().getResources().getDisplayMetrics().heightPixels < showParent.getContext()
                        .getResources().getDisplayMetrics().widthPixels ? showParent.getContext().getResources()
                        .getDisplayMetrics().heightPixels :
                        showParent.getContext().getResources().getDisplayMetrics().widthPixels,
                showParent.getResources().getDimensionPixelSize(R.dimen.liveroom_more_height_vertical));

        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setTouchable(true);
        this.context = context;
        gv_more_list = (GridView) getContentView().findViewById(R.id.gv_more_list);

        cameraModels = new ArrayList<>();
        cameraAdapter = new CameraAdapter(context, cameraModels, this);
        gv_more_list.setAdapter(cameraAdapter);
        this.liveRoomMoreListener = liveRoomMoreListener;
        init();
        EventBus.getDefault().register(this);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void init() {
        CameraModel bean = new CameraModel();
        bean.c_id = 8;
        cameraModels.add(bean);

        CameraModel bean1 = new CameraModel();
        bean1.c_id = 9;
        bean1.isHideRedPoint = isHideMsgRedPoint;
        cameraModels.add(bean1);


        CameraModel bean2 = new CameraModel();
        bean2.c_id = 7;
        cameraModels.add(bean2);

        /**
         * 每排5个按钮
         */
        int result = cameraModels.size() % 5;
        if (result > 0) {
            int nullSize = 5 - result;
            for (int i = 0; i < nullSize; i++) {
                CameraModel b = new CameraModel();
                b.isHide = true;
                cameraModels.add(b);
            }
        }
        cameraAdapter.notifyDataSetChanged();
    }


    @Override
    public synchronized void show() {
        checkUnreadMsg();
        super.show();
    }

    @Override
    public void cameraClick(CameraModel bean) {
        switch (bean.c_id) {
            case 9:
                dismiss();
                if (liveRoomMoreListener != null) {
                    liveRoomMoreListener.onMoreClick(bean.c_id);
                }
                break;
            case 7:
                dismiss();
                if (liveRoomMoreListener != null) {
                    liveRoomMoreListener.onMoreClick(bean.c_id);
                }
                break;
            case 8:
                dismiss();
                if (liveRoomMoreListener != null) {
                    liveRoomMoreListener.onMoreClick(bean.c_id);
                }
                break;
        }
    }

    public void onEventMainThread(EventAction actiontag) {
        if ("e_message_refresh_reddot_state".equalsIgnoreCase(actiontag.getMessageTag())) {
            checkUnreadMsg();
        }
    }

    public void checkUnreadMsg() {
        List<CameraModel> data = cameraAdapter.getData();
        int num = Jarvis.getInstance().createNoticeEngine().getUserUnReadMessages();
        isHideMsgRedPoint = num > 0 ? true : false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).c_id == 9) {
                data.get(i).isHideRedPoint = isHideMsgRedPoint;
            }
        }
        cameraAdapter.notifyDataSetChanged();
    }
}

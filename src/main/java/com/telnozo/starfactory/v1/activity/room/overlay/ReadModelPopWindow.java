package com.telnozo.starfactory.v1.activity.room.overlay;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.live.MsgAdapter;
import com.base.live.MsgListView;
import com.base.live.MsgTouchListener;
import com.base.player.base.PlayerCtrlPopWnd;
import com.telnozo.guangdong.lichi.R;

public class ReadModelPopWindow extends PlayerCtrlPopWnd  {
    /**聊天ListView的Adapter*/
    private MsgAdapter mAdapterChat;
    /** 聊天ListView*/
    protected MsgListView mVLstChat = null;

    protected MsgTouchListener msgTouchListener;

    private boolean isScroll;
    private TextView tv_room_unread;
    private Context context;
    private int msgCount;


    public ReadModelPopWindow(Context context,View showParent,MsgTouchListener msgListener) {
        super(showParent, R.layout.layout_live_message_read_mode,R.style.baseplayer_anim_left,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                showParent.getResources().getDisplayMetrics().widthPixels,
                showParent.getResources().getDisplayMetrics().heightPixels);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        setOutsideTouchable(true);
        setTouchable(true);
        View view = getContentView();
        this.context = context;
        this.msgTouchListener = msgListener;
        init(view);
        setFocusable(true);

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(null != msgTouchListener){
                    msgTouchListener.leftFling();
                }
            }
        });
    }

    protected void init(View view){
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    if(null != msgTouchListener){
                        msgTouchListener.leftFling();
                    }
                    dismiss();
                }
            }
        });
        tv_room_unread = (TextView) view.findViewById(R.id.tv_room_unread);
        tv_room_unread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msgRead();
            }
        });
        //聊天的ListView
        mVLstChat = (MsgListView) view.findViewById(R.id.listview_chat);
        mVLstChat.setMsgTouchListener(new MsgTouchListener() {
            @Override
            public void touch() {

            }

            @Override
            public void leftFling() {
                if (isShowing()) {
                    if(null != msgTouchListener){
                        msgTouchListener.leftFling();
                    }
                    dismiss();
                }
            }
        });
        mVLstChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    //判断是否滚动到最底部
                    int lastvisibleposition = view.getLastVisiblePosition();
                    if (lastvisibleposition < view.getCount() - 1) {
                        isScroll = true;
                    } else {
                        refresh();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        ImageButton ib_close = (ImageButton) view.findViewById(R.id.ib_close);
        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    if(null != msgTouchListener){
                        msgTouchListener.leftFling();
                    }
                    dismiss();
                }
            }
        });
    }


    public synchronized void show(MsgAdapter adapterChat) {
        if (adapterChat != null && adapterChat.getCount() > 0){
            super.show();
            if (mAdapterChat == null) {
                mAdapterChat = adapterChat;
                mVLstChat.setAdapter(mAdapterChat);
            }
            mAdapterChat.notifyDataSetChanged();
            mVLstChat.setSelection(mAdapterChat.getCount() - 1);
        }
    }

    public void msgRead() {
        refresh();
        if (mAdapterChat != null) {
            mVLstChat.setAdapter(mAdapterChat);
            mVLstChat.setSelection(mAdapterChat.getCount() - 1);
        }
    }

    public void msgRefreshCount(int size) {
        if(isScroll){
            msgCount +=size;
            if (tv_room_unread != null){
                tv_room_unread.setText(context.getString(R.string.st_hmm_text4353, String.valueOf(msgCount)));
                tv_room_unread.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setListSelection(int size){
        if(!isScroll && size > 0){
            mVLstChat.setSelection(size);
        }
    }

    public void refresh(){
        isScroll = false;
        msgCount = 0;
        tv_room_unread.setVisibility(View.GONE);
    }

}

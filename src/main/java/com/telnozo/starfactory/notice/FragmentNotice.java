/*
 * Builds the session rows from the notice engine on every resume and on each IM receive event from
 * the EventBus, then hands them to NoticeUserListAdapter2, which calls back into this fragment for
 * taps and long presses. loadSessions is the one hook subclasses override. refresh, the event
 * handler and the delete dialog all go through it, so an override changes every path at once. The
 * inflated view is kept for the fragment's whole life, so the adapter and the empty-state view are
 * built only once.
 */
package com.telnozo.starfactory.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.base.live.data.MsgBeanChat;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.action.EventAction;
import com.telnozo.starfactory.base.FragmentBase;
import com.telnozo.starfactory.listener.NoticeItemOnclickListener;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.utils.DialogUtils;
import com.telnozo.starfactory.v1.dialog.TipDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表: the private-message sessions kept by the local notice engine, newest first, with one
 * "陌生人消息" row for all stranger sessions. A row opens the chat, the stranger row opens the
 * stranger list, a long press deletes a session.
 */
public class FragmentNotice extends FragmentBase implements NoticeItemOnclickListener {

    /**
     * Kept across view recreations so onCreateView hands back the same tree and adapter.
     */
    private View v;
    private LinearLayout ll_notice_nolist;
    protected NoticeUserListAdapter2 noticeUserListAdapter;

    public static FragmentNotice newInstance() {
        return new FragmentNotice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events still arrive while the
        // fragment is stopped; refresh can run then because the view is retained.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (v == null) {
            v = inflater.inflate(R.layout.layout_notice_list, container, false);
            ll_notice_nolist = (LinearLayout) v.findViewById(R.id.ll_notice_nolist);
            ListView lv_notice = (ListView) v.findViewById(R.id.lv_notice);
            noticeUserListAdapter = new NoticeUserListAdapter2(mContext, this);
            lv_notice.setAdapter(noticeUserListAdapter);
        }
        // The retained view may still sit in its old container, and Android refuses to add a view
        // that already has a parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows reads and deletes made in the chat screen when the user
        // comes back.
        refresh();
    }

    /**
     * Sessions shown by this list.
     */
    protected List<MsgBeanChat> loadSessions() {
        List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
        // The engine's list is copied into a new list, so the stranger row appended below never
        // lands in the list the engine returned.
        List<MsgBeanChat> recent = Jarvis.getInstance().createNoticeEngine().getRecentUserList();
        if (recent != null) {
            list.addAll(recent);
        }
        // The stranger row appears only when the total stranger message count is above zero, and
        // it always comes last.
        if (Jarvis.getInstance().createNoticeEngine().getStrangerMessageCountAll() > 0) {
            MsgBeanChat stranger = new MsgBeanChat();
            // The adapter recognises this id, shows a fixed head for the row and routes its tap to
            // itemOnclickFromStranger.
            stranger.userId = NoticeUserListAdapter2.STRANGER_ID;
            stranger.nickname = "陌生人消息";
            list.add(stranger);
        }
        return list;
    }

    protected void refresh() {
        // The adapter is null until onCreateView has run, so an event that arrives before then is
        // ignored.
        if (noticeUserListAdapter == null) {
            return;
        }
        List<MsgBeanChat> list = loadSessions();
        noticeUserListAdapter.setData(list);
        // The empty-state view shows only when there are no rows at all, counting the stranger
        // row.
        ll_notice_nolist.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void onEventMainThread(EventAction actiontag) {
        // Only this tag triggers a reload, and the comparison ignores case.
        if ("e_message_im_receiver_message_success".equalsIgnoreCase(actiontag.getMessageTag())) {
            refresh();
        }
    }

    @Override
    public void itemOnclickFromStranger(MsgBeanChat entry) {
        JumpMethod.jumpToNoticeList(mContext, entry.nickname, ActivityNoticeMore.PARAM_VALUE_STRANGER);
    }

    @Override
    public void itemOnclickFromChart(MsgBeanChat entry) {
        // The session is marked read before the chat opens, so its unread state is already cleared
        // when the list reloads on resume.
        Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(entry.userId));
        JumpMethod.jumpToNoticeChart(mContext, entry.nickname, ActivityNoticeMore.PARAM_VALUE_CHART, entry);
    }

    @Override
    public void longClickItem(final MsgBeanChat entry) {
        DialogUtils.showTipDialogNoTitle(getActivity(), "确定删除?", "确定", "取消", new TipDialog.OnDialogBtnClickListener() {
            @Override
            public void onLeftBtnClicked(TipDialog dialog) {
                // The left button is 确定 and the right one, 取消, does nothing. After deleting, the
                // list is reloaded straight away rather than waiting for a resume.
                Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(entry.userId));
                Jarvis.getInstance().createNoticeEngine().deleteUserByUserId(String.valueOf(entry.userId));
                refresh();
            }

            @Override
            public void onRightBtnClicked(TipDialog dialog) {
            }
        });
    }
}

/*
 * Reuses FragmentNotice's view, events and click handling and overrides only loadSessions. As a
 * result there is no stranger summary row; each stranger session gets a row of its own after the
 * recent ones. The host activity obtains the readAll listener through getNoticeReadStatusListener.
 */
package com.telnozo.starfactory.notice;

import com.base.live.data.MsgBeanChat;
import com.telnozo.starfactory.logic.Jarvis;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表: every session, followed users first and strangers after, which the host's
 * "全部标记为已读" button marks read.
 */
public class FragmentNoticeList extends FragmentNotice {

    private ActivityNoticeMore.OnNoticeReadStatusListener noticeReadStatusListener = new ActivityNoticeMore.OnNoticeReadStatusListener() {
        @Override
        public void readAll() {
            // Reloads the sessions from the engine rather than reading the adapter's rows, marks
            // each one read by its user id, then refreshes so the rows pick up the new state.
            for (MsgBeanChat bean : loadSessions()) {
                Jarvis.getInstance().createNoticeEngine().updateMessgeToHasReadBySesstionId(String.valueOf(bean.userId));
            }
            refresh();
        }
    };

    public static FragmentNoticeList newInstance() {
        return new FragmentNoticeList();
    }

    public ActivityNoticeMore.OnNoticeReadStatusListener getNoticeReadStatusListener() {
        return noticeReadStatusListener;
    }

    @Override
    protected List<MsgBeanChat> loadSessions() {
        List<MsgBeanChat> list = new ArrayList<MsgBeanChat>();
        List<MsgBeanChat> recent = Jarvis.getInstance().createNoticeEngine().getRecentUserList();
        if (recent != null) {
            list.addAll(recent);
        }
        List<MsgBeanChat> strangers = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
        if (strangers != null) {
            list.addAll(strangers);
        }
        return list;
    }
}

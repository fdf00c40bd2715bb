package com.telnozo.starfactory.notice;

import com.base.live.data.MsgBeanChat;
import com.telnozo.starfactory.logic.Jarvis;

import java.util.ArrayList;
import java.util.List;

/**
 * 陌生人消息: the sessions with users one does not follow. A row opens the chat.
 */
public class FragmentStrangerNotice extends FragmentNotice {

    public static FragmentStrangerNotice newInstance() {
        return new FragmentStrangerNotice();
    }

    @Override
    protected List<MsgBeanChat> loadSessions() {
        List<MsgBeanChat> list = Jarvis.getInstance().createNoticeEngine().getStrangerUserList();
        return list == null ? new ArrayList<MsgBeanChat>() : list;
    }
}

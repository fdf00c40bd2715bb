package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.base.live.data.MsgBeanChat;
import com.base.player.base.TimeUtil;
import com.telnozo.starfactory.constants.Urls;
import com.telnozo.starfactory.http.HttpHelperUtil;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.BaseResultSZ;
import com.telnozo.starfactory.user.model.UserInfo;
import com.telnozo.starfactory.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Rules of the foundation classes the jobs rest on: failed replies, the letter store, date and time texts. */
public class FoundationTest extends AppTestBase {

    @After
    public void signOut() {
        UserManager.getInstance().deleteUserInfo();
        Jarvis.getInstance().createNoticeEngine().switchUser();
    }

    /** A reply that is no 2xx, never comes, or is no JSON of the model: onError (Volley), null (blocking calls). */
    @Test
    public void failedRepliesEndInTheErrorPath() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String[] urls = {Urls.HOST_BCS + "bcs/no/such/endpoint", "http://localhost:" + closed + "/bcs/user/info",
                Urls.getStreamLookupUrl() + "?WS_URL=live/1"};
        for (String url : urls) {
            List<String> got = new ArrayList<>();
            VolleyRequest.newGetRequest(RuntimeEnvironment.getApplication(), url,
                    new VolleyRequest.IVolleyResListener<BaseResultSZ>() {
                        @Override
                        public void onSuccess(BaseResultSZ result) {
                            got.add("success");
                        }

                        @Override
                        public void onError() {
                            got.add("error");
                        }
                    }, null, BaseResultSZ.class);
            assertTrue(url, waitFor(() -> !got.isEmpty()));
            assertEquals(url, List.of("error"), got);
            assertNull(url, HttpHelperUtil.doGet(url, BaseResultSZ.class));
        }
    }

    /** Letters are the signed-in user's; unread until their chat is read; a stranger's until followed. */
    @Test
    public void letterStoreKeepsUnreadAndStrangersPerUser() {
        Jarvis.NoticeEngine store = as("700001");
        store.receiveMessage(List.of(letter(700009, 0, "hi"), letter(700008, 2, "yo")));
        assertEquals(2, store.getUserUnReadMessages());
        assertEquals(List.of("yo"), contents(store.getRecentUserList()));
        store.updateMessgeToHasReadBySesstionId("700009");
        assertEquals(1, store.getUserUnReadMessages());
        store.updateUserStatuBySessionId("700009", false);
        assertTrue(store.getStrangerUserList().isEmpty());
        assertEquals(2, store.getRecentUserList().size());

        store = as("700002");
        assertEquals(0, store.getUserUnReadMessages());
        assertTrue(store.getRecentUserList().isEmpty());
        assertTrue(store.getMessageListBySessionId("700008", 0, 10).isEmpty());
        assertEquals(1, as("700001").getUserUnReadMessages());
    }

    /** Ages from the kept birthday (profile, homepage), list dates (videos, letters), replay times. */
    @Test
    public void agesDatesAndPlayerTimes() {
        Calendar c = Calendar.getInstance();
        String day = "%d:%02d:%02d";
        assertEquals("20", DateUtil.calculateDatePoor(String.format(day,
                c.get(Calendar.YEAR) - 20, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))));
        c.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("19", DateUtil.calculateDatePoor(String.format(day,
                c.get(Calendar.YEAR) - 20, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))));
        assertEquals("", DateUtil.calculateDatePoor("unknown"));

        long now = System.currentTimeMillis();
        assertEquals("今天", DateUtil.friendlyDate(now));
        assertEquals("昨天", DateUtil.friendlyDate(now - 24 * 3600 * 1000L));
        c.set(2020, Calendar.JANUARY, 15, 12, 0);
        assertEquals("2020-01-15", DateUtil.friendlyDate(c.getTimeInMillis()));

        assertEquals("01:05", TimeUtil.parsePlayerTime(65, false));
        assertEquals("01:02:05", TimeUtil.parsePlayerTime(3725, false));
    }

    /** The letter store as the given user sees it once signed in. */
    private static Jarvis.NoticeEngine as(String userId) {
        UserInfo user = new UserInfo();
        user.id = userId;
        UserManager.getInstance().updateUserInfo(user);
        Jarvis.NoticeEngine store = Jarvis.getInstance().createNoticeEngine();
        store.switchUser();
        return store;
    }

    /** A letter to user 700001; related 2: the user follows the sender. */
    private static MsgBeanChat letter(long from, int related, String content) {
        MsgBeanChat m = new MsgBeanChat();
        m.userId = from;
        m.receiverId = 700001;
        m.related = related;
        m.utcMs = System.currentTimeMillis();
        m.nickname = "u" + from;
        m.content = content;
        return m;
    }

    private static List<String> contents(List<MsgBeanChat> sessions) {
        List<String> out = new ArrayList<>();
        for (MsgBeanChat m : sessions) {
            out.add(m.content);
        }
        return out;
    }
}

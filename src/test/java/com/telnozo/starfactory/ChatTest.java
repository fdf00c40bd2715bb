/*
 * Robolectric tests drive the private chat screens end to end against a running server, reached
 * through post calls and a raw socket on its message port. A Peer opens its own socket, logs in as
 * a second user and keeps every byte the server sends it, so a test can check what was forwarded
 * and can send letters back. The helpers sign the app's user in, open a chat, type into its send
 * box and read list rows as joined texts. Tests that only need stored history put letters straight
 * into the message store through the notice engine. Sign-in comes first in each test, before any
 * chat or home screen is built.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.base.live.data.MsgBeanChat;
import com.base.live.data.RoomMsgHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.logic.Jarvis;
import com.telnozo.starfactory.notice.ActivityNoticeMore;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.logic.UserUtil;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.model.UserRequestModel;
import com.telnozo.starfactory.user.ui.ActivityPersonalHomepage;
import com.telnozo.starfactory.user.ui.ActivityUserInfoJump;
import com.telnozo.starfactory.user.ui.ActivityUserModify;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.starfactory.v1.config.PhoneInfoConfig;
import com.telnozo.starfactory.v1.dialog.TipDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatTest extends AppTestBase {

    /** A second user on the room socket (gen/socket.md): logs in and keeps what the server sends it. */
    static class Peer {
        private final Socket s;
        /**
         * A StringBuffer because the reader thread appends while the test thread calls indexOf
         * inside waitFor; its methods are synchronized, so both threads see whole appends.
         */
        private final StringBuffer got = new StringBuffer();

        Peer(String phone) throws Exception {
            s = new Socket("localhost", server.getMsgPort());
            // The reader thread runs for the life of the socket, so got holds every reply the
            // server sends to this peer, heads and bodies run together.
            Thread t = new Thread(() -> {
                try {
                    InputStream in = s.getInputStream();
                    byte[] b = new byte[4096];
                    // The loop stops when read returns -1 at the end of the stream; an exception
                    // after the socket closes also ends the thread, silently.
                    for (int n; (n = in.read(b)) > 0; ) {
                        got.append(new String(b, 0, n, StandardCharsets.UTF_8));
                    }
                } catch (Exception ignored) {
                    // closed
                }
            });
            // A daemon thread, so a read that is still blocked does not keep the test JVM alive.
            t.setDaemon(true);
            t.start();
            // The login goes out only after the reader has started, so the login reply lands in
            // got as well; this first request carries a SessionId header of 10000.
            send("/bcs/user/login", "live=0&type=2&id=" + phone + "&password=123456", 10000);
        }

        /**
         * Writes a bare HTTP/1.1 POST on the socket. Content-Length is the UTF-8 byte count, not
         * the character count, so "hi" gives 2. The SessionId header is added only when sessionId
         * is above 0, so 0 sends none.
         */
        void send(String path, String body, int sessionId) throws Exception {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            String head = "POST " + path + " HTTP/1.1\r\nContent-Length: " + b.length
                    + (sessionId > 0 ? "\r\nSessionId: " + sessionId : "") + "\r\n\r\n";
            OutputStream out = s.getOutputStream();
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(b);
            // Flushing pushes the request out before the caller starts waiting for its effect.
            out.flush();
        }
    }

    /** Signs in as the login screen does, which also points the message store at the user. */
    private static long signInHere(String phone) {
        // The account id comes back as a string and is parsed to a long; a non-numeric id throws
        // NumberFormatException and fails the test.
        long id = Long.parseLong(signIn(phone).result.id);
        Jarvis.getInstance().createNoticeEngine().switchUser();
        return id;
    }

    /**
     * Signs in and keeps the login the room socket logs in with (as the login screen does), then
     * lets the room socket connect as at the program's start.
     */
    private static long signInWithSocket(String phone) {
        long id = signInHere(phone);
        // Login type "2", the phone as id and the fixed password are the same values the Peer logs
        // in with. They are stored so that the room socket logs in as this user.
        UserRequestModel login = new UserRequestModel();
        login.loginType = "2";
        login.id = phone;
        login.password = "123456";
        UserManager.getInstance().updateLoginParams(login);
        // Destroying and then fetching the handler builds a new one that connects with the login
        // just stored. Doing this before updateLoginParams would connect with the old login.
        RoomMsgHandler.getInstance().destroy();
        RoomMsgHandler.getInstance();
        return id;
    }

    /** The chat with a user, opened with the intent JumpMethod.jumpToNoticeChart makes. */
    private static ActivityNoticeMore chatWith(long userId, String nickname) {
        MsgBeanChat entry = new MsgBeanChat();
        entry.userId = userId;
        entry.nickname = nickname;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityNoticeMore.class);
        i.putExtra("PARAM_TYPE_TITLE", nickname);
        i.putExtra("PARAM_TYPE_CONTENT", 1);
        i.putExtra("PARAM_BEAN", entry);
        // setup runs create, start and resume, so the chat is shown and its first rows are loaded
        // when this returns.
        return Robolectric.buildActivity(ActivityNoticeMore.class, i).setup().get();
    }

    /** Texts of the list rows of a screen (headers and footers left out). */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // Runs from the header count up to the count minus the footers. For example, one header,
        // eight letters and one footer give a count of 10, and k runs from 1 to 8.
        for (int k = lv.getHeaderViewsCount(); k < a.getCount() - lv.getFooterViewsCount(); k++) {
            // A null convertView makes the adapter build a fresh row. Its texts are joined with
            // spaces, so "Kai" and "see you" become "Kai see you".
            out.add(String.join(" ", texts(a.getView(k, null, lv))));
        }
        return out;
    }

    private static ListView chatList(Activity chat) {
        // The pull-to-refresh widget wraps the real ListView, which getRefreshableView returns.
        return ((PullToRefreshListView) chat.findViewById(R.id.listview)).getRefreshableView();
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        // Clicking the send button after setting the text follows the same path as a user typing
        // and tapping send.
        chat.findViewById(R.id.bt_send).performClick();
    }

    private static MsgBeanChat letter(long from, long to, long utc, String content) {
        MsgBeanChat m = new MsgBeanChat();
        m.userId = from;
        m.receiverId = to;
        m.utcMs = utc;
        // The nickname is "u" plus the sender id, e.g. 10003 gives "u10003"; the strangers test
        // matches this text.
        m.nickname = "u" + from;
        m.content = content;
        return m;
    }

    @Test
    public void letterFromTheHomepageReachesTheOtherUserAndTheReplyShows() throws Exception {
        // B is signed in only to learn its id. A is signed in last, with the socket, so A is the
        // app's user for the rest of the test.
        String phoneB = newUser();
        long b = Long.parseLong(signIn(phoneB).result.id);
        long a = signInWithSocket(newUser());
        Peer peer = new Peer(phoneB);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalHomepage.class);
        Bundle extras = new Bundle();
        extras.putString("Userid", String.valueOf(b));
        intent.putExtras(extras);
        ActivityPersonalHomepage home = Robolectric.buildActivity(ActivityPersonalHomepage.class, intent).setup().get();
        // The homepage shows B's nickname, "u" plus B's phone from the eighth character on, once
        // its reply has been handled.
        assertTrue(waitFor(() -> texts(home.findViewById(android.R.id.content)).contains("u" + phoneB.substring(7))));
        home.findViewById(R.id.btn_personal_msg).performClick();
        ActivityNoticeMore chat = next(home, ActivityNoticeMore.class);
        View follow = chat.findViewById(R.id.tv_focus);
        assertTrue(waitFor(follow::isShown));
        assertTrue(texts(chat.findViewById(android.R.id.content)).contains("u" + phoneB.substring(7)));

        // A message of spaces only is refused with a toast and adds no row.
        send(chat, "  ");
        assertEquals("Message is empty", ShadowToast.getTextOfLatestToast());
        send(chat, "hello there");
        // The user's own letter is the first row; endsWith is used because the row text has more
        // before the content.
        assertTrue(rows(chatList(chat)).get(0).endsWith("hello there"));
        // Waits for the server to forward the letter to the peer as code 101, with A as sender and
        // B as receiver, and the content form-encoded as "hello+there".
        assertTrue(waitFor(() -> peer.got.indexOf("{\"code\":101,\"content\":[{\"userId\":" + a
                + ",\"receiverId\":" + b) >= 0 && peer.got.indexOf("\"content\":\"hello+there\"") >= 0));

        // Session id 0 sends no SessionId header; the body is form-encoded, so "hi+back" reaches A
        // as "hi back".
        peer.send("/bcs/chat/private/talk", "userId=" + b + "&receiverId=" + a + "&content=hi+back", 0);
        assertTrue(waitFor(() -> rows(chatList(chat)).size() == 2));
        assertEquals("hi back", rows(chatList(chat)).get(1));

        // A successful follow hides the button and shows a toast; the isfocus reply with retcode 1
        // confirms the follow on the server.
        follow.performClick();
        assertTrue(waitFor(() -> !follow.isShown()));
        assertEquals("Followed", ShadowToast.getTextOfLatestToast());
        assertTrue(post("bcs/user/isfocus", "id=" + a + "&focusId=" + b).contains("\"retcode\":1"));
    }

    @Test
    public void homeMarksUnreadLettersUntilTheirChatIsOpened() throws Exception {
        String phoneB = newUser();
        long b = Long.parseLong(signIn(phoneB).result.id);
        long a = signInWithSocket(newUser());
        post("bcs/user/focus", "id=" + a + "&focusId=" + b);
        Peer peer = new Peer(phoneB);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The unread dot sits on the third tab of the home tab bar (index 2).
        View dot = ((TabHost) main.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(2)
                .findViewById(R.id.iv_msg_point);
        assertFalse(dot.isShown());
        // The letter is sent only after the room socket reports A's id; before that it could reach
        // the server while A's connection is not yet logged in.
        assertTrue(waitFor(() -> RoomMsgHandler.getInstance().getUserId() == a));

        peer.send("/bcs/chat/private/talk", "userId=" + b + "&receiverId=" + a + "&content=hi", 0);
        assertTrue(waitFor(dot::isShown));
        Intent i = new Intent(main, ActivityUserInfoJump.class);
        i.putExtra("PARAM_TYPE_CONTENT", ActivityUserInfoJump.PARAM_VALUE_MY_MSG);
        ListView sessions = Robolectric.buildActivity(ActivityUserInfoJump.class, i).setup().get()
                .findViewById(R.id.lv_notice);
        // Clicking the first session opens its chat, which marks its letters read and hides the
        // dot.
        sessions.getAdapter().getView(0, null, sessions).performClick();
        assertTrue(waitFor(() -> !dot.isShown()));
    }

    @Test
    public void olderLettersComeFromTheStorePageByPage() throws Exception {
        long a = signInHere(newUser());
        List<MsgBeanChat> stored = new ArrayList<>();
        // Ten letters from user 10001 to A, one second apart, with contents m0 to m9 in time
        // order.
        for (int k = 0; k < 10; k++) {
            stored.add(letter(10001, a, 1700000000000L + k * 1000, "m" + k));
        }
        Jarvis.getInstance().createNoticeEngine().receiveMessage(stored);

        ActivityNoticeMore chat = chatWith(10001, "Luna");
        PullToRefreshListView pull = chat.findViewById(R.id.listview);
        List<String> first = rows(pull.getRefreshableView());
        // The first page holds the newest eight, m2 to m9, oldest at the top.
        assertEquals(8, first.size());
        assertTrue(first.get(0).endsWith("m2"));
        assertEquals("m9", first.get(7));

        pullDown(pull);
        // One pull loads the remaining two, so m0 becomes the top row and there are 10 rows.
        assertTrue(waitFor(() -> rows(pull.getRefreshableView()).size() == 10));
        assertTrue(rows(pull.getRefreshableView()).get(0).endsWith("m0"));
        // The list is moved back to its top and given time to settle, so the second pull starts
        // from the top and finds nothing older.
        pull.getRefreshableView().setSelection(0);
        idleFor(100);
        pullDown(pull);
        assertEquals("No earlier messages", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutPhoneIsSentToBindItWhenTheConfigAsks() {
        // A third-party login with an empty phone gives a user without a bound phone.
        UserModel m = UserUtil.loginFromQQWeixin("4", "qq" + System.nanoTime(), "1", "", "qq user");
        UserManager.getInstance().updateUserInfo(m.result);
        PhoneInfoConfig.token = m.result.token;
        // The init config with boundphone "1" makes sending ask for a bound phone instead of
        // sending.
        InitParam.getInstance().saveSystemInitParams("{\"code\":200,\"data\":{\"boundphone\":\"1\"}}");

        ActivityNoticeMore chat = chatWith(10001, "Luna");
        send(chat, "hello");
        TipDialog dialog = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The refused letter adds no row to the chat.
        assertTrue(rows(chatList(chat)).isEmpty());
        List<String> dialogTexts = texts(dialog.getWindow().getDecorView());
        // The bind button is the last text in the dialog's view tree.
        assertEquals("Bind phone", dialogTexts.get(dialogTexts.size() - 1));
        clickText(dialog.getWindow().getDecorView(), "Bind phone");
        ActivityUserModify bind = next(chat, ActivityUserModify.class);
        assertEquals(9, bind.getIntent().getIntExtra("param_type", 0));
        // The extra defaults to true here, so a false result shows the screen was started with
        // ISLogin set to false.
        assertFalse(bind.getIntent().getBooleanExtra("ISLogin", true));
    }

    @Test
    public void messageListOpensChatsAndTheStrangers() throws Exception {
        long a = signInHere(newUser());
        // A letter the user sent to 10002, with its nickname set to "Kai", so the session row
        // reads "Kai see you".
        MsgBeanChat mine = letter(a, 10002, 1700000000000L, "see you");
        mine.nickname = "Kai";
        Jarvis.getInstance().createNoticeEngine().sendMessage(mine);
        // A letter received from 10003 five seconds later, listed among the strangers.
        Jarvis.getInstance().createNoticeEngine().receiveMessage(
                Collections.singletonList(letter(10003, a, 1700000005000L, "who is this")));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityUserInfoJump.class);
        i.putExtra("PARAM_TYPE_TITLE", "消息列表");
        i.putExtra("PARAM_TYPE_CONTENT", ActivityUserInfoJump.PARAM_VALUE_MY_MSG);
        ActivityUserInfoJump list = Robolectric.buildActivity(ActivityUserInfoJump.class, i).setup().get();
        ListView sessions = list.findViewById(R.id.lv_notice);
        List<String> rows = rows(sessions);
        // Two rows: the session with Kai, then one row that groups the strangers.
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Kai see you"));
        assertEquals("陌生人消息", rows.get(1));

        // The strangers row opens another ActivityNoticeMore that lists stranger sessions in
        // lv_notice; its first row opens the chat with 10003.
        sessions.getAdapter().getView(1, null, sessions).performClick();
        ActivityNoticeMore strangers = next(list, ActivityNoticeMore.class);
        ListView strangerList = strangers.findViewById(R.id.lv_notice);
        assertTrue(rows(strangerList).get(0).startsWith("u10003 who is this"));
        strangerList.getAdapter().getView(0, null, strangerList).performClick();
        ActivityNoticeMore chat = next(strangers, ActivityNoticeMore.class);
        assertTrue(rows(chatList(chat)).get(0).endsWith("who is this"));
    }

    /** A finger pulling the list down from its top and letting go. */
    private static void pullDown(View list) {
        long t = android.os.SystemClock.uptimeMillis();
        // Touch down at y 100, then moves to 140, 180 and 1500, 10 ms apart, with the finger
        // lifted at 1500 at t+100. The large last jump pulls far past the header's trigger height.
        float[] ys = {100, 140, 180, 1500};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int k = 1; k < ys.length; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, ys[k], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Collects the views whose text matches and clicks the first one; with no match, get(0)
        // throws and fails the test.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}

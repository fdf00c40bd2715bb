/*
 * Tests the viewer's live room in Robolectric by creating a live anchor before each test, signing
 * in a viewer, opening the room through a hot-list row, driving its views and checking screen
 * texts, toasts and backend replies. Extra people in the room are Peer objects: raw socket clients
 * that frame messages like HTTP posts and collect each body they receive. The room field links
 * each test to the @After step, which finishes the room and ends the anchor's live. The screen
 * helpers read every window's root view through WindowManagerGlobal, and find, click and pickGift
 * search them newest first, so a dialog or popup wins over the room beneath it.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.live.data.PushShowBean;
import com.base.live.data.RoomMsgHandler;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.http.volley.VolleyRequest;
import com.telnozo.starfactory.show.adapter.ShowViewAdapter;
import com.telnozo.starfactory.show.logic.ShowDataUtilsVolley;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.ui.ActivityRechargeStar;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.v1.activity.room.overlay.FullScreenAnimMng;
import com.telnozo.starfactory.v1.activity.room.overlay.VideoPlayerLiveRoom;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The viewer's live room, opened from a hot-list row, against the backend
 * stand-in; each test's anchor is a new user who goes live, a second person in the room is a
 * second client of the room socket.
 */
public class RoomTest extends AppTestBase {

    /**
     * Holds {id, nickname, phone} from liveAnchor; anchor[0] is also the room id and anchor[1] the
     * name looked for on the hot list.
     */
    private String[] anchor;
    /**
     * Set by each test that opens a room so leave can finish it; stays null when a test fails
     * before opening one.
     */
    private ActivityLiveRoom room;

    @Before
    public void goLive() throws Exception {
        // A new anchor for every test, so online counts, likes, coin totals and mutes never carry
        // over from one test to the next.
        anchor = liveAnchor();
    }

    @After
    public void leave() throws Exception {
        // Skipped when the room is already finishing, as after a kick or a click on close_over.
        if (room != null && !room.isFinishing()) {
            room.finish();
        }
        // Lets the work queued by finish run before the live is ended.
        idleFor(100);
        // Sent even when the test already ended the live itself.
        post("bcs/anchor/live/end", "id=" + anchor[0]);
    }

    /**
     * Header, counts and online viewers as a second viewer comes in, then the anchor ends the live:
     * the room-ended screen.
     */
    @Test
    public void watchALandscapeLiveUntilItEnds() throws Exception {
        // The live is restarted with screenStatus=0, and the assertion below expects that start to
        // give a landscape room.
        post("bcs/anchor/live/end", "id=" + anchor[0]);
        post("bcs/anchor/live/start", "id=" + anchor[0] + "&screenStatus=0");
        // The second viewer is created first; a separate throwaway user signs in as the viewer on
        // this device.
        String[] other = person();
        signIn(person()[2]);
        room = openRoom(anchor[1]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.getRequestedOrientation());
        // Neither control shows for a plain viewer.
        assertFalse(room.findViewById(R.id.close_micing).isShown() || room.findViewById(R.id.show_ctrl).isShown());
        // the player starts on the stream address the stand-in looked up, and its loading text goes
        assertTrue(waitFor(() -> room.findViewById(R.id.loading_parent).getVisibility() == View.GONE));
        // mPlayers is keyed by anchor id, and the stream address ends with that same id.
        assertEquals("rtmp://localhost/live/" + anchor[0],
                ReflectionHelpers.<Map<String, VideoPlayerLiveRoom>>getField(room, "mPlayers").get(anchor[0]).mUrl);
        TextView counts = room.findViewById(R.id.counts);
        RecyclerView viewers = room.findViewById(R.id.online_grid);
        assertEquals(anchor[1], ((TextView) room.findViewById(R.id.nickname)).getText().toString());
        // the room reloads its viewers on each arrival but skips a reload asked for while one runs:
        // the second viewer comes in once the room has handled its own arrival (the anchor's
        // greeting comes after it on the socket) and has nothing loading
        try (Peer host = new Peer(anchor[0], anchor[0])) {
            // SessionId 0 here, unlike the 1987 that Peer uses when entering.
            host.send("/bcs/chat/room/talk", 0, "userId=" + anchor[0] + "&roomId=" + anchor[0] + "&content=welcome");
            assertTrue(onScreen(anchor[1] + ": welcome"));
        }
        // the count takes in the anchor while connected: the stand-in has seen the anchor go
        assertTrue(waitFor(() -> ask("bcs/user/info", "id=" + anchor[0]).contains("\"onlineCount\":1")));
        // One item: the signed-in viewer alone.
        assertTrue(waitFor(() -> nothingLoading() && viewers.getAdapter().getItemCount() == 1));
        try (Peer peer = new Peer(other[0], anchor[0])) {
            // Online count "2" and like count "0" fill the format.
            String twoOnline = room.getString(R.string.weilive_counts_online_zan, "2", "0");
            assertTrue(waitFor(() -> counts.getText().toString().equals(twoOnline)));
            assertTrue(waitFor(() -> viewers.getAdapter().getItemCount() == 2));
            assertTrue(onScreen(other[1]));
        }
        // Ended after the peer has left; the over screen still reports a watch count of 2.
        post("bcs/anchor/live/end", "id=" + anchor[0]);
        assertTrue(onScreen(room.getString(R.string.weilive_liveover_watch_count, "2")));
        assertTrue(onScreen(room.getString(R.string.liveroom_live_over)));
        find(R.id.close_over).performClick();
        assertTrue(room.isFinishing());
        // After closing, the audio mode is back to normal.
        assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) room.getSystemService(Context.AUDIO_SERVICE)).getMode());
    }

    /**
     * Muted (the notice replaces the user's lines, sending is refused), then kicked: the room
     * closes and the hot list keeps the user out.
     */
    @Test
    public void mutedThenKickedOut() throws Exception {
        String[] me = person();
        signIn(me[2]);
        room = openRoom(anchor[1]);
        room.findViewById(R.id.msg).performClick();
        // Plain chat, with the danmu box unchecked.
        typeAndSend("before the mute", false);
        assertTrue(onScreen("before the mute"));
        post("bcs/anchor/user/shutup", "id=" + anchor[0] + "&userId=" + me[0]);
        assertTrue(onScreen(me[1] + " may not talk for 5 minutes"));
        // The mute notice takes the place of this user's earlier line, so that line must be gone
        // from every window.
        assertFalse(screen().toString().contains("before the mute"));
        // The count lets a new toast be detected even if its text matches an older one.
        int toasts = ShadowToast.shownToastCount();
        room.findViewById(R.id.msg).performClick();
        typeAndSend("muted words", false);
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() > toasts));
        // The refusal text is formatted with the same 5 minutes as the notice.
        assertEquals(room.getString(R.string.st_hmm_text4339, "5"), ShadowToast.getTextOfLatestToast());
        post("bcs/anchor/user/getout", "id=" + anchor[0] + "&userId=" + me[0]);
        assertTrue(waitFor(() -> room.isFinishing()));
        assertEquals(room.getString(R.string.st_hmm_text4314), ShadowToast.getTextOfLatestToast());
        // After the kick, a click on the hot row shows a toast, and the bare host activity starts
        // nothing.
        Activity list = clickHotRow(anchor[1]);
        assertEquals(room.getString(R.string.st_hmm_text4338), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * The anchor closes the chat for everyone (notice, chat and speech refused) and opens it again.
     */
    @Test
    public void chatClosedForAllThenOpened() throws Exception {
        signIn(person()[2]);
        room = openRoom(anchor[1]);
        // type=1 closes the chat for everyone and type=0 reopens it.
        post("bcs/anchor/notalk", "anchorId=" + anchor[0] + "&type=1");
        assertTrue(onScreen("the chat is closed"));
        room.findViewById(R.id.msg).performClick();
        assertEquals(room.getString(R.string.st_hmm_text4354), ShadowToast.getTextOfLatestToast());
        room.findViewById(R.id.iv_live_speak).performClick();
        // One toast for each refused tap: the chat input and the speak button.
        assertEquals(2, ShadowToast.shownToastCount());
        post("bcs/anchor/notalk", "anchorId=" + anchor[0] + "&type=0");
        assertTrue(onScreen("the chat is open"));
        room.findViewById(R.id.msg).performClick();
        typeAndSend("talking again", false);
        // The leading colon matches the line as shown, after the sender's name.
        assertTrue(onScreen(": talking again"));
    }

    /**
     * Public chat both ways; danmu without coins opens the recharge prompt, with coins it flies
     * over the video.
     */
    @Test
    public void chatAndDanmu() throws Exception {
        String[] me = person();
        String[] other = person();
        signIn(me[2]);
        room = openRoom(anchor[1]);
        try (Peer peer = new Peer(other[0], anchor[0])) {
            room.findViewById(R.id.msg).performClick();
            typeAndSend("hello room", false);
            // The peer sees the form-encoded body, where spaces become '+'.
            assertTrue(peer.saw("hello+room"));
            assertTrue(onScreen("hello room"));
            peer.send("/bcs/chat/room/talk", 0, "userId=" + other[0] + "&roomId=" + anchor[0] + "&content=hi+back");
            assertTrue(onScreen(other[1] + ": hi back"));
            room.findViewById(R.id.msg).performClick();
            typeAndSend("flying words", true);
            // A new user has no coins, so the danmu is refused with a prompt.
            assertTrue(onScreen(room.getString(R.string.liveroom_danmu_fail_balance_not_enough)));
            click(room.getString(R.string.st_confirm));
            // Expects the recharge screen to have been started from the room.
            next(room, ActivityRechargeStar.class);
            recharge(me[0], 1);
            room.findViewById(R.id.msg).performClick();
            typeAndSend("flying words", true);
            // The peer receives a message carrying code 102 once the paid danmu goes out.
            assertTrue(peer.saw("\"code\":102"));
            ViewGroup lanes = room.findViewById(R.id.danmu);
            // Each lane child has a desc text; the wait ends as soon as any lane shows the words.
            assertTrue(waitFor(() -> {
                for (int i = 0; i < lanes.getChildCount(); i++) {
                    TextView lane = lanes.getChildAt(i).findViewById(R.id.desc);
                    if ("flying words".equals(lane.getText().toString())) {
                        return true;
                    }
                }
                return false;
            }));
        }
    }

    /** Hold the speak button, the recognizer's words go out as a chat line. */
    @Test
    public void voiceToText() throws Exception {
        signIn(person()[2]);
        room = openRoom(anchor[1]);
        View speak = room.findViewById(R.id.iv_live_speak);
        // Held past the long-press timeout so the press counts as a long press rather than a tap.
        touch(speak, MotionEvent.ACTION_DOWN);
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        Bundle words = new Bundle();
        words.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("spoken words")));
        // Partial results go to the newest recognizer, and releasing the button sends them as a
        // chat line.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(words);
        touch(speak, MotionEvent.ACTION_UP);
        assertTrue(onScreen(": spoken words"));
    }

    /**
     * A tap likes (the room total on the server), another viewer's likes raise the count and float
     * hearts.
     */
    @Test
    public void likesSentAndReceived() throws Exception {
        String[] other = person();
        signIn(person()[2]);
        room = openRoom(anchor[1]);
        TextView likes = room.findViewById(R.id.tv_room_good_count);
        try (Peer peer = new Peer(other[0], anchor[0])) {
            room.findViewById(R.id.zan).performClick();
            // Checked without waiting: a single tap shows 1 at once.
            assertEquals(room.getString(R.string.st_hmm_text7000, "1"), likes.getText().toString());
            // The peer receives the room total of likes from the server.
            assertTrue(peer.saw("\"goodCount\":1"));
            // Three likes on top of this viewer's one: 1 + 3 = 4.
            peer.send("/bcs/anchor/room/praise", 0, "userId=" + other[0] + "&anchorId=" + anchor[0] + "&praiseCount=3");
            assertTrue(waitFor(() -> likes.getText().toString().equals(room.getString(R.string.st_hmm_text7000, "4"))));
            // The list is read once by reference; the wait then polls its size until at least one
            // heart floats.
            List<?> hearts = ReflectionHelpers.getField(room.findViewById(R.id.zan_effects), "mItems");
            assertTrue(waitFor(() -> hearts.size() > 0));
        }
    }

    /** Follow from the header; the anchor's card: report, @ in the public chat, a private letter. */
    @Test
    public void followTheAnchorAndUseTheUserCard() throws Exception {
        String[] me = person();
        signIn(me[2]);
        room = openRoom(anchor[1]);
        room.findViewById(R.id.focus_icon).performClick();
        // The follow icon hides as soon as it is tapped.
        assertEquals(View.GONE, room.findViewById(R.id.focus_icon).getVisibility());
        String follows = "id=" + me[0] + "&focusId=" + anchor[0];
        // The backend confirms the follow with retcode 1.
        assertTrue(waitFor(() -> ask("bcs/user/isfocus", follows).contains("\"retcode\":1")));
        // The peer joins as the anchor in the anchor's own room, so it receives the chat line and
        // the letter.
        try (Peer peer = new Peer(anchor[0], anchor[0])) {
            room.findViewById(R.id.head).performClick();
            assertTrue(onScreen(room.getString(R.string.liveroom_report_yes)));
            find(R.id.report).performClick();
            click(room.getString(R.string.liveroom_report_yes));
            String thanks = room.getString(R.string.liveroom_report_thankyou);
            assertTrue(waitFor(() -> thanks.equals(ShadowToast.getTextOfLatestToast())));
            room.findViewById(R.id.head).performClick();
            find(R.id.speak_parent).performClick();
            typeAndSend("hello anchor", false);
            // The @ line is checked in its form-encoded shape: "@ name hello anchor" as URLEncoder
            // writes it.
            assertTrue(peer.saw(URLEncoder.encode("@ " + anchor[1] + " hello anchor", "UTF-8")));
            room.findViewById(R.id.head).performClick();
            find(R.id.speak_parent2).performClick();
            ((EditText) find(R.id.et_content)).setText("a letter");
            find(R.id.bt_send).performClick();
            // The letter reaches the anchor as a message carrying code 101.
            assertTrue(peer.saw("\"code\":101"));
        }
    }

    /** The room's coin total and its contribution list, biggest giver first. */
    @Test
    public void contributionList() throws Exception {
        String[] me = person();
        String[] other = person();
        // Each user is topped up with one recharge so both can send gifts.
        recharge(me[0], 1);
        recharge(other[0], 1);
        signIn(me[2]);
        room = openRoom(anchor[1]);
        // From the checks below: the other's single gift 2 is worth 5 and this viewer's two gift
        // 3s are worth 20, so the room total is 25.
        post("bcs/user/gift/send", "sender=" + other[0] + "&receiver=" + anchor[0] + "&giftId=2&giftCnt=1");
        post("bcs/user/gift/send", "sender=" + me[0] + "&receiver=" + anchor[0] + "&giftId=3&giftCnt=2");
        TextView total = room.findViewById(R.id.ticket_count);
        assertTrue(waitFor(() -> "25".equals(total.getText().toString())));
        room.findViewById(R.id.ticket_count_parent).performClick();
        ListView list = find(R.id.mic_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // Biggest giver first: row 0 starts with this viewer's name, then 20 followed by the unit
        // text.
        assertEquals(List.of(me[1], "20" + room.getString(R.string.st_hmm_text6004)),
                texts(list.getAdapter().getView(0, null, list)).subList(0, 2));
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains(other[1]));
    }

    /** The gift panel with no coins: balance 0, sending leads to the recharge screen. */
    @Test
    public void giftWithoutCoinsOffersRecharge() throws Exception {
        signIn(person()[2]);
        room = openRoom(anchor[1]);
        room.findViewById(R.id.gift).performClick();
        // The panel loads the balance asynchronously; a new user has 0.
        assertTrue(waitFor(() -> "0".equals(((TextView) find(R.id.tv_gift_balance)).getText().toString())));
        pickGift("Rose");
        find(R.id.btn_gift).performClick();
        assertTrue(onScreen(room.getString(R.string.st_hmm_text4257)));
        click(room.getString(R.string.st_hmm_text4258));
        next(room, ActivityRechargeStar.class);
    }

    /**
     * With coins, a held send button sends a combo (banner, chat line, balance), a big gift plays
     * full screen.
     */
    @Test
    public void comboGiftAndFullScreenAnimation() throws Exception {
        String[] me = person();
        String[] other = person();
        // Three recharge units, shown below as a balance of 1030.
        recharge(me[0], 3);
        signIn(me[2]);
        room = openRoom(anchor[1]);
        try (Peer peer = new Peer(other[0], anchor[0])) {
            room.findViewById(R.id.gift).performClick();
            TextView balance = find(R.id.tv_gift_balance);
            assertTrue(waitFor(() -> "1030".equals(balance.getText().toString())));
            pickGift("Rose");
            View send = find(R.id.btn_gift);
            touch(send, MotionEvent.ACTION_DOWN);
            // Holding past the long-press timeout by an extra 350 ms lets the combo counter climb
            // before release.
            idleFor(ViewConfiguration.getLongPressTimeout() + 350);
            // The counter text carries one leading character, so a text such as "x3" gives a combo
            // of "3".
            String combo = ((TextView) find(R.id.tv_gift_count)).getText().toString().substring(1);
            touch(send, MotionEvent.ACTION_UP);
            // The trailing comma keeps a combo of 3 from matching a count of 30.
            assertTrue(peer.saw("\"giftCnt\":" + combo + ","));
            // Each Rose here lowers the balance by one; a combo of 3 leaves 1027.
            String left = String.valueOf(1030 - Integer.parseInt(combo));
            assertTrue(waitFor(() -> left.equals(balance.getText().toString())));
            assertTrue(onScreen(me[1] + ": 送出Rose"));
            assertTrue(onScreen("x" + combo));
            TextView banner = room.findViewById(R.id.gift_anim_1).findViewById(R.id.desc);
            assertTrue(waitFor(() -> "送出Rose".equals(banner.getText().toString())));
            // Records the texts of every view added to the full-screen container, so a short
            // animation that is removed again before the check is still seen.
            List<String> played = new CopyOnWriteArrayList<>();
            ((ViewGroup) room.findViewById(R.id.gift_anim_full)).setOnHierarchyChangeListener(
                    new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            played.addAll(texts(child));
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
            pickGift("Yacht");
            send.performClick();
            assertTrue(waitFor(() -> played.contains(me[1] + " 送给主播 Yacht")));
        }
        // Read after the peer has closed; the wait lets the Yacht sent above finish before a
        // second one is played directly.
        FullScreenAnimMng full = ReflectionHelpers.getField(room, "fullScreenAnimMng");
        PushShowBean yacht = new PushShowBean();
        yacht.giftId = FullScreenAnimMng.ANIM_YACHT;
        assertTrue(waitFor(() -> !full.isShowing()));
        // Played with only the gift id set on the bean.
        full.showFullAnim(yacht);
        ViewGroup root = room.findViewById(R.id.gift_anim_full);
        AnimationDrawable firework = (AnimationDrawable) ((ImageView) root.findViewById(R.id.iv_yacht_fitrwork)).getDrawable();
        idleFor(3700); // the lighthouse hands over to the ship, and the ship to the firework
        // After 3700 ms the animation has reached its firework stage.
        assertTrue(firework.isRunning());
    }

    /**
     * Opens a live room the way the hot list does: the list's requests (page after page, as the
     * list loads more), its adapter's row for the anchor, a click on the row (JumpMethod then
     * starts the room with the extras it gives).
     */
    private static ActivityLiveRoom openRoom(String anchorName) {
        Activity host = clickHotRow(anchorName);
        ActivityLiveRoom room = next(host, ActivityLiveRoom.class);
        // Waits until the room message handler reports a successful enter, so events sent after
        // this reach the room.
        assertTrue(waitFor(() -> RoomMsgHandler.getInstance().isEnterSuccess()));
        return room;
    }

    private static Activity clickHotRow(String anchorName) {
        // A bare activity hosts the list requests and the adapter and is the one that starts the
        // room.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean clicked = false;
        // Pages 0, 1, 2 and on are fetched until a row is clicked; a page with no rows fails the
        // assertion below and ends the loop.
        for (int page = 0; !clicked; page++) {
            // A new list for each page, filled by the success callback.
            List<ShowModelBCS.Model.Entry> hot = new ArrayList<>();
            ShowDataUtilsVolley.getShowList(1, page, 20, host, new VolleyRequest.IVolleyResListener<ShowModelBCS>() {
                @Override
                public void onSuccess(ShowModelBCS result) {
                    hot.addAll(result.result.list);
                }

                @Override
                public void onError() {
                }
            });
            assertTrue("no live room of " + anchorName, waitFor(() -> !hot.isEmpty()));
            ShowViewAdapter adapter = new ShowViewAdapter(host, hot, 1);
            for (int i = 0; i < hot.size(); i++) {
                // A FrameLayout parent gives the row its layout params.
                View row = adapter.getView(i, null, new FrameLayout(host));
                if (texts(row).contains(anchorName)) {
                    row.findViewById(R.id.cardview).performClick();
                    clicked = true;
                }
            }
        }
        return host;
    }

    /** A new user: {id, nickname, phone}. */
    private static String[] person() throws Exception {
        String phone = newUser();
        // Logs in by phone (type=2) with the fixed password and takes the id out of the quoted
        // digits in the reply.
        Matcher m = Pattern.compile("\"id\":\"(\\d+)\"").matcher(post("bcs/user/login",
                "type=2&id=" + phone + "&password=123456"));
        assertTrue(m.find());
        // The nickname is "u" followed by the phone number from its eighth character onward.
        return new String[] {m.group(1), "u" + phone.substring(7), phone};
    }

    /** A new user who became an anchor and went live. */
    private static String[] liveAnchor() throws Exception {
        String[] a = person();
        // The apply uses fixed real name and id card values with the user's own phone.
        post("bcs/anchor/apply", "id=" + a[0] + "&realname=A&phone=" + a[2] + "&idCard=1");
        // Started without screenStatus, unlike the landscape test's restart.
        post("bcs/anchor/live/start", "id=" + a[0]);
        return a;
    }

    /** Another person in the room: a second client of the room socket. */
    static class Peer implements Closeable {
        /**
         * One connection per peer to the message port, used both ways.
         */
        final Socket socket;
        /**
         * Bodies in arrival order; copy-on-write because the reader thread adds while the test
         * thread reads.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        Peer(String userId, String roomId) throws IOException {
            socket = new Socket("localhost", server.getMsgPort());
            // The reader parses a stream of messages, each a header block followed by a body.
            Thread t = new Thread(() -> {
                try {
                    InputStream in = socket.getInputStream();
                    StringBuilder head = new StringBuilder();
                    int c;
                    // Header bytes are read one at a time as chars until the blank line that ends
                    // the block.
                    while ((c = in.read()) >= 0) {
                        head.append((char) c);
                        if (head.toString().endsWith("\r\n\r\n")) {
                            // The body is exactly Content-Length bytes, read in one go and decoded
                            // as UTF-8.
                            Matcher m = Pattern.compile("Content-Length: (\\d+)").matcher(head);
                            m.find();
                            got.add(new String(in.readNBytes(Integer.parseInt(m.group(1))), StandardCharsets.UTF_8));
                            // Cleared so the next message's header starts empty.
                            head.setLength(0);
                        }
                    }
                } catch (IOException closed) {
                }
            });
            // A daemon thread, so a peer left open never keeps the test JVM alive.
            t.setDaemon(true);
            t.start();
            // Entering the room is part of construction, so the peer receives room traffic from
            // then on.
            send("/bcs/anchor/chat/room/enter", 1987, "userId=" + userId + "&roomId=" + roomId + "&live=0");
        }

        boolean saw(String text) {
            // Polls until any received body contains the text as a substring.
            return waitFor(() -> got.stream().anyMatch(m -> m.contains(text)));
        }

        /**
         * Frames each message like an HTTP POST, with Content-Length counted in UTF-8 bytes and a
         * SessionId header.
         */
        void send(String path, int sessionId, String body) throws IOException {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            socket.getOutputStream().write(("POST " + path + " HTTP/1.1\r\nContent-Length: " + b.length
                    + "\r\nSessionId: " + sessionId + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().write(b);
            socket.getOutputStream().flush();
        }

        @Override
        public void close() throws IOException {
            // Closing the socket also stops the reader thread.
            socket.close();
        }
    }

    /** Texts of every window on screen (room, popups, dialogs), newest last. */
    static List<String> screen() {
        List<String> out = new ArrayList<>();
        for (View w : windows()) {
            // Texts are gathered per window in window order, so the newest window's texts come
            // last.
            out.addAll(texts(w));
        }
        return out;
    }

    static boolean onScreen(String text) {
        // Polls until some text on screen contains the given text, not just equals it.
        return waitFor(() -> screen().stream().anyMatch(t -> t.contains(text)));
    }

    /** The newest view with this id in any window. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(int id) {
        List<View> ws = windows();
        // Newest window first, so a dialog's view wins over a view with the same id in the room
        // beneath it.
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = ws.get(i).findViewById(id);
            if (v != null) {
                return (T) v;
            }
        }
        // Fails the test when no window has the id.
        throw new AssertionError("no view " + id);
    }

    /** Clicks the newest shown text view with exactly this text. */
    static void click(String text) {
        List<View> ws = windows();
        // Newest window first, as in find; only the first match is clicked.
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = withText(ws.get(i), text);
            if (v != null) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + screen());
    }

    private static View withText(View v, String text) {
        // A view that is not visible hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Exact match only: trailing text or formatting differences are not matched.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth first, in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static void touch(View v, int action) {
        // Down time 0 and point (1, 1) for every action, so a down and its up land on the same
        // spot.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** Types into the chat input the room opened and sends. */
    private static void typeAndSend(String text, boolean danmu) {
        // The newest dialog is the chat input that the msg or speak tap just opened.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit)).setText(text);
        ((CheckBox) input.findViewById(R.id.quitely2)).setChecked(danmu);
        input.findViewById(R.id.confirm).performClick();
    }

    /** The root views of every window shown (activities, dialogs, popups), oldest first. */
    static List<View> windows() {
        // Reads the window manager's list of root views by reflection.
        List<View> views = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        // Copied, so windows opened or closed afterwards don't change the list being walked.
        return new ArrayList<>(views);
    }

    /** post(...) for use inside waitFor. */
    private static String ask(String path, String form) {
        try {
            return post(path, form);
        } catch (Exception e) {
            // Wraps the checked exception so the call fits in a waitFor lambda.
            throw new IllegalStateException(e);
        }
    }

    /** Taps a gift of the gift panel by its name. */
    private static void pickGift(String name) {
        // A one-element array, so the lambda can hand the found item back out.
        View[] item = new View[1];
        assertTrue(waitFor(() -> {
            // The newest window is expected to be the gift panel; the grid is null until that
            // panel shows.
            GridView grid = windows().get(windows().size() - 1).findViewById(R.id.gv_gift_list);
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                if (texts(grid.getChildAt(i)).contains(name)) {
                    item[0] = grid.getChildAt(i).findViewById(R.id.ll_gift_item);
                }
            }
            return item[0] != null;
        }));
        // Clicked outside the wait, once, after the item has been found.
        item[0].performClick();
    }
}

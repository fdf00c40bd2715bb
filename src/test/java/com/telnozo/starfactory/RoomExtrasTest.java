/*
 * Exercises the extra features of a live room through Robolectric activities against the test
 * server, with the app's own socket on one side and Peer clients acting as the anchor or another
 * viewer. Each test signs a user in and opens a viewer room through openRoom or the anchor's room
 * through openOwnRoom. It then alternates UI taps with server requests sent through ask or post,
 * and checks what Peers receive, toasts, dialogs, popups and server state read back. popup() and
 * answer() look at the most recently shown popup or dialog, so the order of taps decides what they
 * return. Lists, grids and the viewer strip are read by building rows through their adapters
 * instead of their laid-out children.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.live.ActivityLiveInvite;
import com.base.live.data.RoomMsgHandler;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.logic.ModelUtils;
import com.telnozo.starfactory.show.model.ShowDetailModelBCS;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.umeng.SharePopWindow;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.model.UserModel;
import com.telnozo.starfactory.user.model.UserRequestModel;
import com.telnozo.starfactory.user.ui.ActivityRechargeStar;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRecord;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRoom;
import com.telnozo.starfactory.v1.activity.room.OrientationType;
import com.telnozo.starfactory.v1.activity.room.overlay.RedOpenMainCtrl;
import com.telnozo.starfactory.v1.activity.room.overlay.RedOpenMainKnocCtrl;
import com.telnozo.starfactory.v1.bean.VisitorModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Live-room extras: mic link, red envelopes, letters, screenshot and
 * share, room admins, the live invite. A second person in a room is a plain room-socket client
 * ({@link Peer}); the anchor's side is the anchor's own room or, where the job is the viewer's,
 * the requests the anchor's app sends.
 */
public class RoomExtrasTest extends AppTestBase {

    /** The seed anchors are live at each start: a test that opens an anchor's own room ends its live when the room closes. */
    @Before
    public void seedRoomsLive() throws Exception {
        // openRoom asks only for online rooms, so both seed rooms must be live before each test;
        // otherwise their rows would be missing and no room would start.
        post("bcs/anchor/live/start", "id=10001");
        post("bcs/anchor/live/start", "id=10002");
    }

    /** Opens a live room as the hot list does: the anchor's row through JumpMethod. */
    static ActivityLiveRoom openRoom(long anchorId) throws Exception {
        // Only the first page of 20 online rooms is searched; an anchor outside it is never jumped
        // to, and next then finds no started room.
        String json = ask("bcs/anchor/room/list", "pageindex=0&pagesize=20&onlineOnly=1");
        // A bare activity serves as the launcher so next can pick up the room activity that
        // JumpMethod starts from it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        for (ShowModelBCS.Model.Entry e : new Gson().fromJson(json, ShowModelBCS.class).result.list) {
            // Every matching row is jumped to; next then returns the room started from home.
            if (e.anchorId == anchorId) {
                JumpMethod.jumpToUserLiveDetail(home, e);
            }
        }
        return next(home, ActivityLiveRoom.class);
    }

    /**
     * The latest popup shown anywhere in the application, so each call reflects whichever tap came
     * last.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A second person: a plain client of the room socket that enters a room and keeps what it gets. */
    static class Peer implements AutoCloseable {
        final Socket s;
        /**
         * Copy-on-write because the reader thread appends while the test thread streams over the
         * list in gets.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        Peer(long uid, long roomId) throws IOException {
            s = new Socket("localhost", server.getMsgPort());
            // Reads framed messages until the socket closes: header lines up to a blank line, then
            // a body of Content-Length bytes, each body kept as one string.
            Thread t = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        // Reset for each message, so a frame without a length header is read as an
                        // empty body.
                        int len = 0;
                        // When the stream ends, readLine gives null and isEmpty throws; the catch
                        // below turns that into the thread's exit.
                        for (String line; !(line = in.readLine()).isEmpty(); ) {
                            if (line.startsWith("Content-Length:")) {
                                // Skips the 15 characters of the header name and colon:
                                // "Content-Length: 42" gives 42.
                                len = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        byte[] body = new byte[len];
                        // Blocks until all len bytes have arrived, so a body split across packets
                        // still comes out whole.
                        in.readFully(body);
                        got.add(new String(body, StandardCharsets.UTF_8));
                    }
                } catch (Exception closed) {
                    // the test is done with it
                }
            });
            // A daemon, so a reader still blocked on the socket never keeps the test JVM running.
            t.setDaemon(true);
            t.start();
            // Entering the room is sent only after the reader has started, so the replies to it
            // are already caught in got.
            send("/bcs/anchor/chat/room/enter", 1987, "userId=" + uid + "&roomId=" + roomId + "&live=0");
        }

        void send(String path, int sid, String body) throws IOException {
            // The length header counts the UTF-8 bytes of the body, not its characters, so
            // non-ASCII content keeps the frame boundary right.
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            // The SessionId header is added only for a positive sid; callers sending talk messages
            // pass 0 to leave it out.
            out.write(("POST " + path + " HTTP/1.1\r\nContent-Length: " + b.length
                    + (sid > 0 ? "\r\nSessionId: " + sid : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(b);
            out.flush();
        }

        boolean gets(String... parts) {
            // All parts must sit in one message. With "a" in one message and "b" in another,
            // gets("a", "b") stays false until some single message holds both. Messages that
            // arrived earlier count too.
            return waitFor(() -> got.stream().anyMatch(m -> Arrays.stream(parts).allMatch(m::contains)));
        }

        @Override
        public void close() throws IOException {
            // Closing the socket makes the reader's next read throw, which ends its thread.
            s.close();
        }
    }

    /**
     * Wraps post's checked exception so server calls can sit inside waitFor lambdas.
     */
    static String ask(String path, String form) {
        try {
            return post(path, form);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long id(UserModel m) {
        return Long.parseLong(m.result.id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps the view showing the text (or its nearest clickable parent). */
    static void tap(View root, String text) {
        View v = find(root, text);
        // Climbs from the matched text to the nearest ancestor with a click listener, since the
        // matched label itself may carry none.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Taps the gift cell showing the text, as its adapter builds it (the grid may be laid out too small here). */
    static void tapCell(GridView grid, String text) {
        // Cells are built fresh from the adapter, and the first one holding the exact text has its
        // item layout clicked; no match ends the test.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (find(cell, text) != null) {
                cell.findViewById(R.id.ll_gift_item).performClick();
                return;
            }
        }
        fail("no cell " + text);
    }

    /** The texts of a list's rows, as its adapter builds them (lists may be laid out too small here). */
    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // Starts at position 0 of whatever adapter the list reports, so any header or footer rows
        // it counts are included; the texts of all rows come back in one flat list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    static View find(View v, String text) {
        // Matches the whole text exactly, searching depth first in child order; the first match
        // wins and null means none.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Lets the replies in flight arrive. */
    static void settle() {
        // Sets a wall-clock deadline of 800 ms; each poll idles the main looper for 50 ms so
        // posted replies are handled, and the waitFor result is ignored.
        long end = System.currentTimeMillis() + 800;
        waitFor(() -> {
            idleFor(50);
            return System.currentTimeMillis() > end;
        });
    }

    /** The gift panel's envelope cell opens the red-envelope sender. */
    static View envelopeSender(PopupWindow gifts) {
        // The gift grid may be filled in after the panel shows, so its appearance is awaited
        // before tapping.
        assertTrue(waitFor(() -> gifts.getContentView().findViewById(R.id.gv_gift_list) != null));
        tapCell(gifts.getContentView().findViewById(R.id.gv_gift_list), "Red envelope");
        // The envelope sender is the popup the tap just showed, hence the newest one.
        View sender = popup().getContentView();
        settle();
        return sender;
    }

    static PopupWindow gifts(ActivityLiveRoom room) {
        // Returns the gift panel as the popup the gift button just showed.
        room.findViewById(R.id.gift).performClick();
        return popup();
    }

    static long coins(long uid) {
        // Picks the quoted number out of the whole reply: a reply holding "reg_coin":"290" gives
        // 290. The pattern's dots do not cross line breaks, and with the field absent the reply is
        // left unchanged and parsing it throws.
        return Long.parseLong(ask("api/get-reguser-info", "uid=" + uid).replaceAll(".*\"reg_coin\":\"(\\d+)\".*", "$1"));
    }

    static long giftCoins(long uid) {
        // Does the same extraction for the gift-coin balance, which the envelope sent to the
        // anchor is checked against.
        return Long.parseLong(ask("api/get-reguser-info", "uid=" + uid).replaceAll(".*\"reg_giftcoin\":\"(\\d+)\".*", "$1"));
    }

    /** Taps a user's name in the chat, as the name's link does. */
    static void tapName(ListView chat, String name) {
        for (int i = 0; i < chat.getAdapter().getCount(); i++) {
            // Each row is built fresh and only its content text is searched; rows without one are
            // skipped.
            TextView content = chat.getAdapter().getView(i, null, chat).findViewById(R.id.content);
            CharSequence text = content == null ? null : content.getText();
            if (text instanceof Spanned) {
                Spanned sp = (Spanned) text;
                // The first clickable span whose own covered text contains the name gets onClick
                // with the content view, as a tap on the link would.
                for (ClickableSpan span : sp.getSpans(0, sp.length(), ClickableSpan.class)) {
                    if (sp.subSequence(sp.getSpanStart(span), sp.getSpanEnd(span)).toString().contains(name)) {
                        span.onClick(content);
                        return;
                    }
                }
            }
        }
        fail("no name " + name + " in " + rows(chat));
    }

    /** Taps a viewer's head in the room's viewer strip, as its adapter binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static void tapVisitor(RecyclerView strip, long uid) {
        RecyclerView.Adapter adapter = strip.getAdapter();
        // The strip fills from the server after the room opens, so an empty adapter is waited out
        // first.
        assertTrue(waitFor(() -> adapter.getItemCount() > 0));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder bound by the adapter, so the head's tag holds that
            // position's viewer; heads are matched by the tag's id, not by on-screen children.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(strip, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View head = holder.itemView.findViewById(R.id.head);
            if (((VisitorModel.VisitorResult.VisitorBean) head.getTag()).id == uid) {
                head.performClick();
                return;
            }
        }
        fail("no viewer " + uid);
    }

    /** Taps a button of the dialog on top. */
    static void answer(String button) {
        // Finds the button by its exact text in the newest dialog's window and taps it or its
        // clickable parent.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    /** The anchor's own room, opened with the extras the start-live screen gives it. */
    static ActivityLiveRecord openOwnRoom(long anchorId) throws Exception {
        ShowDetailModelBCS detail = new Gson().fromJson(ask("bcs/anchor/detail", "id=" + anchorId), ShowDetailModelBCS.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLiveRecord.class);
        // The room bean is built from the server's anchor detail with the same converter the app
        // uses.
        intent.putExtra("roombean", ModelUtils.convertToRoomBean(detail.result));
        intent.putExtra("orientation_param", OrientationType.PORTRAIT);
        intent.putExtra("shutup_param", 0);
        intent.putExtra("orientation_camera_param", true);
        return Robolectric.buildActivity(ActivityLiveRecord.class, intent).setup().get();
    }

    @Test
    public void micLinkApplyInviteAcceptAndEnd() throws Exception {
        long me = id(signIn(newUser()));
        // The mic is opened server-side before the viewer's room opens, so the room starts with it
        // open.
        post("bcs/anchor/mic/open", "id=10001");
        // The anchor's side is a Peer entering its own room, whose id equals the anchor id.
        try (Peer anchor = new Peer(10001, 10001)) {
            ActivityLiveRoom room = openRoom(10001);
            // Waiting for the anchor to see a code-700 message naming this viewer ensures the
            // viewer's socket is in the room before the mic panel is used.
            assertTrue(anchor.gets("\"code\":700", "\"userId\":" + me));
            room.findViewById(R.id.mic_join).performClick();
            // The latest popup is the mic panel; its button sends the request that the anchor then
            // sees with code 601.
            popup().getContentView().findViewById(R.id.mic_change).performClick();
            assertTrue(anchor.gets("\"code\":601", "\"id\":\"" + me + "\""));

            // The anchor's invite is sent as the anchor's app would send it, and reaches the
            // viewer over the room socket.
            post("bcs/anchor/connmic/invite", "type=1&invitor=10001&beinvitor=" + me);
            View bar = room.findViewById(R.id.mic_invite_parent);
            assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
            assertTrue(text(room.findViewById(R.id.mic_invite_prompt)).contains("Luna"));
            room.findViewById(R.id.mic_invite_accept).performClick();
            ViewGroup windows = room.findViewById(R.id.view_to_add);
            // Accepting adds the guest window beside the anchor's at once, giving two children.
            assertEquals(2, windows.getChildCount());
            assertEquals(View.VISIBLE, room.findViewById(R.id.close_micing).getVisibility());

            // the guest's camera frames go to its push address; at 100% of the pre-upload the room agrees
            assertTrue(waitFor(() -> { idleFor(50); return anchor.got.stream().anyMatch(m -> m.contains("\"code\":401")); }));
            assertTrue(anchor.gets("\"code\":401", "\"beinvitorId\":" + me));
            assertTrue(anchor.gets("\"code\":404", "\"userId\":" + me));
            // Lets the replies to the mic link arrive before closing, so closing does not race
            // them.
            settle();
            room.findViewById(R.id.close_micing).performClick();
            // Closing removes the guest window and brings back the room's own close button.
            assertTrue(waitFor(() -> windows.getChildCount() == 1));
            assertEquals(View.VISIBLE, room.findViewById(R.id.close).getVisibility());
        }
    }

    @Test
    public void micQueueInviteRefusedAndAnotherGuestInALandscapeRoom() throws Exception {
        String guestPhone = newUser();
        long guest = id(signIn(guestPhone));
        long me = id(signIn(newUser()));
        post("bcs/anchor/mic/open", "id=10002");
        // Two peers: the anchor, and a second viewer who later takes the mic instead.
        try (Peer anchor = new Peer(10002, 10002); Peer other = new Peer(guest, 10002)) {
            ActivityLiveRoom room = openRoom(10002);
            assertTrue(anchor.gets("\"code\":700", "\"userId\":" + me));
            room.findViewById(R.id.mic_join).performClick();
            popup().getContentView().findViewById(R.id.mic_change).performClick();
            assertTrue(anchor.gets("\"code\":601", "\"id\":\"" + me + "\""));
            popup().dismiss();

            post("bcs/anchor/connmic/invite", "type=1&invitor=10002&beinvitor=" + me);
            View bar = room.findViewById(R.id.mic_invite_parent);
            assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
            room.findViewById(R.id.mic_invite_refuse).performClick();
            // Refusing hides the bar straight away, before the anchor's notice is checked.
            assertEquals(View.GONE, bar.getVisibility());
            assertTrue(anchor.gets("\"code\":402", "\"beinvitorId\":" + me));

            // The second guest is invited and agrees wholly on the server side; the viewer's room
            // learns of it only through the socket.
            post("bcs/anchor/connmic/invite", "type=1&invitor=10002&beinvitor=" + guest);
            post("bcs/anchor/connmic/agree", "invitor=10002&beinvitor=" + guest);
            ViewGroup windows = room.findViewById(R.id.view_to_add);
            assertTrue(waitFor(() -> windows.getChildCount() == 2));
            // The guest window shows the name the server gives a new user: "u" followed by the
            // phone from index 7, which for an 11-digit phone is its last four digits.
            assertTrue(texts(windows).contains("u" + guestPhone.substring(7)));
            // Cancelling the link removes the guest's window again.
            post("bcs/anchor/connmic/cancel", "invitor=10002&beinvitor=" + guest);
            assertTrue(waitFor(() -> windows.getChildCount() == 1));
        }
    }

    @Test
    public void anchorInvitesFromTheQueueAndHearsTheRefusal() throws Exception {
        String guestPhone = newUser();
        long guest = id(signIn(guestPhone));
        String guestName = "u" + guestPhone.substring(7);
        // Signs in with the seed anchor's account so the anchor's own room opens under it.
        signIn("13800000001");
        ActivityLiveRecord own = openOwnRoom(10001);
        try (Peer other = new Peer(guest, 10001)) {
            // the guest's app applies once the anchor's room has opened the mic
            assertTrue(waitFor(() -> ask("bcs/anchor/mic/contend", "anchorId=10001&userId=" + guest).contains("\"retcode\":0")));
            own.findViewById(R.id.mic_join).performClick();
            ListView queue = popup().getContentView().findViewById(R.id.mic_list);
            assertTrue(waitFor(() -> rows(queue).contains(guestName)));
            // The guest is taken to be the only one queued, so the first row's action sends the
            // invite.
            queue.getAdapter().getView(0, null, queue).findViewById(R.id.action).performClick();
            // The guest's Peer receives the invite with the anchor as invitor.
            assertTrue(other.gets("\"code\":400", "\"invitorId\":10001"));
            // The refusal comes from the guest's side through the server, and the anchor's room
            // turns it into a toast naming the guest.
            post("bcs/anchor/connmic/refuse", "invitor=10001&beinvitor=" + guest);
            assertTrue(waitFor(() -> ShadowToast.showedToast(guestName + "拒绝了您的连麦邀请")));
        }
    }

    @Test
    public void liveInviteOutsideARoomOpensTheInvite() throws Exception {
        String phone = newUser();
        long me = id(signIn(phone));
        // Login params are saved as the login screen saves them, because the socket signs in with
        // them when init runs.
        UserRequestModel login = new UserRequestModel();
        login.loginType = "2";
        login.id = phone;
        login.password = "123456";
        UserManager.getInstance().updateLoginParams(login);
        RoomMsgHandler.getInstance().init();
        // the anchor of room 10002 invites, once the app's socket has signed in
        assertTrue(waitFor(() -> ask("bcs/anchor/connmic/invite", "type=1&invitor=10002&beinvitor=" + me)
                .contains("\"retcode\":0")));
        // The invite arrives over the socket with no room open, so the app starts the invite
        // screen from the application.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityLiveInvite.class.getName(), intent.getComponent().getClassName());
        ActivityLiveInvite invite = Robolectric.buildActivity(ActivityLiveInvite.class, intent).setup().get();
        assertTrue(text(invite.findViewById(R.id.mic_invite_prompt)).contains("Kai"));
        invite.findViewById(R.id.mic_invite_accept).performClick();
        // Accepting leads straight into the inviting anchor's room with the guest window added,
        // and the invite screen finishes.
        ActivityLiveRoom room = next(invite, ActivityLiveRoom.class);
        ViewGroup windows = room.findViewById(R.id.view_to_add);
        assertTrue(waitFor(() -> windows.getChildCount() == 2));
        assertTrue(invite.isFinishing());
        // opened again with no invite waiting, the invite screen just closes
        RoomMsgHandler.getInstance().setMicInviteBean(null);
        assertTrue(Robolectric.buildActivity(ActivityLiveInvite.class).setup().get().isFinishing());
    }

    @Test
    public void redEnvelopeToEveryoneSentAndGrabbed() throws Exception {
        long me = id(signIn(newUser()));
        // Coins come from recharge; the 20-coin envelope sent below must leave exactly 290.
        recharge(me, 2);
        try (Peer anchor = new Peer(10001, 10001)) {
            ActivityLiveRoom room = openRoom(10001);
            View send = envelopeSender(gifts(room));
            ((TextView) send.findViewById(R.id.et_red_number)).setText("2");
            // The number field's parent holds the amount and greeting fields and the send button.
            View page = (View) send.findViewById(R.id.et_red_number).getParent();
            ((TextView) page.findViewById(R.id.et_red_monery)).setText("20");
            ((TextView) page.findViewById(R.id.et_red_content)).setText("Lucky");
            page.findViewById(R.id.btn_red_send).performClick();
            // The anchor's Peer sees the envelope message carrying its greeting.
            assertTrue(anchor.gets("\"type\":400", "Lucky"));
            assertEquals(290, coins(me));

            // The envelope then pops up for this viewer too, as it was sent to everyone in the
            // room.
            assertTrue(waitFor(() -> popup() instanceof RedOpenMainCtrl));
            PopupWindow envelope = popup();
            assertTrue(texts(envelope.getContentView()).contains("Lucky"));
            envelope.getContentView().findViewById(R.id.iv_red_open).performClick();
            // Opening it grabs a share; the anchor sees the grab naming this viewer.
            assertTrue(anchor.gets("\"type\":420", "\"receive_id\":" + me));
            assertTrue(waitFor(() -> popup() instanceof RedOpenMainKnocCtrl));
            // The grabbed amount is derived from the balance: with 290 left after sending, a
            // balance of 295 means 5, and that figure must show in the result popup.
            long got = coins(me) - 290;
            assertTrue(texts(popup().getContentView()).contains(String.valueOf(got)));
            // The grab also posts a line in the room chat.
            assertTrue(rows(room.findViewById(R.id.listview_chat)).toString().contains("抢到了"));
        }
    }

    @Test
    public void redEnvelopeToTheAnchorAsksForCoinsFirst() throws Exception {
        // No coins yet: the first send goes through the low-balance dialog to the recharge screen.
        long me = id(signIn(newUser()));
        try (Peer anchor = new Peer(10001, 10001)) {
            ActivityLiveRoom room = openRoom(10001);
            PopupWindow gifts = gifts(room);
            View page = (View) envelopeSender(gifts).findViewById(R.id.btn_red_send_hongbao).getParent();
            ((TextView) page.findViewById(R.id.et_red_monery)).setText("10");
            page.findViewById(R.id.btn_red_send_hongbao).performClick();
            answer(room.getString(R.string.st_hmm_text4258));
            next(room, ActivityRechargeStar.class);

            recharge(me, 2);
            // Read after the recharge and before the second send, so the +10 checked below comes
            // from this envelope alone.
            long before = giftCoins(10001);
            // Closing the sender lets the same gift panel open a fresh one.
            popup().dismiss();
            page = (View) envelopeSender(gifts).findViewById(R.id.btn_red_send_hongbao).getParent();
            ((TextView) page.findViewById(R.id.et_red_monery)).setText("10");
            page.findViewById(R.id.btn_red_send_hongbao).performClick();
            assertTrue(anchor.gets("\"type\":401", "\"up_id\":" + me));
            assertTrue(anchor.gets("\"type\":421"));
            // The anchor's gift coins rise by exactly the 10 sent.
            assertEquals(before + 10, giftCoins(10001));
        }
    }

    @Test
    public void privateLetterReceivedReadAndAnswered() throws Exception {
        String friendPhone = newUser();
        long friend = id(signIn(friendPhone));
        long me = id(signIn(newUser()));
        post("bcs/user/focus", "id=" + me + "&focusId=" + friend);
        try (Peer other = new Peer(friend, 10001)) {
            ActivityLiveRoom room = openRoom(10001);
            assertTrue(other.gets("\"code\":700", "\"userId\":" + me));
            View dot = room.findViewById(R.id.iv_msg_point);
            assertEquals(View.GONE, dot.getVisibility());
            // Sent with sid 0, so no SessionId header; the body is form-encoded, hence %20 for the
            // space.
            other.send("/bcs/chat/private/talk", 0, "userId=" + friend + "&receiverId=" + me + "&content=Hello%20there");
            assertTrue(waitFor(() -> dot.getVisibility() == View.VISIBLE));

            room.findViewById(R.id.privateletter).performClick();
            View letters = popup().getContentView();
            String name = "u" + friendPhone.substring(7);
            assertTrue(waitFor(() -> find(letters, name) != null));
            tap(letters, name);
            assertEquals(name, text(letters.findViewById(R.id.tv_title)));
            ListView chat = ((PullToRefreshListView) letters.findViewById(R.id.listview_chart)).getRefreshableView();
            assertTrue(rows(chat).contains("Hello there"));
            ((TextView) letters.findViewById(R.id.et_content)).setText("Hi back");
            letters.findViewById(R.id.bt_send).performClick();
            // The reply reaches the friend form-encoded, with the space turned into '+'.
            assertTrue(other.gets("\"code\":101", "Hi+back"));
            assertTrue(rows(chat).contains("Hi back"));
        }
    }

    @Test
    public void privateLetterDeletedInALandscapeRoom() throws Exception {
        String friendPhone = newUser();
        long friend = id(signIn(friendPhone));
        long me = id(signIn(newUser()));
        post("bcs/user/focus", "id=" + me + "&focusId=" + friend);
        try (Peer other = new Peer(friend, 10002)) {
            ActivityLiveRoom room = openRoom(10002);
            assertTrue(other.gets("\"code\":700", "\"userId\":" + me));
            other.send("/bcs/chat/private/talk", 0, "userId=" + friend + "&receiverId=" + me + "&content=Hello");
            View dot = room.findViewById(R.id.iv_msg_point);
            assertTrue(waitFor(() -> dot.getVisibility() == View.VISIBLE));
            room.findViewById(R.id.privateletter).performClick();
            ListView list = ((PullToRefreshListView) popup().getContentView().findViewById(R.id.listview)).getRefreshableView();
            String name = "u" + friendPhone.substring(7);
            assertTrue(rows(list).contains(name));
            // Every row with the friend's name is long-pressed, which brings up the confirm dialog
            // answered below.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(name)) {
                    row.performLongClick();
                }
            }
            answer("确定");
            // Rows are rebuilt from the adapter, so the name must be gone from its data, not just
            // from the screen.
            assertFalse(rows(list).contains(name));
        }
    }

    @Test
    public void roomSharedAndScreenshotPreviewShared() throws Exception {
        signIn(newUser());
        ActivityLiveRoom room = openRoom(10001);
        room.findViewById(R.id.share).performClick();
        GridView board = (GridView) ((ViewGroup) popup().getContentView()).getChildAt(0);
        // Taps the first share target; the test expects the failure toast for it.
        board.performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> "WEIXIN 分享失败啦".equals(ShadowToast.getTextOfLatestToast())));

        room.findViewById(R.id.more).performClick();
        GridView more = popup().getContentView().findViewById(R.id.gv_more_list);
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            View cell = more.getAdapter().getView(i, null, more);
            // The screenshot cell is found by its label string, and its item layout is clicked.
            if (texts(cell).contains(room.getString(R.string.st_hmm_text6000))) {
                cell.findViewById(R.id.ll_camera_itme).performClick();
            }
        }
        View preview = popup().getContentView();
        Bitmap shot = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.iv_screen_shot_icon)).getDrawable()).getBitmap();
        // The screenshot spans the room window's whole width.
        assertEquals(room.getWindow().getDecorView().getWidth(), shot.getWidth());
        preview.findViewById(R.id.btn_screen_shot_share).performClick();
        // Sharing from the preview opens the share window, and the shot has been written to
        // external storage.
        assertTrue(waitFor(() -> popup() instanceof SharePopWindow && popup().isShowing()));
        assertTrue(texts(popup().getContentView()).contains("微信朋友圈"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "LiZhiMi/shoot_share/share.png").exists());
    }

    @Test
    public void roomAdminMutesAndKicks() throws Exception {
        String guestPhone = newUser();
        long guest = id(signIn(guestPhone));
        String guestName = "u" + guestPhone.substring(7);
        long me = id(signIn(newUser()));
        try (Peer other = new Peer(guest, 10001)) {
            ActivityLiveRoom room = openRoom(10001);
            assertTrue(other.gets("\"code\":700", "\"userId\":" + me));
            // Making this viewer an admin on the server shows a dialog in the room, which is
            // awaited before the admin actions are used.
            post("bcs/anchor/admin/set", "id=10001&remark=0&userId=" + me);
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog()
                    .getWindow().getDecorView()).contains(room.getString(R.string.st_hmm_text4359))));

            other.send("/bcs/chat/room/talk", 0, "userId=" + guest + "&roomId=10001&content=hello");
            ListView chat = room.findViewById(R.id.listview_chat);
            assertTrue(waitFor(() -> rows(chat).toString().contains("hello")));
            tapName(chat, guestName);
            View card = popup().getContentView();
            assertEquals(View.VISIBLE, card.findViewById(R.id.tv_user_more).getVisibility());
            card.findViewById(R.id.tv_user_more).performClick();
            ListView actions = popup().getContentView().findViewById(R.id.listview);
            // As admin, the card offers three actions; position 1 is the second of them, chosen
            // below.
            assertEquals(List.of("举报", "禁言", "踢出"), rows(actions));
            actions.performItemClick(null, 1, 1);
            answer(room.getString(R.string.st_confirm));
            // The muted guest's Peer receives a message naming it.
            assertTrue(other.gets("\"code\":500", "\"userId\":" + guest));

            // the muted guest's lines are gone: the card opens from the viewer strip
            tapVisitor(room.findViewById(R.id.online_grid), guest);
            // The third action, position 2, kicks the guest; its Peer sees the message with a
            // lowercase userid key, and the chat reports the leave.
            popup().getContentView().findViewById(R.id.tv_user_more).performClick();
            ((ListView) popup().getContentView().findViewById(R.id.listview)).performItemClick(null, 2, 2);
            answer(room.getString(R.string.st_confirm));
            assertTrue(other.gets("\"code\":805", "\"userid\":" + guest));
            assertTrue(waitFor(() -> rows(chat).toString().contains("was asked to leave")));
        }
    }

    @Test
    public void anchorSetsAndUnsetsARoomAdmin() throws Exception {
        String guestPhone = newUser();
        long guest = id(signIn(guestPhone));
        String guestName = "u" + guestPhone.substring(7);
        signIn("13800000001");
        ActivityLiveRecord own = openOwnRoom(10001);
        try (Peer other = new Peer(guest, 10001)) {
            other.send("/bcs/chat/room/talk", 0, "userId=" + guest + "&roomId=10001&content=hello");
            ListView chat = own.findViewById(R.id.listview_chat);
            assertTrue(waitFor(() -> rows(chat).toString().contains("hello")));
            tapName(chat, guestName);
            popup().getContentView().findViewById(R.id.tv_user_more).performClick();
            ListView actions = popup().getContentView().findViewById(R.id.listview);
            // For the anchor, the fourth action, position 3, sets a room admin.
            assertEquals("设为场控", rows(actions).get(3));
            actions.performItemClick(null, 3, 3);
            answer(own.getString(R.string.st_confirm));
            assertTrue(other.gets("\"code\":308", "\"setadmin\":1"));
            assertTrue(waitFor(() -> ShadowToast.showedToast(own.getString(R.string.st_hmm_text4323))));
            // The server's admin list now holds the guest.
            assertTrue(ask("bcs/anchor/admin/list", "id=10001").contains("\"id\":" + guest));

            tapName(chat, guestName);
            View card = popup().getContentView();
            // The card is read again from the server, so its name and the end of loading are
            // awaited; only then does the menu reflect the guest as admin and hold a single
            // action.
            assertTrue(waitFor(() -> guestName.equals(text(card.findViewById(R.id.name))) && nothingLoading()));
            card.findViewById(R.id.tv_user_more).performClick();
            actions = popup().getContentView().findViewById(R.id.listview);
            assertEquals(List.of("取消场控"), rows(actions));
            actions.performItemClick(null, 0, 0);
            answer(own.getString(R.string.st_confirm));
            assertTrue(other.gets("\"code\":308", "\"setadmin\":0"));
            assertTrue(waitFor(() -> ShadowToast.showedToast(own.getString(R.string.st_hmm_text4324))));
            // Unsetting removes the guest from the admin list.
            assertFalse(ask("bcs/anchor/admin/list", "id=10001").contains("\"id\":" + guest));
        }
    }

    @Test
    public void monitorBansAViewer() throws Exception {
        long guest = id(signIn(newUser()));
        // A seed account whose card menu holds a ban action at position 2.
        signIn("13800000009");
        try (Peer other = new Peer(guest, 10001)) {
            ActivityLiveRoom room = openRoom(10001);
            tapVisitor(room.findViewById(R.id.online_grid), guest);
            popup().getContentView().findViewById(R.id.tv_user_more).performClick();
            ListView actions = popup().getContentView().findViewById(R.id.listview);
            assertEquals("封号", rows(actions).get(2));
            actions.performItemClick(null, 2, 2);
            answer(room.getString(R.string.st_confirm));
            // The guest's Peer receives the ban, and the room shows a success toast.
            assertTrue(other.gets("\"code\":801", "\"userId\":" + guest));
            assertTrue(waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast())));
        }
    }

    /** The anchor's own room counts the anchor: with one viewer it reads 2 (alone, 0). */
    @Test
    public void anchorRoomCountsTheAnchorWithItsViewer() throws Exception {
        long guest = id(signIn(newUser()));
        signIn("13800000001");
        ActivityLiveRecord own = openOwnRoom(10001);
        // The room must have entered before the viewer joins, so the count goes from the anchor
        // alone to 2.
        assertTrue(waitFor(() -> RoomMsgHandler.getInstance().isEnterSuccess()));
        try (Peer other = new Peer(guest, 10001)) {
            // The expected label is built from the app's own format string with the count 2.
            String two = own.getString(R.string.weilive_counts_online_zan_vertical, "2");
            assertTrue(waitFor(() -> two.equals(text(own.findViewById(R.id.counts)))));
        }
    }

    @Test
    public void monitorEndsALive() throws Exception {
        // Anchor 10003 is not started by the @Before method, so it is started here.
        post("bcs/anchor/live/start", "id=10003");
        signIn("13800000009");
        try (Peer anchor = new Peer(10003, 10003)) {
            ActivityLiveRoom room = openRoom(10003);
            View end = room.findViewById(R.id.iv_live_close);
            // The signed-in account sees the end-live control in another anchor's room.
            assertEquals(View.VISIBLE, end.getVisibility());
            end.performClick();
            answer(room.getString(R.string.st_confirm));
            assertTrue(anchor.gets("\"code\":405", "\"anchorId\":10003"));
            assertTrue(waitFor(() -> room.getString(R.string.st_hmm_text4312).equals(ShadowToast.getTextOfLatestToast())));
            // After the live ends, the anchor no longer appears among online rooms.
            assertFalse(ask("bcs/anchor/room/list", "onlineOnly=1").contains("\"anchorId\":10003"));
        }
    }
}

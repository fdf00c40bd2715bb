/*
 * Exercises going live as an anchor from the home screen: starting and ending a live show, a show
 * closed by the server, camera and chat toggles, taking a guest on the mic, and karaoke songs.
 * Each test first makes an approved anchor with newAnchor, then goLive walks home's start-live
 * button, the setup screen and the share step into the anchor room. Server state is checked over
 * HTTP through ask, dialogs and popups are searched by their visible text, and a Peer opens a
 * second raw connection to the message port to play the guest's side.
 */
package com.telnozo.starfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.InitParam;
import com.telnozo.starfactory.user.ui.ActivityApplyAuthorHint;
import com.telnozo.starfactory.user.ui.ActivityStartLive;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.starfactory.v1.activity.room.ActivityLiveRecord;
import com.telnozo.starfactory.v1.activity.room.model.KaraokeModel;
import com.telnozo.stub.server.Songs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Going live as an anchor and karaoke, from the home screen's start-live button. */
public class BroadcastTest extends AppTestBase {

    /** A new user whose anchor application the stand-in approved, signed in; returns its id. */
    static String newAnchor() throws Exception {
        // newUser registers the phone with the fixed password, which idOf and signIn rely on.
        String phone = newUser();
        // The id comes from an HTTP login, so the application is filed before the app itself signs
        // in and loads the user.
        post("bcs/anchor/apply", "id=" + idOf(phone) + "&realname=A&phone=" + phone + "&idCard=1");
        return signIn(phone).result.id;
    }

    /** The user id of a phone, without signing the app in as that user. */
    static String idOf(String phone) {
        // The quote before the digits is optional, so the first id is found whether the reply
        // holds it as a string or as a number, e.g. "id":"123" or "id":123 both give 123.
        Matcher m = Pattern.compile("\"id\":\"?(\\d+)").matcher(ask("bcs/user/login", "type=2&id=" + phone + "&password=123456"));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Checked exceptions from post become AssertionErrors, so the call can run inside the
     * BooleanSupplier lambdas passed to waitFor.
     */
    static String ask(String path, String form) {
        try {
            return post(path, form);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean onAir(String id) {
        // The show counts as on air only when the status reply contains the exact text "result":1.
        return ask("bcs/anchor/live/status", "id=" + id).contains("\"result\":1");
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The window of the showing dialog that shows the text, or null. */
    static View dialogWith(String text) {
        // getShownDialogs also keeps dialogs that were dismissed, so isShowing filters them out,
        // and the first showing match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Taps the text: clicks it or its nearest clickable parent. */
    static void clickText(View root, String text) {
        // find is a depth-first search for the first TextView whose text equals the given one,
        // hidden views included.
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' in " + texts(root));
        }
        // The climb stops at the first clickable view or at the top view whose parent is not a
        // View, which is then clicked as it is.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares characters, so styled text matches plain text with the same
        // characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The child (a list row, a co-streaming window) showing the text, or null. */
    static View child(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            // texts skips views that are not visible, so a hidden row or window never matches;
            // only direct children are checked.
            if (texts(parent.getChildAt(i)).contains(text)) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    /** Presses home's start-live button (a touch listener, not a click). */
    static ActivityMain pressStartLive() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View button = main.findViewById(R.id.ib_start_live);
        // The same uptime is used as the down time and event time of both events, at point (1,1)
        // inside the button.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Moving the looper clock 200 ms lets the touch listener's work and any activity start it
        // posts run.
        idleFor(200);
        return main;
    }

    /** From home: the start-live button, the setup screen with its share target, the anchor room. */
    static ActivityLiveRecord goLive() {
        ActivityMain main = pressStartLive();
        // The setup screen is built from whatever intent home started; unlike next(), its class is
        // not checked here.
        ActivityController<ActivityStartLive> c = Robolectric.buildActivity(ActivityStartLive.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ActivityStartLive start = c.get();
        TextView title = start.findViewById(R.id.et_live_name);
        // The setup screen fills the title from the anchor's room reply, and the new title is
        // typed only afterwards so the reply cannot overwrite it.
        assertTrue(waitFor(() -> title.length() > 0)); // the anchor's room: its title and cover
        title.setText("Night show");
        start.findViewById(R.id.bt_start_live).performClick();
        // the checked share target goes first; the start goes on when the user comes back from it
        assertTrue(waitFor(() -> "WEIXIN_CIRCLE 分享失败啦".equals(ShadowToast.getTextOfLatestToast())));
        // Pausing and resuming the setup screen mimics coming back from the share target, which
        // lets the start continue to the room.
        c.pause().resume();
        ActivityLiveRecord room = next(start, ActivityLiveRecord.class);
        idleFor(500);
        return room;
    }

    @Test
    public void anchorGoesLiveFromHomeAndEndsTheLive() throws Exception {
        String id = newAnchor();
        ActivityLiveRecord room = goLive();
        TextView preUpload = room.findViewById(R.id.preupload_percent);
        // the camera's frames go to the push address; at 100% of the pre-upload the live starts
        assertTrue(waitFor(() -> { idleFor(50); return "Preparing 100%".contentEquals(preUpload.getText()); }));
        assertTrue(waitFor(() -> "开始直播".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(onAir(id));
        assertTrue(ask("bcs/anchor/detail", "id=" + id).contains("\"title\":\"Night show\""));
        idleFor(2000);
        // After 2000 ms of looper time the room's timer reads two seconds, shown as 00.00.02.
        assertEquals("00.00.02", ((TextView) room.findViewById(R.id.time_count)).getText().toString());

        // back asks first, and the live goes on until the anchor confirms
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(500);
        // The first back press only asks, so the room stays open and the server still reports the
        // show on air.
        assertFalse(room.isFinishing());
        assertTrue(onAir(id));
        clickText(dialogWith("End your live show?"), "OK");
        // OK ends the show on the server before the room closes; the wait runs until the status
        // changes.
        assertTrue(waitFor(() -> !onAir(id)));
        assertTrue(room.isFinishing());
    }

    @Test
    public void aUserWhoIsNoAnchorIsSentToTheApplication() throws Exception {
        signIn(newUser());
        ActivityMain main = pressStartLive();
        assertEquals(ActivityApplyAuthorHint.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLiveClosedByTheSystemEndsTheAnchorRoom() throws Exception {
        String id = newAnchor();
        ActivityLiveRecord room = goLive();
        assertTrue(waitFor(() -> { idleFor(50); return onAir(id); }));
        // admin=1 ends the show from the server side, and the app must learn of it over the
        // message connection and show the closing dialog.
        post("bcs/anchor/live/end", "id=" + id + "&admin=1");
        assertTrue(waitFor(() -> dialogWith("Your live show was closed by the system") != null));
        clickText(dialogWith("Your live show was closed by the system"), "OK");
        assertTrue(room.isFinishing());
    }

    /** A second person on the room socket: sends frames as the app does, keeps what it is sent. */
    static class Peer implements AutoCloseable {
        final Socket socket;
        /**
         * StringBuffer is synchronized, so the reader thread can append while the test thread
         * searches it inside waitFor.
         */
        final StringBuffer got = new StringBuffer();

        Peer() throws IOException {
            socket = new Socket("localhost", server.getMsgPort());
            Thread t = new Thread(() -> {
                byte[] b = new byte[8192];
                try {
                    // The loop ends at end of stream, and closing the socket ends it through the
                    // ignored IOException.
                    for (int n; (n = socket.getInputStream().read(b)) > 0; ) {
                        got.append(new String(b, 0, n, StandardCharsets.UTF_8));
                    }
                } catch (IOException ignored) {
                }
            });
            // A daemon thread does not keep the JVM running if a socket is never closed.
            t.setDaemon(true);
            t.start();
        }

        void send(String path, int sid, String form) throws IOException {
            byte[] body = form.getBytes(StandardCharsets.UTF_8);
            // The frame is an HTTP/1.1 style request line, a Content-Length header, a SessionId
            // header only when sid is positive, and a blank line, e.g. send("/x", 0, "a=1") writes
            // "POST /x HTTP/1.1\r\nContent-Length: 3\r\n\r\n" and then "a=1".
            String head = "POST " + path + " HTTP/1.1\r\nContent-Length: " + body.length
                    + (sid > 0 ? "\r\nSessionId: " + sid : "") + "\r\n\r\n";
            socket.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
            socket.getOutputStream().write(body);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    @Test
    public void anchorSwitchesCameraClosesTheChatAndTakesAGuestOnTheMic() throws Exception {
        String id = newAnchor();
        ActivityLiveRecord room = goLive();
        assertTrue(waitFor(() -> { idleFor(50); return onAir(id); }));
        room.findViewById(R.id.camera).performClick();
        // The camera button switches sides and names the new one in a toast; both cameras exist
        // because the base class adds them before each test.
        assertEquals("Back camera", ShadowToast.getTextOfLatestToast());

        room.findViewById(R.id.more).performClick();
        idleFor(300);
        // The chat toggle sits in the more popup; its effect is checked both as a toast and as
        // notalk 1 on the server.
        clickText(latestPopup().getContentView(), "Chat on");
        assertTrue(waitFor(() -> ShadowToast.showedToast("Chat turned off")));
        assertTrue(ask("bcs/anchor/detail", "id=" + id).contains("\"notalk\":1"));

        String phone = newUser();
        String guest = idOf(phone);
        // The nickname newUser gave is "u" and the phone's last four digits, e.g. 13912345678
        // gives u5678.
        String nick = "u" + phone.substring(7);
        try (Peer peer = new Peer()) {
            // The guest enters the anchor's room over the message connection with session id 1987,
            // which the server then addresses when it sends to that guest.
            peer.send("/bcs/anchor/chat/room/enter", 1987, "userId=" + guest + "&roomId=" + id + "&live=0");
            ask("bcs/anchor/mic/contend", "anchorId=" + id + "&userId=" + guest);
            idleFor(500);
            // The contend request is shown in the mic popup, listed under the guest's nickname.
            room.findViewById(R.id.mic_join).performClick();
            idleFor(300);
            View mics = latestPopup().getContentView();
            assertTrue(texts(mics).contains(nick));
            clickText(mics, "Accept");
            // Accepting must reach the guest as a frame with "code":400 before the guest agrees
            // over HTTP.
            assertTrue(waitFor(() -> peer.got.indexOf("\"code\":400") >= 0));
            ask("bcs/anchor/connmic/agree", "invitor=" + id + "&beinvitor=" + guest);
            assertTrue(waitFor(() -> ShadowToast.showedToast(nick + "接受了您的连麦邀请，正在连麦")));
            // Each guest on the mic gets a window in view_to_add showing its nickname; its close
            // button must remove that window.
            ViewGroup players = room.findViewById(R.id.view_to_add);
            assertTrue(waitFor(() -> child(players, nick) != null));
            child(players, nick).findViewById(R.id.close).performClick();
            assertTrue(waitFor(() -> child(players, nick) == null));
        }
        room.finish();
    }

    @Test
    public void anchorSingsASongFromTheStandIn() throws Exception {
        newAnchor();
        ActivityLiveRecord room = goLive();
        PopupWindow songs = recommendedSongs(room);
        // The pull-to-refresh wrapper's refreshable view is the inner list whose children are the
        // song rows.
        ViewGroup list = ((PullToRefreshListView) songs.getContentView().findViewById(R.id.lv_karaoke_list))
                .getRefreshableView();
        assertTrue(waitFor(() -> { idleFor(50); return child(list, "Blue Sky") != null; }));
        child(list, "Blue Sky").findViewById(R.id.tv_karaoke_play).performClick();
        // the accompaniment and its lyrics come down from the stand-in
        assertTrue(waitFor(() -> { idleFor(50); return texts(child(list, "Blue Sky")).contains("Sing"); }));
        assertTrue(texts(songs.getContentView()).contains("My songs (1)"));
        // The row's time text is minutes and seconds separated by a colon, used below to find when
        // the song ends.
        String[] length = ((TextView) child(list, "Blue Sky").findViewById(R.id.tv_karaoke_time)).getText().toString().split(":");
        // The second tap starts singing, which closes the song popup and shows the karaoke bar
        // with just the song's name.
        child(list, "Blue Sky").findViewById(R.id.tv_karaoke_play).performClick();
        assertFalse(songs.isShowing());
        View bar = room.findViewById(R.id.ll_karaoke_controller);
        assertEquals(Arrays.asList("Blue Sky"), texts(bar));
        // the accompaniment plays: the lyric bar follows its play time
        TextView lyric = room.findViewById(R.id.lrcWidget);
        // The lyric view follows the play time, so the looper clock is moved in 500 ms steps until
        // the first lyric line appears.
        assertTrue(waitFor(() -> { idleFor(500); return "la la la".contentEquals(lyric.getText()); }));

        room.findViewById(R.id.iv_lycric_sound_effect).performClick();
        idleFor(300);
        View effects = latestPopup().getContentView();
        // the pitch is the native encoder's, which takes it while publishing: +, -, -, then Reset
        StringBuilder tones = new StringBuilder();
        // Each button is followed by a read of the tone text: + gives 1, - gives 0 and then -1,
        // and reset returns to 0.
        for (int button : new int[] {R.id.ib_kalaok_jia, R.id.ib_kalaok_jian, R.id.ib_kalaok_jian, R.id.tv_restore_init}) {
            effects.findViewById(button).performClick();
            tones.append(((TextView) effects.findViewById(R.id.tv_tone)).getText()).append(' ');
        }
        assertEquals("1 0 -1 0 ", tones.toString());
        ((SeekBar) effects.findViewById(R.id.seekbar_music)).setProgress(100);
        AudioManager audio = (AudioManager) room.getSystemService(Activity.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // at the song's length (its row's time) the song ends and the lyric bar closes
        long ms = (Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1])) * 1000L;
        idleFor(ms - 8000);
        assertEquals(View.VISIBLE, bar.getVisibility());
        idleFor(4000);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", lyric.getText().toString());

        // sung again, the end button closes it
        room.findViewById(R.id.more).performClick();
        idleFor(300);
        clickText(latestPopup().getContentView(), "Music");
        idleFor(300);
        // The downloaded song plays straight from its row in the reopened list and shows the bar
        // again.
        child(list, "Blue Sky").findViewById(R.id.tv_karaoke_play).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The end button closes the bar at once, without waiting for the song to finish.
        room.findViewById(R.id.iv_lycric_end).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        room.finish();
    }

    @Test
    public void aSongWhoseLyricsFailToComeDownIsNotAdded() throws Exception {
        newAnchor();
        PopupWindow songs = recommendedSongs(goLive());
        ViewGroup list = ((PullToRefreshListView) songs.getContentView().findViewById(R.id.lv_karaoke_list))
                .getRefreshableView();
        assertTrue(waitFor(() -> { idleFor(50); return child(list, "Night Song") != null; }));
        // The server stops serving this song's lyrics, so only the accompaniment part of the
        // download can succeed.
        Songs.dropLyrics(server, "Night Song");
        // The row is looked up anew each time because the list can rebuild its rows when the
        // download reports.
        Supplier<TextView> play = () -> child(list, "Night Song").findViewById(R.id.tv_karaoke_play);
        ListView rows = (ListView) list;
        // The row's entry holds the local file path the accompaniment is written to.
        KaraokeModel.Entry song = (KaraokeModel.Entry) rows.getItemAtPosition(rows.getPositionForView(play.get()));
        play.get().performClick();
        // the accompaniment comes down, but without its lyrics the song's download fails
        assertTrue(waitFor(() -> { idleFor(50); return new File(song.localSongUri).exists(); }));
        // The download's last report comes from a background thread, so real time passes before
        // the looper runs it.
        Thread.sleep(200); // the accompaniment's last report
        idleFor(50);
        // After the failure the play button is visible again with the st_hmm_text4408 text, and
        // the song is not counted among mine.
        assertEquals(View.VISIBLE, play.get().getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.st_hmm_text4408), play.get().getText().toString());
        assertFalse(texts(songs.getContentView()).contains("My songs (1)"));
    }

    /** The anchor's more panel → Music → Recommended: the song list popup. */
    private PopupWindow recommendedSongs(ActivityLiveRecord room) {
        // the room fetches the init config, whose karaoke switch puts Music in the more panel
        assertTrue(waitFor(() -> "1".equals(InitParam.getInstance().loadInitParamsValue("karaoke"))));
        room.findViewById(R.id.more).performClick();
        idleFor(300);
        clickText(latestPopup().getContentView(), "Music");
        idleFor(300);
        // The Music choice opens the song list popup, which is now the latest popup; Recommended
        // then selects its recommended tab.
        PopupWindow songs = latestPopup();
        clickText(songs.getContentView(), "Recommended");
        return songs;
    }
}

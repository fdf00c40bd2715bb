package com.telnozo.starfactory;

import static com.telnozo.starfactory.BroadcastTest.ask;
import static com.telnozo.starfactory.BroadcastTest.idOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.live.data.RoomMsgHandler;
import com.google.gson.Gson;
import com.telnozo.guangdong.lichi.R;
import com.telnozo.starfactory.logic.JumpMethod;
import com.telnozo.starfactory.show.model.ShowModelBCS;
import com.telnozo.starfactory.user.logic.UserManager;
import com.telnozo.starfactory.user.ui.ActivityRechargeStar;
import com.telnozo.starfactory.user.model.UserRequestModel;
import com.telnozo.starfactory.v1.activity.main.ActivityMain;
import com.telnozo.starfactory.v1.activity.room.ActivityRecordRoom;
import com.telnozo.stub.server.Lives;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A replay opened from its list row, its counts, praise, gifts and the invest panel. */
public class ReplayTest extends AppTestBase {

    /** A new anchor with one finished show, a minute long; returns the anchor's id. */
    static String anchorWithReplay(String acId) throws Exception {
        String phone = newUser();
        String id = idOf(phone);
        post("bcs/anchor/apply", "id=" + id + "&realname=A&phone=" + phone + "&idCard=1");
        post("bcs/anchor/info/modify", "id=" + id + "&acId=" + acId);
        post("bcs/anchor/live/start", "id=" + id);
        Lives.begunAgo(server, id, 60);
        post("bcs/anchor/live/end", "id=" + id);
        return id;
    }

    /** Signs a viewer in, opens home (which signs the room socket in) and returns it. */
    static ActivityMain home() throws Exception {
        String phone = newUser();
        String id = signIn(phone).result.id;
        // kept as the login screen keeps them: the room socket signs in with them
        UserRequestModel login = new UserRequestModel();
        login.loginType = "2";
        login.id = phone;
        login.password = "123456";
        UserManager.getInstance().updateLoginParams(login);
        RoomMsgHandler.getInstance().destroy(); // as a fresh start of the app: a new socket, signed in
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(waitFor(() -> String.valueOf(RoomMsgHandler.getInstance().getUserId()).equals(id)));
        return main;
    }

    /** The replay row of the anchor, as the lists get it, opened the way its row opens it. */
    static ActivityRecordRoom openReplay(ActivityMain main, String anchorId) {
        ShowModelBCS list = new Gson().fromJson(ask("bcs/live/record/list", "anchorId=" + anchorId), ShowModelBCS.class);
        JumpMethod.jumpToRecordDetail(main, list.result.list.get(0));
        return next(main, ActivityRecordRoom.class);
    }

    /** A count of the anchor's (only) replay as the stand-in keeps it. */
    static String kept(String anchor, String field) {
        Matcher m = Pattern.compile("\"" + field + "\":(\\d+)").matcher(ask("bcs/live/record/list", "anchorId=" + anchor));
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void replayPlaysIsCountedAndTakesPraiseAndGifts() throws Exception {
        String anchor = anchorWithReplay("");
        ActivityRecordRoom room = openReplay(home(), anchor);
        assertEquals(View.GONE, room.findViewById(R.id.invest).getVisibility()); // no project, no invest button
        TextView played = room.findViewById(R.id.player_ctrl_bottom_cur);
        assertTrue(waitFor(() -> { idleFor(100); return "00:01".contentEquals(played.getText()); }));
        idleFor(3000);
        assertEquals("00:04", played.getText().toString()); // its time runs on
        SeekBar seek = room.findViewById(R.id.player_ctrl_bottom_seek);
        assertEquals(60, seek.getMax()); // the seek bar spans the whole show
        assertEquals("01:00", ((TextView) room.findViewById(R.id.player_ctrl_bottom_dur)).getText().toString());
        assertTrue(waitFor(() -> "1".equals(kept(anchor, "watchCount"))));
        assertTrue(ask("bcs/live/record/list", "anchorId=" + anchor)
                .contains("\"anchorName\":\"" + ((TextView) room.findViewById(R.id.nickname)).getText() + "\""));
        room.findViewById(R.id.zan).performClick();
        assertTrue(waitFor(() -> "1".equals(kept(anchor, "goodCount"))));
        assertEquals("1 likes", ((TextView) room.findViewById(R.id.tv_room_good_count)).getText().toString());

        room.findViewById(R.id.gift).performClick();
        View gifts = BroadcastTest.latestPopup().getContentView();
        assertTrue(waitFor(() -> "0".contentEquals(((TextView) gifts.findViewById(R.id.tv_gift_balance)).getText())));
        BroadcastTest.latestPopup().dismiss();

        // dragged forward, the replay plays on from there to its end, where the live-over popup shows
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 55, true);
        idleFor(1000);
        assertTrue(played.getText().toString().matches("00:5[56]"));
        idleFor(5000);
        assertEquals("01:00", played.getText().toString());
        assertTrue(BroadcastTest.latestPopup().isShowing());
        assertTrue(texts(BroadcastTest.latestPopup().getContentView()).contains(room.getString(R.string.st_hmm_text4291)));
    }

    @Test
    public void replayOfAFundedShowOffersItsShares() throws Exception {
        String projects = ask("api/get-artcapital-list", "page=0&pagesize=20");
        Matcher m = Pattern.compile("\"ac_id\":\"(\\d+)").matcher(projects);
        assertTrue(m.find());
        String anchor = anchorWithReplay(m.group(1));
        ActivityMain main = home();
        ActivityRecordRoom room = openReplay(main, anchor);
        idleFor(500);
        room.findViewById(R.id.gift).performClick();
        BroadcastTest.latestPopup().dismiss(); // the bars come back with the invest button
        assertEquals(View.VISIBLE, room.findViewById(R.id.invest).getVisibility());
        room.findViewById(R.id.invest).performClick();
        idleFor(300);
        View panel = BroadcastTest.latestPopup().getContentView();
        assertTrue(waitFor(() -> { idleFor(50); return texts(panel).contains("5 tickets (shared)"); }));
        assertTrue(texts(panel).contains("Summer concert fund"));
        BroadcastTest.clickText(panel, "5 tickets (shared)");
        idleFor(300);
        BroadcastTest.clickText(BroadcastTest.latestPopup().getContentView(), "确定");
        // no coins: the code's own low-balance path, and nothing is bought
        next(main, ActivityRechargeStar.class);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertTrue(ask("api/get-artcapital-detail", "uid=" + UserManager.getInstance().getUserId() + "&ac_id=" + m.group(1))
                .contains("\"ac_my_num\":0"));
    }
}
